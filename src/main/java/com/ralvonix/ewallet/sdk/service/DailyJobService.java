/*
 * Schedules a recurring background job through Firebase JobDispatcher and, when it starts, hands
 * the work to a new thread so onStartJob can return at once. runDailyTasks runs four periodic
 * refreshes in sequence and then reports the job done.
 */
package com.ralvonix.ewallet.sdk.service;

import android.content.Context;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Trigger;
import com.alrarel.browser.managers.TopupManager;
import com.ralvonix.ewallet.sdk.helper.CreditHistoryHelper;
import com.ralvonix.ewallet.sdk.helper.GiftingHistoryHelper;
import com.ralvonix.ewallet.sdk.helper.JobSchedulerHelper;
import com.ralvonix.ewallet.sdk.helper.TopupProductsHelper;

public class DailyJobService extends JobService {

	/**
	 * If a job with this tag is already scheduled it is kept, because replaceCurrent is false, so
	 * repeated calls do not reset its window.
	 */
	public static void scheduleDailyJob(Context context) {
		FirebaseJobDispatcher jobDispatcher = JobSchedulerHelper.getJobDispatcher(context);
		if (jobDispatcher == null) {
			Log.w("DailyJobService", "Failed to schedule job: Failed to get job dispatcher");
			return;
		}

		// Recurring job, run once every 22 to 26 hours
		int err = jobDispatcher.schedule(jobDispatcher.newJobBuilder()
			.setService(DailyJobService.class)
			.setTag("com.ralvonix.ewallet.sdk.DailyJobService")
			.setConstraints(new int[]{2})
			.setTrigger(Trigger.executionWindow(22*60*60, 26*60*60))
			.setRecurring(true)
			.setLifetime(2)
			.setReplaceCurrent(false)
			.build());

		// Any nonzero result is only logged; nothing retries the scheduling here.
		if (err != 0) {
			Log.w("DailyJobService", "Failed to schedule com.ralvonix.ewallet.sdk.DailyJobService, err code: " + err);
		}
	}

	@Override
	public boolean onStartJob(JobParameters job) {
		Thread mThread = new Thread(new DailyJobRunner(this, job));
		mThread.start();
		// True tells the dispatcher the work continues on another thread and the job stays open
		// until jobFinished is called.
		return true;
	}

	/**
	 * The four updates run in this order on the calling thread. If one throws, jobFinished(job, false) is
	 * never reached.
	 */
	final void runDailyTasks(JobParameters job) {
		CreditHistoryHelper.periodicallyUpdateCreditHistory(this, 0L, true);
		GiftingHistoryHelper.periodicallyUpdateGiftingHistory(this, 0L, true);
		TopupManager.periodicallyRefreshTopupRecords(0L, true);
		TopupProductsHelper.periodicallyUpdateProductsForAllNumbers(this);
		jobFinished(job, false);
	}

	@Override
	public boolean onStopJob(JobParameters job) {
		// True asks the dispatcher to retry the job if it is stopped before finishing.
		return true;
	}
}
