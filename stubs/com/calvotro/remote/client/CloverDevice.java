/* Stand-in for the Clover terminal that the connector SDK (vendor library renamed com.calvotro) drives: its
   payments by external id, its approval codes and its printer. Own code.
   The amount set as declined is refused; every other card is approved with a new approval code. */
package com.calvotro.remote.client;

import android.util.Log;

import com.calvotro.remote.client.messages.TransactionRequest;
import com.calvotro.remote.payments.CardTransaction;
import com.calvotro.remote.payments.Payment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloverDevice {
    /** An amount (in cents) the terminal declines; -1 declines none. */
    public static volatile long declined = -1;
    /** What the terminal's printer printed, one entry a line. */
    public static final List<String> paper = new ArrayList<>();
    static final Map<String, Payment> payments = new ConcurrentHashMap<>();
    private static int authCodes = 100000;

    static synchronized String nextAuthCode() {
        return "" + (++authCodes);
    }

    /** Books an approved payment or refund and prints its receipt when printing is not disabled. */
    static Payment pay(TransactionRequest request, String auth, boolean refund) {
        Payment p = new Payment(new CardTransaction(auth));
        payments.put(request.getExternalId(), p);
        if (!request.isPrintingDisabled()) {
            List<String> receipt = new ArrayList<>();
            receipt.add(refund ? "REFUND" : "SALE");
            receipt.add(String.format("Amount %d.%02d", request.getAmount() / 100, request.getAmount() % 100));
            receipt.add("Auth Code " + auth);
            receipt.add("Ref " + request.getExternalId());
            print(receipt);
        }
        return p;
    }

    static void print(List<String> lines) {
        synchronized (paper) {
            paper.addAll(lines);
        }
        Log.i("CloverDevice", "printed " + String.join("\n", lines));
    }
}
