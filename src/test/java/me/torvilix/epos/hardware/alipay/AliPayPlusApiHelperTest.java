package me.torvilix.epos.hardware.alipay;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

import me.torvilix.epos.hardware.alipay.xml.precreate.alipay;

/**
 * The gateway call as the Alipay service makes it: the helper's client (trust-all TLS) and the
 * precreate reply read into the simple-xml classes.
 */
public class AliPayPlusApiHelperTest {

    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    @Test
    public void preCreateReplyIsRead() throws Exception {
        final byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><alipay><is_success>T</is_success>"
                + "<request><param name=\"currency\">EUR</param><param name=\"total_fee\">12.50</param>"
                + "<param name=\"service\">alipay.acquire.precreate</param></request>"
                + "<response><alipay><result_code>SUCCESS</result_code><out_trade_no>42</out_trade_no>"
                + "<small_pic_url>http://localhost/qr</small_pic_url></alipay></response>"
                + "<sign>abc</sign><sign_type>MD5</sign_type></alipay>").getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gateway.do", ex -> {
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();

        AliPayPlusApiHelper.BASE_URL3P = "https://api-eu-global.alipayplus.com/";
        AliPayPlusAPI api = AliPayPlusApiHelper.getInstance().createService(AliPayPlusAPI.class);
        alipay a = api.preCreate("http://127.0.0.1:" + server.getAddress().getPort()
                + "/gateway.do?service=alipay.acquire.precreate").execute().body();

        assertEquals("T", a.is_success);
        assertEquals("SUCCESS", a.response.alipay.result_code);
        assertEquals("42", a.response.alipay.out_trade_no);
        assertEquals("EUR 12.50", a.getRequestPayment());
    }
}
