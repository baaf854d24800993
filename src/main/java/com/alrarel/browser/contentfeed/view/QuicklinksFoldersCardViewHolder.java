/*
 * Shows quicklink folders on the new tab page as a five-column grid, where a tap on any folder
 * opens that folder's modal. Binding counts a view and asks ShortcutsManager for folders, and the
 * folder list arrives through onShortcutDataLoaded, which installs a new adapter. This holder
 * registers for fetch callbacks in its constructor: on success it repeats the request, and on
 * failure it tears the card down on the UI thread. Tapping a folder shows a FolderOpenModal with
 * all of the folder's links, and a tap inside the modal opens that link's URL through the
 * suggestions UI delegate.
 */
package com.alrarel.browser.contentfeed.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.adapters.QuicklinkFolderModalAdapter;
import com.alrarel.browser.adapters.QuicklinksFoldersAdapter;
import com.alrarel.browser.contentfeed.model.QuicklinksFoldersCardModel;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.EqualSpacingItemDecoration;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.dialogs.quicklinkfolders.FolderOpenModal;
import com.alrarel.browser.managers.ShortcutsManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.models.shortcut.FolderShortcut;
import com.alrarel.browser.models.shortcut.Shortcut;
import com.alrarel.browser.utilities.StringUtils;

import java.util.List;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.chromium.content_public.browser.LoadUrlParams;

public class QuicklinksFoldersCardViewHolder extends ContentCardViewHolder<QuicklinksFoldersCardModel>
        implements QuicklinkFolderModalAdapter.QuicklinkModalCallbacks, QuicklinksFoldersAdapter.QuicklinksFoldersCallbacks,
        ShortcutsManager.ShortcutsDataObserver {

    private final static int ITEMS_PER_LINE = 5;

    private SuggestionsUiDelegate uiDelegate;
    /**
     * Host activity that DialogManager shows folder modals on.
     */
    private AlraRelBrowserActivity activity;

    public QuicklinksFoldersCardViewHolder(SuggestionsRecyclerView parent,
            SuggestionsUiDelegate suggestionsUiDelegate, UiConfig uiConfig,
            ContextMenuManager contextMenuManager, AlraRelBrowserActivity activity) {

        super(R.layout.new_tab_page_quicklink_folders, parent, suggestionsUiDelegate, uiConfig, contextMenuManager);
        this.activity = activity;
        uiDelegate = suggestionsUiDelegate;

        // Add item decoration to space out grid
        final RecyclerView foldersRecyclerView = (RecyclerView) itemView.findViewById(R.id.quicklinks_grid);
        int margin = itemView.getContext().getResources()
                .getDimensionPixelSize(R.dimen.quicklinks_grid_equal_spacing);
        // Added once in the constructor because each addItemDecoration call would stack another
        // spacing decoration.
        foldersRecyclerView.addItemDecoration(new EqualSpacingItemDecoration(margin, 0));

        // Registering is what routes onDataFetchedSucceeded and onDataFetchedFailed to this
        // holder.
        ShortcutsManager.getInstance().registerDataObserver(this);
    }

    @Override
    public void bindViews(QuicklinksFoldersCardModel model) {
        // Each bind is therefore counted twice: this VIEW event, plus the IMPRESSION counted in
        // requestQuicklinksFoldersFromDB.
        CounterClient.count(TrackingStrings.QUICKLINKS_CARD, TrackingStrings.VIEW, TrackingStrings.FOLDERS);
        requestQuicklinksFoldersFromDB();
    }

    @Override
    public void onDataFetchedSucceeded() {
        // Repeating the request on success also counts another IMPRESSION.
        requestQuicklinksFoldersFromDB();
    }

    @Override
    public void onDataFetchedFailed() {
        // tearDown is given this holder's own item view and runs through
        // ThreadManager.runOnUiThread, since Android view changes must happen on the UI thread.
        ThreadManager.runOnUiThread(() -> this.tearDown(this.itemView));
    }

    @Override
    public void onShortcutDataLoaded(List<FolderShortcut> folderShortcuts) {
        final RecyclerView foldersRecyclerView = (RecyclerView) itemView.findViewById(R.id.quicklinks_grid);
        Context context = itemView.getContext();
        // The adapter gets the application context, while the grid's layout manager uses the item
        // view's context.
        QuicklinksFoldersAdapter quicklinkFolderAdapter = new QuicklinksFoldersAdapter(ContextUtils.getApplicationContext(), this, folderShortcuts);
        foldersRecyclerView.setLayoutManager(new GridLayoutManager(context, ITEMS_PER_LINE));
        foldersRecyclerView.setAdapter(quicklinkFolderAdapter);
        foldersRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private void requestQuicklinksFoldersFromDB() {
        ShortcutsManager.getInstance().setQuicklinkFolders(this, true);

        // One IMPRESSION is counted per request, whether the request came from a bind or from a
        // success callback.
        CounterClient.count(TrackingStrings.QUICKLINK_FOLDERS, TrackingStrings.IMPRESSION);
    }

    @Override
    public void onQuicklinksFolderClicked(FolderShortcut quicklinksFolder, int position) {
        // No URL check is made and no link cap is applied here: the folder's whole quicklink list
        // goes to the modal.
        CounterClient.count(TrackingStrings.QUICKLINK_FOLDERS.value(), TrackingStrings.CLICK.value(), quicklinksFolder.getCategory());
        FolderOpenModal folderOpenModal = FolderOpenModal.newInstance(R.layout.modal_quicklink_folder_open,
                quicklinksFolder.getCategory(), position, quicklinksFolder.getQuicklinks());
        // Taps on links in the modal come back to onModalQuicklinkClicked.
        folderOpenModal.setClickListener(this);
        DialogManager.showDialog(activity, folderOpenModal);

    }

    @Override
    public void onModalQuicklinkClicked(Shortcut quicklink) {
        // A link with a blank URL is ignored, and taps inside the modal are not counted.
        if (!StringUtils.isBlank(quicklink.getShortcutUrl())) {
            LoadUrlParams loadUrlParams = new LoadUrlParams(quicklink.getShortcutUrl(), 1);
            uiDelegate.getNavigationDelegate().openUrl(1, loadUrlParams);
        }
    }
}
