/*
 * Sends a batch of recorded page loads and boost flags with the session token, then reads back the
 * user's updated points and the daily-limit state for both page loads and time in app. The
 * constructor turns each Pageload into a map before adding it as an argument. The response's
 * parseExtra fills the fields that its getters return.
 */
package com.alrarel.browser.api.pageload;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.util.MapUtil;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;
import com.alrarel.browser.models.pageload.Pageload;
import com.alrarel.browser.models.points.PointsInfo;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class ReportPageloadsRequest extends AuthenticatedApiRequest<ReportPageloadsRequest.ReportPageloadsResponse> {

	private final static String PAGELOADS = "pageloads";
    private final static String BOOSTED_REWARDS = "boosted_rewards";

	private static final String POINT_INFO = "point_info";
	private static final String PAGELOAD_INFO = "pageload_info";
	private static final String TIME_IN_APP_INFO = "time_in_app_info";
	private static final String MAX_DAILY_REACHED = "max_daily_reached";
	private static final String DAYS_TO_CREDIT = "days_to_credit";

	public static final String TAG = ReportPageloadsRequest.class.getSimpleName();

	@Override
	protected String endpoint() {
		return "v3/report_pageloads";
	}
	
	/**
	 * An empty list sends an empty pageloads array; boostedRewards is added unchanged.
	 */
	public ReportPageloadsRequest(List<Pageload> pageloads, Map<String, Boolean> boostedRewards) {
		super(AuthHelper.getSessionToken());
		List<Map<String, Object>> pageloadMaps = new ArrayList<>();
		for (Pageload pl : pageloads) {
			pageloadMaps.add(pl.asMap());
		}
		
		addArg(PAGELOADS, pageloadMaps);
		addArg(BOOSTED_REWARDS, boostedRewards);
	}

	@Override
	public ReportPageloadsResponse parseResponse(Response response) {
		return new ReportPageloadsResponse(response);
	}

    public static class ReportPageloadsResponse extends JanaApiResponse {


        private PointsInfo pointsInfo;
	    private boolean maxDailyPagesReached;
	    private boolean maxDailyTimeReached;
	    private int daysTilCreditFromPages;
	    private int daysTilCreditFromTime;

        public ReportPageloadsResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            super.parseExtra();

            // Without point_info the reply counts as failed, and the remaining fields keep their
            // defaults: false for both limits, 0 for both day counts, and an empty
            // getPointsInfo().
            Map pointsInfoMap = getResponseDataItem(Map.class, POINT_INFO);
			if (pointsInfoMap == null) {
				setSuccessful(false);
			} else {
				this.pointsInfo = PointsInfo.fromMap(pointsInfoMap);

				Map<String,Object> pageloadInfo = getResponseDataItem(Map.class, PAGELOAD_INFO);
				this.maxDailyPagesReached = MapUtil.getResponseDataItem(pageloadInfo, Boolean.class, MAX_DAILY_REACHED, false);
				// Like max_daily_reached, days_to_credit falls back to its field default, 0. A numeric
				// value is truncated to int, e.g. 2.0 becomes 2.
				this.daysTilCreditFromPages = MapUtil.getResponseDataItem(pageloadInfo, Number.class, DAYS_TO_CREDIT, 0).intValue();

				// Time in app is read the same way from its own block, with the same key names and
				// defaults, so the page and time values are filled independently of each other.
				Map<String,Object> timeInAppInfo = getResponseDataItem(Map.class, TIME_IN_APP_INFO);
				this.maxDailyTimeReached = MapUtil.getResponseDataItem(timeInAppInfo, Boolean.class, MAX_DAILY_REACHED, false);
				this.daysTilCreditFromTime = MapUtil.getResponseDataItem(timeInAppInfo, Number.class, DAYS_TO_CREDIT, 0).intValue();
			}
        }

        /**
         * Wraps the nullable field, so callers get an empty Optional when point_info was missing.
         */
        public Optional<PointsInfo> getPointsInfo() {
            return pointsInfo == null ? Optional.<PointsInfo>empty() : Optional.of(pointsInfo);
        }

	    public boolean getMaxDailyPagesReached() {
		    return maxDailyPagesReached;
	    }

	    public int getDaysTilCreditFromPages() {
		    return daysTilCreditFromPages;
	    }

	    public boolean getMaxDailyTimeReached() {
		    return maxDailyTimeReached;
	    }

	    public int getDaysTilCreditFromTime() {
		    return daysTilCreditFromTime;
	    }
    }
}
