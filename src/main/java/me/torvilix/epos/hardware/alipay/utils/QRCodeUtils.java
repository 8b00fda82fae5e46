/*
 * Fetches a web page over HTTP and turns the base64 image embedded in it into an Android Bitmap.
 * One instance is created once through an enum holder, and it owns one OkHttp client whose pool
 * keeps at most two idle connections for sixty seconds. Callers get the instance with getInstance
 * and call getBitmapFromAliUrl, which returns null on any failure.
 */
package me.torvilix.epos.hardware.alipay.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class QRCodeUtils {
	String TAG = "ALIALI";

	private final OkHttpClient client = new OkHttpClient().newBuilder()
			.followRedirects(true)
			.followSslRedirects(true)
			.connectionPool(new ConnectionPool(2, 60, TimeUnit.SECONDS))
			.build();

	private QRCodeUtils() {
	}

	/**
	 * Blocks on the network call, so it cannot run on the Android main thread. A non-success
	 * status or any exception yields null.
	 */
	public Bitmap getBitmapFromAliUrl(String url) {
		try {

			Request request = new Request.Builder()
					.url(url)
					.build();
			Response response = client.newCall(request).execute();

			Log.e(TAG, url + " " + response.isSuccessful());
			if (response.isSuccessful()) {
				String html = response.body().string();

				// The page embeds the image as a base64 data URI; take the part after the comma
				int start = html.indexOf(",");
				// Assumes the first comma in the page belongs to the data URI. If either marker is
				// missing, indexOf returns -1, substring throws, and the catch block returns null.
				int end = html.indexOf("/></body>");
				// The end index is end - 1, so the character just before the closing marker is
				// dropped. For example, x,ABCD"/></body> yields ABCD.
				String base64 = html.substring(start + 1, end - 1);

				byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
				return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
			}
			response.close();
		} catch (Exception e) {
			Log.e("ALIALI", e.getMessage());
		}

		return null;
	}

	public static QRCodeUtils getInstance() {
		return QRCodeUtils.Singleton.INSTANCE.getInstance();
	}

	private enum Singleton {
		INSTANCE;

		private final QRCodeUtils instance;

		Singleton() {
			instance = new QRCodeUtils();
		}

		private QRCodeUtils getInstance() {
			return instance;
		}
	}
}
