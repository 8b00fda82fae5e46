/*
 * Declares the Java side of a native payment-terminal library, and every method is native, so no
 * logic runs in Java. The members fall into configuration setters (most return an int code),
 * readers that return String, int, byte[] or objects such as EcrPrintoutLine and EcrReportEntry,
 * and start/add/finish groups for summaries, closing day and analyses. The class has no fields, so
 * any state kept between calls lives in the native library. A library providing these methods must
 * be loaded before the first call, or the JVM throws UnsatisfiedLinkError.
 */
package valteria.terminal;

import valteria.api.EcrPrintoutLine;
import valteria.api.EcrReportEntry;

public class NativeEcrPaymentTerminal {

    /**
     * initialize and cleanup return void, so they cannot report a failure through a return value.
     */
    public native void initialize();

    public native void cleanup();

    public native void setProtocol(int protocol);

    /**
     * The path is passed as raw bytes rather than a String, so the caller chooses its encoding.
     */
    public native void setLanguageFilesDefaultPath(byte[] path);

    public native int setCashRegisterId(String cashRegisterId);

    public native int setCashierLanguage(String cashierId);
    
    public native int setCardholderLanguage(String cardholderId);

    /**
     * No Java-side check is made on baudrate, parity or stopBits; the ints reach the native side
     * as given.
     */
    public native int setSerialLink(String name, int baudrate, int parity, int stopBits);

    public native int setTcpIpLink(String ipAddress, int port, int timeout);

    /**
     * Declared as byte, so a Java caller can only pass values in -128..127.
     */
    public native int setTerminalIndex(byte index);

    public native int getBatchSummary();

    public native int getSingleTransactionFromBatch();

    public native int closeConnection();

    public native int initializePrintout();

    public native void cleanupPrintout();

    /**
     * No Java-side cursor or line count is kept, so any position used across getNextLine calls is
     * held natively.
     */
    public native EcrPrintoutLine getNextLine();

    public native int getNumberOfLines();

    public native String readTerminalId();

    public native String readMerchantId();

    /**
     * Returned as undecoded byte arrays, unlike the String readers beside it, so decoding is left
     * to the caller.
     */
    public native byte[][] readTerminalAddress();

    public native void setHidingAddress(boolean hidingAddress);

    public native void setUsingSignatureVerifiedLine(boolean usingSignatureVerifiedLine);

    public native int readTerminalStatus();

    public native String getLibVersion();

    public native String updaterExtensionGetOSVersion();

    public native String updaterExtensionGetApplicationsVersions();

    public native int setStandby(String standby);

    public native int setTransactionType(int transactionType);

    /**
     * The amount is passed as a String, and Java does no parsing or range check on it.
     */
    public native int setTransactionAmount(String amount);

    public native int setTransactionCurrency(String currency);

    /**
     * Currency can be given as a String through setTransactionCurrency or as an int here; both are
     * separate native calls.
     */
    public native int setCurrencyId(int currencyId);

    public native int setTransactionId(int id);

    public native int setTransactionTitle(String title);

    public native int setTransactionSpecificSymbol(String symbol);

    public native int setTransactionVariableSymbol(String symbol);

    public native int setTransactionBlikCode(String blikCode);

    public native int setNumberOfTransactionToComplete(String number);

    public native int setNumberOfTransactionToReverse(String number);

    public native int setEvoucherOperationType(int type);

    public native int setEvoucherEan(String ean);

    public native int setAdditionalPrintoutData(String data);

    public native String readAdditionalPrintoutData();

    public native int setRelatedAuthorizationCode(String code);

    public native int readTransactionResult();

    public native int setMulticurrencyReport(boolean set);

    public native int setResetReport(boolean reset);

    public native int setEntryIdReport(boolean set);

    public native int setCardsetId(int cardsetId);

    public native int setHandleTerminalRequests(int handleTerminalRequests);

    public native int setNormalLineLength(int length);

    public native int setSmallLineLength(int length);

    public native int setBigLineLength(int length);

    /**
     * Returns void, so unlike the line-length setters above it gives back no code.
     */
    public native void setFiscalFormatLine(int line, int lineSize, int alignment);

    public native void setDictionaryPhrase(int number, byte[] text);

    /**
     * entries and words are passed as separate arrays, and Java does not check that their lengths
     * match.
     */
    public native int setupDictionary(int[] entries, byte[][] words);

    public native int setupDictionaryFromFile(byte[] filename);

    /**
     * The tag number is a plain int and the value raw bytes; setTagToEmpty and readTag use the
     * same int tag.
     */
    public native int setTag(int tag, byte[] value);

    public native int setTagToEmpty(int tag);

    public native byte[] readTag(int tag);

    public native byte[] readResultTags();

    public native int getLastReturnCode();

    public native String getEvoucherLogo();

    public native String getEvoucherBarcode();

    public native String getEvoucherQrcode();

    public native int continueTransaction();

    public native int cancelTransaction();

    public native int guiExtensionSetOutput(int outputSelect, int clearOutput, int row, int col);

    /**
     * All layout and mode options are plain ints, passed through without Java checks; the input
     * comes back as a String.
     */
    public native String guiExtensionGetInput(int maxSize, int echo, int inputId, int loop, int row, int col, String message);

    public native int startTransaction();

    public native int getLastTransactionData();

    public native int startEvoucherTransaction();

    public native int prepareEvoucherPrintout(boolean merchant);

    public native int getReportTotalSummary();

    public native int getReportCardsetSummary();

    public native int readReportCurrencyNumber();

    public native String readMulticurrencyReportCurrency(int cardsetNumber);

    /**
     * cardsetNumber and entryIndex are not bounds-checked in Java.
     */
    public native EcrReportEntry readMulticurrencyReportEntry(int cardsetNumber, int entryIndex);

    public native EcrReportEntry readReportEntry(int entryIndex);

    public native byte[] readReportTitle();

    /**
     * Nothing in Java enforces the start, add, finish order of this group or of the similar groups
     * below.
     */
    public native int startFullSummary();

    public native int addFullSummaryEntry();

    public native int finishFullSummary();

    public native int startFiscalFullSummary();

    public native int addFiscalFullSummaryEntry();

    public native int finishFiscalFullSummary();

    public native int startClosingDay();

    public native int addClosingDayTransaction();

    public native int finishClosingDay();

    public native int startFiscalClosingDay();

    public native int addFiscalClosingDayTransaction();

    public native int finishFiscalClosingDay();

    public native int startTransactionAnalysis();

    public native int generateTransactionAnalysis();

    public native int getTransactionAnalysisSummary();

    public native int getTransactionAnalysisDetails();

    public native int addFullTransactionAnalysisSummary();

    public native int addFullTransactionAnalysisEntry();

    public native int finishTransactionAnalysis();

    public native int startFiscalTransactionAnalysis();

    public native int addFiscalFullTransactionAnalysisSummary();

    public native int addFiscalFullTransactionAnalysisEntry();

    public native int finishFiscalTransactionAnalysis();

    public native int readIfReportIsMulticurrency();

    public native int prepareShortSummary();

    public native int prepareFiscalShortSummary();

    public native int prepareShortTransactionAnalysis();

    public native int prepareFiscalShortTransactionAnalysis();

    /**
     * The boolean is forwarded as is; its meaning is set by the native side.
     */
    public native int prepareTransactionPrintout(boolean prntOnly);

    public native int prepareTransactionFiscalPrintout(boolean prntOnly);

    public native int generateReport();

    public native int waitForStatusChange();

    public native int readTerminalInformationData();

    /**
     * The verification code is passed as raw bytes with no Java-side length check.
     */
    public native int addFleetCardData(byte[] verificationCode);

    public native byte[] readFleetCardData(int fieldId);

    public native byte[] readFleetCardProductData(int productFieldId);

    public native String readFleetCardProductName(String productCode);

    public native int readIfIsFleetCardIndicator();

    public native int readIfIsFleetCardSignature();

    public native int readIfIsFleetCardWithoutAmountOnCustomerCopy();

    public native int readIfTerminalMadePrinout();

    public native String readTransactionDate();

    public native String readReferenceNumber();    

    public native String readTransactionTime();

    public native int readTransactionCurrencyCode();

    public native int readIfReversalWasManual();

    public native int readIfMultilanguagePrintoutIsRequired();

    public native int readOriginalTransactionType();

    public native int readIfTransactionWasReversal();

    public native String readTransactionCounter();

    public native String readTransactionAmount();

    /**
     * Declared as char, so the value arrives as a 16-bit unsigned Java char rather than an int.
     */
    public native char readCurrencyExponent();

    public native String readTerminalCurrencyLabel();

    public native String readTransactionExchangeRate();

    public native String readTransactionDccRatesInfo();

    public native String readTransactionAmountInTerminalCurrency();

    public native String readTransactionDccText1();

    public native String readTransactionDccText2();

    public native String readTransactionMarkup();

    public native String readTransactionMarkupInfo();

    public native String readTransactionMarkupText();

    public native String readTransactionCardsetName();

    public native String readTransactionCurrencyLabel();

    public native String readTransactionVariableSymbol();

    public native String readTransactionSpecificSymbol();

    /**
     * This takes no argument, so this class offers no way to turn the setting off; the same holds
     * for setTransactionTokenGenerationEnabled and setSendSupportedLanguagesEnabled.
     */
    public native int setTransactionReferenceNumberGenerationEnabled();

    public native int readUsedCardReaderType();

    public native String readClientCopyLanguage();

    public native String readMerchantCopyLanguage();

    public native String readTransactionTsi();

    public native String readTransactionTvr();

    public native int readAuthorizationMethod();

    public native int readAuthorizationType();

    public native String readAosa();

    public native String readTransactionMultiMCCData();

    public native int readEmvCryptogramType();

    public native String readTransactionCryptogram();

    public native int setTransactionTokenGenerationEnabled();

    public native String readCardToken();
    
    /**
     * MSP data goes in and comes back out as raw bytes; no structure is imposed in Java.
     */
    public native int addMSPData(byte[] mspData);

    public native byte[] readMSPData();

    public native String readTransactionNumber();

    public native int readTransactionType();

    public native String readTransactionAmountOfTip();

    public native String readTransactionCashback();

    public native int readTerminalCurrencyCode();

    public native String readTransactionAid();

    public native int getTransactionDccAnalysisCurrencySummary();

    public native int getTransactionDccAnalysisTotalSummary();

    public native int addDccAnalysisEntry();

    public native int finishDccAnalysis();

    public native int startDccAnalysis();

    public native int addFiscalDccAnalysisEntry();

    public native int finishFiscalDccAnalysis();

    public native int startFiscalDccAnalysis();

    public native int getTerminalStatus();

    public native int generateDccAnalysis();
    
    public native int readBatchStatus();

    /**
     * A raw byte channel beside the typed methods; Java neither builds nor parses the command or
     * its reply.
     */
    public native byte[] cmdExchange(byte[] ecrCmd);

    public native int setSendSupportedLanguagesEnabled();

}
