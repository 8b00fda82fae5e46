/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the result of one PAL manifest.
   Own code with only the members the app calls; it behaves as if no card reader is attached. */
package com.valrefen.fcc.pal.engine;

public class PalManifestResult {
}
