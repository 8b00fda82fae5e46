package me.torvilix.epos.hardware.valrefen

import com.valrefen.poilib.PoiDevice

/**
 * Attaches a newly connected reader to the service's lane manager; runs off the USB callback thread.
 */
fun handleConnectedDevice(service: CreditcardService4ValreFenUK, device: PoiDevice) {
    service.simpleFccManager.onDeviceConnectedJob(device)
}
