/* Stand-in for the PAX NeptuneLite API (the PAX terminal SDK jar, not served by any registry):
   the built-in printer of a PAX terminal's device layer. Own code with only the members the app
   calls: a page is set up (init), filled (printBitmap, step feeds dot lines) and printed (start,
   0 when printed). */
package com.pax.dal;

import android.graphics.Bitmap;

public interface IPrinter {
    void init();

    void printBitmap(Bitmap bitmap);

    void step(int lines);

    int start();
}
