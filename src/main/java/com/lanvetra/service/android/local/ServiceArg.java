/*
 * Wraps one value of any type so it can travel inside a Parcel, for example in the onResponse
 * array. Writing and reading both use Parcel's generic value encoding, so the value must be a type
 * that writeValue supports.
 */
package com.lanvetra.service.android.local;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceArg implements Parcelable {

    private final Object value;
    
    public ServiceArg(Object value) {
        this.value = value;
    }

    public ServiceArg(Parcel in) {
        // Reading with this class's loader lets Parcelable or Serializable values of app classes
        // be resolved.
        this.value = in.readValue(getClass().getClassLoader());
    }

    /**
     * createTypedArray uses this on the receiving side to rebuild each array element.
     */
    public static Parcelable.Creator<ServiceArg> CREATOR = new Parcelable.Creator<ServiceArg>() {
        public ServiceArg createFromParcel(Parcel in) {
            return new ServiceArg(in);
        }

        public ServiceArg[] newArray(int size) {
            return new ServiceArg[size];
        }
    };
    
    public Object getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeValue(value);
    }

}
