// Stand-in for NCSCLPrint, the app's wrapper over the NCS terminal's print SDK (com.global.cl.print,
// served by no registry). With no terminal attached it only keeps what it was asked to print.
package me.torvilix.epos.hardware.newcastles;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NCSCLPrint {
    public final List<Map<String, Object>> printed = new ArrayList<>();

    public NCSCLPrint(Context context) {
    }

    public void printImage(Map<String, Object> map) {
        printed.add(new HashMap<>(map));
    }
}
