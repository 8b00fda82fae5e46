/*
 * Requests a synchronous refund and reports the outcome once as an event. buildUrl uses the job's
 * out_trade_no as the refund ID, ali_tx_id as the transaction to refund and total as the amount.
 * handleAndLoop posts SALE_REFUND_COMPLETE on success and ERROR otherwise, and never asks to
 * repeat.
 */
package me.torvilix.epos.hardware.alipay.handler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.torvilix.epos.hardware.alipay.AliPayPlusApiHelper;
import me.torvilix.epos.hardware.alipay.AlipayJob;
import me.torvilix.epos.hardware.alipay.event.AlipayEvent;
import me.torvilix.epos.hardware.alipay.xml.precreate.alipay;

import org.greenrobot.eventbus.EventBus;

public class RefundHandler
  extends AbstractJobHandler
{
  public String getJobType()
  {
    return "REFUND";
  }
  
  public String buildUrl(AlipayJob job)
  {
    Map<String, String> params = new HashMap();
    params.put("service", "alipay.acquire.overseas.spot.refund");
    params.put("notify_url", "https://alipay.pos.example/notify");
    params.put("timestamp", AliPayPlusApiHelper.NEWDF.format(new Date()));
    params.put("currency", AliPayPlusApiHelper.CURRENCY);
    params.put("partner_refund_id", job.out_trade_no);
    params.put("alipay_trans_id", job.ali_tx_id);
    params.put("is_sync", "Y");
    params.put("refund_amount", job.total);
    return processURL(params);
  }
  
  public boolean handleAndLoop(alipay retData)
  {
    // Because && short-circuits, the response part is read only when is_success is T; the failure
    // event carries retData.error, which may be null.
    if ((retData.is_success.equalsIgnoreCase("T")) && (retData.response.alipay.result_code.equalsIgnoreCase("SUCCESS"))) {
      EventBus.getDefault().post(new AlipayEvent("SALE_REFUND_COMPLETE", retData));
    } else {
      EventBus.getDefault().post(new AlipayEvent("ERROR", retData.error));
    }
    return false;
  }
}
