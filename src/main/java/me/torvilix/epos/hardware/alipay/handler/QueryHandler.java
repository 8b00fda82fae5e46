/*
 * Polls the status of a trade. buildUrl asks for it by the job's out_trade_no, and handleAndLoop
 * returns true until a response shows a successful trade. On that success it logs the response
 * with the current order to the database and posts a SALE_REFUND_COMPLETE event.
 */
package me.torvilix.epos.hardware.alipay.handler;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.SystemLog;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.alipay.AlipayJob;
import me.torvilix.epos.hardware.alipay.event.AlipayEvent;
import me.torvilix.epos.hardware.alipay.xml.precreate.alipay;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;

import org.greenrobot.eventbus.EventBus;

public class QueryHandler
  extends AbstractJobHandler
{
  public String getJobType()
  {
    return "QUERY";
  }
  
  public String buildUrl(AlipayJob job)
  {
    Map<String, String> params = new HashMap();
    params.put("service", "alipay.acquire.overseas.query");
    // Unlike the other requests no timestamp is added; processURL still adds the partner, charset
    // and signature fields.
    params.put("partner_trans_id", job.out_trade_no);
    return processURL(params);
  }
  
  public void logResult(alipay retData)
  {
    try
    {
      // Any exception while building or saving the log, such as a null current order, is printed
      // and ignored, so the event after it is still posted.
      Order order = ePOSApplication.getCurrentOrder();
      SystemLog log = new SystemLog();
      log.terminal = (ePOSApplication.WBO_SITE_NAME + "-" + ePOSApplication.WBO_STORE_NUMBER + "-" + ePOSApplication.termID);
      log.info = retData.response.alipay.out_trade_no;
      log.result = JSON.toJSONString(retData);
      log.checkID = ("" + order.id);
      log.postTotal = order.getTotal();
      log.logType = SystemLog.TYPE_ALIPAY;
      log.recordTime = new Date();
      DBService.getInstance().execute(DBServiceType.UPDATE_SYSTEM_LOG, log);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  // Returns true to keep polling until the trade is reported as successful
  public boolean handleAndLoop(alipay retData)
  {
    // All three values must match, ignoring case; for example a response of T and SUCCESS with any
    // status other than TRADE_SUCCESS returns true and the query runs again. Nothing is caught
    // here, so a missing response part throws to the caller.
    if (retData.is_success.equalsIgnoreCase("T")) {
      if ((retData.response.alipay.result_code.equalsIgnoreCase("SUCCESS")) && (retData.response.alipay.alipay_trans_status.equalsIgnoreCase("TRADE_SUCCESS")))
      {
        logResult(retData);
        EventBus.getDefault().post(new AlipayEvent("SALE_REFUND_COMPLETE", retData));
        return false;
      }
    }
    return true;
  }
}
