/*
 * Flattens an array of titled sections into one RecyclerView list, where each section gives a
 * header row followed by one row per member. Every row uses the same container, which holds both
 * the header layout and the item layout. Binding works out which section and offset a position
 * falls into, shows one half, hides the other and passes that view to the ViewBinder. getItemCount
 * and onBindViewHolder must agree on one header plus size() rows per section.
 */
package com.alrarel.browser.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alrarel.browser.R;

public class SectionedRecyclerAdapter<T> extends RecyclerView.Adapter<SectionedRecyclerAdapter.ViewHolder> {

    private int headerLayout;
    private int itemLayout;
    private Section<T>[] sections;
    private ViewBinder<T> binder;

    public SectionedRecyclerAdapter(int headerLayout, int itemLayout, Section<T>[] sections, ViewBinder<T> binder) {
        this.headerLayout = headerLayout;
        this.itemLayout = itemLayout;
        // The array is cloned, so later changes to the caller's array do not show, though the
        // Section objects are shared.
        this.sections = sections.clone();
        this.binder = binder;
    }

    @Override
    public SectionedRecyclerAdapter<T>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder gets both layouts because viewType is not used to tell headers from items;
        // a row is switched at bind time instead.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.widget_sectioned_recycler_item, parent, false);
        FrameLayout headerLayoutViewHolder = view.findViewById(R.id.widget_sectioned_recycler_item_header);
        inflater.inflate(headerLayout, headerLayoutViewHolder, true);
        FrameLayout valueLayoutViewHolder = view.findViewById(R.id.widget_sectioned_recycler_item_value);
        inflater.inflate(itemLayout, valueLayoutViewHolder, true);
        return new ViewHolder(view, headerLayoutViewHolder, valueLayoutViewHolder);
    }

    @Override
    public void onBindViewHolder(SectionedRecyclerAdapter.ViewHolder holder, int position) {
        // Each section takes one header row followed by its members
        int offSetCount = 0;
        for (int i= 0; i < sections.length; i++) {
            // Skips whole sections that end before position. For sizes 2 and 3 the rows are 0
            // header A, 1–2 A members, 3 header B, 4–6 B members; position 4 skips A (2 + 0 < 4)
            // with offset 3, then lands on member 0 of B.
            if (sections[i].size() + offSetCount < position) {
                offSetCount += sections[i].size() + 1;
                continue;
            }
            // Offset 0 within a section is its header row; otherwise the member index is the
            // offset minus one.
            if (position - offSetCount == 0) {
                String title = sections[i].getTitle();
                holder.showHeader();
                binder.bindTitleView(holder.headerView, title);
            } else {
                // get returns null for an index past the end, and the binder then receives that
                // null.
                T value = sections[i].get(position - offSetCount - 1);
                holder.showValue();
                binder.bindValueView(holder.valueView, value);
            }
            // Stops at the first matching section; a position past all rows leaves the holder
            // unchanged.
            return;
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section<T> section : sections) {
            // One extra row per header, so an empty section still shows its title; sizes 2 and 3
            // give 7.
            count += section.size() + 1;
        }
        return count;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private View headerView;
        private View valueView;

        public ViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.widget_sectioned_recycler_item_header);
            valueView = itemView.findViewById(R.id.widget_sectioned_recycler_item_value);
        }

        /**
         * Replaces the ids looked up by the other constructor with the FrameLayouts passed from
         * onCreateViewHolder.
         */
        public ViewHolder(View itemView, View headerView, View valueView) {
            this(itemView);
            this.headerView = headerView;
            this.valueView = valueView;
        }

        /**
         * GONE rather than INVISIBLE, so the hidden half takes no space in the row.
         */
        public void showHeader() {
            headerView.setVisibility(View.VISIBLE);
            valueView.setVisibility(View.GONE);
        }

        public void showValue() {
            valueView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);
        }
    }

    /** An interface to bind the views to values and titles */
    public interface ViewBinder<T> {
        void bindTitleView(View view, String title);

        void bindValueView(View view, T item);
    }

    public static class Section<T> {

        private String title;
        private T[] members;

        public Section(String title, T[] members) {
            this.title = title;
            // Cloned, so the section's size stays fixed even if the caller's array changes.
            this.members = members.clone();
        }

        public int size() {
            return members.length;
        }

        public String getTitle() {
            return title;
        }

        public T get(int index) {
            // Out-of-range indexes past the end give null instead of throwing; negative ones still
            // throw.
            return index >= members.length ? null : members[index];
        }
    }
}
