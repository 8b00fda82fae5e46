/*
 * Base for the job handlers. It supplies default no-op type, URL and result methods, plus
 * processURL, which each buildUrl shown here calls to finish its request.
 */
package me.torvilix.epos.hardware.alipay.handler;

import java.util.Map;

import me.torvilix.epos.hardware.alipay.AliPayPlusApiHelper;
import me.torvilix.epos.hardware.alipay.AlipayJob;
import me.torvilix.epos.hardware.alipay.QueryUrlTools;
import me.torvilix.epos.hardware.alipay.xml.precreate.alipay;

public class AbstractJobHandler
  implements IJobHandler
{
  public String getJobType()
  {
    return null;
  }
  
  public String buildUrl(AlipayJob job)
  {
    return "";
  }
  
  public boolean handleAndLoop(alipay retData)
  {
    return false;
  }
  
  // Adds the common fields, signs them with MD5 and returns the encoded query string
  public String processURL(Map<String, String> params)
  {
    // Mutates the caller's map. The sign is computed over every field except sign and sign_type
    // and then added, so the returned query carries both. For example, {service, out_trade_no} is
    // signed as "_input_charset=UTF-8&out_trade_no=...&partner=...&service=...".
    params.put("partner", AliPayPlusApiHelper.PID);
    params.put("sign_type", "MD5");
    params.put("_input_charset", "UTF-8");
    String pre_sign_string = QueryUrlTools.generatePreSignString(params);
    
    String sign = QueryUrlTools.MD5(pre_sign_string, AliPayPlusApiHelper.MD5_KEY, "UTF-8");
    
    params.put("sign", sign);
    
    return QueryUrlTools.generateURL(params);
  }
}
