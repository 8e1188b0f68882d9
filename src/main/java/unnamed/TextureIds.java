package unnamed;

import com.videostatus.slowmotion.like.R;

/** The background textures offered behind a collage. */
public class TextureIds {
    public static int[] textures = {R.drawable.texture1, R.drawable.texture2, R.drawable.texture3,
            R.drawable.texture4, R.drawable.texture5, R.drawable.texture6};
}
