/*
 * Binds the shared MyApplication's open album into a grid, and reads the selection from that same
 * instance on every bind. A tap adds the image to the selection, redraws only its own cell so the
 * badge updates, and then calls the listener. That call has no null check, so
 * setOnItemActionListener must run before any item can be tapped.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.exampleqwe.foldergallery.MyApplication;
import com.videostatus.slowmotion.like.R;

// The open album's images, each with how often it is selected; a tap adds it to the selection.
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {
    public Activity activity;
    public MyApplication app = MyApplication.getInstance();
    public OnItemActionListener<Object> listener;

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView count;

        public Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.ivThumb);
            count = view.findViewById(R.id.tvCount);
        }
    }

    public ImageAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemActionListener(OnItemActionListener<Object> listener) {
        this.listener = listener;
    }

    // Decodes a small sample (at least 200 px a side) of the file into the view.
    public static void showThumbnail(ImageView view, String path) {
        view.setImageBitmap(BitmapLoader.loadBitmap(view.getContext(), path, 200, 200));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.select_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final CollageItem item = app.openAlbum.images.get(position);
        showThumbnail(holder.thumb, item.imagePath);
        // The selection may hold the same path more than once, so matches are counted by path:
        // with a selection of [a, b, a], the cell for a shows 2.
        int count = 0;
        for (CollageItem selected : app.getSelectedImages()) {
            if (selected.imagePath.equals(item.imagePath)) {
                count++;
            }
        }
        holder.count.setText(count == 0 ? "" : String.valueOf(count));
        // With a count of 0 the badge is hidden as well as emptied, so a recycled cell shows no
        // old number.
        holder.count.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.addSelectedImage(item);
                // The holder's current adapter position is used rather than the bound position,
                // which may be stale by the time of the tap.
                notifyItemChanged(holder.getAdapterPosition());
                listener.onItemAction(v, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // With no album open the grid is empty instead of failing.
        return app.openAlbum == null ? 0 : app.openAlbum.images.size();
    }
}
