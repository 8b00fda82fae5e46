package me.torvilix.epos.hardware.paxpositive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import com.brivaro.libpositive.events.PositiveEvent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PAX "Positive" payment app of the device (not in this host): it reads the
 * request broadcasts the till sends (com.brivaro.TRANSACTION_REQUEST, com.brivaro.EVENT) and
 * answers with the result broadcasts the real app sends. A sale of the amount (cents) set in
 * decline is refused; one of the amount set in defer is approved offline and waits in the batch
 * as a deferred authorisation until the batch is uploaded.
 */
public class PositivePaymentApp {
    public long decline = -1, defer = -1;
    public String tid = "31000017", scheme = "VISA";
    public final List<String> requests = new ArrayList<>();
    private final List<Long> batch = new ArrayList<>(), deferred = new ArrayList<>();
    private int seen;

    /** Answers the requests sent since the last call; whether n were answered so far. */
    public boolean answers(int n) {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        while (seen < sent.size()) {
            Intent in = sent.get(seen++);
            if ("com.brivaro.TRANSACTION_REQUEST".equals(in.getAction())) {
                app.sendBroadcast(answer(in.getParcelableExtra("ServiceEvent")));
            } else if ("com.brivaro.EVENT".equals(in.getAction())) {
                requests.add("BATCH_UPLOAD");
                deferred.clear();
            }
        }
        return requests.size() >= n;
    }

    private Intent answer(PositiveEvent event) {
        Parcel p = Parcel.obtain(); // the request as the app reads it from its parcel
        event.writeToParcel(p, 0);
        p.setDataPosition(0);
        PositiveEvent.EventType type = PositiveEvent.EventType.values()[p.readInt()];
        p.readLong();
        p.readInt();
        long amount = p.dataAvail() > 0 ? p.readLong() : 0;
        String transType = p.dataAvail() > 0 ? p.readString() : null;
        p.recycle();
        requests.add(type + (transType == null ? "" : " " + transType + " " + amount));
        if (type == PositiveEvent.EventType.QUERY_BATCH_COUNT) {
            Intent out = new Intent("com.brivaro.TRANS_IN_BATCH_RESPONSE_EVENT");
            long sum = 0;
            for (long a : deferred) sum += a;
            out.putExtra("DeferredAuthCount", deferred.size());
            out.putExtra("DeferredAuthAmount", sum);
            out.putExtra("TransInBatch", batch.size());
            return out;
        }
        Intent out = new Intent("com.brivaro.TRANSACTION_RESULT");
        out.putExtra("ReceiverResultType", type == PositiveEvent.EventType.RUN_TRANS ? "Sale" : "Reports");
        out.putExtra("TransResponse", type == PositiveEvent.EventType.RUN_TRANS);
        out.putExtra("TransType", transType);
        if (type == PositiveEvent.EventType.RUN_TRANS) {
            boolean approved = amount != decline;
            out.putExtra("Approved", approved);
            out.putExtra("Amount", amount);
            if (approved) {
                batch.add(amount);
                if (amount == defer) deferred.add(amount);
                out.putExtra("AuthCode", String.format("%06d", (batch.size() * 104729 + amount) % 1000000));
                out.putExtra("Tid", tid);
                out.putExtra("PAN", "476173******0119");
                out.putExtra("Scheme", scheme);
                out.putExtra("UTI", "U" + tid + batch.size());
                out.putExtra("cardToken", "T" + (amount * 31 + batch.size()));
            }
        }
        return out;
    }
}
