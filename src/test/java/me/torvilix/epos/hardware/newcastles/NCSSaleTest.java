package me.torvilix.epos.hardware.newcastles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.newcastles.job.Job;

/**
 * A card sale through the NCS service against a terminal played on the loopback port 8083:
 * the service frames the request, acknowledges each reply, keeps the last MSG, stops at READY
 * and books the tender from it.
 */
@RunWith(RobolectricTestRunner.class)
public class NCSSaleTest {

    private static final String SALE_REPLY = "{\"message\":\"MSG\",\"data\":{\"EcrId\":\"1\",\"requestId\":\"12345678\","
            + "\"response\": \"%s\",\"cmdResult\":{\"result\":\"%s\",\"errorMessage\":\"DECLINED\"},"
            + "\"data\":{\"terminalId\":\"T00123\",\"totalAmount\":\"12.50\","
            + "\"payment\":{\"cardType\":\"VISA\",\"maskedPan\":\"************1234\",\"cardAcquisition\":\"CHIP\",\"cardGroup\":\"CREDIT\"},"
            + "\"host\":{\"approvalCode\":\"A1B2C3\",\"referenceNumber\":\"R1\",\"amount\":\"12.50\",\"totalAmount\":\"12.50\",\"tipAmount\":\"0\"},"
            + "\"emv\":{\"9F26\":\"ABCDEF0123456789\"}}}}";

    private ServerSocket terminal;
    private final AtomicReference<String> received = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        ePOSApplication.context = RuntimeEnvironment.getApplication();
        terminal = new ServerSocket(8083);
    }

    @After
    public void tearDown() throws Exception {
        terminal.close();
    }

    /** Plays one conversation: reads the framed request, answers ACK, the result and READY. */
    private void playTerminal(String result) {
        new Thread(() -> {
            try (Socket s = terminal.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                ByteArrayOutputStream req = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                while (!req.toString("UTF-8").endsWith("\n\u0003\n")) {
                    int n = in.read(b);
                    if (n < 0) return;
                    req.write(b, 0, n);
                }
                received.set(req.toString("UTF-8"));
                for (String msg : new String[]{"{\"message\":\"ACK\",\"data\":\"\"}", result, CmdKt.CMD_READY}) {
                    out.write(CreditCardService4NewCastles.byteMerger(CmdKt.getHeader(), msg.getBytes("UTF-8"), CmdKt.getFooter()));
                    out.flush();
                    Thread.sleep(300);
                }
                Thread.sleep(500);
            } catch (Exception e) {
                // the test's assertions report what went missing
            }
        }).start();
    }

    private CreditCardService4NewCastles service(Order order) {
        ePOSApplication.setCurrentOrder(order);
        Employee cashier = new Employee();
        cashier.recordID = 1L;
        cashier.FirstName = "Ann";
        cashier.LastName = "Lee";
        ePOSApplication.employee = cashier;
        Media visa = new Media();
        visa.recordID = 7L;
        visa.Name = "CARD";
        visa.TotalsMediaID = 3;
        CreditCardService4NewCastles ncs = new CreditCardService4NewCastles();
        ncs.setMedia(visa);
        ncs.IP = "localhost";
        ncs.ttid = "T99123";
        return ncs;
    }

    private void runJob(CreditCardService4NewCastles ncs, String reply) throws Exception {
        playTerminal(reply);
        ncs.postToTerminal(new Job("SALE", "{\"message\":\"MSG\",\"data\":{\"command\":\"Sale\"}}"));
        ncs.paymentFuture.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saleBooksTheTerminalTotalAsTender() throws Exception {
        Order order = new Order();
        CreditCardService4NewCastles ncs = service(order);

        runJob(ncs, String.format(SALE_REPLY, "Sale", "Success"));

        assertTrue(received.get().startsWith("\u0002\n{\"message\":\"MSG\""));
        assertEquals(1, order.orderTenders.size());
        OrderTender t = order.orderTenders.get(0);
        assertEquals(12.5, t.total, 0.0001);
        assertEquals("NCS", t.vendor);
        assertEquals("AC:A1B2C3 TID:T99123 PAN:1234 SC:ABCDEF0123456789", t.sn);
    }

    @Test
    public void refundIsBookedNegative() throws Exception {
        Order order = new Order();
        CreditCardService4NewCastles ncs = service(order);

        runJob(ncs, String.format(SALE_REPLY, "REFUND", "Success"));

        assertEquals(-12.5, order.orderTenders.get(0).total, 0.0001);
    }

    @Test
    public void failedResultBooksNothing() throws Exception {
        Order order = new Order();
        CreditCardService4NewCastles ncs = service(order);

        runJob(ncs, String.format(SALE_REPLY, "Sale", "Failed"));

        assertTrue(order.orderTenders.isEmpty());
    }
}
