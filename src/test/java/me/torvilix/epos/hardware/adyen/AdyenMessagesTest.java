/*
 * Tests the Adyen Terminal API messages offline, without a terminal. roundTrip encrypts a plain
 * JSON reply with the library's NexoCrypto under a fixed header and key, and wraps it in a
 * TerminalAPISecuredResponse. It then writes that response with the library's Gson builder, reads
 * it back with fastjson and decrypts it with NexoCrypto2. The first two tests bind the decrypted
 * text to the app's Root classes for a payment reply and for a status reply. The third test goes
 * the other way: it serialises the app's request classes and checks the field names the terminal
 * expects.
 */
package me.torvilix.epos.hardware.adyen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adyen.model.nexo.MessageCategoryType;
import com.adyen.model.nexo.MessageClassType;
import com.adyen.model.nexo.MessageHeader;
import com.adyen.model.nexo.MessageType;
import com.adyen.model.nexo.PaymentRequest;
import com.adyen.model.terminal.TerminalAPISecuredResponse;
import com.adyen.model.terminal.security.SaleToPOISecuredMessage;
import com.adyen.model.terminal.security.SecurityKey;
import com.adyen.terminal.security.NexoCrypto;
import com.adyen.terminal.security.NexoCrypto2;
import com.adyen.terminal.serialization.TerminalAPIGsonBuilder;
import com.alibaba.fastjson.JSON;

import org.junit.Test;

import me.torvilix.epos.hardware.adyen.request.sale.SaleRequestRoot;
import me.torvilix.epos.hardware.adyen.request.sale.SaleToPOISecuredMessageClone;
import me.torvilix.epos.hardware.adyen.response.OutputText;
import me.torvilix.epos.hardware.adyen.response.PaymentReceipt;
import me.torvilix.epos.hardware.adyen.response.sale.OutputTextImpl;
import me.torvilix.epos.hardware.adyen.response.sale.PaymentResponse;
import me.torvilix.epos.hardware.adyen.response.sale.Root;

/**
 * The terminal messages as CreditCardService4Adyen writes and reads them: the body it posts
 * (TerminalAPIGsonBuilder), and an encrypted reply taken apart with fastjson and NexoCrypto2.
 */
public class AdyenMessagesTest {

    /**
     * The payment reply that both round trips reuse; its receipt line is URL-encoded text of key,
     * name and value pairs.
     */
    private static final String PAYMENT = "{\"Response\":{\"Result\":\"Success\"},"
            + "\"PaymentResult\":{\"PaymentInstrumentData\":{\"CardData\":{\"PaymentBrand\":\"mc\"}}},"
            + "\"PaymentReceipt\":[{\"DocumentQualifier\":\"CustomerReceipt\",\"RequiredSignatureFlag\":false,"
            + "\"OutputContent\":{\"OutputFormat\":\"Text\",\"OutputText\":["
            + "{\"Text\":\"key=authCode&name=Auth.%20code&value=A1B2C3\",\"CharacterStyle\":\"Bold\",\"EndOfLineFlag\":true}]}}]}";

    /**
     * Builds a new key with the same fields for each call, so encryption and decryption use
     * matching key material.
     */
    private static SecurityKey key() {
        // as AdyenApiHelper sets it up
        SecurityKey key = new SecurityKey();
        key.setAdyenCryptoVersion(1);
        key.setKeyIdentifier("CustomerOne");
        key.setKeyVersion(1);
        key.setPassphrase("YOUR_PASSPHRASE");
        return key;
    }

    /**
     * The category varies per test; the class, type and ids are the same in every reply.
     */
    private static MessageHeader header(MessageCategoryType category) {
        MessageHeader h = new MessageHeader();
        h.setProtocolVersion("3.0");
        h.setMessageClass(MessageClassType.SERVICE);
        h.setMessageCategory(category);
        h.setMessageType(MessageType.RESPONSE);
        h.setSaleID("42");
        h.setServiceID("2345678901");
        h.setPOIID("P400Plus-000000000");
        return h;
    }

    /** Encrypts a reply as the terminal does and decrypts it as the service does. */
    private static String roundTrip(String plain, MessageCategoryType category) throws Exception {
        SaleToPOISecuredMessage sm = new NexoCrypto().encrypt(plain, header(category), key());
        TerminalAPISecuredResponse wire = new TerminalAPISecuredResponse();
        wire.setSaleToPOIResponse(sm);
        // Writing with Gson and reading with fastjson shows that the two libraries agree on the
        // secured message's field names.
        String body = TerminalAPIGsonBuilder.create().toJson(wire);
        SaleToPOISecuredMessage got = JSON.parseObject(body, TerminalAPISecuredResponse.class).getSaleToPOIResponse();
        return new NexoCrypto2().decrypt(got, key());
    }

    @Test
    public void saleReplyIsReadIntoRoot() throws Exception {
        String message = roundTrip("{\"SaleToPOIResponse\":{\"PaymentResponse\":" + PAYMENT + "}}",
                MessageCategoryType.PAYMENT);

        // Binds the decrypted JSON to the app's own response classes, not the library's.
        Root root = JSON.parseObject(message, Root.class);
        PaymentResponse pr = root.saleToPOIResponse.paymentResponse;
        assertEquals("Success", pr.response.result);
        // setOT looks for the Mastercard brand in the re-serialised PaymentResult
        assertTrue(JSON.toJSONString(pr.paymentResult).contains("\"PaymentBrand\":\"mc\""));

        PaymentReceipt receipt = pr.paymentReceipt.get(0);
        assertEquals("CustomerReceipt", receipt.getDocumentQualifier());
        OutputText line = receipt.getOutputContent().getOutputText().get(0);
        assertEquals("Bold", line.getCharacterStyle());
        assertTrue(line.isEndOfLineFlag());

        OutputTextImpl txt = new OutputTextImpl();
        txt.text = line.getText();
        // process splits the encoded text: "key=authCode&name=Auth.%20code&value=A1B2C3" gives key
        // authCode, name "Auth. code" with %20 decoded, and value A1B2C3.
        txt.process();
        assertEquals("authCode", txt.key);
        assertEquals("Auth. code", txt.name);
        assertEquals("A1B2C3", txt.value);
    }

    @Test
    public void statusReplyReachesTheRepeatedPayment() throws Exception {
        String message = roundTrip("{\"SaleToPOIResponse\":{\"TransactionStatusResponse\":{\"Response\":{\"Result\":\"Success\"},"
                + "\"RepeatedMessageResponse\":{\"RepeatedResponseMessageBody\":{\"PaymentResponse\":" + PAYMENT + "}}}}}",
                MessageCategoryType.TRANSACTION_STATUS);

        me.torvilix.epos.hardware.adyen.response.status.Root root =
                JSON.parseObject(message, me.torvilix.epos.hardware.adyen.response.status.Root.class);
        // A status reply nests the earlier payment under RepeatedMessageResponse, so the same
        // PaymentResponse class reads it.
        PaymentResponse pr = root.saleToPOIResponse.TransactionStatusResponse
                .repeatedMessageResponse.repeatedResponseMessageBody.paymentResponse;
        assertEquals("Success", pr.response.result);
        // The payment's receipt list survives the extra nesting intact.
        assertEquals(1, pr.paymentReceipt.size());
    }

    @Test
    public void postedBodyCarriesSecuredMessageAndPlainRequest() {
        // The clone carries the secured parts (the header and the NexoBlob) next to the plain
        // PaymentRequest in a single object.
        SaleToPOISecuredMessageClone v = new SaleToPOISecuredMessageClone();
        v.messageHeader = header(MessageCategoryType.PAYMENT);
        v.nexoBlob = "BLOB";
        v.paymentRequest = new PaymentRequest();
        SaleRequestRoot root = new SaleRequestRoot();
        root.saleToPOIRequest = v;

        // The serialised names are capitalised, as the Terminal API spells them: SaleToPOIRequest,
        // NexoBlob and MessageHeader.SaleID.
        String json = TerminalAPIGsonBuilder.create().toJson(root);
        com.alibaba.fastjson.JSONObject req = JSON.parseObject(json).getJSONObject("SaleToPOIRequest");
        assertEquals("BLOB", req.getString("NexoBlob"));
        assertEquals("42", req.getJSONObject("MessageHeader").getString("SaleID"));
        assertTrue(req.containsKey("PaymentRequest"));
    }
}
