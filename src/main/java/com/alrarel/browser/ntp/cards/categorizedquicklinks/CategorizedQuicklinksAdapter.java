/*
 * Drives the outer vertical list of quicklink categories, where each row is a titled horizontal
 * carousel fed by its own CategorizedQuicklinkItemAdapter. Titles and shortcut lists live in two
 * parallel lists of equal length that every mutation changes together. Placeholder rows are
 * appended first with addLoadingRows, then replaced wholesale with setData. addOrUpdateActions and
 * hideActions both treat the last row as the actions row, so that row has to have been appended
 * last.
 */
package com.alrarel.browser.ntp.cards.categorizedquicklinks;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.customviews.CarouselRecyclerView;
import com.alrarel.browser.customviews.gravitysnap.GravitySnapHelper;
import com.alrarel.browser.managers.AppNextActionsManager;
import com.alrarel.browser.models.shortcut.LoadingShortcut;
import com.alrarel.browser.models.shortcut.Shortcut;
import com.alrarel.browser.utilities.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.chromium.base.ContextUtils;

public class CategorizedQuicklinksAdapter extends RecyclerView.Adapter<CategorizedQuicklinksAdapter
        .QuicklinkViewHolder> {

    /**
     * Four and a half tiles fit the width, so half a tile peeks at the edge.
     */
    private static final float ITEMS_TO_SHOW = 4.5f;
    /**
     * Compared against in addLoadingRows and written as the title by addOrUpdateActions.
     */
    private static final String ACTIONS_HEADER_TITLE = "alraRel Recommendations";

    class QuicklinkViewHolder extends RecyclerView.ViewHolder {

        TextView categoryTitle;
        CarouselRecyclerView categoryShortcuts;
        GravitySnapHelper snapHelper;

        QuicklinkViewHolder(View itemView) {
            super(itemView);
            categoryTitle = (TextView) itemView.findViewById(R.id.category_header);
            categoryShortcuts = (CarouselRecyclerView) itemView.findViewById(R.id.categorized_quicklink_list);
        }
    }

    private List<String> categories = new ArrayList<>();
    /**
     * Index i here belongs to the title at index i in categories.
     */
    private List<List<Shortcut>> values = new ArrayList<>();
    private AlraRelBrowserActivity activity;

    public CategorizedQuicklinksAdapter(AlraRelBrowserActivity activity) {
        this.activity = activity;
    }

    public void setData(LinkedHashMap<String, List<Shortcut>> keyValueMap) {
        // LinkedHashMap iterates keys and values in the same insertion order, so the two copies
        // stay aligned.
        categories = new ArrayList<>(keyValueMap.keySet());
        values = new ArrayList<>(keyValueMap.values());
        notifyDataSetChanged();
    }

    private void addData(String category, List<Shortcut> data) {
        categories.add(category);
        values.add(data);
        // Refreshes the whole list on each call, so adding n loading rows triggers n full
        // refreshes.
        notifyDataSetChanged();
    }

    public void addLoadingRows(int numberOfRows) {
        addLoadingRows(numberOfRows, "");
    }

    /**
     * Each row holds five LoadingShortcut tiles, and all rows share one list. With the actions
     * title and actions enabled, exactly one row is added and numberOfRows is ignored. Otherwise
     * numberOfRows rows are added, titled "", " ", "" and so on; 3 gives "", " ", "".
     */
    public void addLoadingRows(int numberOfRows, String category) {
        List<Shortcut> dummyData = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            dummyData.add(new LoadingShortcut());
        }
        if (category.equals(ACTIONS_HEADER_TITLE) && AppNextActionsManager.shouldShowAppNextActions()) {
            addData(category, dummyData);
        } else {
            for (int i = 0; i < numberOfRows; i++) {
                if (i % 2 == 0) {
                    addData("", dummyData);
                } else {
                    addData(" ", dummyData);
                }
            }
        }
    }

    public void addOrUpdateActions(List<Shortcut> actions) {
        if (AppNextActionsManager.shouldShowAppNextActions()) {
            // Overwrites the last row in place; on empty lists this would be set(-1) and throw.
            categories.set(categories.size() - 1, ACTIONS_HEADER_TITLE);
            values.set(values.size() - 1, actions);
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void hideActions() {
        // Removes the last row only when actions are enabled and at least five rows exist.
        if (AppNextActionsManager.shouldShowAppNextActions() && categories.size() >= 5) {
            int actionsRowPosition = categories.size() - 1;
            categories.remove(actionsRowPosition);
            values.remove(actionsRowPosition);
            notifyItemRemoved(actionsRowPosition);
        }
    }

    @Override
    public QuicklinkViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.new_tab_page_categorized_quicklink, parent, false);
        // Each new holder gets its own helper, kept with the holder and attached to its carousel
        // on bind.
        QuicklinkViewHolder holder = new QuicklinkViewHolder(view);
        holder.snapHelper = new GravitySnapHelper(Gravity.START);
        return holder;
    }

    @Override
    public void onBindViewHolder(QuicklinkViewHolder holder, int i) {
        // Keys from setData may be null, so the title falls back to an empty string.
        String category = StringUtils.nullToEmpty(categories.get(i));
        holder.categoryTitle.setText(category);

        // Each bind builds a fresh inner adapter and layout manager, so a carousel's scroll
        // position does not carry over when a row is rebound.
        CategorizedQuicklinkItemAdapter adapter = new CategorizedQuicklinkItemAdapter(activity);
        holder.categoryShortcuts.setAdapter(adapter);
        holder.categoryShortcuts.setLayoutManager(new LinearLayoutManager(ContextUtils.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        holder.categoryShortcuts.setNumViewsToShowOnScreen(ITEMS_TO_SHOW);
        holder.snapHelper.attachToRecyclerView(holder.categoryShortcuts);

        adapter.setData(values.get(i));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
