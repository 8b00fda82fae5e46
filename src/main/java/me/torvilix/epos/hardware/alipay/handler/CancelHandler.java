/*
 * Builds the signed cancel request for a job's out_trade_no, stamped with the current time;
 * handleAndLoop always returns false and posts no event.
 */
package me.torvilix.epos.hardware.alipay.handler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.torvilix.epos.hardware.alipay.AliPayPlusApiHelper;
import me.torvilix.epos.hardware.alipay.AlipayJob;
import me.torvilix.epos.hardware.alipay.xml.precreate.alipay;

public class CancelHandler
  extends AbstractJobHandler
{
  public String getJobType()
  {
    return "CANCEL";
  }
  
  public String buildUrl(AlipayJob job)
  {
    Map<String, String> params = new HashMap();
    params.put("service", "alipay.acquire.cancel");
    params.put("timestamp", AliPayPlusApiHelper.NEWDF.format(new Date()));
    params.put("out_trade_no", job.out_trade_no);
    return processURL(params);
  }
  
  public boolean handleAndLoop(alipay retData)
  {
    return false;
  }
}
