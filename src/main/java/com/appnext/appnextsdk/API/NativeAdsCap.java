/*
 * Records when each banner ID was last shown, both in memory and as a JSON array under "list" in
 * private shared preferences, so ads can be capped within a rolling window of time hours. init
 * must run first because it creates both the preferences handle and the list. setBannerWatched
 * prunes the list and saves it, while the query methods read only the in-memory copy.
 */
package com.appnext.appnextsdk.API;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAdsCap {
	private ArrayList<BannerCap> shownList;
	private static NativeAdsCap instance;
	private SharedPreferences preferences;
	/**
	 * Window length in hours, multiplied by 3600000 ms in every check: the default 6 gives
	 * 21,600,000 ms.
	 */
	private int time = 6;

	private NativeAdsCap() {
	}

	public void init(Context context) {
		preferences = context.getSharedPreferences("native_ads_cap", Context.MODE_PRIVATE);
		shownList = parseShown();
	}

	public static NativeAdsCap getInstance() {
		if (instance == null) {
			instance = new NativeAdsCap();
		}
		return instance;
	}

	/**
	 * Drops this banner's old entry and every expired entry, then appends the banner with the
	 * current time; i-- revisits the index that a removal shifted the next element into.
	 */
	public void setBannerWatched(String bannerID) {
		for (int i = 0; i < shownList.size(); i++) {
			if (shownList.get(i).banner.equals(bannerID)
					|| System.currentTimeMillis() - 3600000 * time > shownList.get(i).date) {
				shownList.remove(i);
				i--;
			}
		}

		BannerCap e = new BannerCap();
		e.banner = bannerID;
		e.date = System.currentTimeMillis();
		shownList.add(e);

		saveList(shownList);
	}

	private void saveList(ArrayList<BannerCap> shownList) {
		JSONArray arr = new JSONArray();
		for (int i = 0; i < shownList.size(); i++) {
			try {
				JSONObject o = new JSONObject();
				o.put("banner", shownList.get(i).banner);
				o.put("date", shownList.get(i).date);
				arr.put(o);
			} catch (Throwable e) {
			}
		}
		preferences.edit().putString("list", arr.toString()).apply();
	}

	/**
	 * The comparison is strict, so an entry exactly one window old no longer counts; expired
	 * entries stay in the list until setBannerWatched prunes them.
	 */
	public boolean isBannerWatched(String bannerID) {
		for (int i = 0; i < shownList.size(); i++) {
			if (shownList.get(i).banner.equals(bannerID)
					&& System.currentTimeMillis() - 3600000 * time < shownList.get(i).date) {
				return true;
			}
		}

		return false;
	}

	public void clean() {
		shownList.clear();
		preferences.edit().clear().apply();
	}

	public int getShownCount() {
		int count = 0;
		for (int i = 0; i < shownList.size(); i++) {
			if (System.currentTimeMillis() - 3600000 * time < shownList.get(i).date) {
				count++;
			}
		}
		return count;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public ArrayList<BannerCap> getSortedShownBanners(ArrayList<com.appnext.core.AppnextAd> ads) {
		ArrayList<BannerCap> banners = new ArrayList<BannerCap>();
		for (com.appnext.core.AppnextAd ad : ads) {
			if (isBannerWatched(ad.getBannerID())) {
				BannerCap ban = new BannerCap();
				ban.banner = ad.getBannerID();
				ban.date = getDateForBanner(ad.getBannerID());
				banners.add(ban);
			}
		}
		// compareTo subtracts the dates, which gives ascending order with the oldest shown banner
		// first.
		Collections.sort(banners);
		return banners;
	}

	/**
	 * Returns -1 when the banner is absent; the caller here only asks about banners that
	 * isBannerWatched has already found.
	 */
	private long getDateForBanner(String bannerId) {
		for (BannerCap banner : shownList) {
			if (banner.banner.equals(bannerId)) {
				return banner.date;
			}
		}
		return -1;
	}

	private ArrayList<BannerCap> parseShown() {
		ArrayList<BannerCap> list = new ArrayList<BannerCap>();
		// A missing key parses as an empty list; on a parse error, the entries read before it are
		// kept.
		String json = preferences.getString("list", "[]");
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				BannerCap item = new BannerCap();
				item.banner = arr.getJSONObject(i).getString("banner");
				item.date = arr.getJSONObject(i).getLong("date");
				list.add(item);
			}
		} catch (Throwable e) {
		}

		return list;
	}

	public class BannerCap implements Comparable<BannerCap> {
		String banner;
		long date = 0;

		@Override
		public int compareTo(BannerCap another) {
			return (int) (date - another.date);
		}
	}
}
