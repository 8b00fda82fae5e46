/*
 * Wraps a payment terminal from the ecr library and drives sale, refund, reversal, reconciliation,
 * test and report operations over it, reporting each outcome to the callbacks interface given to
 * the constructor. Most operations first call getStatus, which refreshes the shared status and
 * terminalStatus fields. They then check the terminal state, set parameters on terminalComm and
 * start the transaction. After each transaction that yields a result, its number, date and time
 * are kept, so the emergency procedure can tell whether the terminal's last transaction is one not
 * yet seen. Report methods collect lines into reportDatas, which printReport queues on the
 * hardware manager as a print job.
 */
package me.torvilix.epos.hardware.evo.service;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import valteria.api.EcrCallbacksManager;
import valteria.api.EcrPaymentTerminal;
import valteria.api.EcrPrintoutLine;
import valteria.api.EcrReportEntry;
import valteria.api.PrintoutHandler;
import valteria.api.enums.EcrCommProtocol;
import valteria.api.enums.EcrHandlingTerminalRequestsMode;
import valteria.api.enums.EcrStatus;
import valteria.api.enums.EcrTerminalStatus;
import valteria.api.enums.EcrTransactionResult;
import valteria.api.enums.EcrTransactionType;
import valteria.api.enums.PrintoutLineType;
import valteria.api.enums.TlvTag;
import valteria.api.tlv.Tag;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.evo.CreditCardService4EVOLane;
import me.torvilix.epos.hardware.evopax.CreditCardService4EVOPAX;
import me.torvilix.epos.report.EVOPrintFormat;

public class EserviceApi {
    
    /**
     * Log tag used by the Log.e calls in this class.
     */
    String TAG = "EVOEVOEVO";

    /**
     * Timeout in milliseconds passed to setTcpIpLink, so 10000 is ten seconds.
     */
    private final int COMMUNICATION_TIMEOUT_MS = 10000;
    /**
     * Terminal index sent by initializeTerminalSettings.
     */
    private final byte TERMINAL_INDEX = 0x01;
    /**
     * Upper bound on emergencyProcedure attempts made by emergencyProcedureForTransaction, which
     * stops early at the first non-null result.
     */
    private final int EMERGENCY_PROCEDURE_RETRIES_COUNT = 3;

    /**
     * Request-handling mode sent by initializeTerminalSettings.
     */
    private final EcrHandlingTerminalRequestsMode TERMINAL_REQUEST_MODE = EcrHandlingTerminalRequestsMode.REQUESTS_HANDLE_CHOSEN_BY_TERMINAL;

    private EcrCallbacksManager callbacksManager;
    private EcrPaymentTerminal terminalComm;
    /**
     * Outcome of the most recent terminalComm call; it is overwritten by the next call, so it must
     * be checked right after the call that set it.
     */
    private EcrStatus status;
    /**
     * Terminal state cached by getStatus; checkTerminalStatus and the switch statements read this
     * cache, so getStatus has to run first for the value to be current.
     */
    private EcrTerminalStatus terminalStatus;
    private EserviceApiCallbacksInterface eserviceApiCallbacksInterface;
    private EserviceApiPrintoutHandler printoutHandler;
    private EserviceApiCallbacks callbacks;
    /**
     * Set false when a sale stops before a transaction starts, and true once the amount is
     * accepted and the sale or refund is about to start.
     */
    public boolean needRetry = false;
    /**
     * Line width used to centre report titles; the entry row layout fills 47 of these 48
     * characters.
     */
    private int MAX_LENGTH = 48;
    /**
     * Line number for printX rows; being a field, numbering carries on from one printX call to the
     * next.
     */
    private int lineno = 1;
    /**
     * Snapshot written by saveTransactionData and compared by compareTransactions; all three start
     * as null until the first saved transaction.
     */
    private String lastTransactionNumber;
    private String lastTransactionDate;
    private String lastTransactionTime;

    /**
     * Builds the terminal with the eService protocol, then a printout handler and a callbacks
     * object that both report to the same callbacks interface, and registers the manager so
     * library events reach those callbacks. Any exception is only logged, so fields not yet
     * assigned at that point stay null.
     */
    public EserviceApi(EserviceApiCallbacksInterface callbacksInterface) {
        try {
            eserviceApiCallbacksInterface = callbacksInterface;
            terminalComm = new EcrPaymentTerminal();
            terminalComm.setProtocol(EcrCommProtocol.PROTOCOL_ESERVICE);
            printoutHandler = new EserviceApiPrintoutHandler(terminalComm, callbacksInterface);
            callbacks = new EserviceApiCallbacks(printoutHandler, callbacksInterface);
            callbacksManager = new EcrCallbacksManager(callbacks);
            callbacksManager.register();
        }catch (Exception e){
            Log.e("EVOEVOEVO" , e.getMessage());
        }
    }

    /**
     * Returns the same terminal object this class uses, so calls made on it change the state these
     * methods read.
     */
    public EcrPaymentTerminal getTerminal(){
        return terminalComm;
    }
    /**
     * Opens the TCP link with the fixed timeout; returns true only for ECR_OK, and logs either
     * outcome through logDebug.
     */
    public boolean connectToTerminal(String ip, int port) {
        status = terminalComm.setTcpIpLink(ip, port, COMMUNICATION_TIMEOUT_MS);

        if (EcrStatus.ECR_OK != status) {
            log("Connect to terminal failed");
            return false;
        }

        log("Connect to terminal succeed");
        return true;
    }

    /**
     * Closes the link; true only for ECR_OK, with either outcome logged through logDebug.
     */
    public boolean disconnectFromTerminal() {
        status = terminalComm.closeConnection();

        if (EcrStatus.ECR_OK != status) {
            log("Disconnect from terminal failed");
            return false;
        }

        log("Disconnect from terminal succeed");
        return true;
    }

    /**
     * Appends a line to the log kept by the CreditCardService4EVOLane singleton.
     */
    private void addLog(String msg){
        CreditCardService4EVOLane.getInstance().addLog(msg);
    }

    private void saveLog(){
        saveLog(null);
    }

    /**
     * Optionally appends a message, then calls logTicket on the same singleton; a null message
     * only triggers logTicket.
     */
    private void saveLog(String msg) {
        if (msg != null) addLog(msg);
        CreditCardService4EVOLane.getInstance().logTicket();
    }

    /**
     * Starts a sale, or a refund when isRefund is set, for the amount string price, after checking
     * the terminal state. Results go to onSaleResult, while the printout data and log lines use
     * the id of the current order from ePOSApplication.
     */
    public void performSale(int orderId, String price, boolean isEmergencyProcedure, boolean isRefund) {
        EserviceApiResult result;
        // A failed status read is reported with the terminal's status code; needRetry is cleared
        // because nothing was sent.
        if(!getStatus()){
            String msg = "Failed to perform sale transaction" + " " + " status is : " + terminalComm.getTerminalStatus();
            saveLog(msg);
            needRetry = false;
            onSaleResult(false, msg);
            return;
        }

        // Chooses the action from the terminal state that getStatus just cached.
        switch (terminalStatus) {
            case STATUS_READY_FOR_NEW_TRAN:
                // With the emergency flag, the outcome of the previous transaction is recovered
                // first; when recovery succeeds, that result ends the call and no new sale is
                // started.
                if (isEmergencyProcedure) {
                    result = emergencyProcedureForTransaction(isEmergencyProcedure);
                    needRetry = false;
                    addLog(JSON.toJSONString(result));
                    if (result.getResult()) {
                        saveLog("RETRY OK");
                        onSaleResult(result);
                        return;
                    } else {
                        saveLog("RETRY FAILED");
                        onSaleResult(result);
                    }
                }
                // String concatenation turns the numeric order id into the text expected by
                // setAdditionalPrintoutData.
                String transactionId = ""+ePOSApplication.getCurrentOrder().id;
                status = terminalComm.setAdditionalPrintoutData(transactionId);
                addLog("Date: "+CreditCardService4EVOPAX.DAYF.format(new Date()));
                addLog("Check ID: "+transactionId);
                status = terminalComm.setTransactionAmount(price);
                addLog("Check AMT: "+price);
                // Only the status of setTransactionAmount is checked here, because status holds
                // the result of the last call only.
                if (EcrStatus.ECR_OK != status) {
                    saveLog("Failed to set transaction amount");
                    needRetry = false;
                    onSaleResult(false, "Failed to set transaction amount");
                    return;
                }
                needRetry = true;
                // A refund takes the same amount path as a sale; only the transaction type
                // differs.
                EcrTransactionType transactionType = EcrTransactionType.TRANS_SALE;
                if (isRefund) {
                    transactionType = EcrTransactionType.TRANS_REFUND;
                }
                // performTransaction saves the number, date and time of the transaction once it
                // reads a result; the result object is then logged as JSON with fastjson.
                result = performTransaction(transactionType);
                addLog(JSON.toJSONString(result));
                printTransaction();
                onSaleResult(result);
                break;
            // The sale is refused here; performReconciliation accepts this state and can clear it.
            case STATUS_RECON_NEEDED:
                String msg = "Reconciliation needed";
                saveLog(msg);
                onSaleResult(false, msg);
                break;
            // Prints the batch report through performHandleBatch, then reports failure so the sale
            // can be retried later.
            case STATUS_BATCH_COMPLETED:
                msg = "Perform PED Z now, Please retry later!";
                saveLog(msg);
                performHandleBatch();
                onSaleResult(false, msg);
                break;
            case STATUS_BUSY:
                msg = "Terminal is busy!";
                saveLog(msg);
                onSaleResult(false, msg);
                break;
            case STATUS_APP_ERROR:
                msg = "Problem with terminal";
                saveLog(msg);
                onSaleResult(false, msg);
                break;
            // Any state not listed above runs the emergency procedure with the caller's flag and
            // reports its result instead of starting a sale.
            default:
                result = emergencyProcedureForTransaction(isEmergencyProcedure);
                onSaleResult(result);
                break;
        }
    }

    /**
     * Runs only when the terminal is ready for a new transaction; the result goes to onResult.
     */
    public void performConnectionTestToAuthorisationHost() {
        EcrTransactionType transactionType = EcrTransactionType.TRANS_TEST_CONNECTION;
        if (!checkIsPerformTransactionPossible(transactionType)) {
            onResult(false, "Failed to perform transaction");
            return;
        }

        EserviceApiResult result = performTransaction(transactionType);
        onResult(result);
    }

    /**
     * Same precondition as the connection test: the terminal must be ready for a new transaction.
     */
    public void performConnectionToTms() {
        EcrTransactionType transactionType = EcrTransactionType.TRANS_TMS;
        if (!checkIsPerformTransactionPossible(transactionType)) {
            onResult(false, "Failed to perform transaction");
            return;
        }

        EserviceApiResult result = performTransaction(transactionType);
        onResult(result);
    }

    /**
     * Sets the amount, then the number of the transaction to reverse; a failure at either step
     * stops before anything is started. The outcome goes to onResult, not onSaleResult.
     */
    public void performReversal(String amount, String transactionNumber) {
        EcrTransactionType transactionType = EcrTransactionType.TRANS_REVERSAL;
        if (!checkIsPerformTransactionPossible(transactionType)) {
            onResult(false, "Failed to perform transaction");
            return;
        }

        status = terminalComm.setTransactionAmount(amount);
        if (EcrStatus.ECR_OK != status) {
            onResult(false, "Failed to set transaction amount");
            return;
        }

        status = terminalComm.setNumberOfTransactionToReverse(transactionNumber);
        if (EcrStatus.ECR_OK != status) {
            onResult(new EserviceApiResult(false, "Failed to set number of transaction to reverse"));
            return;
        }

        EserviceApiResult result = performTransaction(transactionType);
        printTransaction();
        onResult(result);
    }

    /**
     * Allowed when the terminal is ready or needs reconciliation, as
     * checkIsPerformTransactionPossible permits both states for this type.
     */
    public void performReconciliation() {
        EcrTransactionType transactionType = EcrTransactionType.TRANS_RECONCILE;
        Log.e(TAG, "PED Z " + transactionType);
        if (!checkIsPerformTransactionPossible(transactionType)) {
            onResult(false, "Failed to perform transaction");
            return;
        }

        EserviceApiResult result = performTransaction(transactionType);
        onResult(result);
    }

    /**
     * Reads terminal information and has the printout handler generate it; only a failed read is
     * reported to onResult.
     */
    public void performTerminalInformationRead() {
        status = terminalComm.readTerminalInformationData();
        if (EcrStatus.ECR_OK != status) {
            onResult(false, "Failed to get terminal information data");
            return;
        }

        printTerminalInfo();
    }

    /**
     * Only refreshes status and terminalStatus, then reports whether the read worked.
     */
    public void performTerminalStatusRead() {
        if (!getStatus()) {
            onResult(false, "Failed to perform terminal status read");
            return;
        }

        onResult(true, "Terminal status read succeed");
    }

    public void performHandleBatch() {
        printBatch();
    }

    /**
     * These are static calls on PrintoutHandler, so they configure the class as a whole rather
     * than this instance's handler.
     */
    public void initializePrintoutSettings(String directoryPath, String dictionaryFileName) {
        PrintoutHandler.setUsingSignatureVerifiedLine(true);
        PrintoutHandler.setLanguageFilesDefaultPath(directoryPath);
        PrintoutHandler.setupDictionaryFromFile(dictionaryFileName);
    }

    /**
     * Sends cash register id, request mode and terminal index in that order; the first failure is
     * logged and later settings are not sent, and no result is returned.
     */
    public void initializeTerminalSettings(String cashRegisterId) {
        status = terminalComm.setCashRegisterId(cashRegisterId);
        if (EcrStatus.ECR_OK != status) {
            log("Failed to set cash register id");
            return;
        }

        status = terminalComm.setHandleTerminalRequests(TERMINAL_REQUEST_MODE);
        if (EcrStatus.ECR_OK != status) {
            log("Failed to set terminal requests mode");
            return;
        }
        status = terminalComm.setTerminalIndex(TERMINAL_INDEX);
        if (EcrStatus.ECR_OK != status) {
            log("Failed to set terminal index");
            return;
        }
    }

    /**
     * True only when the status read works and the state fits the type: reconciliation accepts
     * ready or reconciliation-needed, every other type needs ready.
     */
    private boolean checkIsPerformTransactionPossible(EcrTransactionType transactionType) {
        if (!getStatus()) {
            return false;
        }

        if (EcrTransactionType.TRANS_RECONCILE == transactionType) {
            if ((!checkTerminalStatus(EcrTerminalStatus.STATUS_READY_FOR_NEW_TRAN))
                    && (!checkTerminalStatus(EcrTerminalStatus.STATUS_RECON_NEEDED))) {
                return false;
            }
        } else {
            if (!checkTerminalStatus(EcrTerminalStatus.STATUS_READY_FOR_NEW_TRAN)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares with the cached state, so it only holds after getStatus.
     */
    private boolean checkTerminalStatus(EcrTerminalStatus terminalStatusToCheck) {
        return (terminalStatusToCheck == terminalStatus);
    }

    /**
     * Maps the library result to a success flag and message; only RESULT_TRANS_ACCEPTED succeeds,
     * and null or unlisted values fail.
     */
    private EserviceApiResult ecrTransactionResultToEserviceApiResult(EcrTransactionResult transactionResult) {
        if (transactionResult == null) {
            return new EserviceApiResult(false, "Transaction result is null");
        }

        switch (transactionResult) {
            case RESULT_TRANS_ACCEPTED:
                return new EserviceApiResult(true, "Transaction accepted");
            case RESULT_NO_CONNECTION:
                return new EserviceApiResult(false, "Transaction failed, no connection");
            case RESULT_TRANS_INTERRUPTED_BY_USER:
                return new EserviceApiResult(false, "Transaction interrupted by user");
            case RESULT_TRANS_REFUSED:
                return new EserviceApiResult(false, "Transaction refused");
            default:
                return new EserviceApiResult(false, "Transaction result is unknown");
        }
    }

    /**
     * True when the terminal's last transaction has the number, date and time saved earlier,
     * meaning no newer transaction exists. Before anything is saved the fields are null,
     * equals(null) is false, and the last transaction counts as new.
     */
    private boolean compareTransactions() {
        status = terminalComm.getLastTransactionData();
        if (EcrStatus.ECR_OK != status) {
            log("Failed to get last transaction data");
            return false;
        }
        String transactionNumber = readTransactionNumber();
        String transactionDate = terminalComm.readTransactionDate();
        String transactionTime = terminalComm.readTransactionTime();
        if (transactionNumber.equals(lastTransactionNumber)
                && transactionDate.equals(lastTransactionDate)
                && transactionTime.equals(lastTransactionTime)) {
            return true;
        }
        return false;
    }

    /**
     * Used when the terminal is ready again after an interruption. A transaction not yet seen is
     * saved and counts as success only if accepted; the message warns that a reversal may be
     * needed. An unchanged last transaction means nothing new happened, and only the failure text
     * depends on the flag.
     */
    private EserviceApiResult
    compareTransactionsAndGetResult(boolean isEmergencyProcedure) {
        if (!compareTransactions()) {
            saveTransactionData();
            printTransaction();
            EcrTransactionResult transactionResult = terminalComm.readTransactionResult();
            if (EcrTransactionResult.RESULT_TRANS_ACCEPTED == transactionResult) {
                return new EserviceApiResult(true, "Transaction for previous receipt" +
                        " has been accepted, if previous receipt has not been" +
                        " paid by card, make reversal of previous transaction");
            } else {
                return new EserviceApiResult(false, "Transaction failed");
            }
        } else {
            if (!isEmergencyProcedure) {
                return new EserviceApiResult(false, "Transaction failed");
            }
            return new EserviceApiResult(false, "Emergency procedure for transaction failed");
        }
    }

    /**
     * Resumes a transaction the terminal still has open. A null result returns null, so
     * emergencyProcedureForTransaction tries again. With the flag, success requires an accepted
     * sale; without it, the result is always a failure because an earlier operation was still in
     * progress.
     */
    private EserviceApiResult
    continueTransactionAndGetResult(boolean isEmergencyProcedure) {
        status = terminalComm.continueTransaction();
        if (EcrStatus.ECR_OK != status) {
            return new EserviceApiResult(false, "Failed to continue previous transaction");
        }

        EcrTransactionResult transactionResult = terminalComm.readTransactionResult();
        if (transactionResult == null) {
            return null;
        }

        saveTransactionData();
        printTransaction();

        if (isEmergencyProcedure) {
            EcrTransactionType transactionType = terminalComm.readTransactionType();
            if ((EcrTransactionResult.RESULT_TRANS_ACCEPTED == transactionResult)
                    && (EcrTransactionType.TRANS_SALE == transactionType)) {
                return new EserviceApiResult(true, "Transaction for previous receipt" +
                        " has been accepted, if previous receipt has not been" +
                        " paid by card, make reversal of previous transaction");
            } else {
                return new EserviceApiResult(false, "Transaction failed");
            }
        } else {
            return new EserviceApiResult(false,
                    "Last operation was in progress, sale transaction failed");
        }
    }

    // Re-reads the terminal status to recover the outcome of an interrupted transaction;
    // returns null when the status cannot be read or the continued transaction gives no result.
    private EserviceApiResult emergencyProcedure(boolean isEmergencyProcedure) {
        // Resetting first means a failed read leaves the state unknown instead of a stale value
        // from an earlier read.
        terminalStatus = EcrTerminalStatus.STATUS_UNKNOWN;
        if(getStatus()){
            // Ready leads to comparing with the saved transaction, the listed states ask for
            // manual confirmation, and any other state continues the open transaction.
            switch (terminalStatus) {
                case STATUS_READY_FOR_NEW_TRAN:
                    return compareTransactionsAndGetResult(isEmergencyProcedure);
                case STATUS_RECON_NEEDED:
                case STATUS_BATCH_COMPLETED:
                case STATUS_BUSY:
                case STATUS_APP_ERROR:
                case STATUS_UNKNOWN: {
                    return new EserviceApiResult(
                            false,
                            "Transaction status is unknown, if transaction has been" +
                                    " approved by terminal, confirm payment manually");
                }

                default:
                    return continueTransactionAndGetResult(isEmergencyProcedure);
            }
        }else{
            // Null tells emergencyProcedureForTransaction to try again.
            return null;
        }

    }

    /**
     * Returns the first non-null result of up to three attempts; for example, two failed reads
     * followed by a result return that result, while three null results give the generic failure.
     */
    private EserviceApiResult emergencyProcedureForTransaction(boolean isEmergencyProcedure) {
        for (int i = 0; i < EMERGENCY_PROCEDURE_RETRIES_COUNT; ++i) {
            EserviceApiResult result = emergencyProcedure(isEmergencyProcedure);
            if (result != null) {
                return result;
            }
        }
        return new EserviceApiResult(false, "Emergency procedure for transaction failed");
    }

    /**
     * Requests the terminal status, then reads the parsed state; true only when the request
     * returns ECR_OK and the state is non-null, and both fields are updated as side effects.
     */
    private boolean getStatus() {
        status = terminalComm.getTerminalStatus();
        Log.e(TAG, " getStatus() " + status);
        if (EcrStatus.ECR_OK != status) {
            return false;
        }
        terminalStatus = terminalComm.readTerminalStatus();
        if (terminalStatus == null) {
            return false;
        }
        return true;
    }

    private void log(String logMessage) {
        eserviceApiCallbacksInterface.logDebug(logMessage);
    }

    /**
     * Operations other than sales report through onResult; performSale uses the onSaleResult
     * variants.
     */
    private void onResult(EserviceApiResult result) {
        eserviceApiCallbacksInterface.onResult(result);
    }

    private void onSaleResult(boolean result, String message){
        eserviceApiCallbacksInterface.onSaleResult(new EserviceApiResult(result, message));
    }

    private void onSaleResult(EserviceApiResult result) {
        eserviceApiCallbacksInterface.onSaleResult(result);
    }

    private void onResult(boolean result, String message) {
        eserviceApiCallbacksInterface.onResult(new EserviceApiResult(result, message));
    }

    /**
     * Reads the authorisation code tag from the last response; any exception, such as a missing
     * tag leaving tag null, gives the placeholder "AUTH". Bytes are decoded with the platform
     * default charset.
     */
    public String getAuth(){
        Tag tag = null;
        try {
            tag = terminalComm.readTag(TlvTag.TAG_AUTHORIZATION_CODE);
            return new String(tag.getData());
        }catch (Exception e){

        }
        return "AUTH";
    }

    /**
     * Same pattern for the cashier identifier tag, with placeholder "CASHID".
     */
    public String getCashIdentifier(){
        Tag tag = null;
        try {
            tag = terminalComm.readTag(TlvTag.TAG_CASHIER_IDENTIFIER);
            return new String(tag.getData());
        }catch (Exception e){

        }
        return "CASHID";
    }

    /**
     * Same pattern for the reference number tag, with placeholder "NOREFNO".
     */
    public String getRefNo(){
        Tag tag = null;
        try {
            tag = terminalComm.readTag(TlvTag.TAG_REFERENCE_NUMBER);
            return new String(tag.getData());
        }catch (Exception e){

        }
        return "NOREFNO";
    }
    /**
     * Decodes all result tags as one string with the default charset; an exception gives "RESULT".
     */
    public String getResult(){
        String s = null;
        try {
            s = new String(terminalComm.readResultTags());
            Log.e("HKHK", "all results " + s);
            return s;
        }catch (Exception e){

        }
        return "RESULT";
    }

    /**
     * Sets the type, starts the transaction and reads its result, stopping at the first failure.
     * The transaction is saved only when a non-null result is read, so failed starts leave the
     * earlier snapshot in place for compareTransactions.
     */
    private EserviceApiResult performTransaction(EcrTransactionType transactionType) {
        status = terminalComm.setTransactionType(transactionType);
        if (EcrStatus.ECR_OK != status) {
            return new EserviceApiResult(false, "Failed to set transaction type");
        }

        status = terminalComm.startTransaction();
        if (EcrStatus.ECR_OK != status) {
            return new EserviceApiResult(false, "Failed to start transaction");
        }

        EcrTransactionResult transactionResult = terminalComm.readTransactionResult();
        if (transactionResult == null) {
            return new EserviceApiResult(false, "Failed to read transaction result");
        }
        saveTransactionData();
        return ecrTransactionResultToEserviceApiResult(transactionResult);
    }

    /**
     * Decodes the number tag as Cp1250; a missing tag raises NullPointerException on getData and
     * yields "", which never equals a saved number that is still null.
     */
    private String readTransactionNumber() {
        Tag transactionNumberTag = terminalComm.readTag(TlvTag.TAG_TRANSACTION_NUMBER);
        try {
            return new String(transactionNumberTag.getData(), "Cp1250");
        } catch (NullPointerException | UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Keeps only printable ASCII and trims the result: " Total\t€5 " loses the euro sign in the
     * first step, keeps the tab in the second, loses it in the third and trims to "Total5".
     */
    private static String cleanTextContent(String text)
    {
        // strips off all non-ASCII characters
        text = text.replaceAll("[^\\x00-\\x7F]", "");

        // erases all the ASCII control characters
        text = text.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "");

        // removes non-printable characters from Unicode
        text = text.replaceAll("\\p{C}", "");

        return text.trim();
    }

    /**
     * Logs only LINE_TEXT lines, after cleaning; every line's raw text still goes to Log.e.
     */
    private void addLog(List<EcrPrintoutLine> list){
        for(int i=0;i<list.size();i++){
            EcrPrintoutLine l = list.get(i);
            String s = l.getText();
            Log.e(TAG, "why "+s);
            if(l.getLineType()== PrintoutLineType.LINE_TEXT)
                addLog(cleanTextContent(s));
        }
    }
    /**
     * Passes false for both copies, so no printout is generated or queued; only the log flag is
     * kept.
     */
    public void printTickets(boolean log) {
        printTickets(log, false, false);
    }

    /**
     * The merchant copy needs both the handler's isMerchantPrintoutNecessary and the merchant
     * flag; the customer copy needs only its flag. With log set, lines are logged, and saveLog
     * runs after the customer copy only.
     */
    public void printTickets(boolean log, boolean customer, boolean merchant) {
        if (printoutHandler.isMerchantPrintoutNecessary() && merchant) {
            List<EcrPrintoutLine> list = printoutHandler.generateMerchantPrintout();
            if(log) {
                addLog(list);
            }
            HardwareManager.getHM(ePOSApplication.context).addJob(new EVOPrintFormat(list));
        }
        if(customer) {
            List<EcrPrintoutLine> list = printoutHandler.generateCustomerPrintout();
            if(log) {
                addLog(list);
                saveLog();
            }
            HardwareManager.getHM(ePOSApplication.context).addJob(new EVOPrintFormat(list));
        }
    }

    /**
     * Returns the tag, its type and its Cp1250 text, or "" for a null tag, empty data or any
     * exception.
     */
    private String getTagDataString(Tag tag) {
        try {
            if (tag.getData().length > 0) {
                return tag.toString() + " " + tag.getType() + " " + new String(tag.getData(), "Cp1250");
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Starts a new report: clears reportDatas and adds the centred title and a blank line, both
     * numbered 1 with bold 2 and indent 1.
     */
    public void initReport(String reportName) {
        reportDatas.clear();
        reportDatas.add(
                createLine(
                        1,
                        StringUtil.centerAdjust(reportName, MAX_LENGTH),
                        2,
                        1
                )
        );
        reportDatas.add(
                createLine(
                        1,
                        StringUtil.centerAdjust(" ", MAX_LENGTH),
                        2,
                        1
                )
        );
    }

    /**
     * Queues the collected report lines as one print job.
     */
    public void printReport() {
        HardwareManager.getHM(ePOSApplication.context).addJob(new EVOPrintFormat(reportDatas));
    }

    /**
     * Builds the transaction analysis into reportDatas. Transaction ids 1, 2, 3 and so on are read
     * until the terminal answers ECR_NO_TERMINAL_DATA; then the summary title and entries are
     * added and the method returns. Any other status ends the method without a summary, and
     * exceptions are only logged.
     */
    public void printX() {
        try {
            status = terminalComm.generateTransactionAnalysis();
            Log.e(TAG, "generate report status " + status);
            if (EcrStatus.ECR_OK != status) {
                return;
            }

            // The first and last sequence numbers are only logged, not added to the report.
            Tag firstTransaction =
                    terminalComm.readTag(TlvTag.TAG_SEQUENCE_NUMBER_FIRST_TRANSACTION);
            Log.e(TAG, "first tx " + getTagDataString(firstTransaction));
            Tag lastTransaction =
                    terminalComm.readTag(TlvTag.TAG_SEQUENCE_NUMBER_LAST_TRANSACTION);
            Log.e(TAG, "last tx " + getTagDataString(lastTransaction));

            boolean entryNotNull = true;
            int transactionId = 1;
            String title;
            while (true) {
                // The id is post-incremented, so the first request uses 1.
                status = terminalComm.setTransactionId(transactionId++);
                if (EcrStatus.ECR_OK != status) {
                    return;
                }

                status = terminalComm.getTransactionAnalysisDetails();
                if (EcrStatus.ECR_OK == status) {
                    title = terminalComm.readReportTitle();
                    Log.e(TAG, "report title " + title);

                    // detail entries are only logged, then the next transaction id is read
                    entryNotNull = true;
                    int j = 1;
                    // Entries are read from index 1 until reading one fails; a null entry throws
                    // NullPointerException at getEntryName, which ends the loop.
                    while (entryNotNull) {
                        try {
                            EcrReportEntry entry = terminalComm.readReportEntry(j++);
                            String data = entry.getEntryName();
                            int count = entry.getTransactionCount();
                            long amount = entry.getSummaryAmount();
                            Log.e(TAG, data + " " + count + " " + amount);
                        } catch (NullPointerException e) {
                            entryNotNull = false;
                        }
                    }
                    // Skips the summary, so it is read only after ECR_NO_TERMINAL_DATA.
                    continue;
                } else if (EcrStatus.ECR_NO_TERMINAL_DATA == status) {
                } else {
                    return;
                }

                // Reached only after ECR_NO_TERMINAL_DATA, which marks the end of per-transaction
                // data.
                status = terminalComm.getTransactionAnalysisSummary();
                if (EcrStatus.ECR_OK != status) {
                    return;
                }

                // The summary title is centred and bold (2) with indent 1; entry rows below use 0
                // for both.
                title = terminalComm.readReportTitle();
                reportDatas.add(
                        createLine(
                                lineno++,
                                StringUtil.centerAdjust(title, MAX_LENGTH),
                                2,
                                1
                        )
                );
                Log.e(TAG, "report summary ttile " + title);

                entryNotNull = true;
                int i = 1;
                while (entryNotNull) {
                    try {
                        // The amount is divided by 100.0 before BeeScale.getValue and the currency
                        // format, so 12345 becomes 123.45 and is right-aligned in 10 characters.
                        EcrReportEntry entry = terminalComm.readReportEntry(i++);
                        String data = entry.getEntryName();
                        int count = entry.getTransactionCount();
                        long amount = entry.getSummaryAmount();
                        // Column widths of 30, 5 and 10 plus two spaces add up to 47 characters,
                        // within MAX_LENGTH of 48.
                        reportDatas.add(
                                createLine(
                                        lineno++,
                                        StringUtil.leftAdjust(data, 30)
                                                + " "
                                                + StringUtil.rightAdjust(count + "", 5)
                                                + " "
                                                + StringUtil.rightAdjust(
                                                ePOSApplication.currency.getDF()
                                                        .format(BeeScale.getValue(amount / 100.0)) + "",
                                                10
                                        ),
                                0,
                                0
                        )
                        );
                    } catch (Exception e) {
                        // Any exception ends the loop here, while the other entry loops catch only
                        // NullPointerException.
                        entryNotNull = false;
                    }
                }
                // The outer loop ends after one summary.
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "print x error " + e.getMessage());
        }
    }

    /**
     * Builds a printout line from its number, the text bytes in the default charset, bold and left
     * indent; the other constructor arguments are fixed for every line.
     */
    private EcrPrintoutLine createLine(
            int no,
            String data,
            int bold,
            int leftIndent
    ) {
        return new EcrPrintoutLine(
                no,
                data.getBytes(),
                bold,
                0,
                0,
                7,
                leftIndent
        );
    }

    /**
     * Sets the reset flag, then generates the report; both statuses are only logged, and a failed
     * reset skips generation.
     */
    public void resetXReport() {
        status = terminalComm.setResetReport(true);
        Log.e(TAG, "reset report status " + status);
        if (EcrStatus.ECR_OK != status) {
            return;
        }

        status = terminalComm.generateReport();
        Log.e(TAG, "generate report status " + status);
    }

    /**
     * Like printX, but walks card sets: each card set summary adds a centred title (bold 1) and
     * its entry rows to reportDatas. After ECR_NO_TERMINAL_DATA, the total summary is added with a
     * bold 2 title, and the method returns.
     */
    public void printCardSetX() {
        try {
            status = terminalComm.generateReport();
            Log.e(TAG, "generate report status " + status);
            if (EcrStatus.ECR_OK != status) {
                return;
            }

            Tag firstTransaction =
                    terminalComm.readTag(TlvTag.TAG_SEQUENCE_NUMBER_FIRST_TRANSACTION);
            Log.e(TAG, "first tx " + getTagDataString(firstTransaction));
            getTagDataString(firstTransaction);
            Tag lastTransaction =
                    terminalComm.readTag(TlvTag.TAG_SEQUENCE_NUMBER_LAST_TRANSACTION);
            Log.e(TAG, "last tx " + getTagDataString(lastTransaction));
            getTagDataString(lastTransaction);
            // Local counter, so numbering restarts at 1 on every call, unlike printX.
            int lineNo = 1;

            boolean entryNotNull = true;
            int cardsetId = 1;
            String title;
            while (true) {
                // Card set ids start at 1; a failed set stops the report with no total summary.
                status = terminalComm.setCardsetId(cardsetId++);
                if (EcrStatus.ECR_OK != status) {
                    return;
                }

                status = terminalComm.getReportCardsetSummary();
                if (EcrStatus.ECR_OK == status) {
                    title = terminalComm.readReportTitle();
                    reportDatas.add(
                            createLine(
                                    lineNo++, StringUtil.centerAdjust(title, MAX_LENGTH), 1, 1
                            )
                    );

                    // card set entries, then the next card set id is read
                    entryNotNull = true;
                    int j = 1;
                    // Entries are read from index 1 until a NullPointerException, such as a null
                    // entry, ends the loop; other exceptions reach the outer catch.
                    while (entryNotNull) {
                        try {
                            EcrReportEntry entry = terminalComm.readReportEntry(j++);
                            String data = entry.getEntryName();
                            int count = entry.getTransactionCount();
                            long amount = entry.getSummaryAmount();
                            Log.e(TAG, data + " " + count + " " + amount);
                            reportDatas.add(
                                    createLine(
                                            lineNo++,
                                            StringUtil.leftAdjust(data, 30)
                                                    + " "
                                                    + StringUtil.rightAdjust(count + "", 5)
                                                    + " "
                                                    + StringUtil.rightAdjust(
                                                    ePOSApplication.currency.getDF()
                                                            .format(BeeScale.getValue(amount / 100.0)) + "",
                                                    10
                                            ),
                                    0,
                                    0
                            )
                            );
                        } catch (NullPointerException e) {
                            entryNotNull = false;
                        }
                    }
                    // Goes to the next card set; the total summary is read only after
                    // ECR_NO_TERMINAL_DATA.
                    continue;
                } else if (EcrStatus.ECR_NO_TERMINAL_DATA == status) {
                } else {
                    return;
                }

                // Reached only after ECR_NO_TERMINAL_DATA from the card set summary.
                status = terminalComm.getReportTotalSummary();
                if (EcrStatus.ECR_OK != status) {
                    return;
                }

                title = terminalComm.readReportTitle();
                Log.e(TAG, "report summary ttile " + title);
                reportDatas.add(
                        createLine(
                                lineNo++, StringUtil.centerAdjust(title, MAX_LENGTH), 2, 1
                        )
                );

                entryNotNull = true;
                int i = 1;
                while (entryNotNull) {
                    try {
                        EcrReportEntry entry = terminalComm.readReportEntry(i++);
                        String data = entry.getEntryName();
                        int count = entry.getTransactionCount();
                        long amount = entry.getSummaryAmount();
                        Log.e(TAG, data + " " + count + " " + amount);
                        reportDatas.add(
                                createLine(
                                        lineNo++,
                                        StringUtil.leftAdjust(data, 30)
                                                + " "
                                                + StringUtil.rightAdjust(count + "", 5)
                                                + " "
                                                + StringUtil.rightAdjust(
                                                ePOSApplication.currency.getDF()
                                                        .format(BeeScale.getValue(amount / 100.0)) + "",
                                                10
                                        ),
                                0,
                                0
                        )
                        );
                    } catch (NullPointerException e) {
                        entryNotNull = false;
                    }
                }
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "print x error " + e.getMessage());
        }
    }


    /**
     * Report lines shared by initReport, printX and printCardSetX and queued by printReport; they
     * stay in the list until the next initReport.
     */
    List<EcrPrintoutLine> reportDatas = new ArrayList<>();
    /**
     * Generates the report from the terminal batch and queues it only when it has at least one
     * line.
     */
    private void printBatch() {
        List list = printoutHandler.generateReportFromBatch();
        Log.e(TAG, "z z z print batch "+ list.size());
        if(list.size()>0) {
            HardwareManager.getHM(ePOSApplication.context).addJob(new EVOPrintFormat(list));
        }
    }

    private void printTerminalInfo() {
        printoutHandler.generateTerminalInfoPrintout();
    }

    /**
     * Snapshots the number, date and time of the terminal's current transaction for a later
     * compareTransactions.
     */
    private void saveTransactionData() {
        lastTransactionNumber = readTransactionNumber();
        lastTransactionDate = terminalComm.readTransactionDate();
        lastTransactionTime = terminalComm.readTransactionTime();
    }

    private void printTransaction() {
    }

}
