/*
 * Singleton manager for native ads: it builds the request URL from a Native and its stored
 * request, filters ads by campaign goal and install state, and reorders each container so unshown
 * banners come first. Shown state lives in the NativeAdsCap singleton, which a Native constructor
 * must have initialised before these methods run.
 */
package com.appnext.appnextsdk.API;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.appnext.core.Ad;
import com.appnext.core.AdContainer;
import com.appnext.core.AdsManager;
import com.appnext.core.AppnextHelperClass;
import com.appnext.core.BaseAd;
import com.appnext.core.SettingsManager;

import java.util.ArrayList;
import java.util.Random;

public class NativeAdsManager extends AdsManager {
	private static NativeAdsManager instance;
	private final int AD_COUNT = 50;

	private NativeAdsManager() {
	}

	public static NativeAdsManager getInstance() {
		if (instance == null) {
			instance = new NativeAdsManager();
		}
		return instance;
	}

	@Override
	protected String urlForAds(Context context, Ad ad, String placementID, ArrayList<Pair<String, String>> adPairs) {
		// The casts require ad to be a Native holding an AppnextAdRequest, which getAdList stores
		// before delegating; the trailing random int varies the URL between calls.
		return "https://global.appnext.com" + "/offerWallApi.aspx?ext=t&type=json&igroup=sdk&m=1&osid=100&auid="
				+ ad.getAUID() + "&pimp=1&" + "id=" + placementID + "&cnt=" + AD_COUNT + "&vid=" + ad.getVID() + "&tid="
				+ ad.getTID() + "&cat=" + ((AppnextAdRequest) ((Native) ad).getAdRequest()).getCategory() + "&pbk="
				+ ((AppnextAdRequest) ((Native) ad).getAdRequest()).getPostback() + "&vidmin="
				+ ((AppnextAdRequest) ((Native) ad).getAdRequest()).getMinVideoLength() + "&vidmax="
				+ ((AppnextAdRequest) ((Native) ad).getAdRequest()).getMaxVideoLength() + "&did="
				+ AppnextHelperClass.getAdsID(context) + "&devn=" + AppnextHelperClass.getDevice() + "&dosv="
				+ Build.VERSION.SDK_INT + "&dct="
				+ AppnextHelperClass.getConnectionLevel(AppnextHelperClass.getConnectionType(context)) + "&packageId="
				+ context.getPackageName() + "&lang=" + AppnextHelperClass.getSystemLanguage() + "&dcc="
				+ AppnextHelperClass.getDcc(context) + "&rnd=" + new Random().nextInt();
	}

	public void getAdList(Context context, Ad ad, String placementID, AdListener listener, AppnextAdRequest req) {
		((Native) ad).setAdRequest(new AppnextAdRequest(req));
		// If a fresh, loaded container already exists, its ads are reordered now so the latest
		// shown state applies before the call delegates.
		if (isLoadedAndUpdated(ad) && listener != null) {
			sortAds(ad, (ArrayList<com.appnext.core.AppnextAd>) getAdContainer().get(ad).getAds());
		}
		getAdList(context, ad, placementID, listener);
	}

	@Override
	protected void customAdLoad(Context context, Ad ad, AdContainer adContainer) throws Exception {
		sortAds(ad, (ArrayList<com.appnext.core.AppnextAd>) adContainer.getAds());
	}

	@Override
	protected boolean adFilter(Context context, BaseAd ad) {
		AppnextAd _ad = new AppnextAd((com.appnext.core.AppnextAd) ad);
		// An ad with goal "new" is dropped when its package is installed, and one with goal
		// "existing" when it is not; any other goal passes.
		if (_ad.getCampaignGoal().equals("new")
				&& AppnextHelperClass.isPackageExists(context, _ad.getAdPackage())) {
			return false;
		}
		if (_ad.getCampaignGoal().equals("existing")
				&& !AppnextHelperClass.isPackageExists(context, _ad.getAdPackage())) {
			return false;
		}
		return true;
	}

	@Override
	protected void onError(Ad ad, final String error, final String placementID) {
	}

	@Override
	protected boolean isLoadedAndUpdated(Ad ad) {
		// Fresh means the last update plus getTimeout(ad) minutes is still ahead, so a timeout of
		// 30 allows 1,800,000 ms. State 2 and a non-null ad list are also required.
		return (getAdContainer() != null && getAdContainer().containsKey(ad)
				&& (getAdContainer().get(ad).getLastUpdate() + 60000L * getTimeout(ad)) > System.currentTimeMillis()
				&& getAdContainer().get(ad).getState() == 2
				&& getAdContainer().get(ad).getAds() != null);
	}

	@Override
	protected boolean hasAdToShow(Context context, Ad ad, ArrayList<?> ads) {
		for (com.appnext.core.AppnextAd _ad : (ArrayList<com.appnext.core.AppnextAd>) ads) {
			// if ad did NOT show
			if (!isShown(_ad.getBannerID()) && adFilter(context, _ad)) {
				AppnextHelperClass.log("not shown " + _ad.getBannerID());
				return true;
			}
		}
		return false;
	}

	@Override
	protected <T> void onLoad(final String placementID, Ad ad, T ads) {
	}

	@Override
	protected SettingsManager getSettingsManager(Ad ad) {
		return NativeAdsSettingsManager.getInstance();
	}

	private void sortAds(Ad ad, ArrayList<com.appnext.core.AppnextAd> ads) {
		// Unshown ads keep their order, and shown ones follow by ascending last-shown date: A
		// shown at 200, B at 100 and C unshown gives C, B, A. Every entry is a new AppnextAd
		// wrapper.
		ArrayList<AppnextAd> sortedAds = new ArrayList<AppnextAd>();

		// add every ad which doesn't show
		for (com.appnext.core.AppnextAd _ad : ads) {
			if (!isShown(_ad.getBannerID())) {
				sortedAds.add(new AppnextAd(_ad));
			}
		}

		// only reorder when there is at least one ad not shown yet
		if (sortedAds.size() != 0) {

			// getting the shown items list (banner,date)
			ArrayList<NativeAdsCap.BannerCap> shownAds = NativeAdsCap.getInstance().getSortedShownBanners(ads);

			// add already shown ads order by date
			for (NativeAdsCap.BannerCap cap : shownAds) {

				for (com.appnext.core.AppnextAd _ad : ads) {
					if (cap.banner.equals(_ad.getBannerID())) {

						sortedAds.add(new AppnextAd(_ad));

					}
				}
			}
			// Reached only when some ad is unshown; if every ad was shown, the container keeps its
			// current list.
			getAdContainer().get(ad).setAds(sortedAds, false);
		}
	}

	protected boolean isShown(String bannerID) {
		return NativeAdsCap.getInstance().isBannerWatched(bannerID);
	}

	@Override
	protected void clearShownList(String placementID) {
		// placementID is ignored: the shown record is wiped for every placement, both in memory
		// and in preferences.
		NativeAdsCap.getInstance().clean();
	}

	protected void setShown(String bannerID) {
		// Marking a banner shown makes isShown true for the cap window, so hasAdToShow skips it
		// and sortAds moves it behind unshown ads.
		NativeAdsCap.getInstance().setBannerWatched(bannerID);
	}

}
