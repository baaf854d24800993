package com.alrarel.browser.customviews.snackbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.PageloadManager;
import com.alrarel.browser.utilities.SharedPrefs;

import java.text.DateFormat;
import java.util.Date;

/**
 * Tells the user, at most once a day, that today's points for page loads are all earned, and how
 * many more days of browsing lead to the next credit when the server said so.
 */
public class PageloadPointsSnackbar extends AlraRelSnackbar<PageloadPointsSnackbar> {

    private static final String TAG = PageloadPointsSnackbar.class.getSimpleName();

    private PageloadPointsSnackbar(ViewGroup parent, View content) {
        super(parent, content);
    }

    /**
     * Shows the snackbar when the daily page-load limit is reached and it has not been shown today
     * (local date, as PageloadManager stores the day the limit was reached).
     */
    public static void checkAndShow(AlraRelBrowserActivity activity, ViewGroup parent) {
        if (parent == null || activity.isFinishing() || !PageloadManager.isMaxDailyReached()) {
            return;
        }
        String today = DateFormat.getDateInstance().format(new Date());
        if (today.equals(SharedPrefs.getString("pageload_points_snackbar_last_shown_date"))) {
            return;
        }
        SharedPrefs.putString("pageload_points_snackbar_last_shown_date", today);

        Context context = parent.getContext();
        int daysTilCredit = PageloadManager.getDaysTilCredit();
        String message = daysTilCredit > 0
                ? context.getResources().getQuantityString(
                        R.plurals.snackbar_pageload_days_til_credit, daysTilCredit, daysTilCredit)
                : context.getString(R.string.snackbar_pageload_limit_reached);

        PageloadPointsSnackbar snackbar = new PageloadPointsSnackbar(parent, inflateContent(parent));
        snackbar.setIcon(R.drawable.ic_coin_snackbar);
        snackbar.setText(message);
        snackbar.setAction(context.getString(R.string.snackbar_got_it), null);
        snackbar.setDuration(LENGTH_LONG);
        snackbar.show();
        CounterClient.count(TrackingStrings.PAGELOAD_POINTS_SNACKBAR, TrackingStrings.SHOWN);
    }
}
