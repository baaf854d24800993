/*
 * Holds one lazily created job dispatcher and starts the SDK's daily and hourly background jobs
 * through their services.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.ralvonix.ewallet.sdk.service.DailyJobService;
import com.ralvonix.ewallet.sdk.service.HourlyJobService;

public class JobSchedulerHelper {

	private static FirebaseJobDispatcher jobDispatcher;

	/**
	 * Synchronized so that concurrent first calls create only one dispatcher; the context from the
	 * first call is the one the driver keeps.
	 */
	public static synchronized FirebaseJobDispatcher getJobDispatcher(Context context) {
		if (jobDispatcher == null) {
			jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
		}
		return jobDispatcher;
	}


	/**
	 * Schedules the SDK's daily and hourly background jobs.
	 */
	public static void scheduleBackgroundJobs(Context context) {
		DailyJobService.scheduleDailyJob(context);
		HourlyJobService.scheduleJob(context);
	}
}
