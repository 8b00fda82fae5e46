/*
 * Starts a payment and reports the response. buildUrl assembles a precreate request using store
 * details that StoreUtils looks up for this terminal. handleAndLoop turns the response into an
 * event: on success it first logs the response with the current order to the database, then posts
 * PRECREATE_SUCCESS; anything else posts ERROR. The job is never repeated, because handleAndLoop
 * always returns false.
 */
package me.torvilix.epos.hardware.alipay.handler;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.SystemLog;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.alipay.AliPayPlusApiHelper;
import me.torvilix.epos.hardware.alipay.AlipayJob;
import me.torvilix.epos.hardware.alipay.StoreUtils;
import me.torvilix.epos.hardware.alipay.TillConfig;
import me.torvilix.epos.hardware.alipay.event.AlipayEvent;
import me.torvilix.epos.hardware.alipay.xml.precreate.alipay;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;

import org.greenrobot.eventbus.EventBus;

public class PrecreateHandler
  extends AbstractJobHandler
{
  public static String LAST_ORDER_ID = "";
  
  public String getJobType()
  {
    return "PRECREATE";
  }
  
  public String buildUrl(AlipayJob job)
  {
    // StoreUtils looks up and caches the store on first use, so termID must already be set before
    // the first payment.
    TillConfig tillConfig = StoreUtils.getInstance().getTillConfig();
    Map<String, String> params = new HashMap();
    params.put("service", "alipay.acquire.precreate");
    params.put("notify_url", "https://alipay.pos.example/notify/" + ePOSApplication.termID + "/" + job.out_trade_no);
    params.put("timestamp", AliPayPlusApiHelper.NEWDF.format(new Date()));
    params.put("product_code", "OVERSEAS_MBARCODE_PAY");
    params.put("currency", AliPayPlusApiHelper.CURRENCY);
    params.put("qr_code_it_b_pay", "1m");
    params.put("trans_currency", AliPayPlusApiHelper.CURRENCY);
    params.put("out_trade_no", job.out_trade_no);
    params.put("subject", "STOREFRONT-" + ePOSApplication.termID);
    // total_fee is passed through as the job's string unchanged, so the amount must already be in
    // the form the request expects.
    params.put("total_fee", job.total);
    params.put("seller_id", AliPayPlusApiHelper.PID);
    // extend_params is JSON object text carrying the store ID, store name and merchant ID from the
    // till config.
    params.put("extend_params", "{\"store_id\":\"" + tillConfig.storeID + "\"," + "\"store_name\":\"" + tillConfig.storeName + "\"," + "\"secondary_merchant_id\":\"" + tillConfig.merchantID + "\"," + "\"secondary_merchant_name\":\"Storefrontevent\"," + "\"secondary_merchant_industry\":\"5941\"}");
    return processURL(params);
  }
  
  public void logResult(alipay retData)
  {
    try
    {
      // Any exception while building or saving the log, such as a null current order or a missing
      // response part, is printed and ignored, so handleAndLoop still posts its event.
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
  
  public boolean handleAndLoop(alipay retData)
  {
    try
    {
      // Both checks ignore case; a missing response part throws into the catch, which posts ERROR
      // with retData.error.
      if ((retData.is_success.equalsIgnoreCase("T")) && (retData.response.alipay.result_code.equalsIgnoreCase("SUCCESS")))
      {
        logResult(retData);
        EventBus.getDefault().post(new AlipayEvent("PRECREATE_SUCCESS", retData));
      }
      else if (retData.error != null)
      {
        // Failures report the top-level error value and fall back to detail_error_code only when
        // error is null.
        EventBus.getDefault().post(new AlipayEvent("ERROR", retData.error));
      }
      else
      {
        EventBus.getDefault().post(new AlipayEvent("ERROR", retData.detail_error_code));
      }
    }
    catch (Exception e)
    {
      EventBus.getDefault().post(new AlipayEvent("ERROR", retData.error));
    }
    return false;
  }
}
