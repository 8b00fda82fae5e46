package me.torvilix.epos;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * ESC/POS byte sequences for barcodes, QR codes and the print position.
 */
public class BytesUtil {

	/** QR code with module size 8 and error correction level M. */
	public static byte[] getQrCodeCmd(String code) {
		return getPrintQRCode(code, 8, 1);
	}

	/**
	 * GS ( k: QR model 2, module size in dots, error level 0..3 (L, M, Q, H), store and print.
	 */
	public static byte[] getPrintQRCode(String code, int moduleSize, int errorLevel) {
		byte[] data = code.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00}, 0, 9);
		out.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) Math.max(1, Math.min(16, moduleSize))}, 0, 8);
		out.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) (0x30 + Math.max(0, Math.min(3, errorLevel)))}, 0, 8);
		int len = data.length + 3;
		out.write(new byte[]{0x1D, 0x28, 0x6B, (byte) (len & 0xFF), (byte) ((len >> 8) & 0xFF), 0x31, 0x50, 0x30}, 0, 8);
		out.write(data, 0, data.length);
		out.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30}, 0, 8);
		return out.toByteArray();
	}

	/**
	 * GS h / GS w / GS H then GS k m n data. symbology 0..8 picks UPC-A, UPC-E, EAN13, EAN8,
	 * CODE39, ITF, CODABAR, CODE93, CODE128; textPosition 0 none, 1 above, 2 below, 3 both.
	 */
	public static byte[] getPrintBarCode(String data, int symbology, int height, int width, int textPosition) {
		byte[] d = data.getBytes(StandardCharsets.US_ASCII);
		if (symbology == 8) {
			// CODE128 wants a code set first: {B
			byte[] b = new byte[d.length + 2];
			b[0] = '{';
			b[1] = 'B';
			System.arraycopy(d, 0, b, 2, d.length);
			d = b;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{0x1D, 0x68, (byte) Math.max(1, Math.min(255, height))}, 0, 3);
		out.write(new byte[]{0x1D, 0x77, (byte) Math.max(2, Math.min(6, width))}, 0, 3);
		out.write(new byte[]{0x1D, 0x48, (byte) Math.max(0, Math.min(3, textPosition))}, 0, 3);
		out.write(new byte[]{0x1D, 0x6B, (byte) (65 + Math.max(0, Math.min(8, symbology))), (byte) d.length}, 0, 4);
		out.write(d, 0, d.length);
		return out.toByteArray();
	}

	/** ESC $ nL nH: absolute print position, in dots from the line's start. */
	public static byte[] setCusorPosition(int position) {
		return new byte[]{0x1B, 0x24, (byte) (position & 0xFF), (byte) ((position >> 8) & 0xFF)};
	}
}
