/*
 * Pager with two pages of basement icons. Each page is a five-column grid with its own
 * BasementRecyclerViewAdapter for that page index, and the grid view itself receives item clicks.
 * The adapters of pages that exist right now are kept in a set, so reloadDisabledStates can rebind
 * every page that is alive.
 */
package com.alrarel.browser.adapters;

import android.animation.LayoutTransition;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.customviews.BasementRecyclerView;

import java.util.HashSet;
import java.util.Set;

public class BasementPagerAdapter extends PagerAdapter {
    AlraRelBrowserActivity activity;

    /**
     * Adapters are added in instantiateItem and removed in destroyItem, so only live pages are
     * held.
     */
    private Set<BasementRecyclerViewAdapter> adapters = new HashSet<>();
    public BasementPagerAdapter(AlraRelBrowserActivity activity) {
        this.activity = activity;
    }

    /**
     * notifyDataSetChanged rebinds every holder, which runs the enabled check and the
     * action-complete icon and label again.
     */
    public void reloadDisabledStates() {
        for (BasementRecyclerViewAdapter adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        BasementRecyclerView view = new BasementRecyclerView(activity);
        view.setLayoutParams(collection.getLayoutParams());

        BasementRecyclerViewAdapter adapter = new BasementRecyclerViewAdapter(activity, position);
        view.setAdapter(adapter);
        // The grid view is passed as the ItemClickListener, so taps on this page's items go to it.
        adapter.setClickListener(view);
        adapters.add(adapter);

        view.setLayoutManager(new GridLayoutManager(activity, 5));

        LayoutTransition transition = new LayoutTransition();
        view.setLayoutTransition(transition);

        collection.addView(view);

        // The view itself is returned as the page key; isViewFromObject compares by identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        RecyclerView view2 = (RecyclerView) view;
        // The adapter is removed by identity, so the set matches the pages that remain.
        adapters.remove(view2.getAdapter());
        collection.removeView(view2);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
