/*
 * Checks SPIDUtils' per-tag counters: ORDER and ORDER_ITEM each rise by one per nextIDForTag call
 * without moving the other, getIDForTag reads the last value handed out, and resetZType restarts Z
 * so its next id is 1.
 */
package me.torvilix.epos.service.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SPIDUtilsTest {

    @Test
    public void countersRisePerTagAndZStartsAgain() {
        new File("/sdcard").mkdirs();
        SPIDUtils ids = SPIDUtils.getInstance();
        long order = ids.nextIDForTag(IDType.ORDER);
        long item = ids.nextIDForTag(IDType.ORDER_ITEM);
        assertEquals(order + 1, ids.nextIDForTag(IDType.ORDER));
        assertEquals(item + 1, ids.nextIDForTag(IDType.ORDER_ITEM));
        assertEquals(Long.valueOf(order + 1), ids.getIDForTag(IDType.ORDER.getTag()));

        ids.nextIDForTag(IDType.Z);
        ids.resetZType(IDType.Z);
        assertEquals(1, ids.nextIDForTag(IDType.Z));
    }
}
