package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Base of the print handlers: turns a bitmap (logo, HTML rendering) into ESC/POS raster bytes.
 */
public abstract class AbstractPrintHandler implements IPrintJobHandler {
    /** Dots across the paper of an 80 mm printer. */
    protected static final int MAX_DOTS = 576;

    /** Scales a bitmap wider than the paper down to the paper's width, keeping its proportions. */
    public Bitmap compressPic(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= MAX_DOTS)
            return bitmap;
        int height = Math.max(1, bitmap.getHeight() * MAX_DOTS / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, MAX_DOTS, height, true);
    }

    /**
     * GS v 0: the bitmap as a raster image, one bit a dot, a dot black where the pixel is dark
     * and not transparent.
     */
    public byte[] draw2PxPoint(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerLine = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1D, 0x76, 0x30, 0x00,
                (byte) (bytesPerLine & 0xFF), (byte) ((bytesPerLine >> 8) & 0xFF),
                (byte) (height & 0xFF), (byte) ((height >> 8) & 0xFF)}, 0, 8);
        for (int y = 0; y < height; y++) {
            for (int b = 0; b < bytesPerLine; b++) {
                int v = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < width) {
                        int p = bitmap.getPixel(x, y);
                        int gray = (Color.red(p) * 30 + Color.green(p) * 59 + Color.blue(p) * 11) / 100;
                        if (Color.alpha(p) > 127 && gray < 128)
                            v |= 0x80 >> bit;
                    }
                }
                out.write(v);
            }
        }
        return out.toByteArray();
    }
}
