/*
 * Wraps one event so it can be passed between components as a Parcelable Intent extra. It carries
 * an event type, a creation time in epoch milliseconds and a force-start-payment flag. Each
 * EventType constant fixes three behaviour flags at compile time. writeToParcel and the Parcel
 * constructor must agree on field order: the type ordinal as an int, the timestamp as a long, then
 * the flag as an int. Subclasses append their own fields after these three.
 */
package com.brivaro.libpositive.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PositiveEvent implements Parcelable
{
    // Name of the event
    public enum EventType { AUTO_REC(false, true, false), AUTO_START(true, false, false), RUN_UPDATE(false, true, false), HEART_BEAT(false, true, true),
                            BATCH_UPLOAD(false, true, false), RUN_TRANS(false, true, false), CANCEL_TRANS(false, true, false), CANCEL_TRANS2(false, true, false),
                            QUERY_TRANS(false, true, true), REBOOT(true, true, false), RUN_TRANS_SILENT(false, true, true), AUTO_REBOOT(false, false, false),
                            Z_REPORT(false, true, false), X_REPORT(false, true, false), HISTORY_REPORT(false, true, false), USER_ADMIN(false, true, true),
                            CLEAR_DATABASE(false, true, false), RUN_CARD_ACQUISITION(false, true, false), QUERY_CARD_ACQUISITION(false, true, true), CANCEL_CARD_ACQUISITION(false, true, true),
                            SETTLE_CARD_ACQUISTION(false, true, true), REPRINT(false, true, false),QUERY_STATUS_FROM_DB(false, true, true), SUBMIT_TRANS(false, true, false),
                            QUERY_BATCH_COUNT(false, true, true), CYCLE_KEYS(false, true, false) ;

        public boolean showSplashScreen;
        public boolean hideWhenDone;
        public boolean backgroundTask;

        private EventType(boolean showSplashScreen, boolean hideWhenDone, boolean backgroundTask) {
            this.showSplashScreen = showSplashScreen;
            this.hideWhenDone = hideWhenDone;
            this.backgroundTask = backgroundTask;
        }
    }

    public EventType getType() {
        return type;
    }

    private EventType type;
    private long      timestamp;
    private boolean   forceStartPayment;

    /**
     * Create event
     * @param type type of event
     */
    public PositiveEvent(EventType type)
    {
        this.type    = type;
        // The time is taken once at construction; after unparcelling, the receiver keeps the
        // sender's value rather than its own receive time.
        timestamp    = new Date().getTime();
        forceStartPayment = false;
    }

    /**
     * Create event
     * @param type type of event
     * @param startPayment force the payment to start
     */
    public PositiveEvent(EventType type, boolean startPayment)
    {
        this.type    = type;
        timestamp    = new Date().getTime();
        this.forceStartPayment = startPayment;
    }

    public static final Parcelable.Creator<PositiveEvent> CREATOR
            = new Parcelable.Creator<PositiveEvent>() {
        public PositiveEvent createFromParcel(Parcel in) {
            return new PositiveEvent(in);
        }

        public PositiveEvent[] newArray(int size) {
            return new PositiveEvent[size];
        }
    };

    public PositiveEvent(Parcel in) {
        int typeOrdinal = in.readInt();
        // An ordinal at or above the number of constants leaves type null instead of throwing, and
        // the timestamp and flag are still read.
        if (typeOrdinal < EventType.values().length)
        {
            type = EventType.values()[typeOrdinal];
        }
        timestamp = in.readLong();
        // Only the value 1 restores true; any other int gives false.
        forceStartPayment = in.readInt() == 1;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Requires a non-null type, since its ordinal is written unconditionally.
        out.writeInt(type.ordinal());
        out.writeLong(timestamp);
        out.writeInt(forceStartPayment ? 1 : 0);
    }

}
