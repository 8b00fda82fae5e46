/*
 * Adapts the payment library's terminal callbacks to the application. Each EcrCallbacks event is
 * passed to an EserviceApiCallbacksInterface for user prompts, cancel checks, logs and status
 * text. A signature request first triggers a merchant printout through EserviceApiPrintoutHandler.
 * Each status change also turns cancelling on or off, and it is allowed only while the terminal
 * waits for a card or PIN, which are the states in which waitForCard and waitForPin poll
 * getCancelRequest. The OK, prompt and card-removal screens do nothing, and currency and selection
 * choices always return index 0.
 */
package me.torvilix.epos.hardware.evo.service;

import valteria.api.EcrCallbackDataInput;
import valteria.api.EcrCallbacks;
import valteria.api.enums.EcrTerminalStatus;

/**
 * The class EserviceApiCallbacks contains the handlers of the events requested
 * by the library during the use of the interface methods.
 * 
 */
public class EserviceApiCallbacks implements EcrCallbacks {

    /**
     * Used only to build the merchant printout when the terminal asks for a signature.
     */
    private EserviceApiPrintoutHandler eserviceApiPrintoutHandler;
    /**
     * Application-side receiver for every prompt, cancel check, log message and status update.
     */
    private EserviceApiCallbacksInterface eserviceApiCallbacksInterface;

    public EserviceApiCallbacks(EserviceApiPrintoutHandler eserviceApiPrintoutHandler,
                                EserviceApiCallbacksInterface eserviceApiCallbacksInterface) {
        this.eserviceApiPrintoutHandler = eserviceApiPrintoutHandler;
        this.eserviceApiCallbacksInterface = eserviceApiCallbacksInterface;
    }

    @Override
    public boolean askForSignature(String question) {
        // The merchant printout is generated before the signature question is shown, and the
        // user's yes or no answer is returned to the library.
        generateMerchantPrintout();
        return getBooleanFromUser(question);
    }

    @Override
    public boolean askForCopy(String question) {
        return getBooleanFromUser(question);
    }

    @Override
    public boolean showYesNoScreen(String question) {
        return getBooleanFromUser(question);
    }

    /**
     * Returns at once and shows nothing to the user.
     */
    @Override
    public void showOkScreen(String question) {
        return;
    }

    @Override
    public void showPromptScreen(String question) {
        return;
  }

    /**
     * A cancel can only be allowed while the status is waiting for card or PIN, because
     * onTerminalStatusChange enables it only in those states.
     */
    @Override
    public boolean waitForCard(String message) {
        // return false if user cancels
        return !getCancelRequest();
    }

    /**
     * Returns at once without waiting or notifying the interface.
     */
    @Override
    public void waitForCardRemoval(String message) {
    }

    @Override
    public boolean waitForPin(String message) {
        // return false if user cancels
        return !getCancelRequest();
    }

    @Override
    public void handleStatusChange(EcrTerminalStatus newStatus) {
        // show status
        onTerminalStatusChange(newStatus);
    }

    /**
     * minDigits and maxDigits are not enforced here, so whatever text the interface returns is
     * passed back to the library.
     */
    @Override
    public String getCashbackAmount(String message, int minDigits, int maxDigits) {
        return getStringFromUser(message);
    }

    /**
     * Always picks the first currency, index 0, without asking the user.
     */
    @Override
    public int askForCurrency(String[] currencies) {
        return 0;
    }

    /**
     * Always picks the first entry, index 0, without showing the question.
     */
    @Override
    public int askForSelection(String[] selections, String question) {
        return 0;
    }

    @Override
    public String getAuthorizationCode(String message, int minDigits, int maxDigits) {
        return getStringFromUser(message);
    }

    @Override
    public String getAmount(String message, int minDigits, int maxDigits) {
        return getStringFromUser(message);
    }

    @Override
    public String getUserData(String message, int minDigits, int maxDigits, EcrCallbackDataInput dataInputType) {
        return getStringFromUser(message);
    }

    @Override
    public void handleBusLog(String message) {
        // add 'message' to bus log
        logBus(message);
    }

    @Override
    public void handleDevLog(String message) {
        // add 'message' to terminal operation log
        logDev(message);
    }

    @Override
    public void handleCommLog(String message) {
        // add 'message' to communication log
        logComm(message);
    }

    /**
     * Only the printout step runs here, and the list of lines it returns is not used.
     */
    private void generateMerchantPrintout() {
        eserviceApiPrintoutHandler.generateMerchantPrintout();
    }
    private boolean getBooleanFromUser(String message) {

        return eserviceApiCallbacksInterface.getBooleanFromUser(message);
    }

    private boolean getCancelRequest() {

        return eserviceApiCallbacksInterface.getCancelRequest();
    }

    private String getStringFromUser(String message) {

        return eserviceApiCallbacksInterface.getStringFromUser(message);
    }

    private void logBus(String message) {

        eserviceApiCallbacksInterface.logBus(message);
    }

    private void logComm(String message) {

        eserviceApiCallbacksInterface.logComm(message);
    }

    private void logDebug(String message) {

        eserviceApiCallbacksInterface.logDebug(message);
    }

    private void logDev(String message) {

        eserviceApiCallbacksInterface.logDev(message);
    }

    /**
     * Sets the cancel permission before reporting the status, so cancelling is already allowed by
     * the time "Waiting for card" or "Waiting for PIN" reaches the interface, and any other status
     * turns it off. An accepted transaction also writes a debug note.
     */
    private void onTerminalStatusChange(EcrTerminalStatus newStatus) {
        if ( (EcrTerminalStatus.STATUS_WAITING_FOR_PIN == newStatus) || (EcrTerminalStatus.STATUS_WAITING_FOR_CARD == newStatus)) {

            eserviceApiCallbacksInterface.allowCancelRequest(true);

        } else {

            eserviceApiCallbacksInterface.allowCancelRequest(false);
        }

        if (EcrTerminalStatus.STATUS_TRAN_ACCEPTED == newStatus) {

            logDebug("Transaction accepted indicator received.");
            logDebug("You can now open a cash drawer,");
            logDebug("for example, to speed up customer service.");
            logDebug("Note: Appropriate configuration is necessary for");
            logDebug("this status to come from the terminal.");
            logDebug("For this purpose please contact eService support.");
        }
 
        eserviceApiCallbacksInterface.onTerminalStatusChange(terminalStatusToString(newStatus));
    }

    /**
     * Maps each listed terminal status to a display label, and any status without a case produces
     * an empty string.
     */
    private String terminalStatusToString(EcrTerminalStatus newStatus) {

        String status;

        switch (newStatus) {

            case STATUS_READY_FOR_NEW_TRAN:

                status = "Idle";
                break;

            case STATUS_WAITING_FOR_CARD:

                status = "Waiting for card";
                break;

            case STATUS_WAITING_FOR_PIN:

                status = "Waiting for PIN";
                break;

            case STATUS_WAITING_FOR_EMV_CHOICE:

                status = "EMV processing in progress";
                break;

            case STATUS_WAITING_FOR_HOST:

                status = "Communication with host";
                break;

            case STATUS_WAITING_FOR_SINGATURE:

                status = "Waiting for signature";
                break;

            case STATUS_WAITING_FOR_TRAN_END:

                status = "Waiting for transaction end";
                break;

            case STATUS_WAITING_FOR_CARD_REMOVAL:

                status = "Waiting for card removal";
                break;

            case STATUS_BUSY:

                status = "Busy";
                break;

            case STATUS_IN_PROGRESS:

                status = "Transaction in progress";
                break;

            case STATUS_WAITING_FOR_COPY:

                status = "Waiting for copy";
                break;

            case STATUS_WAITING_FOR_AUTH_CODE:

                status = "Waiting for authorization code";
                break;

            case STATUS_WAITING_FOR_USER_ACTION:

                status = "Waiting for user action";
                break;

            case STATUS_BATCH_COMPLETED:

                status = "Batch completed";
                break;

            case STATUS_SELECTING_CURRENCY:

                status = "Waiting for currency choice";
                break;

            case STATUS_WAITING_FOR_CASHBACK:

                status = "Waiting for cashback amount";
                break;

            case STATUS_TRAN_ACCEPTED:

                status = "Transaction accepted";
                break;

            case STATUS_WAITING_FOR_AMOUNT:

                status = "Waiting for amount";
                break;

            case STATUS_WAITING_FOR_SELECTION:

                status = "Waiting for selection";
                break;

            case STATUS_APP_ERROR:

                status = "Application error";
                break;

            case STATUS_RECON_NEEDED:

                status = "Reconciliation needed";
                break;

            default:

                status = "";
                break;
        }

        return status;
    }
}
