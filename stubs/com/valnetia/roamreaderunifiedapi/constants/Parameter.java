// Stand-in for the RoamReader unified API's Parameter enum (device SDK, not served): only the members this project's files use.
package com.valnetia.roamreaderunifiedapi.constants;

public enum Parameter {
    Command, TransactionType, P2Field, AlternateMessageForRemoveCardPrompt,
    AuthorizationCode, AuthorizationResponseCode, AuthorizationResponseCodeList, ResultofOnlineProcess,
    IssuerIdentificationNumber, IssuerAuthenticationData, IssuerScript1, IssuerScript2,
    TransactionCurrencyCode, TransactionCurrencyExponent, TransactionDate, TransactionTime,
    AmountAuthorizedBinary, AmountAuthorizedNumeric, AmountOtherBinary, AmountOtherNumeric,
    TerminalCountryCode, TerminalIdentification, TerminalCapabilities, AdditionalTerminalCapabilities,
    TerminalType, POSEntryMode, ExtraProgressMessageFlag, DefaultValueForDDOL, MerchantCategoryCode,
    OverallContactlessTransactionLimit, QpsFlag, QpsLimit, CTQFlag, ForceOnlinePIN, GenerateACControl,
    PinByPassCFG, OnlinePINBlockFormat, OnlinePINKeyLocator,
    TerminalFloorLimit, ThresholdValue, TargetPercentage, Maximumtargetpercentage,
    TerminalActionCodeDefault, TerminalActionCodeDenial, TerminalActionCodeOnline,
    TerminalDecisionafterGenerateAC, CryptogramInformationData,
    ApplicationIdentifier, PAN, EncryptedPINBlock
}
