/* Stand-in for what the ValreFen FCC card SDK talks to (vendor library, not served by any registry): the card
   reader's card and the Freeway gateway behind it, played in-process. Own code: the gateway approves a sale with a new
   approval code and request id, refuses the amount set as declined, refunds or voids only an approved sale it knows
   (by request id) once, and while it is set unreachable approves sales up to the offline floor limit under a
   store-and-forward request id that the replay engine later sends. */
package com.valrefen.fcc;

import com.valrefen.network.freeway.TransactionRequest;
import com.valrefen.network.freeway.TransactionResponse;
import com.valrefen.network.freeway.models.AuthorizationData;
import com.valrefen.network.freeway.saf.OfflineConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FccHost {
    /** An amount ("5.18") the card issuer declines; null declines none. */
    public static volatile String declined;
    /** Whether the gateway can be reached. */
    public static volatile boolean online = true;
    /** Sales the gateway approved, by request id; removed once voided or refunded. */
    static final Map<String, TransactionRequest> approved = new ConcurrentHashMap<>();
    /** Sales approved offline, waiting for the replay, with their replay status (null: pending). */
    public static final Map<String, String> stored = new ConcurrentHashMap<>();
    static final Map<String, TransactionRequest> storedRequests = new ConcurrentHashMap<>();
    private static long ids = System.currentTimeMillis() % 100000000L * 1000;
    private static int authCodes = 200000;

    private static synchronized String nextId() {
        return String.format("%022d", ++ids);
    }

    private static synchronized String nextAuthCode() {
        return "" + (++authCodes);
    }

    private static FccResult result(TransactionRequest req, TransactionResponse res, String... receipt) {
        return new FccResult(req, res, receipt.length == 0 ? null : new Receipt(Arrays.asList(receipt)));
    }

    private static FccResponse refuse(String decision, String code, String message, TransactionRequest req) {
        return new FccFailureResponse(decision, code, message, result(req, null));
    }

    private static String amount(TransactionRequest req) {
        return req.purchaseTotals == null || req.purchaseTotals.chargeAmount == null ? null
                : req.purchaseTotals.chargeAmount.setScale(2).toPlainString();
    }

    /** The gateway's (or, offline, the reader's) answer to a transaction. */
    public static FccResponse process(TransactionRequest req, OfflineConfig offline) {
        String amount = amount(req);
        if (!online) {
            if ("sale".equals(req.type) && offline != null && amount != null
                    && new BigDecimal(amount).compareTo(BigDecimal.valueOf(offline.posFloorLimit)) <= 0) {
                String id = "SAF" + nextId().substring(3);
                storedRequests.put(id, req);
                stored.put(id, "PENDING");
                return new FccSuccessResponse("ACCEPT", "100", null,
                        result(req, new TransactionResponse(id, req.merchantReferenceCode, null, null),
                                "Card Type: VISA", "SALE (OFFLINE)", "Amount: " + amount, "Request ID: " + id, "APPROVED OFFLINE"));
            }
            return refuse("ERROR", "151", "Gateway not reachable", req);
        }
        if ("sale".equals(req.type)) {
            if (amount != null && amount.equals(declined)) {
                return refuse("REJECT", "203", "Card declined", req);
            }
            return approve(req, amount, req.merchantReferenceCode);
        }
        TransactionRequest sale = req.requestId == null ? null : approved.get(req.requestId);
        if ("void".equals(req.type) || req.requestId != null) {
            if (sale == null) {
                return refuse("REJECT", "102", "No approved sale " + req.requestId, req);
            }
            approved.remove(req.requestId);
            String code = nextAuthCode();
            return new FccSuccessResponse("ACCEPT", "100", null, result(req, new TransactionResponse(nextId(),
                    sale.merchantReferenceCode, null, new AuthorizationData(code)),
                    "Card Type: VISA", req.type.toUpperCase(), "Amount: " + amount(sale), "Auth Code: " + code));
        }
        String code = nextAuthCode(); // a refund not tied to a sale
        return new FccSuccessResponse("ACCEPT", "100", null, result(req, new TransactionResponse(nextId(),
                req.merchantReferenceCode, null, new AuthorizationData(code)),
                "Card Type: VISA", "REFUND", "Amount: " + amount, "Auth Code: " + code, "APPROVED"));
    }

    private static FccResponse approve(TransactionRequest req, String amount, String reference) {
        String id = nextId();
        String code = nextAuthCode();
        approved.put(id, req);
        return new FccSuccessResponse("ACCEPT", "100", null, result(req, new TransactionResponse(id, reference,
                new AuthorizationData(code), null),
                "Card Type: VISA", "SALE", "Amount: " + amount, "Auth Code: " + code, "Request ID: " + id, "APPROVED"));
    }

    /** Sends the pending offline sales to the gateway when it can be reached. */
    public static void replay() {
        if (!online) {
            return;
        }
        for (String id : new ArrayList<>(stored.keySet())) {
            if ("PENDING".equals(stored.get(id))) {
                TransactionRequest req = storedRequests.get(id);
                boolean ok = !amount(req).equals(declined);
                if (ok) {
                    approved.put(id, req);
                }
                stored.put(id, ok ? "ACCEPT" : "REJECT");
            }
        }
    }

    /** Drops the replayed sales from the store. */
    public static void maintain() {
        List<String> done = new ArrayList<>();
        stored.forEach((id, status) -> {
            if (!"PENDING".equals(status)) done.add(id);
        });
        for (String id : done) {
            stored.remove(id);
            storedRequests.remove(id);
        }
    }
}
