/*
 * Adapter that always reports zero items, so its RecyclerView never creates or binds a holder and
 * shows an empty list.
 */
package com.alrarel.browser.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class EmptyAdapter extends RecyclerView.Adapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {  }

    @Override
    public int getItemCount() {
        return 0;
    }
}
