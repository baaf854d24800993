package com.ralvonix.apiclient.util;

public class SystemClock extends Clock {

  /**
   * @return  returns time since epoch in milliseconds
   */
  @Override
  public long getTime() {
    // Wall-clock time, so it jumps if the device clock is changed.
    return System.currentTimeMillis();
  }
}
