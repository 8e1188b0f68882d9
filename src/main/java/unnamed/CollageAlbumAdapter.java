/*
 * Shows saved collages as thumbnails and opens the tapped one in COll_PreviewActivity, passing its
 * file path, which that screen decodes.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivorio.birthdayphototovideomaker.photoeffect.activity.COll_PreviewActivity;
import com.videostatus.slowmotion.like.R;

import java.util.ArrayList;

/**
 * The saved collages as thumbnails. A tap opens the collage in the preview.
 */
public class CollageAlbumAdapter extends RecyclerView.Adapter<CollageAlbumAdapter.Holder> {
    public Activity activity;
    /**
     * The caller's list is stored as it is, so changes to it show once the adapter is notified.
     */
    public ArrayList<CollageItem> collages;

    public CollageAlbumAdapter(Activity activity, ArrayList<CollageItem> collages) {
        this.activity = activity;
        this.collages = collages;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_collage_album, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The final local keeps this position's item for the click handler; a recycled holder gets
        // a new handler on its next bind.
        final CollageItem item = collages.get(position);
        ImageAdapter.showThumbnail(holder.thumbnail, item.imagePath);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, COll_PreviewActivity.class);
                // This key must match the "path" extra that COll_PreviewActivity reads.
                intent.putExtra("path", item.imagePath);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return collages.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.ivThumb);
        }
    }
}
