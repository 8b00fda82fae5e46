/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): a finished PAL (reader software) update.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc.pal.engine;

import java.util.ArrayList;
import java.util.List;

public class PalUpdateSuccessResponse {
    public final List<PalManifestResult> manifestResults = new ArrayList<>();
}
