/*
 * Holds the caller's video list by reference, so changes to it need a notify. Each bind opens the
 * file with MediaMetadataRetriever on the calling thread to take one frame, and then sets the name
 * and the formatted length. A tap sets AppConfig.hasBackStack and then starts VID_PlayActivity
 * with the video's path as EXTRA_TEXT.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivorio.birthdayphototovideomaker.photoeffect.activity.VID_PlayActivity;
import com.videostatus.slowmotion.like.R;

import java.util.ArrayList;

/**
 * The saved videos: thumbnail, name and length. A tap plays the video, with the album to go back to.
 */
public class VideoAlbumAdapter extends RecyclerView.Adapter<VideoAlbumAdapter.Holder> {
    public Activity activity;
    public ArrayList<VideoItem> videos;

    public VideoAlbumAdapter(Activity activity, ArrayList<VideoItem> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_video_album, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final VideoItem item = videos.get(position);
        // A file that is no readable video gets no thumbnail.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(item.path);
            // With no time given, the retriever picks a representative frame of the video.
            holder.thumbnail.setImageBitmap(retriever.getFrameAtTime());
            retriever.release();
        } catch (Exception e) {
            // Clears the image so a recycled holder does not keep another video's thumbnail.
            holder.thumbnail.setImageBitmap(null);
        }
        holder.name.setText(item.name);
        holder.duration.setText(VideoPaths.formatDuration(item.duration));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the player starts, so the new screen can read it.
                AppConfig.hasBackStack = true;
                Intent intent = new Intent(activity, VID_PlayActivity.class);
                intent.putExtra(Intent.EXTRA_TEXT, item.path);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView name;
        public TextView duration;

        public Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.ivThumb);
            name = view.findViewById(R.id.tvName);
            duration = view.findViewById(R.id.tvDuration);
        }
    }
}
