/*
 * RecyclerView that shows an optional empty view instead of itself whenever its adapter reports
 * zero items, rechecked when the adapter is set and on each full data change.
 */
package com.valrivan.guitarchords.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class ChordsRecyclerView extends RecyclerView {
    private View emptyView;
    /**
     * Only onChanged is overridden, so notifyDataSetChanged updates the empty state but item-range
     * notifications do not.
     */
    private AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyState();
        }
    };

    public ChordsRecyclerView(Context context) {
        super(context);
    }

    public ChordsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChordsRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateEmptyState() {
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Moves the observer from the old adapter to the new one so only the current adapter
        // drives the empty state.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        }

        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }

        super.setAdapter(adapter);

        // Checked at once so the initial visibility is right before any change notification.
        updateEmptyState();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
