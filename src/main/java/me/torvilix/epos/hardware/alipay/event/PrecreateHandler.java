/*
 * Claims the precreate-success event type and fetches an image by following one redirect by hand.
 * Automatic redirects are turned off, the Location header gives the target, and that target's
 * content is decoded into a Bitmap.
 */
package me.torvilix.epos.hardware.alipay.event;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PrecreateHandler
  extends AbstractAlipayEventHandler
{
  public String getEventType()
  {
    return "PRECREATE_SUCCESS";
  }
  
  public void handleEvent(AlipayEvent event) {}
  
  // Resolves the redirect of the given URL manually and decodes the target image
  public Bitmap getBitmapFromAliUrl(String aliUrl)
  {
    try
    {
      URL url1 = new URL(aliUrl);
      HttpURLConnection con = (HttpURLConnection)url1.openConnection();
      con.setInstanceFollowRedirects(false);
      // Reading the header sends the request; with no Location header new URL(null) throws and the
      // method returns null, as it does on any network failure.
      String location = con.getHeaderField("Location");
      con.disconnect();
      URL base = new URL(location);
      URL next = new URL(base.toString());
      InputStream in = (InputStream)next.getContent();
      Bitmap bitmap;
      try
      {
        // BitmapFactory returns null for data it cannot decode, so a caller sees null for that
        // case too.
        bitmap = BitmapFactory.decodeStream(in);
      }
      finally
      {
        in.close();
      }
      return bitmap;
    }
    catch (Exception e) {}
    return null;
  }
}
