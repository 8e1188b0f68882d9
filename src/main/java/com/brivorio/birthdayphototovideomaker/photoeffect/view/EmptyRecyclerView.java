/*
 * A RecyclerView that shows either itself or a separate empty view, depending on the adapter's
 * item count. On each setAdapter call the observer moves from the old adapter to the new one and
 * runs once at once. If there is no adapter or no empty view, visibility is left as it is.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class EmptyRecyclerView extends RecyclerView {
    public View emptyView;
    public AdapterDataObserver observer = new EmptyStateObserver();

    public EmptyRecyclerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public EmptyRecyclerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaching from the old adapter stops a replaced adapter from toggling this view.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(this.observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(this.observer);
        }
        // Runs the check at once so visibility matches the new adapter before its data changes.
        this.observer.onChanged();
    }

    /**
     * Does not re-evaluate visibility, so the effect waits until the next setAdapter call or
     * adapter data change.
     */
    public void setEmptyView(View view) {
        this.emptyView = view;
    }

    /**
     * Item insertions and removals update the empty state as onChanged does. With zero items the
     * empty view shows and the list is gone, and the other way round otherwise.
     */
    public class EmptyStateObserver extends AdapterDataObserver {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onChanged() {
            Adapter adapter = EmptyRecyclerView.this.getAdapter();
            if (adapter != null && EmptyRecyclerView.this.emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    EmptyRecyclerView.this.emptyView.setVisibility(View.VISIBLE);
                    EmptyRecyclerView.this.setVisibility(View.GONE);
                    return;
                }
                EmptyRecyclerView.this.emptyView.setVisibility(View.GONE);
                EmptyRecyclerView.this.setVisibility(View.VISIBLE);
            }
        }
    }
}
