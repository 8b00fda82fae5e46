/*
 * Carries the details of one payment transaction request as a Parcelable built on the base event.
 * Those details include the amount, type string, reversal receipt number, virtual terminal
 * identity, currency and split amounts, references, user credentials and gratuity. Callers
 * construct it and fill optional fields through setters, then Messages puts it in an Intent extra.
 * writeToParcel writes the base fields and then these in a fixed sequence that the Parcel
 * constructor reads back identically, so a new field must go at the same position in both. The
 * gratuity is appended only when msgVersion is at least 4.
 */
package com.brivaro.libpositive.events;

import android.os.Parcel;
import android.os.Parcelable;

public class PositiveTransEvent extends PositiveEvent {

    private boolean disablePrinting = false; // Do not print receipt for this transaction
    private boolean legacy = false;
    /**
     * Defaults to 4, so locally built events always write the gratuity; an unparcelled event takes
     * the sender's version instead.
     */
    private byte    msgVersion = 4;

    private long   amount;
    private String transType;

    private long receiptNumberForReversal;
    private String originatingAppName;
    private String virtualTid;
    private String virtualMid;
    private String virtualName;

    public byte sendReceipt;
    public String currencyCode;
    public double txAmount;
    public double cbAmount;
    public double vatAmount;
    public double extraAmount;

    private String dateTimeyyyyMMddhhmmss;
    private String uti;
    private long cancelTime;
    private String reference;
    private String rrn;

    /**
     * accessibilityMode, lastPreauthCode, delayStartAfterSleep and isAmex are never written to the
     * parcel, so an unparcelled copy holds their defaults. Messages sends the accessibility and
     * Amex flags as separate Intent extras.
     */
    private boolean accessibilityMode = false;
    private String departmentId;
    private String userId;
    private String userPwd;
    private long gratuityAmount;
    private String lastPreauthCode;
    private int delayStartAfterSleep = 0;
    public boolean isAmex = false;

    public void setAccessibilityMode(boolean accessibilityMode) {
        this.accessibilityMode = accessibilityMode;
    }

    public void setAmex(boolean amex) {
        isAmex = amex;
    }
    public void setCancelTime(long cancelTime) {
        this.cancelTime = cancelTime;
    }

    public void setCbAmount(double cbAmount) {
        this.cbAmount = cbAmount;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setDisablePrinting(boolean disablePrinting) {
        this.disablePrinting = disablePrinting;
    }

    public void setGratuityAmount(long gratuityAmount) {
        this.gratuityAmount = gratuityAmount;
    }

    public void setLastPreauthCode(String lastPreauthCode) {
        this.lastPreauthCode = lastPreauthCode;
    }

    public void setOriginatingAppName(String originatingAppName) {
        this.originatingAppName = originatingAppName;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public void setUti(String uti) {
        this.uti = uti;
    }

    public String getOriginatingAppName()
    {
        return originatingAppName;
    }

    /**
     * Create event
     * @param type type of event
     */
    public PositiveTransEvent(EventType type)  {
        // Only the base fields are set, with forceStartPayment false; amount stays 0 and the
        // strings stay null until setters fill them.
        super(type);
    }

    /**
     * The int amount is widened into the long field, and every other transaction field keeps its
     * default.
     */
    public PositiveTransEvent(EventType type, boolean startPayment, int amount, String transType, long receiptNumberForReversal, String originatingAppName, String virtualTid, String virtualMid, String virtualName, String rrn) {
        super(type, startPayment);

        this.amount = amount;
        this.transType = transType;
        this.receiptNumberForReversal = receiptNumberForReversal;
        this.originatingAppName = originatingAppName;
        this.virtualTid = virtualTid;
        this.virtualMid = virtualMid;
        this.virtualName = virtualName;
        this.rrn = rrn;
    }

    public boolean isAccessibilityMode() {
        return accessibilityMode;
    }

    public static final Parcelable.Creator<PositiveTransEvent> CREATOR
            = new Parcelable.Creator<PositiveTransEvent>() {
        public PositiveTransEvent createFromParcel(Parcel in) {
            return new PositiveTransEvent(in);
        }

        public PositiveTransEvent[] newArray(int size) {
            return new PositiveTransEvent[size];
        }
    };

    public PositiveTransEvent(Parcel in) {
        // The base fields must be consumed first because super.writeToParcel wrote them ahead of
        // this class's fields.
        super(in);

        // If any read throws, the exception is swallowed and every field after that point keeps
        // its initial value.
        try {
            amount = in.readLong();
            transType = in.readString();
            receiptNumberForReversal = in.readLong();

            originatingAppName = in.readString();
            virtualTid = in.readString();
            virtualMid = in.readString();
            virtualName = in.readString();

            sendReceipt = in.readByte();
            currencyCode = in.readString();
            txAmount = in.readDouble();
            cbAmount = in.readDouble();
            vatAmount = in.readDouble();
            extraAmount = in.readDouble();

            // The version is read mid-stream because it decides whether the trailing gratuity is
            // present.
            msgVersion = in.readByte();

            // Any nonzero byte counts as true, matching the 1 or 0 that writeToParcel emits.
            disablePrinting = in.readByte() != 0;
            dateTimeyyyyMMddhhmmss = in.readString();
            uti = in.readString();
            departmentId = in.readString();

            userId = in.readString();
            userPwd = in.readString();
            reference = in.readString();
            rrn = in.readString();

            cancelTime = in.readLong();

            legacy =  in.readByte() != 0;

            // Older senders may not include the gratuity amount
            if (msgVersion >= 4 && in.dataAvail() > 0) {
                gratuityAmount = in.readLong();
            }
        }
        catch (Exception e) {
            // Ignore error
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        // Base fields first, so the Parcel constructor's super(in) reads them back in the same
        // position.
        super.writeToParcel(out, flags);
        // A throw while writing is swallowed, so the parcel may end after whichever field was
        // written last.
        try {
            out.writeLong(amount);
            out.writeString(transType);
            out.writeLong(receiptNumberForReversal);

            out.writeString(originatingAppName);
            out.writeString(virtualTid);
            out.writeString(virtualMid);
            out.writeString(virtualName);

            out.writeByte(sendReceipt);
            out.writeString(currencyCode);
            out.writeDouble(txAmount);
            out.writeDouble(cbAmount);
            out.writeDouble(vatAmount);
            out.writeDouble(extraAmount);

            out.writeByte(msgVersion);

            // Booleans go out as single bytes, 1 or 0, to match the != 0 checks on read.
            out.writeByte((byte) (disablePrinting ? 1 : 0));
            out.writeString(dateTimeyyyyMMddhhmmss);
            out.writeString(uti);
            out.writeString(departmentId);

            out.writeString(userId);
            out.writeString(userPwd);
            out.writeString(reference);
            out.writeString(rrn);

            out.writeLong(cancelTime);

            out.writeByte(legacy ? (byte) 1 : (byte) 0);

            // With msgVersion 3 the parcel ends after the legacy byte, and a reader seeing version
            // 3 skips the gratuity read.
            if (msgVersion >= 4) {
                out.writeLong(gratuityAmount);
            }
        } catch (Exception e) {
            // Ignore error
        }
    }

    public int describeContents() {
        return 0;
    }
}
