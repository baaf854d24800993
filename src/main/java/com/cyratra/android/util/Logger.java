package com.cyratra.android.util;

import android.util.Log;

import com.cyratra.android.BridgeService;

/**
 * Static logger that writes a message to logcat when its level is at or above the
 * level set through {@link Logger#setLogLevel(int)}, and forwards every message to
 * the connector when one is set.
 */
public class Logger {
	/**
	 * Android log levels rise from VERBOSE to ERROR, so a message reaches logcat when its level is
	 * at or above this value. The default lets only errors through.
	 */
	private static int logLevel = Log.ERROR;
	private static BridgeService connector = null;

	//region #### Log methods ####

	/**
	 * @param level The filter level of the log messages that will be printed to the logcat console.
	 *              This parameter defines which logs to print and which to omit.
	 */
	public static void setLogLevel(int level) {
		logLevel = level;
	}

	/**
	 * Passing null turns forwarding off.
	 */
	public static void setConnector(BridgeService bridgeService) {
		connector = bridgeService;
	}

	/**
	 * Log error message with specified tag
	 *
	 * @param message The message to log
	 */
	public static void logError(String tag, String message) {
		if (logLevel <= Log.ERROR) {
			Log.e(tag, message);
		}
		// The connector gets every message whatever the level, formatted as "<millis> E/<tag>:
		// <message>" plus a newline.
		if(connector != null) {
			String logMsg = System.currentTimeMillis() + " E/" + tag + ": " + message + "\n";
			connector.sendLog(logMsg);
		}
	}

	/**
	 * Log warning message with specified tag
	 *
	 * @param message The message to log
	 */
	public static void logWarning(String tag, String message) {
		if (logLevel <= Log.WARN) {
			Log.w(tag, message);
		}
		if(connector != null) {
			String logMsg = System.currentTimeMillis() + " W/" + tag + ": " + message + "\n";
			connector.sendLog(logMsg);
		}
	}

	/**
	 * Log info message with specified tag
	 *
	 * @param message The message to log
	 */
	public static void logInfo(String tag, String message) {
		if (logLevel <= Log.INFO) {
			Log.i(tag, message);
		}
		if(connector != null) {
			String logMsg = System.currentTimeMillis() + " I/" + tag + ": " + message + "\n";
			connector.sendLog(logMsg);
		}
	}

	/**
	 * Log debug message with specified tag
	 *
	 * @param message The message to log
	 */
	public static void logDebug(String tag, String message) {
		if (logLevel <= Log.DEBUG) {
			Log.d(tag, message);
		}
		if(connector != null) {
			String logMsg = System.currentTimeMillis() + " D/" + tag + ": " + message + "\n";
			connector.sendLog(logMsg);
		}
	}

	/**
	 * Log verbose message with specified tag
	 *
	 * @param message The message to log
	 */
	public static void logVerbose(String tag, String message) {
		if (logLevel <= Log.VERBOSE) {
			Log.v(tag, message);
		}
		if(connector != null) {
			String logMsg = System.currentTimeMillis() + " V/" + tag + ": " + message + "\n";
			connector.sendLog(logMsg);
		}
	}
	//endregion
}
