/*
 * Lists the application's albums, each with its name and its first image as thumbnail. A tap first
 * stores the album as openAlbum and then hands it to the listener.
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

// The device's albums; a tap opens the album's images.
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.Holder> {
    public Activity activity;
    /**
     * Binds and the count read through this reference, so the adapter shows whatever list
     * loadAlbums last stored.
     */
    public MyApplication app = MyApplication.getInstance();
    public OnItemActionListener<Object> listener;

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView name;

        public Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.ivThumb);
            name = view.findViewById(R.id.tvAlbumName);
        }
    }

    public AlbumAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * This must be set before any tap, since the click handler calls it directly.
     */
    public void setOnItemActionListener(OnItemActionListener<Object> listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.select_album_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // get(0) needs a non-empty album; loadAlbums only makes albums that already hold an image.
        final MyApplication.Album album = app.albums.get(position);
        holder.name.setText(album.name);
        ImageAdapter.showThumbnail(holder.thumb, album.images.get(0).imagePath);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is set before the listener runs, so the listener can already read the album
                // from the application.
                app.openAlbum = album;
                listener.onItemAction(v, album);
            }
        });
    }

    @Override
    public int getItemCount() {
        return app.albums.size();
    }
}
