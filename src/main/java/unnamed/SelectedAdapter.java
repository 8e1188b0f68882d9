/*
 * Shows the shared selection list of MyApplication in order, with the same thumbnail loading as
 * ImageAdapter. A tap removes the item and calls the listener, which must be set first. The
 * adapter itself sends no notify for a removal, so the list on screen only changes when the
 * listener refreshes it.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.exampleqwe.foldergallery.MyApplication;
import com.videostatus.slowmotion.like.R;

import java.util.Collections;

// The selected images in their order; a tap removes one, a drag swaps two (swapItems).
public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.Holder> {
    public Activity activity;
    public MyApplication app = MyApplication.getInstance();
    public OnItemActionListener<Object> listener;
    public boolean isExpanded;

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView thumb;

        public Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.ivThumb);
        }
    }

    public SelectedAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemActionListener(OnItemActionListener<Object> listener) {
        this.listener = listener;
    }

    // The screen rebinds the whole strip once the drag ends.
    public void swapItems(int from, int to) {
        // Swaps the entries in the shared list, so every reader of getSelectedImages sees the new
        // order.
        Collections.swap(app.getSelectedImages(), from, to);
        notifyItemMoved(from, to);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.select_selected_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final CollageItem item = app.getSelectedImages().get(position);
        ImageAdapter.showThumbnail(holder.thumb, item.imagePath);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, since earlier removals shift the items after
                // them.
                app.removeSelectedImage(holder.getAdapterPosition());
                listener.onItemAction(v, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return app.getSelectedImages().size();
    }
}
