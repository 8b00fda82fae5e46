package me.torvilix.epos.hardware.evo.service;

import android.util.Log;

import valteria.api.EcrPaymentTerminal;
import valteria.api.EcrPrintoutLine;
import valteria.api.ExtendedPrintoutHandler;
import valteria.api.SimplePrintoutHandler;
import valteria.api.enums.AuthorizationMethod;
import valteria.api.enums.EcrStatus;
import valteria.api.enums.EcrTransactionResult;
import valteria.api.enums.PrintoutResult;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.ePOSApplication;

/**
 * The class EserviceApiPrintoutHandler generates printouts.
 * 
 */
public class EserviceApiPrintoutHandler {

    String TAG = "EVOEVOEVO";

    private ExtendedPrintoutHandler extendedPrintoutHandler;

    private SimplePrintoutHandler simplePrintoutHandler;

    private final int LINE_LENGTH = 64;

    /**
     * Line width applied to the normal, small and big fonts. It is public and static, so a change
     * affects every later printout.
     */
    public static int MAX_LENGTH = 48;

    private EserviceApiCallbacksInterface eserviceApiCallbacksInterface;

    private EcrPaymentTerminal terminalComm;

    /**
     * The constructor does some initialization.
     * @param terminalComm - The instance of EcrPaymentTerminal
     */
    public EserviceApiPrintoutHandler(EcrPaymentTerminal terminalComm, 
            EserviceApiCallbacksInterface eserviceApiCallbacksInterface) {

        this.eserviceApiCallbacksInterface = eserviceApiCallbacksInterface;
        this.terminalComm = terminalComm;
    }

    /**
     * The method generateCustomerPrintout gets and prepares the printout lines from the
     * last processed transaction.
     * @return                         - List of printout lines.
     */
    public List<EcrPrintoutLine> generateCustomerPrintout() {

        // generatePrintout reads whichever handler was stored last, so the handler must be set
        // first.
        simplePrintoutHandler = terminalComm.getTransactionCustomerPrintoutHandler();

        return generatePrintout();
    }

    /**
     * The method generateMerchantPrintout gets and prepares the printout lines from the
     * last processed transaction.
     * @return                         - List of printout lines.
     */
    public List<EcrPrintoutLine> generateMerchantPrintout() {

        simplePrintoutHandler = terminalComm.getTransactionMerchantPrintoutHandler();

        return generatePrintout();
    }

    /**
     * The method generatePrintout gets and prepares the printout lines from the
     * current simple printout handler.
     * @return                         - List of printout lines.
     */
    private List<EcrPrintoutLine> generatePrintout() {

        String subMessage;

        // get printout lines
        List<EcrPrintoutLine> printLines = new ArrayList<>();

        // Set line length
        simplePrintoutHandler.setNormalLineLength(MAX_LENGTH);
        // Lengths are set before preparePrintout so the prepared lines use them.
        simplePrintoutHandler.setSmallLineLength(MAX_LENGTH);
        simplePrintoutHandler.setBigLineLength(MAX_LENGTH);

        // initialize printout handler
        PrintoutResult printoutResult = simplePrintoutHandler.preparePrintout();

        // On failure the caller gets an empty list, never null.
        if (PrintoutResult.PRINTOUT_OK != printoutResult) {

            subMessage = "Printout result error";

            // log error message
            log(subMessage);

            return printLines;
        }

        // get number of lines
        int numberOfLines = simplePrintoutHandler.getNumberOfLines();

        // loop through the lines
        for (int i = 0; i < numberOfLines; i++) {

            // get next line
            EcrPrintoutLine ecrPrintoutLine = simplePrintoutHandler.getNextLine();

            // add line to local list
            printLines.add(ecrPrintoutLine);
        }

        // getNextLine is called exactly as many times as getNumberOfLines reported.
        return printLines;
    }
    
    /**
     * Walks the batch from transaction id 1 upward, adding each transaction to the closing-day
     * printout. After the last one it adds the batch summary and collects the lines. Every failure
     * returns an empty list.
     */
    public List<EcrPrintoutLine> generateReportFromBatch() {
    	List<EcrPrintoutLine> printLines = new ArrayList<>();
    	// Post-increment means each id is tried once. A failing id is not retried.
    	int transactionIndex = 1;
        EcrStatus ecrStatus;
        EcrStatus ecrBatchStatus;
        
        extendedPrintoutHandler = terminalComm.getClosingDayPrintoutHandler();

        // Set line length
        extendedPrintoutHandler.setNormalLineLength(MAX_LENGTH);
        extendedPrintoutHandler.setSmallLineLength(MAX_LENGTH);
        extendedPrintoutHandler.setBigLineLength(MAX_LENGTH);
        
        // signal printout start
        PrintoutResult printoutResult = extendedPrintoutHandler.startPrintout();

        if (PrintoutResult.PRINTOUT_OK != printoutResult) {

            Log.e(TAG, "Printout report start error");

            return printLines;
        }
    	
     // loop through the transactions
        do {

            // set transaction index
            ecrStatus = terminalComm.setTransactionId(transactionIndex++);

            if (EcrStatus.ECR_OK != ecrStatus) {

                Log.e(TAG, "Set transaction id error");

                // Any entries already added are dropped, and a fresh empty list is returned.
                return new ArrayList<>();
            }

            // get transaction data from terminal
            ecrBatchStatus = terminalComm.getSingleTransactionFromBatch();

            // The loop stops at the first status other than ECR_OK.
            if (EcrStatus.ECR_OK == ecrBatchStatus) {

                // add entry to printout
                extendedPrintoutHandler.addPrintoutEntry();
            }

        } while (EcrStatus.ECR_OK == ecrBatchStatus);

        // Only ECR_NO_TERMINAL_DATA counts as a normal end of the batch. Any other stop status
        // yields an empty report.
        if (EcrStatus.ECR_NO_TERMINAL_DATA == ecrBatchStatus) {

            Log.e(TAG, "End of data");

            // get batch summary data
            ecrStatus = terminalComm.getBatchSummary();

            // The summary must be read before finishPrintout, or no lines are produced.
            if (EcrStatus.ECR_OK == ecrStatus) {

                // finish printout
                printoutResult = extendedPrintoutHandler.finishPrintout();

                if (PrintoutResult.PRINTOUT_OK != printoutResult) {

                    Log.e(TAG, "Summary printout result error");

                    return printLines;
                }

                // get number of lines
                int numberOfLines = extendedPrintoutHandler.getNumberOfLines();
                Log.e(TAG, "Printout report lines " + numberOfLines);

                // loop through the lines
                for (int i = 0; i < numberOfLines; i++) {

                    // get next line
                    EcrPrintoutLine ecrPrintoutLine = extendedPrintoutHandler.getNextLine();

                    Log.e(TAG, "Printout report lines " + ecrPrintoutLine.getText());

                    // add line to local list
                    printLines.add(ecrPrintoutLine);
                }
            } else {

                Log.e(TAG, " Get batch summary error " + ecrStatus);

                return printLines;
            }

        } else {
            Log.e(TAG, "Reading trans data error");

            return printLines;
        }


        return printLines;
    }

    /**
     * Also stores the terminal id in ePOSApplication.TID. Line indexes are TID 1, MID 2, the
     * "Address:" header 3, and address lines from 4 on.
     */
    public void generateTerminalInfoPrintout() {

        // print TID
        ePOSApplication.TID = terminalComm.readTerminalId();
        printLine(1, "TID: " + terminalComm.readTerminalId());
        // print MID
        printLine(2, "MID: " + terminalComm.readMerchantId());

        // get terminal address lines
        String[] terminalAddressLines = terminalComm.readTerminalAddress();

        // With no address lines, nothing is printed after the MID.
        if (terminalAddressLines.length > 0) {

            // print address header
            printLine(3, "Address:");

            // Pre-increment from 3 gives the first address line index 4.
            int lineIndex = 3;

            // loop through address lines
            for (String terminalAddressLine : terminalAddressLines) {

                // print address line
                printLine(++lineIndex, terminalAddressLine);
            }
        }
    }

    /**
     * The method isMerchantPrintoutNecessary checks if merchant printout is required.
     * @return                         - boolean - false if a signature transaction was accepted, true otherwise.
     */
    public boolean isMerchantPrintoutNecessary() {

        // get authorize method
        AuthorizationMethod authorizationMethod = terminalComm.readAuthorizationMethod();

        // signature requested?
        if (AuthorizationMethod.AUTH_METHOD_SIGN == authorizationMethod ||
            AuthorizationMethod.AUTH_METHOD_PIN_SIGN == authorizationMethod) {

            // get transaction result
            EcrTransactionResult ecrTransactionResult = terminalComm.readTransactionResult();

            // host approved transaction?
            if (EcrTransactionResult.RESULT_TRANS_ACCEPTED == ecrTransactionResult) {

                return false;
            }
        }

        // Any other authorization method, or a signature transaction that was not accepted, needs
        // a merchant copy.
        return true;
    }

    /**
     * The method log calls EserviceApiCallbacksInterface method 'logDebug'.
     * @param message           - message to log.
     */
    private void log(String message) {

        eserviceApiCallbacksInterface.logDebug(message);
    }

    private void printLine(int lineIndex, String line) {

        eserviceApiCallbacksInterface.printLine(lineIndex, line);
    }
}
