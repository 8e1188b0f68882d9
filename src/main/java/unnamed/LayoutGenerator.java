package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Reads the collage templates from assets/templates.json: per shape and category (photo count), a
 * list of styles, each a list of cells [left, top, right, bottom] as fractions of the square.
 */
public class LayoutGenerator {
    public LayoutTemplate getTemplate(Context context, String shape, String category) {
        return getTemplate(context, shape, category, 0);
    }

    // null when the file, the shape, the category or the style is missing
    public LayoutTemplate getTemplate(Context context, String shape, String category, int style) {
        try {
            Scanner scanner = new Scanner(context.getAssets().open("templates.json"), "UTF-8").useDelimiter("\\A");
            JSONArray styles = new JSONObject(scanner.next()).getJSONObject(shape).getJSONArray(category);
            scanner.close();
            JSONArray cells = styles.getJSONArray(style);
            LayoutTemplate template = new LayoutTemplate();
            for (int i = 0; i < cells.length(); i++) {
                JSONArray c = cells.getJSONArray(i);
                float l = (float) c.getDouble(0), t = (float) c.getDouble(1), r = (float) c.getDouble(2), b = (float) c.getDouble(3);
                template.cells.add(Arrays.asList(new StickerHandle(l, t), new StickerHandle(r, t), new StickerHandle(r, b), new StickerHandle(l, b)));
            }
            return template;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** Turns the template's fractions into pixels of the w x h frame whose top-left is (x, y). */
    public void arrange(LayoutTemplate template, float w, float h, float x, float y) {
        for (List<StickerHandle> cell : template.cells) {
            for (StickerHandle handle : cell) {
                handle.x = x + handle.x * w;
                handle.y = y + handle.y * h;
            }
        }
    }
}
