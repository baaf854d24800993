/*
 * Routes work onto two kinds of thread: a shared pool for network calls, and one looper thread for
 * other background work, where StrictMode kills the process on any network access. The typed
 * variants capture the caller's looper, run the task elsewhere, then post the result back to that
 * looper. When the caller has no looper, the result is delivered on the worker thread instead. The
 * pool and the looper thread are each created lazily, once, under the class lock.
 */
package com.alrarel.browser.managers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.StrictMode;

import com.alrarel.browser.utilities.Continuation;
import com.alrarel.browser.utilities.TypedRunnable;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.chromium.base.ThreadUtils;

/**
 * Provides helpers for routing logic that needs to be ran on a Thread.
 */
public class ThreadManager extends ThreadUtils {
  /**
   * With the unbounded LinkedBlockingQueue below, the pool does not grow past these 10 core
   * threads; extra tasks wait in the queue.
   */
  private static final int CORE_POOL_SIZE = 10;
  private static final int MAX_POOL_SIZE = 20;
  private static final long POOL_KEEPALIVE = 1;
  private static final TimeUnit POOL_KEEPALIVE_UNIT = TimeUnit.MINUTES;

  private static volatile ThreadPoolExecutor networkThreadPoolExecutor;
  private static volatile Handler bgThreadHandler;

  protected static Handler getBgThreadHandler() {
    if (bgThreadHandler == null) {
      synchronized (ThreadManager.class) {
        if (bgThreadHandler == null) {
          HandlerThread thread = new HandlerThread("ThreadManager");
          thread.start();
          bgThreadHandler = new Handler(thread.getLooper());
          // StrictMode policies are per thread, so the policy is set by a task running on the new
          // looper thread itself.
          bgThreadHandler.post(new Runnable() {
            @Override
            public void run() {
              // Crash if network access happens on this background thread.
              StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
                  .detectNetwork()
                  .penaltyLog()
                  .penaltyDeath()
                  .build();
              StrictMode.setThreadPolicy(threadPolicy);
            }
          });
        }
      }
    }
    return bgThreadHandler;
  }

  private static ThreadPoolExecutor getNetworkThreadPoolExecutor() {
    if (networkThreadPoolExecutor == null) {
      synchronized (ThreadManager.class) {
        if (networkThreadPoolExecutor == null) {
          LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
          networkThreadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
              POOL_KEEPALIVE, POOL_KEEPALIVE_UNIT, workQueue);
        }
      }
    }
    return networkThreadPoolExecutor;
  }

  public static void runOnNetworkThread(Runnable runnable) {
    getNetworkThreadPoolExecutor().execute(runnable);
  }

  public static <T> void runOnNetworkThread(final TypedRunnable<T> runnable,
      final Continuation<T> continuation) {
    // Captured on the calling thread before the task is queued; null on a thread without a looper.
    final Looper returnLooper = Looper.myLooper();
    getNetworkThreadPoolExecutor().execute(new Runnable() {
      @Override
      public void run() {
        final T ret = runnable.run();
        if (continuation != null) {
          if (returnLooper == null) {
            continuation.run(ret);
          } else {
            // A new Handler per result posts the continuation back to the caller's looper.
            Handler retHandler = new Handler(returnLooper);
            retHandler.post(new Runnable() {
              @Override
              public void run() {
                continuation.run(ret);
              }
            });
          }
        }
      }
    });
  }

  public static void runOnBgThread(Runnable runnable) {
    getBgThreadHandler().post(runnable);
  }

  public static void runOnBgThreadDelayed(Runnable runnable, long delayMillis) {
    getBgThreadHandler().postDelayed(runnable, delayMillis);
  }

  public static void runOnNetworkThreadDelayed(final Runnable runnable, long delayMillis) {
    // The delay is held on the background looper, so no pool thread is occupied while waiting; the
    // task itself still runs on the pool.
    runOnBgThreadDelayed(() -> runOnNetworkThread(runnable), delayMillis);
  }

  /**
   * Same hand-back as the network variant, but the task runs on the single background thread, so
   * tasks run one after another and must not touch the network.
   */
  public static <T> void runOnBgThread(final TypedRunnable<T> runnable,
      final Continuation<T> continuation) {
    final Looper returnLooper = Looper.myLooper();
    runOnBgThread(new Runnable() {
      @Override
      public void run() {
        final T ret = runnable.run();
        if (continuation != null) {
          if (returnLooper == null) {
            continuation.run(ret);
          } else {
            Handler retHandler = new Handler(returnLooper);
            retHandler.post(new Runnable() {
              @Override
              public void run() {
                continuation.run(ret);
              }
            });
          }
        }
      }
    });
  }
}
