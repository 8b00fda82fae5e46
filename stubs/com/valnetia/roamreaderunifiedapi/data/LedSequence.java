// Stand-in for the RoamReader unified API's LedSequence (device SDK, not served): one LED pattern per byte of the reader's answer.
package com.valnetia.roamreaderunifiedapi.data;

import java.util.ArrayList;

public class LedSequence {
    public final byte pattern;

    public LedSequence(byte pattern) {
        this.pattern = pattern;
    }

    public static ArrayList<LedSequence> getLedSequences(byte[] data) {
        ArrayList<LedSequence> sequences = new ArrayList<>();
        for (byte b : data) {
            sequences.add(new LedSequence(b));
        }
        return sequences;
    }
}
