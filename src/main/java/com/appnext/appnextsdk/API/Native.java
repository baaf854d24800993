/*
 * Native ad type: its constructor initialises the shared NativeAdsCap with this context, and its
 * ID getters feed the vid, tid and auid parameters of the request URL that NativeAdsManager
 * builds.
 */
package com.appnext.appnextsdk.API;

import android.content.Context;

import com.appnext.core.Ad;
import com.appnext.core.AdRequest;
import com.appnext.core.callbacks.OnECPMLoaded;

public class Native extends Ad {

	protected final static String VID = "2.2.3.465";
	private static final String TID = "300";

	public Native(Context context, final String placementID) {
		super(context, placementID);
		// Each construction reruns init, which reloads the shown list from preferences over any
		// copy the singleton already held in memory.
		NativeAdsCap.getInstance().init(context);
	}

	@Override
	public void showAd() {
	}

	@Override
	public void loadAd() {
	}

	/**
	 * Overriding these protected methods in this package lets NativeAdsManager, which does not
	 * extend Ad, call them on a Native.
	 */
	@Override
	protected void setAdRequest(AdRequest adRequest) {
		super.setAdRequest(adRequest);
	}

	@Override
	protected AdRequest getAdRequest() {
		return super.getAdRequest();
	}

	@Override
	protected int getCount() {
		return super.getCount();
	}

	@Override
	protected void setCount(int cnt) {
		super.setCount(cnt);
	}

	@Override
	public void getECPM(OnECPMLoaded mECPMListener) {
	}

	@Override
	public boolean isAdLoaded() {
		return false;
	}

	/**
	 * getVID - gets the vid string
	 */
	@Override
	public String getVID() {
		return VID;
	}

	/**
	 * getTID - gets the tid string
	 */
	@Override
	public String getTID() {
		return TID;
	}

	@Override
	public String getAUID() {
		return "500";
	}
}
