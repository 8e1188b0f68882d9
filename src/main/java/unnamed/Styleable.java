package unnamed;

import com.videostatus.slowmotion.like.R;

/**
 * The attribute sets of the app's custom views, declared in res/values/attrs.xml.
 */
public class Styleable {
    public static final int[] CustomTextView = R.styleable.CustomTextView;
}
