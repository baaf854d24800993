package com.alrarel.browser.customviews.shortcuts;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.alrarel.browser.ntp.shortcuts.ShortcutType;
import com.alrarel.browser.ntp.shortcuts.ShortcutsAdapter;

/**
 * The shortcuts page's grid: links share a row, a category header takes the whole row.
 */
public class ShortcutRecyclerView extends RecyclerView {
    private static final int SPAN_COUNT = 4;

    public ShortcutRecyclerView(Context context) {
        super(context);
    }

    public ShortcutRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpShortcutsAdapter(final ShortcutsAdapter adapter) {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == ShortcutType.HEADER ? SPAN_COUNT : 1;
            }
        });
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    /** Lets go of the adapter and its shortcuts when the page is torn down. */
    public void clear() {
        setAdapter(null);
    }
}
