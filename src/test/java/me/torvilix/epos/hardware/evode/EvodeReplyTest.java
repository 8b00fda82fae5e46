package me.torvilix.epos.hardware.evode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import me.torvilix.epos.DataUtils;
import me.torvilix.epos.hardware.evode.job.Job;
import me.torvilix.epos.hardware.evode.job.ResultJob;
import me.torvilix.epos.hardware.evode.job.handler.JobHandlerManager;
import me.torvilix.epos.hardware.evode.tlv.TLVTagKt;

/**
 * Terminal replies as CreditCardService4EVODE reads them: raw bytes turned into hex by
 * DataUtils.getHex, then sorted by JobHandlerManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EvodeReplyTest {

    private final JobHandlerManager manager = new JobHandlerManager();
    private final Job sale = new Job(Job.JOB_SALE, "");

    private ResultJob reply(String hexFromTerminal) {
        byte[] read = DataUtils.HexStringToBytes(hexFromTerminal);
        return manager.handle(sale, DataUtils.getHex(read));
    }

    @Test
    public void statusTextFromTerminalIsShownAndExchangeGoesOn() {
        ResultJob r = reply(TLVTagKt.test_04ff);
        assertEquals("Please remove\ncard", r.error);
        assertTrue(r.needResponse);
        assertFalse(r.needBreak);
    }

    @Test
    public void receiptBlockGivesTextLines() {
        // 06 D3 print block, 25 82 header, then one tag 07 line "Approved" and one other tag
        ResultJob r = reply("06D3FF2582000F" + "0708417070726F766564" + "09014F");
        assertEquals(2, r.tags.size());
        assertEquals("T", r.tags.get(0).tagType);
        assertEquals("Approved", r.tags.get(0).text);
        assertEquals("A", r.tags.get(1).tagType);
    }

    @Test
    public void failureReplyEndsTheJob() {
        ResultJob r = reply("800000" + "84A0");
        assertTrue(r.needBreak);
        assertFalse(r.isSuccess);
        assertEquals("84A0", r.error);
    }
}
