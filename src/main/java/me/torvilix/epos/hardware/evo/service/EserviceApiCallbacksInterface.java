/*
 * Contract the application implements to receive terminal events: printed lines, sale and general
 * results, status text, user prompts, cancel state and four log channels. EserviceApiCallbacks
 * calls the prompt, cancel, status and log methods, and it switches allowCancelRequest on only
 * while the terminal waits for a card or PIN.
 */
package me.torvilix.epos.hardware.evo.service;

/**
 * The interface EserviceApiCallbacksInterface allows to communicate with
 * EserviceApiCallbacks class.
 * 
 */
public interface EserviceApiCallbacksInterface {

    public void printLine(int lineIndex, String line);

    public void onSaleResult(EserviceApiResult eserviceApiResult);
    
    public void onResult(EserviceApiResult eserviceApiResult);
    
    public void onTerminalStatusChange(String newStatus);

    public boolean getCancelRequest();

    public void allowCancelRequest(boolean allow);

    public String getStringFromUser(String question);

    public boolean getBooleanFromUser(String question);

    public void logDebug(String message);

    public void logDev(String message);

    public void logComm(String message);

    public void logBus(String message);
}
