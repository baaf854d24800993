/*
 * Reads the device advertising ID and its limit-ad-tracking flag by binding to the Google Play
 * services identifier service and exchanging raw binder parcels, then caches the result in shared
 * preferences. Both async methods run the blocking fetch on a new thread. cacheAdvertisingIdAsync
 * only writes the cache, while updateAdvertisingIdAsync also reports through AdvertisingIdCallback
 * on the main looper. Limited tracking is cached as an empty string, which getCachedAdvertisingId
 * returns as non-null. A failed fetch leaves the cache unchanged.
 */
package com.cyratra.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public final class AdvertisingIdHelper {
	
	private static final String TAG = AdvertisingIdHelper.class.getSimpleName();

	public static String getCachedAdvertisingId(final Context context) {
		Logger.logDebug(TAG, "getCachedAdvertisingId :: called");
		
		// Returns null until one of the async methods has written a value.
		final SharedPreferences prefs = context.getSharedPreferences("com.cyratra.android.SHARED_PREFERENCES_KEY", Context.MODE_PRIVATE);
		final String id = prefs.getString("com.cyratra.android.ADVERTISING_ID_SHARED_PREFERENCES_KEY", null);
		
		Logger.logDebug(TAG, "getCachedAdvertisingId :: id = " + id);
		
		return id;
	}
	
	public static void cacheAdvertisingIdAsync(final Context context) {
		Logger.logDebug(TAG, "updateCachedAdvertisingIdAsync :: called");
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final SharedPreferences prefs = context.getSharedPreferences("com.cyratra.android.SHARED_PREFERENCES_KEY", Context.MODE_PRIVATE);
				
				try {
					final AdvertisingIdInfo adInfo = fetchAdvertisingInfo(context);
					if (adInfo.isLimitAdTrackingEnabled()) {
						Logger.logDebug(TAG, "updateCachedAdvertisingIdAsync :: sLimitAdTrackingEnabled() == true. AdvertisingId is not available");
						
						// An empty string lets readers tell a completed lookup with no ID apart
						// from null, which means no lookup has been done.
						prefs.edit().putString("com.cyratra.android.ADVERTISING_ID_SHARED_PREFERENCES_KEY", "").apply();
					} else {
						final String advertisingId = adInfo.getAdvertisingId();
						Logger.logDebug(TAG, "updateCachedAdvertisingIdAsync :: advertisingId = " + advertisingId);
						prefs.edit().putString("com.cyratra.android.ADVERTISING_ID_SHARED_PREFERENCES_KEY", advertisingId).apply();
					}
				} catch (final Exception e) {
					// Nothing is written on failure, so any earlier cached value stays in place.
					Logger.logDebug(TAG, "updateCachedAdvertisingIdAsync :: failed");
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				}
			}
			
		}).start();
	}

	public static void updateAdvertisingIdAsync(final Context context, final AdvertisingIdCallback callback) {
		Logger.logDebug(TAG, "updateAdvertisingIdAsync :: called");
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A handler on the main looper makes the cache write and the callback run on the
				// main thread.
				final Handler handler = new Handler(context.getMainLooper());
				final SharedPreferences prefs = context.getSharedPreferences("com.cyratra.android.SHARED_PREFERENCES_KEY", Context.MODE_PRIVATE);
				
				try {
					final AdvertisingIdInfo adInfo = fetchAdvertisingInfo(context);
					if (adInfo.isLimitAdTrackingEnabled()) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Logger.logDebug(TAG, "updateAdvertisingIdAsync :: sLimitAdTrackingEnabled() == true. AdvertisingId is not available");

								prefs.edit().putString("com.cyratra.android.ADVERTISING_ID_SHARED_PREFERENCES_KEY", "").apply();
								if (callback != null) {
									callback.onUnavailable();
								}
							}
						});
					} else {
						final String advertisingId = adInfo.getAdvertisingId();
						handler.post(new Runnable() {
							@Override
							public void run() {
								Logger.logDebug(TAG, "updateAdvertisingIdAsync :: advertisingId = " + advertisingId);

								prefs.edit().putString("com.cyratra.android.ADVERTISING_ID_SHARED_PREFERENCES_KEY", advertisingId).apply();
								if (callback != null) {
									callback.onAdvertisingIdReceived(advertisingId);
								}
							}
						});
					}
				} catch (final Exception e) {
					// Failure reports onUnavailable but, unlike limited tracking, writes nothing
					// to the cache.
					Logger.logDebug(TAG, "updateAdvertisingIdAsync :: failed");
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onUnavailable();
							}
						}
					});
				}
			}
			
		}).start();
	}

	public static AdvertisingIdInfo fetchAdvertisingInfo(Context context) throws Exception {

		// takeBinder blocks until onServiceConnected, which Android delivers on the main thread,
		// so running this on the main thread would never return.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Cannot be called from the main thread");
		}

		try {
			PackageManager pm = context.getPackageManager();
			// getPackageInfo throws NameNotFoundException when com.android.vending is absent; the
			// exception is rethrown so the caller treats it as a failed fetch.
			pm.getPackageInfo("com.android.vending", 0);
		} catch (final Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			throw e;
		}

		AdvertisingServiceConnection connection = new AdvertisingServiceConnection();
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		// When bindService returns false, no connection exists, so there is nothing to unbind.
		if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			try {
				AdvertisingServiceProxy adInterface = new AdvertisingServiceProxy(connection.takeBinder());
				// The ID is read first, then the flag, over the same binder.
				return new AdvertisingIdInfo(adInterface.getAdvertisingIdFromService(), adInterface.getLimitAdTrackingFromService(true));
			} catch (Exception exception) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
				throw exception;
			} finally {
				// Unbinding in finally releases the connection whether the reads succeed or throw.
				context.unbindService(connection);
			}
		} else {
			Logger.logError(TAG, "bindService fail");
			throw new IOException("Google Play connection failed");
		}
	}

	/**
	 * Passes the binder from the main-thread connection callback to the waiting worker thread
	 * through a one-slot blocking queue.
	 */
	private static final class AdvertisingServiceConnection implements ServiceConnection {

		boolean connected = false;
		private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				this.binderQueue.put(service);
			} catch (InterruptedException localInterruptedException) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(localInterruptedException);
			}
		}

		public void onServiceDisconnected(ComponentName name) {
		}

		/**
		 * Can be called only once; a second call throws IllegalStateException. take blocks with no
		 * timeout until onServiceConnected puts the binder.
		 */
		public IBinder takeBinder() throws InterruptedException {
			if (this.connected) {
				throw new IllegalStateException();
			}

			this.connected = true;

			return this.binderQueue.take();
		}

	}

	private static final class AdvertisingServiceProxy implements IInterface {
		private IBinder binder;

		public AdvertisingServiceProxy(IBinder pBinder) {
			this.binder = pBinder;
		}

		public IBinder asBinder() {
			return this.binder;
		}

		public String getAdvertisingIdFromService() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				// The interface token must come first so the remote side accepts the call.
				// reply.readException rethrows any exception raised on the service side.
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				binder.transact(1, data, reply, 0);
				reply.readException();
				return reply.readString();
			} finally {
				// Parcels are recycled in finally, even when transact or readException throws.
				reply.recycle();
				data.recycle();
			}
		}

		public boolean getLimitAdTrackingFromService(boolean paramBoolean) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				// The boolean is sent as int 1 or 0, and any non-zero int in the reply is read as
				// true.
				data.writeInt(paramBoolean ? 1 : 0);
				binder.transact(2, data, reply, 0);
				reply.readException();
				return reply.readInt() != 0;
			} finally {
				reply.recycle();
				data.recycle();
			}
		}
	}

	public final static class AdvertisingIdInfo {
		private final String advertisingId;
		private final boolean limitAdTracking;

		AdvertisingIdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
			this.advertisingId = advertisingId;
			this.limitAdTracking = limitAdTrackingEnabled;
		}

		public String getAdvertisingId() {
			return this.advertisingId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return this.limitAdTracking;
		}
	}

	/**
	 * updateAdvertisingIdAsync calls exactly one of these methods per update, on the main looper.
	 */
	public interface AdvertisingIdCallback {
		
		public void onAdvertisingIdReceived(String id);
		public void onUnavailable();
		
	}

}
