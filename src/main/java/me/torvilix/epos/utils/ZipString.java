/*
 * Holds two inverse helpers: gzip turns UTF-8 text into gzip bytes and then a single line of
 * Base64, and ungzip undoes both steps in reverse. Any failure, such as input that is not Base64
 * or not gzip, comes back as a RuntimeException.
 */
package me.torvilix.epos.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Text packed for the terminal link and for stored voucher details: gzip, then Base64.
 */
public class ZipString {

	public static String gzip(String text) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(bos)) {
				out.write(text.getBytes(StandardCharsets.UTF_8));
			}
			// The bytes are read only after the gzip stream is closed, so its trailer is included.
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String ungzip(String zipped) {
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(zipped, Base64.NO_WRAP)))) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DecompressFast.copy(in, bos, new byte[8192]);
			return new String(bos.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
