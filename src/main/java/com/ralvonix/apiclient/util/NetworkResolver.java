/*
 * Returns the first DeviceProperty other than NONE produced by the NetworkDetector values in
 * declaration order, or NONE when every detector reports NONE.
 */
package com.ralvonix.apiclient.util;

import com.ralvonix.apiclient.models.DeviceProperty;
import com.ralvonix.apiclient.models.NetworkDetector;

public class NetworkResolver {

  public static DeviceProperty resolve(){

    for(NetworkDetector detector : NetworkDetector.values()){

      DeviceProperty deviceProperty = detector.detect();
      if(deviceProperty != DeviceProperty.NONE){
        return deviceProperty;
      }
    }
    return DeviceProperty.NONE;
  }
}
