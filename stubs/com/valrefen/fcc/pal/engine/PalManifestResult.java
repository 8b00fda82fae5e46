/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the result of one PAL manifest.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc.pal.engine;

public class PalManifestResult {
    public final com.valrefen.fcc.pal.PalManifest manifest;
    public final boolean success;
    public final String message;
    public final Exception exception;

    public PalManifestResult(com.valrefen.fcc.pal.PalManifest manifest, boolean success, String message, Exception exception) {
        this.manifest = manifest;
        this.success = success;
        this.message = message;
        this.exception = exception;
    }
}
