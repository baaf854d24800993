/*
 * Shows a category's quicklink folders in a three-column grid inside a dialog and fills a slot
 * below the grid with a small native ad. newInstance packs the layout, title, category number and
 * shortcut list into the fragment arguments, and onCreateView reads them back into fields before
 * setUpViews builds the grid, shows the loading state and requests the ad. The ad comes back
 * through the NativeAdListener callbacks: a loaded ad replaces the loading state inside
 * native_ad_container, and a failure just hides the loading state. itemView and currentAd are the
 * shared state: itemView tells whether the view still exists when an ad arrives, and currentAd is
 * destroyed on pause and on dismiss.
 */
package com.alrarel.browser.dialogs.quicklinkfolders;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.adapters.QuicklinkFolderModalAdapter;
import com.alrarel.browser.ads.nativeads.NativeAdHandler;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.EqualSpacingItemDecoration;
import com.alrarel.browser.dialogs.BaseAlrarelDialogFragment;
import com.alrarel.browser.models.shortcut.Shortcut;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.content_public.browser.LoadUrlParams;

/**
 * Display a dialog containing a folder's list of quicklinks
 */
public class FolderOpenModal extends BaseAlrarelDialogFragment implements NativeAdHandler.NativeAdListener
{
    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String LAYOUT = "layout";
    private static final String FOLDERS = "folders";
    private static final String CATEGORY = "category";
    private static final String CATEGORY_NUMBER = "category_number";

    // Native ad placement for each category number
    private static final List<String> PLACEMENTS = new ArrayList<>(Arrays.asList(
            "YOUR_AD_UNIT_ID_1",
            "YOUR_AD_UNIT_ID_2",
            "YOUR_AD_UNIT_ID_3",
            "YOUR_AD_UNIT_ID_4",
            "YOUR_AD_UNIT_ID_5"));

    /**
     * Root of the inflated layout. It is null before onCreateView and after onDismiss, and
     * onNativeAdLoaded checks it to decide whether to show or destroy an ad.
     */
    private View itemView;
    private String categoryTitle;
    /**
     * Index into PLACEMENTS that picks the ad unit. It must be from 0 to 4 for the five entries,
     * or the lookup in requestQuicklinkNativeAd throws IndexOutOfBoundsException.
     */
    private int categoryNumber;
    private ArrayList<Shortcut> folders;
    /**
     * Handed to the adapter when the grid is built, so setClickListener must be called before
     * onCreateView for clicks to reach it.
     */
    private QuicklinkFolderModalAdapter.QuicklinkModalCallbacks listener;
    /**
     * Last loaded ad, kept so it can be destroyed on pause or dismiss.
     */
    private NativeAd currentAd;
    /**
     * Progress view shown while the ad loads and hidden on load or failure. It is null-checked
     * because the layout id comes from the caller and may not contain it.
     */
    private RelativeLayout loadingState;

    /**
     * @return Instance of FolderOpenModal
     */
    public static FolderOpenModal newInstance(int layout, String title, int number, ArrayList<Shortcut> folderList) {
        // Values go into arguments rather than fields so that they survive the system recreating
        // the fragment.
        FolderOpenModal dialogFragment = new FolderOpenModal();
        Bundle b = new Bundle();
        b.putInt(LAYOUT, layout);
        b.putString(CATEGORY, title);
        b.putInt(CATEGORY_NUMBER, number);
        b.putParcelableArrayList(FOLDERS, folderList);
        dialogFragment.setArguments(b);
        dialogFragment.setAllowStateLoss(true);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 = STYLE_NORMAL
        setStyle(0, R.style.BrowserTheme_Dialog_QuicklinkModal);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int layout = args.getInt(LAYOUT);
        folders = args.getParcelableArrayList(FOLDERS);
        categoryTitle = args.getString(CATEGORY);
        categoryNumber = args.getInt(CATEGORY_NUMBER);
        // When container is non-null, this inflate overload attaches the layout to it and returns
        // the container itself.
        View view = inflater.inflate(layout, container);
        // setUpViews reads the fields set above, so it must run after them.
        setUpViews(view);
        itemView = view;
        return itemView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing on pause closes the modal whenever it leaves the foreground, instead of
        // restoring it later.
        if (currentAd != null) {
            currentAd.destroy();
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every close path, including the dismiss calls in onPause and onNativeClick.
        CounterClient.count(TrackingStrings.QUICKLINK_FOLDER_MODAL,
                TrackingStrings.DIALOG_DISMISSED);
        if (currentAd != null) {
            currentAd.destroy();
        }
        // Clearing the view makes a late onNativeAdLoaded destroy its ad instead of adding it to a
        // detached layout.
        itemView = null;
    }

    /**
     * Set the callbacks passed to the quicklinks adapter
     *
     * @param clickListener
     */
    public void setClickListener(QuicklinkFolderModalAdapter.QuicklinkModalCallbacks clickListener) {
        listener = clickListener;
    }

    /**
     * Sets up views for this view
     */
    private void setUpViews(View view) {
        TextView title = (TextView) view.findViewById(R.id.category_title);
        title.setText(categoryTitle);

        RecyclerView quicklinks = (RecyclerView) view.findViewById(R.id.quicklinks_grid);
        // listener is whatever setClickListener stored before this point and may be null. The
        // adapter also receives this fragment.
        QuicklinkFolderModalAdapter adapter = new QuicklinkFolderModalAdapter(getContext(), R.layout.modal_quicklink_folder_item, folders, listener, this);

        quicklinks.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Spacing comes from a dimension resource on the application context.
        quicklinks.addItemDecoration(new EqualSpacingItemDecoration(ContextUtils.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.quicklinks_grid_equal_spacing), 0));
        quicklinks.setAdapter(adapter);

        CounterClient.count(TrackingStrings.QUICKLINK_FOLDER_MODAL,
                TrackingStrings.DIALOG_SHOWN);

        loadingState = (RelativeLayout) view.findViewById(R.id.loading_state);
        if (loadingState != null) {
            loadingState.setVisibility(View.VISIBLE);
        }

        // Native Ad
        requestQuicklinkNativeAd();
    }

    /**
     * Set up all necessary elements and request a native ad for this category
     */
    private void requestQuicklinkNativeAd() {
        ViewBinder binder = createNativeViewBinder();
        // Records an ad opportunity before loading, using the same placement name, format and
        // number that loadAd gets.
        NativeAdHandler.countOpportunity("homepage_quicklink_folders", "native_ad_small", 19);
        // Category number 2, for example, uses the third PLACEMENTS entry. The result arrives in
        // onNativeAdLoaded or onNativeFail on this fragment.
        NativeAdHandler.loadAd("homepage_quicklink_folders", this, "native_ad_small", 19, PLACEMENTS.get(categoryNumber) , binder);
    }

    /**
     * Create binder necessary for ad
     * @return ViewBinder
     */
    private ViewBinder createNativeViewBinder() {
        // The ad's icon, title and text are bound to these ids, so all of them must exist in the
        // ad layout.
        return new ViewBinder.Builder(R.layout.modal_quicklink_folder_native_ad)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .build();
    }

    @Override
    public void onNativeAdLoaded(NativeAd ad) {
        // Launch the ad, but only if we're currently an existing view
        if (itemView != null) {
            if (loadingState != null) {
                loadingState.setVisibility(View.GONE);
            }
            currentAd = ad;
            // The view is created without a parent and is added to the container only after
            // prepare and render have filled it.
            View nativeAdView = ad.createAdView(ContextUtils.getApplicationContext(), null);
            ad.prepare(nativeAdView);
            ad.renderAdView(nativeAdView);
            RelativeLayout nativeAdContainer = (RelativeLayout) itemView.findViewById(R.id.native_ad_container);
            nativeAdContainer.addView(nativeAdView);
        } else {
            // The modal's view is already gone, so the ad is released instead of shown.
            ad.destroy();
        }
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        // Only hide the loading state; the ad space stays empty
        if (loadingState != null) {
            loadingState.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNativeClick(String url) {
        // The cast assumes the host is AlraRelBrowserActivity. getActivity returns null once the
        // fragment is detached, and then the click only closes the modal.
        AlraRelBrowserActivity activity = (AlraRelBrowserActivity)getActivity();
        if (activity != null) {
            CounterClient.count(TrackingStrings.QUICKLINK_FOLDER_MODAL, TrackingStrings.NATIVE_AD, TrackingStrings.CLICK);
            // Redirect to url
            Tab tab = activity.getActivityTab();
            if (tab != null) {
                // Loads the ad's url in the current tab. With no tab the url is dropped, but the
                // modal still closes.
                tab.loadUrl(new LoadUrlParams(url, 0));
            }
            dismiss();
        } else {
            dismiss();
        }
    }
}
