/*
 * Builds a categorized quick-links card as a vertical list inside a feed card and keeps it in step
 * with the shortcuts data. The constructor registers the holder as a shortcuts data observer. The
 * first bind creates the adapter, shows two loading rows and asks the shortcuts manager to fill it
 * with the flag true; later binds only request app-next actions for that adapter. A fetch success
 * or failure hands the same adapter back to the manager with the flag false. tearDown swaps in an
 * empty adapter, unregisters the observer and destroys the app-next manager.
 */
package com.alrarel.browser.contentfeed.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.adapters.EmptyAdapter;
import com.alrarel.browser.contentfeed.model.CategorizedQuicklinksCardModel;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.AppNextActionsManager;
import com.alrarel.browser.managers.ShortcutsManager;
import com.alrarel.browser.models.shortcut.FolderShortcut;
import com.alrarel.browser.ntp.cards.categorizedquicklinks.CategorizedQuicklinksAdapter;

import java.util.List;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class CategorizedQuicklinksCardViewHolder extends ContentCardViewHolder<CategorizedQuicklinksCardModel>
        implements ShortcutsManager.ShortcutsDataObserver {

    private AlraRelBrowserActivity activity;

    private CategorizedQuicklinksAdapter adapter;

    private RecyclerView categoryItems;

    public CategorizedQuicklinksCardViewHolder(SuggestionsRecyclerView parent,
                                               SuggestionsUiDelegate contentFeedUiDelegate,
                                               UiConfig uiConfig, ContextMenuManager contextMenuManager,
                                               AlraRelBrowserActivity activity) {
        super(R.layout.new_tab_page_categorized_quicklinks, parent, contentFeedUiDelegate, uiConfig,
                contextMenuManager);
        this.activity = activity;
        // Registration happens at construction, before any bind, so the fetch callbacks below can
        // fire while adapter is still null, in which case null is passed to the manager.
        ShortcutsManager.getInstance().registerDataObserver(this);
    }

    @Override
    protected void tearDown(View view) {
        super.tearDown(view);
        // Swapping in an empty adapter detaches the quick-links adapter from the list view before
        // the observer is dropped.
        categoryItems.setAdapter(new EmptyAdapter());
        ShortcutsManager.getInstance().unregisterDataObserver(this);
        AppNextActionsManager.getInstance().onDestroy();
    }

    @Override
    public void bindViews(CategorizedQuicklinksCardModel model) {
        updateCategorizedQuicklinks();
    }

    private void updateCategorizedQuicklinks() {
        // A null adapter marks the first bind, so view lookup, the opportunity count and the
        // initial data request happen once per holder. A rebind only refreshes app-next actions,
        // and only when they are enabled.
        if (null != adapter) {
            if (AppNextActionsManager.shouldShowAppNextActions()) {
                AppNextActionsManager.getInstance().requestActions(adapter);
            }
        } else {
            CounterClient.count(TrackingStrings.HOMEPAGE,
                    TrackingStrings.CATEGORIZED_QUICK_LINKS, TrackingStrings.OPPORTUNITY);

            categoryItems = (RecyclerView) itemView
                    .findViewById(R.id.categorized_quicklinks_card);

            adapter = new CategorizedQuicklinksAdapter(activity);
            categoryItems.setLayoutManager(new LinearLayoutManager(
                    ContextUtils.getApplicationContext(), LinearLayoutManager.VERTICAL, false));

            categoryItems.setAdapter(adapter);
            // The two placeholder rows stay until the shortcuts manager fills the adapter.
            adapter.addLoadingRows(2);

            ShortcutsManager.getInstance().setCategorizedQuicklinks(adapter, true);
        }
    }

    @Override
    public void onShortcutDataLoaded(List<FolderShortcut> dataFetched) {
    }

    @Override
    public void onDataFetchedSucceeded() {
        ShortcutsManager.getInstance().setCategorizedQuicklinks(adapter, false);
    }

    @Override
    public void onDataFetchedFailed() {
        ShortcutsManager.getInstance().setCategorizedQuicklinks(adapter, false);
    }
}
