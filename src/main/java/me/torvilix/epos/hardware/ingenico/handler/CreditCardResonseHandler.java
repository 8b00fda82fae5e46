package me.torvilix.epos.hardware.ingenico.handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.ingenico.CreditCardService4Ingenico;
import me.torvilix.epos.hardware.ingenico.data.CardCancelled;
import me.torvilix.epos.hardware.ingenico.data.CreditCardData;
import me.torvilix.epos.hardware.ingenico.data.CreditCardReceipt;
import me.torvilix.epos.hardware.ingenico.data.CreditCardResult;
import me.torvilix.epos.hardware.ingenico.data.ProceedStatus;
import me.torvilix.epos.ui.UIManager;

/**
 * Handles the terminal's responses for the service it was made for. A response is one frame
 * (STX ... ETX) of '|'-separated key=value fields: RC (00 approved), MSG, AC auth code, AMT and
 * TOT in minor units, PENNY, CARD type, PAN, SCH scheme, SLIP, ID (the posted ID), SIGN (Y when
 * a signature is needed), TID, and R once per receipt or report line.
 */
public class CreditCardResonseHandler {

    private final CreditCardService4Ingenico service;

    public CreditCardResonseHandler(CreditCardService4Ingenico service) {
        this.service = service;
    }

    /**
     * Sends cmd and waits for the reply frame, READFULLY_WAIT_MS between reads, for at most
     * TIMEOUT_COUNT_10X reads; null on time-out or when the job is aborted (postCancel).
     */
    public String exchange(String cmd, InputStream in, OutputStream out) throws IOException {
        service.globalCardProcceed.set(0);
        service.isCardWorking.set(true);
        try {
            if (CreditCardCmd.isAmount(cmd)) service.setCardProcessed();
            out.write(service.creditCardCmd.build(cmd));
            out.flush();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            for (int tick = 0; tick < CreditCardService4Ingenico.TIMEOUT_COUNT_10X; tick++) {
                if (service.globalCardProcceed.get() == ProceedStatus.STATUS_ABORT.status) return null;
                int n = in.available() > 0 ? in.read(b) : 0;
                if (n > 0) {
                    got.write(b, 0, n);
                    if (got.toString("US-ASCII").indexOf(3) >= 0)
                        return new String(service.processData(got.toByteArray()), StandardCharsets.US_ASCII);
                } else {
                    if (tick % 10 == 0) service.updateTimeout((CreditCardService4Ingenico.TIMEOUT_COUNT_10X - tick) / 10);
                    Thread.sleep(CreditCardService4Ingenico.READFULLY_WAIT_MS);
                }
            }
            return null;
        } catch (InterruptedException e) {
            return null;
        } finally {
            service.isCardWorking.set(false);
        }
    }

    /**
     * Acts on the reply to cmd: an approved sale or found ticket whose ID, amount and auth code
     * match is tendered (finishSale); reprints and reports print the terminal's lines; anything
     * else closes the dialog and shows the terminal's message, so a declined order stays open.
     */
    public void handle(String cmd, String reply, String noReply) {
        service.logResult(cmd, reply, reply == null ? -1 : 0);
        CreditCardData d = service.creditCardData;
        boolean sale = CreditCardCmd.isAmount(cmd);
        if (reply == null) {
            service.creditCardUI.closeDialog();
            if (sale && service.globalCardProcceed.get() == ProceedStatus.STATUS_ABORT.status) {
                HardwareManager.getHM(ePOSApplication.context).addJob(new CardCancelled());
                noReply = "Card payment cancelled";
            }
            UIManager.alertUI(noReply, 5000);
            return;
        }
        Map<String, String> f = new HashMap<>();
        List<String> lines = new ArrayList<>();
        for (String p : reply.split("\\|")) {
            int i = p.indexOf('=');
            if (i < 0) continue;
            if (p.startsWith("R=")) lines.add(p.substring(2));
            else f.put(p.substring(0, i), p.substring(i + 1));
        }
        if (f.containsKey("TID")) CreditCardService4Ingenico.TTID = f.get("TID");
        boolean approved = "00".equals(f.get("RC"));
        if (sale || cmd.equalsIgnoreCase(CreditCardCmd.CMD_CHECK_TICKET)) {
            CreditCardResult r = sale ? d.responseResult : d.ticketResult;
            r.authCode = f.get("AC");
            r.amount = minor(f.get("AMT"));
            r.total = f.containsKey("TOT") ? minor(f.get("TOT")) : r.amount;
            r.pennyAmount = minor(f.get("PENNY"));
            r.ticket_card_id = f.get("PAN");
            r.ticket_sch_id = f.get("SCH");
            r.slipNumber = f.get("SLIP");
            r.table_23 = f.get("ID");
            r.needSign = "Y".equals(f.get("SIGN"));
            if (approved && d.order != null && d.postID != null && service.isCardTxMatched(r)) {
                d.rec.lines = lines;
                service.processCardType(f.containsKey("CARD") ? f.get("CARD") : "");
                service.finishSale(sale);
                return;
            }
        } else if (!lines.isEmpty() && cmd.equalsIgnoreCase(CreditCardCmd.CMD_LAST_TICKET)) {
            CreditCardReceipt rec = new CreditCardReceipt();
            rec.lines = lines;
            rec.print_which = CreditCardReceipt.PRINT_CUSTOMER;
            HardwareManager.getHM(ePOSApplication.context).addJob(rec);
        } else if (!lines.isEmpty()) {
            HardwareManager.getHM(ePOSApplication.context).addJob(new ArrayList<>(lines));
        }
        service.creditCardUI.closeDialog();
        if (f.containsKey("MSG")) UIManager.alertUI(f.get("MSG"), 5000, approved);
    }

    private static double minor(String v) {
        return v == null || v.isEmpty() ? 0 : Long.parseLong(v) / 100.0;
    }
}
