package me.torvilix.epos.hardware.printing.printjobhandler;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.ePOSApplication;

/**
 * KickDrawer job: opens the cash drawer through the receipt printer.
 */
public class KickDrawerHandler extends AbstractPrintHandler {
    @Override
    public void handle(Object msg) {
        HardwareManager.getHM(ePOSApplication.context).kickDrawer();
    }
}
