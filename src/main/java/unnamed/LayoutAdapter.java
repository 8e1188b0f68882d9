/*
 * The constructor counts the styles once by asking the generator for style 0, 1, 2 and so on until
 * it gets null. The item count then switches between the texture list and that style count,
 * depending on the filter flag. Each style row is drawn on bind from the same template data, so
 * its thumbnail is rebuilt every time it is bound.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.videostatus.slowmotion.like.R;

import java.util.List;

/**
 * The strip under a collage: the template styles for its photo count, each as a small drawing of
 * its cells, or, in filter (background) mode, the textures. A tap reports its position as the row.
 */
public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.Holder> {
    public Context context;
    public AdapterListener listener;
    public int count;
    public int styles;
    public boolean filter;
    public LayoutGenerator generator = new LayoutGenerator();

    public LayoutAdapter(Context context, AdapterListener listener, int count) {
        this.context = context;
        this.listener = listener;
        this.count = count;
        // Each call reads templates.json again, and the loop stops at the first index that gives
        // null. For a category with three styles, indexes 0, 1 and 2 succeed and 3 fails, so
        // styles is 3. If the category is missing, styles stays 0 and the strip is empty.
        while (generator.getTemplate(context, "rectangle", "category" + count, styles) != null) {
            styles++;
        }
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
        // The whole item count changes, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filter ? TextureIds.textures.length : styles;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_collage_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        if (filter) {
            holder.image.setImageResource(TextureIds.textures[position]);
        } else {
            holder.image.setImageBitmap(drawStyle(position));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a single row: the column is always 0
                listener.onTemplateSelected(holder.getAdapterPosition(), 0);
            }
        });
    }

    public final Bitmap drawStyle(int style) {
        LayoutTemplate template = generator.getTemplate(context, "rectangle", "category" + count, style);
        // Turns the template's fractions into pixels of a 60 x 60 square at the origin.
        generator.arrange(template, 60, 60, 0, 0);
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        for (List<StickerHandle> cell : template.cells) {
            // Corner 0 is the top-left and corner 2 the bottom-right. Each side is inset by 2 px
            // so neighbouring cells show a gap: a cell of [0, 0, 0.5, 1] becomes the rect (2, 2)
            // to (28, 58).
            canvas.drawRect(cell.get(0).x + 2, cell.get(0).y + 2, cell.get(2).x - 2, cell.get(2).y - 2, paint);
        }
        return bitmap;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView image;

        public Holder(View itemView) {
            super(itemView);
            // The layout's root view must itself be an ImageView, or this cast throws.
            image = (ImageView) itemView;
        }
    }

    public interface AdapterListener {
        void onTemplateSelected(int row, int col);
    }
}
