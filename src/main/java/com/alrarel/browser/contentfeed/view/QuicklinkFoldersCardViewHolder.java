/*
 * Shows a grid of quicklink folders on the new tab page and handles taps on them. Binding asks the
 * shared ShortcutsManager for folders, passing this holder and true, and the two fetch callbacks
 * this holder registers for in its constructor repeat that request with false. The folder list
 * comes back through onShortcutDataLoaded, which builds a fresh adapter and a five-column grid. A
 * folder tap either opens the folder's own URL or shows a FolderOpenModal with this holder as its
 * click listener, and a tap inside the modal opens that link. Every page opens through the
 * suggestions UI delegate's navigation delegate, and impressions and clicks are counted through
 * CounterClient.
 */
package com.alrarel.browser.contentfeed.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.adapters.QuicklinkFolderAdapter;
import com.alrarel.browser.adapters.QuicklinkFolderModalAdapter;
import com.alrarel.browser.contentfeed.model.QuicklinkFoldersCardModel;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.EqualSpacingItemDecoration;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.dialogs.quicklinkfolders.FolderOpenModal;
import com.alrarel.browser.managers.ShortcutsManager;
import com.alrarel.browser.models.shortcut.FolderShortcut;
import com.alrarel.browser.models.shortcut.Shortcut;
import com.alrarel.browser.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.chromium.content_public.browser.LoadUrlParams;

public class QuicklinkFoldersCardViewHolder extends ContentCardViewHolder<QuicklinkFoldersCardModel>
        implements QuicklinkFolderAdapter.QuicklinkFolderCallbacks, QuicklinkFolderModalAdapter.QuicklinkModalCallbacks,
                   ShortcutsManager.ShortcutsDataObserver {

    /**
     * Column count of the folder grid, used as the GridLayoutManager span count; with 5 columns,
     * ten folders fill two rows.
     */
    public static final int ITEMS_PER_LINE = 5;
    /**
     * Cut-off for the links a folder's modal receives: a folder with this many links or more is
     * cut to its first MAX_QUICKLINKS - 1, so both 6 links and 9 links become 5.
     */
    private static final int MAX_QUICKLINKS = 6;

    private final SuggestionsUiDelegate uiDelegate;
    /**
     * Host activity that DialogManager shows folder modals on.
     */
    private AlraRelBrowserActivity activity;
    /**
     * Replaced by a new adapter on each data load rather than updated in place.
     */
    private QuicklinkFolderAdapter quicklinkFolderAdapter;

    public QuicklinkFoldersCardViewHolder(SuggestionsRecyclerView parent,
            SuggestionsUiDelegate suggestionsUiDelegate, UiConfig uiConfig,
            ContextMenuManager contextMenuManager, AlraRelBrowserActivity activity) {

        super(R.layout.new_tab_page_quicklink_folders, parent, suggestionsUiDelegate, uiConfig, contextMenuManager);
        this.activity = activity;
        this.uiDelegate = suggestionsUiDelegate;

        final RecyclerView quicklinkFoldersRecyclerView = (RecyclerView) itemView.findViewById(R.id.quicklinks_grid);
        int margin = itemView.getContext().getResources()
                .getDimensionPixelSize(R.dimen.quicklinks_grid_equal_spacing);
        // The spacing decoration is added only once, here, because each addItemDecoration call
        // stacks another decoration; binding only swaps the layout manager and adapter.
        quicklinkFoldersRecyclerView.addItemDecoration(new EqualSpacingItemDecoration(margin, 0));

        // Registering is what lets the manager call onDataFetchedSucceeded and onDataFetchedFailed
        // on this holder.
        ShortcutsManager.getInstance().registerDataObserver(this);
    }

    @Override
    public void bindViews(QuicklinkFoldersCardModel model) {
        // The model's contents are not read; the grid is filled from ShortcutsManager instead.
        updatePopularSites();
    }

    private void updatePopularSites() {
        ShortcutsManager.getInstance().setQuicklinkFolders(this, true);

        // One impression is counted for every bind, including rebinds of the same holder.
        CounterClient.count(TrackingStrings.QUICKLINK_FOLDERS, TrackingStrings.IMPRESSION);
    }

    @Override
    public void onDataFetchedSucceeded() {
        // Success and failure are handled alike: both repeat the folder request, passing false
        // where bindViews passes true, and neither counts an impression.
        ShortcutsManager.getInstance().setQuicklinkFolders(this, false);
    }

    @Override
    public void onDataFetchedFailed() {
        ShortcutsManager.getInstance().setQuicklinkFolders(this, false);
    }

    @Override
    public void onQuicklinkClicked(FolderShortcut quicklink, int position) {
        // A folder with a non-blank URL acts as a plain link, and only a folder without one has
        // its child quicklinks shown; a folder with neither does nothing.
        if (!StringUtils.isBlank(quicklink.getUrl())) {
            LoadUrlParams loadUrlParams = new LoadUrlParams(quicklink.getUrl(), 1);
            uiDelegate.getNavigationDelegate().openUrl(1, loadUrlParams);
            CounterClient.count(TrackingStrings.QUICKLINK_FOLDERS, TrackingStrings.DEFAULT_LINK,TrackingStrings.CLICK);
        } else if (quicklink.getQuicklinks() != null) {
            // Folder opens are counted with the folder's category as the label, unlike direct link
            // clicks, which use DEFAULT_LINK.
            CounterClient.count(TrackingStrings.QUICKLINK_FOLDERS.value(), TrackingStrings.CLICK.value(), quicklink.getCategory());
            // For a folder of 8 links, 8 >= 6, so a new ArrayList holding subList(0, 5) (the first
            // five) is passed; for 4 links, 4 < 6, and the folder's own list is passed as is.
            FolderOpenModal folderOpenModal = FolderOpenModal.newInstance(R.layout.modal_quicklink_folder_open,
                    quicklink.getCategory(), position, quicklink.getQuicklinks().size() >= MAX_QUICKLINKS
                            ? new ArrayList<>(quicklink.getQuicklinks().subList(0, MAX_QUICKLINKS - 1))
                            : quicklink.getQuicklinks());
            // Links tapped inside the modal come back to onModalQuicklinkClicked.
            folderOpenModal.setClickListener(this);
            DialogManager.showDialog(activity, folderOpenModal);
        }
    }

    @Override
    public void onModalQuicklinkClicked(Shortcut quicklink) {
        // A link with a blank URL is ignored, and taps inside the modal are not counted.
        if (!StringUtils.isBlank(quicklink.getShortcutUrl())) {
            LoadUrlParams loadUrlParams = new LoadUrlParams(quicklink.getShortcutUrl(), 1);
            uiDelegate.getNavigationDelegate().openUrl(1, loadUrlParams);
        }
    }

    @Override
    public void onShortcutDataLoaded(List<FolderShortcut> folderShortcuts) {
        final RecyclerView quicklinkFoldersRecyclerView = (RecyclerView) itemView.findViewById(R.id.quicklinks_grid);
        Context context = itemView.getContext();

        // The adapter gets the application context, while the layout manager uses the item view's
        // context.
        quicklinkFolderAdapter = new QuicklinkFolderAdapter(ContextUtils.getApplicationContext(), this, folderShortcuts);
        quicklinkFoldersRecyclerView.setLayoutManager(new GridLayoutManager(context, ITEMS_PER_LINE));
        quicklinkFoldersRecyclerView.setAdapter(quicklinkFolderAdapter);
    }
}
