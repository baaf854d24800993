/*
 * Takes a one-time snapshot of the device's network and SIM details from the Android
 * TelephonyManager when it is constructed, and turns the numeric network type into a readable
 * constant name. toMap exposes the snapshot as a string-keyed map and adds a hash_code entry,
 * which computeHash derives from the same seven values. Nothing is refreshed after construction,
 * so a new instance is needed to see a changed network.
 */
package com.ralvonix.apiclient.models;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

public class TelephonyInfo {

  //--- SIM info, only filled when the SIM is ready
  private String simCountryIso = "";
  private String simOperator = "";
  private String simOperatorName = "";


  //--- network info
  private String networkCountryIso;
  private String networkOperator;
  private String networkOperatorName;
  private String networkType;

  public TelephonyInfo(Context context){

    TelephonyManager telephonyManager =
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

    networkCountryIso = telephonyManager.getNetworkCountryIso();
    networkOperator = telephonyManager.getNetworkOperator();
    networkOperatorName = telephonyManager.getNetworkOperatorName();

    int type = telephonyManager.getNetworkType();
    networkType = networkTypeName(type);

    // Any SIM state other than SIM_STATE_READY, such as absent or locked, leaves the three SIM
    // fields at their empty defaults.
    if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
      simCountryIso = telephonyManager.getSimCountryIso();
      simOperator = telephonyManager.getSimOperator();
      simOperatorName = telephonyManager.getSimOperatorName();
    }
  }

  /**
   * Maps a TelephonyManager network type constant to its constant name. Any value without a case
   * below, including NETWORK_TYPE_UNKNOWN, yields "UNKNOWN".
   */
  private String networkTypeName(int type){

    String networkType = "UNKNOWN";

    switch (type){

      case TelephonyManager.NETWORK_TYPE_1xRTT:
        networkType = "NETWORK_TYPE_1xRTT";
        break;
      case TelephonyManager.NETWORK_TYPE_CDMA:
        networkType = "NETWORK_TYPE_CDMA";
        break;
      case TelephonyManager.NETWORK_TYPE_EDGE:
        networkType = "NETWORK_TYPE_EDGE";
        break;
      case TelephonyManager.NETWORK_TYPE_EHRPD:
        networkType = "NETWORK_TYPE_EHRPD";
        break;
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
        networkType = "NETWORK_TYPE_EVDO_0";
        break;
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
        networkType = "NETWORK_TYPE_EVDO_A";
        break;
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
        networkType = "NETWORK_TYPE_EVDO_B";
        break;
      case TelephonyManager.NETWORK_TYPE_GPRS:
        networkType = "NETWORK_TYPE_GPRS";
        break;
      case TelephonyManager.NETWORK_TYPE_HSDPA:
        networkType = "NETWORK_TYPE_HSDPA";
        break;
      case TelephonyManager.NETWORK_TYPE_HSPA:
        networkType = "NETWORK_TYPE_HSPA";
        break;
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        networkType = "NETWORK_TYPE_HSPAP";
        break;
      case TelephonyManager.NETWORK_TYPE_HSUPA:
        networkType = "NETWORK_TYPE_HSUPA";
        break;
      case TelephonyManager.NETWORK_TYPE_IDEN:
        networkType = "NETWORK_TYPE_IDEN";
        break;
      case TelephonyManager.NETWORK_TYPE_LTE:
        networkType = "NETWORK_TYPE_LTE";
        break;
      case TelephonyManager.NETWORK_TYPE_UMTS:
        networkType = "NETWORK_TYPE_UMTS";
        break;
    }

    return networkType;
  }


  public Map<String, Object> toMap(){

    Map<String, Object> telephonyInfo = new HashMap<>();

    telephonyInfo.put("sim_country_iso", simCountryIso);
    telephonyInfo.put("sim_operator", simOperator);
    telephonyInfo.put("sim_operator_name", simOperatorName);
    telephonyInfo.put("network_country_iso", networkCountryIso);
    telephonyInfo.put("network_operator", networkOperator);
    telephonyInfo.put("network_operator_name", networkOperatorName);
    telephonyInfo.put("network_type", networkType);

    // The hash is recomputed from the current fields on each call and stored alongside them under
    // hash_code.
    telephonyInfo.put("hash_code", computeHash());

    return telephonyInfo;
  }

  public int computeHash(){

    return hashOf(simCountryIso, simOperator, simOperatorName,
        networkCountryIso, networkOperator, networkOperatorName, networkType);

  }

  /**
   * Adds up the hashCode of each non-null argument, and int overflow wraps silently. Nulls
   * contribute zero: for example, values with hash codes 5 and 7 plus a null give 12.
   */
  private int hashOf(Object... fields) {

    int hashCode = 0;

    for(Object field: fields){

      if(field != null){
        hashCode += field.hashCode();
      }
    }

    return hashCode;
  }

}
