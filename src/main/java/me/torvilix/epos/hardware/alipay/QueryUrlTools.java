/*
 * Turns a map of request parameters into the strings a signed request needs. generatePreSignString
 * builds the unencoded text that gets signed, with keys sorted. MD5 hashes that text with a secret
 * key appended. generateURL then builds the final URL-encoded query, also with keys sorted. Each
 * method works on a copy of the map and catches every exception, returning whatever text it had
 * built so far, so a failure can yield an empty or partial string.
 */
package me.torvilix.epos.hardware.alipay;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QueryUrlTools
{
  // Builds a query string with keys sorted alphabetically and values URL-encoded
  public static String generateURL(Map<String, String> params)
  {
    String url = "";
    try
    {
      Map<String, String> parameters = new HashMap(params);
      Iterator<String> it = parameters.keySet().iterator();
      ArrayList<String> parameterList = new ArrayList();
      while (it.hasNext()) {
        parameterList.add(it.next());
      }
      // Collections.sort orders keys by String.compareTo, that is by UTF-16 code unit, so
      // "_input_charset" sorts before "partner" and any uppercase key sorts before lowercase ones.
      Collections.sort(parameterList);
      for (int i = 0; i < parameterList.size(); i++)
      {
        String key = parameterList.get(i);
        String value = parameters.get(key);
        
        // A null value makes URLEncoder.encode throw, which ends the loop and returns only the
        // pairs joined before it.
        url = url + (i == 0 ? "" : "&") + key + "=" + URLEncoder.encode(value, "UTF-8");
      }
    }
    catch (Exception e) {}
    return url;
  }
  
  /**
   * Hashes content followed by key, encoded in inputCharset, and returns the 16-byte digest as 32
   * lowercase hex digits; an unknown charset is caught and gives an empty string.
   */
  public static String MD5(String content, String key, String inputCharset)
  {
    String md5 = "";
    try
    {
      String text = content + key;
      

      MessageDigest md = MessageDigest.getInstance("MD5");
      
      md.update(text.getBytes(inputCharset));
      
      byte[] btResult = md.digest();
      for (int i = 0; i < btResult.length; i++)
      {
        // Masking keeps each byte in 0..255 so a negative byte does not turn into sign-extended
        // hex; a byte like 0x0a gives "a" and is padded to "0a".
        int val = 0xFF & btResult[i];
        String s = Integer.toHexString(val);
        if (s.length() < 2) {
          s = "0" + s;
        }
        md5 = md5 + s;
      }
    }
    catch (Exception e) {}
    return md5;
  }
  
  // Builds the unencoded, sorted string that gets signed, leaving out the sign fields
  public static String generatePreSignString(Map<String, String> params)
  {
    String url = "";
    try
    {
      Map<String, String> parameters = new HashMap(params);
      // Dropping the sign fields keeps the signature from covering itself; values are appended
      // unencoded, and a null value appears as the text "null".
      parameters.remove("sign_type");
      parameters.remove("sign");
      Iterator<String> it = parameters.keySet().iterator();
      ArrayList<String> parameterList = new ArrayList();
      while (it.hasNext()) {
        parameterList.add(it.next());
      }
      Collections.sort(parameterList);
      for (int i = 0; i < parameterList.size(); i++)
      {
        String key = parameterList.get(i);
        String value = params.get(key);
        
        url = url + (i == 0 ? "" : "&") + key + "=" + value;
      }
    }
    catch (Exception e) {}
    return url;
  }
}
