package com.ralvonix.ewallet.sdk.service;

import android.content.Context;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.q;
import com.firebase.jobdispatcher.r;
import com.firebase.jobdispatcher.x;
import com.ralvonix.ewallet.sdk.helper.aa;
import com.ralvonix.ewallet.sdk.helper.c;
import com.ralvonix.ewallet.sdk.helper.k;
import com.ralvonix.ewallet.sdk.helper.m;
import com.ralvonix.ewallet.sdk.helper.v;

public class DailyJobService extends r {

	public static void scheduleDailyJob(Context context) {
		// A null dispatcher leaves the job unscheduled; only a warning is logged.
		FirebaseJobDispatcher jobDispatcher = c.a(context);
		if (jobDispatcher == null) {
			Log.w("DailyJobService", "Failed to schedule job: Failed to get job dispatcher");
			return;
		}

		// Recurring job, run once every 22 to 26 hours
		int err = jobDispatcher.a(jobDispatcher.a()
			.a(DailyJobService.class)
			.a("com.ralvonix.ewallet.sdk.DailyJobService")
			.a(new int[]{2})
			.a(x.a(22*60*60, 26*60*60))
			.b(true)
			.a(2)
			.a(false)
			.j());

		// A nonzero result is only logged and nothing is retried.
		if (err != 0) {
			Log.w("DailyJobService", "Failed to schedule com.ralvonix.ewallet.sdk.DailyJobService, err code: " + err);
		}
	}

	@Override
	public boolean a(q job) {
		// The work goes to a new thread, so this method returns at once.
		Thread mThread = new Thread(new com.ralvonix.ewallet.sdk.service.a(this, job));
		mThread.start();
		return true;
	}

	/**
	 * The four updates run in this order on the calling thread. If one throws, b(job, false) is
	 * never reached.
	 */
	final void runDailyTasks(q job) {
		v.periodicallyUpdateCreditHistory(this, 0L, true);
		aa.periodicallyUpdateGiftingHistory(this, 0L, true);
		m.periodicallyRefreshTopupRecords(this, 0L, true);
		k.periodicallyUpdateProductsForAllNumbers(this);
		b(job, false);
	}

	@Override
	public boolean b(q job) {
		return true;
	}
}
