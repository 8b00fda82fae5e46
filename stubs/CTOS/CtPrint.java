// Stand-in for CTOS.CtPrint, the Castles terminal's printer SDK (served by no registry): pages of
// bitmaps. With no terminal attached it only keeps the pages it was asked to print.
package CTOS;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class CtPrint {
    public static final List<Bitmap> printed = new ArrayList<>();
    private Bitmap page;

    public void initPage(int height) {
        page = null;
    }

    public void drawImage(Bitmap bitmap, int x, int y) {
        page = bitmap;
    }

    public void printPage() {
        if (page != null) printed.add(page);
    }
}
