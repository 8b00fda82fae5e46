/*
 * Holds the terminal connection settings (IP address, port, cash register id and language file)
 * together with the callbacks receiver. Everything is fixed at construction except the IP address,
 * which setIpAddress can replace later.
 */
package me.torvilix.epos.hardware.evo.service;

/**
 * The class EserviceApiSettings holds the terminal connection settings
 * and the callbacks interface.
 * 
 */
public class EserviceApiSettings {

    /**
     * The only field that is not final, so getIpAddress returns whatever value was last passed to
     * the constructor or to setIpAddress.
     */
    private String ipAddress;
    private final int ipPort;
    private final String cashRegisterId;
    private final String languageFileName;
    private final EserviceApiCallbacksInterface eserviceApiCallbacksInterface;

    public EserviceApiSettings(String ipAddress,
            int ipPort, String cashRegisterId,
            String languageFileName,
            EserviceApiCallbacksInterface eserviceApiCallbacksInterface) {

        this.ipAddress = ipAddress;
        this.ipPort = ipPort;
        this.cashRegisterId = cashRegisterId;
        this.languageFileName = languageFileName;
        this.eserviceApiCallbacksInterface = eserviceApiCallbacksInterface;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getIpPort() {
        return ipPort;
    }

    public String getCashRegisterId() {
        return cashRegisterId;
    }

    public String getLanguageFileName() {
        return languageFileName;
    }

    public EserviceApiCallbacksInterface getEserviceApiCallbacksInterface() {
        return eserviceApiCallbacksInterface;
    }

    /**
     * Stores the new address as given, with no format check.
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
