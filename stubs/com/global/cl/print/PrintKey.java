// Stand-in for com.global.cl.print.PrintKey (the NCS/Verifone terminal's print SDK, served by no
// registry): the keys of the map handed to the terminal printer. Only Path, the image file to
// print, is used.
package com.global.cl.print;

public enum PrintKey {
    Path
}
