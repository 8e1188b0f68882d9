/*
 * Shows promoted apps, each item with an icon fetched from its url through Volley and its package
 * name as the label. A tap opens the app's store page through a market: link built from the
 * package name.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.videostatus.slowmotion.like.R;

import java.util.ArrayList;

/**
 * The promoted-apps grid: each app's icon and name; a tap opens its store page.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {
    public ArrayList<AppItem> apps;
    public Context context;
    public ImageLoader imageLoader;

    public AppListAdapter(ArrayList<AppItem> apps, Context context) {
        this.apps = apps;
        this.context = context;
        // Each adapter gets its own request queue. The cache below never returns a bitmap and
        // stores nothing, so every bind asks the queue for the icon again.
        imageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return null;
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final AppItem app = apps.get(position);
        // NetworkImageView drops its earlier request when it gets a different url, so a recycled
        // holder shows the icon for its new position.
        holder.icon.setImageUrl(app.iconUrl, imageLoader);
        // AppItem holds no display name, so the label is the package name.
        holder.name.setText(app.packageName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package name goes into the details link unchanged, as its id parameter.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public NetworkImageView icon;
        public TextView name;

        public Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon);
            name = itemView.findViewById(R.id.app_name);
        }
    }
}
