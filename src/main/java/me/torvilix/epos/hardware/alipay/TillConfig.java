/*
 * Holds one store's identifiers and the inclusive range of terminal numbers it serves, with the
 * range parsed from strings.
 */
package me.torvilix.epos.hardware.alipay;

import android.util.Log;

public class TillConfig
{
  public int from;
  public int to;
  public String storeID;
  public String merchantID;
  public String storeName;
  
  public TillConfig(String storeID, String merchantID, String storeName, String from, String to)
  {
    try
    {
      this.storeID = storeID;
      this.merchantID = merchantID;
      this.storeName = storeName;
      // If a bound is not an integer the exception is only logged; the string fields are already
      // set, and from and to stay 0, or only to stays 0 if just it fails.
      this.from = Integer.parseInt(from);
      this.to = Integer.parseInt(to);
      Log.e("ALIALI", this.storeID + ":" + this.merchantID + ":" + this.storeName + ":" + this.from + ":" + this.to);
    }
    catch (Exception ex)
    {
      Log.e("ALIALI", "till error " + ex.toString());
    }
  }
}
