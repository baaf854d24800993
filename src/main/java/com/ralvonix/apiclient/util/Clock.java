/*
 * Holds one shared Clock that is lazily created as a SystemClock unless setClock has replaced it.
 */
package com.ralvonix.apiclient.util;

public abstract class Clock {

  private static Clock instance = null;

  public static Clock getInstance() {
    if (instance == null) {
      instance = new SystemClock();
    }
    return instance;
  }

  public static void setClock(Clock clock){
    instance = clock;
  }

  public abstract long getTime();
}
