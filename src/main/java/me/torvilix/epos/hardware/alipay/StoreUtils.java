/*
 * Maps this terminal's number to a store configuration. The singleton parses a built-in table into
 * TillConfig entries once, on construction. getTillConfig then scans those entries for the first
 * one whose inclusive range holds ePOSApplication.termID, and caches the match or a default config
 * for later calls. Nothing here resets that cache, so termID has to be set before the first
 * getTillConfig call.
 */
package me.torvilix.epos.hardware.alipay;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.ePOSApplication;

public class StoreUtils
{
  public static StoreUtils instance;
  public TillConfig tillConfig;
  private List<TillConfig> mappingList = new ArrayList();
  
  public StoreUtils()
  {
    init();
  }
  
  /**
   * Creates the shared instance, and so parses the table, on the first call only; later calls
   * return the same object.
   */
  public static StoreUtils getInstance()
  {
    if (instance == null) {
      instance = new StoreUtils();
    }
    return instance;
  }
  
  public TillConfig getTillConfig()
  {
    if (tillConfig == null) {
      tillConfig = findTill();
    }
    return tillConfig;
  }
  
  // Picks the store whose terminal range contains this terminal, falling back to a default store
  private TillConfig findTill()
  {
    // Entries are checked in table order and the first range match wins; for example termID 40
    // lies in 38..45 and returns the second row, while a termID outside every range, such as 300,
    // gets the default.
    for (int i = 0; i < this.mappingList.size(); i++)
    {
      TillConfig config = this.mappingList.get(i);
      if ((ePOSApplication.termID >= config.from) && (ePOSApplication.termID <= config.to)) {
        return config;
      }
    }
    // The default repeats the first table row's IDs with both bounds 0 and is built fresh on each
    // miss; getTillConfig caches it, so the scan is not repeated.
    return new TillConfig("749", "305926", "Berlin - Stadium", "0", "0");
  }
  
  // Each line: merchantID,storeID,storeName,fromTerminal,toTerminal
  private void init()
  {
    String[] allmappings = "305926,749,Berlin - Stadium,1,37\n305927,750,Berlin - Fan Zone,38,45\n305938,751,Koeln - Stadium,198,224\n305939,752,Koeln - Fan Zone,225,227\n305928,753,Dortmund - Stadium,46,60\n305929,754,Dortmund - Fan Zone,61,66\n305936,755,Dusseldorf - Stadium,167,191\n305937,756,Dusseldorf - Fan Zone,192,197\n305932,757,Frankfurt - Stadium,97,122\n305933,758,Frankfurt - Fan Zone,123,128\n305930,759,Gelsenkirchen - Stadiun,67,93\n305931,760,Gelsenkirchen - Fan Zor,94,96\n305934,761,Hamburg - Stadium,129,160\n305935,762,Hamburg - Fan Zone,161,166\n305940,763,Leipzig - Stadium,228,253\n305941,764,Leipzig - Fan Zone,254,259".split("\n");
    Log.e("ALIALI", "305926,749,Berlin - Stadium,1,37\n305927,750,Berlin - Fan Zone,38,45\n305938,751,Koeln - Stadium,198,224\n305939,752,Koeln - Fan Zone,225,227\n305928,753,Dortmund - Stadium,46,60\n305929,754,Dortmund - Fan Zone,61,66\n305936,755,Dusseldorf - Stadium,167,191\n305937,756,Dusseldorf - Fan Zone,192,197\n305932,757,Frankfurt - Stadium,97,122\n305933,758,Frankfurt - Fan Zone,123,128\n305930,759,Gelsenkirchen - Stadiun,67,93\n305931,760,Gelsenkirchen - Fan Zor,94,96\n305934,761,Hamburg - Stadium,129,160\n305935,762,Hamburg - Fan Zone,161,166\n305940,763,Leipzig - Stadium,228,253\n305941,764,Leipzig - Fan Zone,254,259:" + allmappings.length);
    for (int i = 0; i < allmappings.length; i++)
    {
      String[] mapping = allmappings[i].split(",");
      // The TillConfig constructor takes storeID first, hence mapping[1] before mapping[0]; a row
      // with fewer than five fields would throw ArrayIndexOutOfBoundsException and abort
      // construction.
      TillConfig tillConfig = new TillConfig(mapping[1], mapping[0], mapping[2], mapping[3], mapping[4]);
      this.mappingList.add(tillConfig);
    }
    Log.e("ALIALI", "total mapping " + this.mappingList.size());
  }
  
  class shop
  {
    int from;
    int to;
    TillConfig tillConfig;
    
    public shop(int from, int to, TillConfig tillConfig)
    {
      this.from = from;
      this.to = to;
      this.tillConfig = tillConfig;
    }
  }
}
