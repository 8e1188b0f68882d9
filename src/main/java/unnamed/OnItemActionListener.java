package unnamed;

import android.view.View;

// Told by the selection adapters after a tap has changed the albums or the selection.
public interface OnItemActionListener<T> {
    void onItemAction(View view, T item);
}
