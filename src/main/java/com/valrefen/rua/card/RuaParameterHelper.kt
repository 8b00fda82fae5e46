/*
 * Builds the parameter maps that drive a card reader through a transaction, each keyed by
 * Parameter with a Command entry naming the reader operation. A read starts with
 * createCardReadInputMap, which picks an EMV start request or a swipe-style request from the
 * payment options and the context's configured interfaces. After the card is read,
 * createSubmitEmvTransactionDataInputMap sends the matching application's limits and action codes,
 * and createCompleteTransactionInputMap returns the host's answer and chip data. Terminal values
 * come from the device configuration's general and application maps, with fixed fallbacks where a
 * key is absent.
 */
package com.valrefen.rua.card

import com.valrefen.poilib.AuthorizationStatus
import com.valrefen.poilib.HostResponseData
import com.valrefen.poilib.OfflineApprovalRule
import com.valrefen.poilib.PaymentOptions
import com.valrefen.poilib.PaymentTransactionType
import com.valrefen.poilib.PoiLibFailureException
import com.valrefen.poilib.chip.TerminalBaseConfig
import com.valrefen.poilib.util.Hex
import com.valrefen.rua.BIG_DECIMAL_ONE_HUNDRED
import com.valrefen.rua.RuaContext
import com.valrefen.rua.RuaTransactionType
import com.valrefen.rua.data.DeviceConfiguration
import com.valrefen.rua.data.toHexOrDefault
import com.valnetia.roamreaderunifiedapi.constants.Command
import com.valnetia.roamreaderunifiedapi.constants.Parameter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumMap
import java.util.Locale

/**
 * Holds no instance state; all builders live in the companion and share only the two formatters
 * below.
 */
internal class RuaParameterHelper {
    companion object {
        /**
         * Shared by both start-request builders, so the date and time in one request come from the
         * same Date instance, e.g. 14:05:09 formats as "140509".
         */
        private val timeFormat = SimpleDateFormat("HHmmss", Locale.US)
        private val dateFormat = SimpleDateFormat("yyMMdd", Locale.US)

        /**
         * Branch order matters: a null or force-swipe option set wins even when EMV is configured,
         * and swipe-only configuration is reached only when neither contact nor contactless is
         * set. With no configured interface at all, the call throws instead of returning a map.
         */
        internal fun createCardReadInputMap(context: RuaContext, opts: PaymentOptions?): EnumMap<Parameter, Any> {

            val inputMap = EnumMap<Parameter, Any>(Parameter::class.java)

            if (opts == null || opts.isForceSwipe) {
                createSwipeRequest(inputMap, context.deviceConfig)
            } else if (context.isContactConfigured || context.isContactlessConfigured) {
                createEmvStartTransactionRequest(inputMap, context, opts)
            } else if (context.isSwipeConfigured) {
                // configuration has been set and doesn't support emv, card must be swiped
                createSwipeRequest(inputMap, context.deviceConfig)
            } else {
                throw PoiLibFailureException("Invalid Configuration")
            }

            return inputMap
        }

        /**
         * Only the stop command is always sent; the remove-card prompt text is added only when the
         * caller passes one, and it is passed through unchanged.
         */
        internal fun createTransactionStopInputMap(hexText: String? = null): EnumMap<Parameter, Any> {
            return EnumMap<Parameter, Any>(Parameter::class.java).apply {
                put(Parameter.Command, Command.EMVTransactionStop)
                hexText?.let { put(Parameter.AlternateMessageForRemoveCardPrompt, it) }
            }
        }

        /**
         * The response code and online-result flag chosen here come first; chip data is applied
         * afterwards so that a host-supplied 0x8A tag overwrites the chosen
         * AuthorizationResponseCode.
         */
        internal fun createCompleteTransactionInputMap(
            hostResponseData: HostResponseData
        ): EnumMap<Parameter, Any> {

            return EnumMap<Parameter, Any>(Parameter::class.java).apply {
                put(Parameter.Command, Command.EMVCompleteTransaction)

                // An authorization code may not be available.
                hostResponseData.approvalCode?.let {
                    // The approval code is hex-encoded from its string bytes, so "AB12" becomes
                    // the hex of its four characters' bytes.
                    put(Parameter.AuthorizationCode, Hex.encode(it.toByteArray()))
                }

                // A missing rule is treated as NONE, so an offline approval without a rule falls
                // through to the status-based branch below.
                val offlineApprovalRule = hostResponseData.offlineApprovalRule ?: OfflineApprovalRule.NONE

                if (hostResponseData.status == AuthorizationStatus.OFFLINE_APPROVAL &&
                    offlineApprovalRule.requiresChipApproval()
                ) {
                    put(Parameter.AuthorizationResponseCode, "3035")
                    put(Parameter.ResultofOnlineProcess, "01") // Sending the Issuer Data was successful
                    handleChipData(this, hostResponseData)
                } else {
                    when {
                        hostResponseData.status.isApproved -> {
                            put(Parameter.AuthorizationResponseCode, "3030")
                            put(Parameter.ResultofOnlineProcess, "01") // Sending the Issuer Data was successful
                        }
                        // Communication failures and the try-contact decline share one code and
                        // the unsuccessful online result, unlike every other non-approved status.
                        hostResponseData.status.isFromCommFail || hostResponseData.status == AuthorizationStatus.ONLINE_DECLINE_TRY_CONTACT -> {
                            put(Parameter.AuthorizationResponseCode, "5A34")
                            put(Parameter.ResultofOnlineProcess, "02") // Sending the Issuer Data was unsuccessful
                        }
                        else -> {
                            put(Parameter.AuthorizationResponseCode, "3035")
                            put(Parameter.ResultofOnlineProcess, "01") // Sending the Issuer Data was successful
                        }
                    }

                    handleChipData(this, hostResponseData)
                }
            }
        }

        /**
         * Only tags 0x42, 0x8A, 0x91, 0x71 and 0x72 are copied, each hex-encoded; other tags are
         * ignored, and a repeated tag keeps its last value because put replaces.
         */
        private fun handleChipData(inputMap: EnumMap<Parameter, Any>, hostResponseData: HostResponseData) {

            if (hostResponseData.chipData != null) {
                hostResponseData.chipData.forEach { tag ->
                    when (tag.id) {
                        0x42 -> inputMap.put(Parameter.IssuerIdentificationNumber, Hex.encode(tag.value))
                        0x8A -> inputMap.put(Parameter.AuthorizationResponseCode, Hex.encode(tag.value))
                        0x91 -> inputMap.put(Parameter.IssuerAuthenticationData, Hex.encode(tag.value))
                        0x71 -> inputMap.put(Parameter.IssuerScript1, Hex.encode(tag.value))
                        0x72 -> inputMap.put(Parameter.IssuerScript2, Hex.encode(tag.value))
                    }
                }
            }
        }

        /**
         * Contactless is dropped when the context forces contact, which also changes the P2Field
         * choice at the end.
         */
        private fun createEmvStartTransactionRequest(inputMap: EnumMap<Parameter, Any>, context: RuaContext, opts: PaymentOptions) {
            val contactEnabled = context.isContactConfigured
            val contactless = context.isContactlessConfigured && !context.forceContact
            // Contact settings go in first and contactless second, so a key present in both ends
            // up with the contactless value.
            val configMap = mutableMapOf<Long, String>()
            if (contactEnabled) {
                context.deviceConfig.emvContactData?.terminalGeneralConfig?.map?.let { configMap.putAll(it) }
            }
            if (contactless) {
                context.deviceConfig.emvClessData?.terminalGeneralConfig?.map?.let { configMap.putAll(it) }
            }

            inputMap.put(Parameter.Command, Command.EMVStartTransaction)
            inputMap.put(Parameter.TransactionCurrencyCode, configMap[0x5F2A] ?: "0840")

            val totalAmount = opts.totalAmount

            // The amount is scaled to minor units and truncated: 12.34 gives 1234, sent as
            // "000004D2" in binary form and "000000001234" in numeric form; 12.345 also gives
            // 1234.
            val amount = totalAmount.multiply(BIG_DECIMAL_ONE_HUNDRED).toInt()
            inputMap.put(Parameter.AmountAuthorizedBinary, String.format("%08X", amount))
            inputMap.put(Parameter.AmountAuthorizedNumeric, String.format("%012d", amount))


            inputMap.put(Parameter.AmountOtherNumeric, "000000000000")
            inputMap.put(Parameter.AmountOtherBinary, "00000000")
            inputMap.put(Parameter.TransactionCurrencyExponent, configMap[0x5F36] ?: "02")

            val nowDate = Date()

            inputMap.put(Parameter.TransactionDate, dateFormat.format(nowDate))

            inputMap.put(Parameter.TerminalCountryCode, configMap[0x9F1A] ?: "0840")
            inputMap.put(Parameter.TerminalIdentification, configMap[0x9F1C] ?: "0000000000000000")
            inputMap.put(Parameter.TransactionTime, timeFormat.format(nowDate))

            inputMap.put(Parameter.TerminalCapabilities, configMap[0x9F33] ?: "E028C8")
            inputMap.put(Parameter.AdditionalTerminalCapabilities, configMap[0x9F40] ?: "6000008001")

            inputMap.put(Parameter.ExtraProgressMessageFlag, "01")

            inputMap.put(Parameter.TerminalType, configMap[0x9F35] ?: "22")

            inputMap.put(Parameter.POSEntryMode, configMap[0x9F39] ?: "81")

            inputMap.put(Parameter.AuthorizationResponseCodeList, "59315A3159325A3259335A333030303530313034")
            inputMap.put(Parameter.DefaultValueForDDOL, "9F3704")

            inputMap.put(Parameter.MerchantCategoryCode, "0000")

            // Unlike the other general settings, this one has no literal fallback here; the
            // absent-value case is left to toHexOrDefault.
            inputMap.put(Parameter.OverallContactlessTransactionLimit,
                configMap[0xDF65].toHexOrDefault()
            )

            // Looks for the contactless application entry whose 0x9F06 value equals this exact
            // string; the four QPS and CTQ parameters are sent only when such an entry exists.
            val visaQpsConfig = context.deviceConfig.emvClessData?.terminalAidConfigs?.find {
                it[0x9F06] == "A0000003330101"
            }

            if (visaQpsConfig != null) {
                inputMap.put(Parameter.QpsFlag, "00")
                inputMap.put(Parameter.QpsLimit,
                    visaQpsConfig.map[0x9F92810E].toHexOrDefault()
                )

                inputMap.put(Parameter.CTQFlag, "01")
                inputMap.put(Parameter.ForceOnlinePIN, "03")
            }

            // When both contact and contactless are enabled, no P2 field is sent
            when {
                // Neither interface happens when contactless is configured but contact is forced
                // and contact is not configured, which yields "03"; contactless only yields "01"
                // and contact only "02".
                !contactless && !contactEnabled -> inputMap.put(Parameter.P2Field, "03")
                !contactEnabled -> inputMap.put(Parameter.P2Field, "01")
                !contactless -> inputMap.put(Parameter.P2Field, "02")
            }

            // A null transaction type reaches the elvis below and throws; UNDEFINED and
            // ACCOUNT_VERIFY are sent to the reader as SALE, and any type not listed throws inside
            // the when.
            opts.transactionType?.let { type ->
                when (type) {
                    PaymentTransactionType.UNDEFINED, PaymentTransactionType.SALE, PaymentTransactionType.ACCOUNT_VERIFY ->
                        inputMap.put(Parameter.TransactionType, RuaTransactionType.SALE.type)
                    PaymentTransactionType.REFUND -> {
                        inputMap.put(Parameter.TransactionType, RuaTransactionType.REFUND.type)
                        // GenerateACControl is set only for refunds; other types leave it out of
                        // the map.
                        inputMap.put(Parameter.GenerateACControl, "02")
                    }
                    else -> throw PoiLibFailureException("Invalid transaction type: '${opts.transactionType.name}'")
                }
                // PIN settings are added only when the context reports PIN support, after the
                // transaction type is settled.
                if(context.canSupportPin()) {
                    inputMap.put(Parameter.PinByPassCFG, "00")
                    inputMap.put(Parameter.OnlinePINBlockFormat, "00")
                    inputMap.put(Parameter.OnlinePINKeyLocator, "00010001")

                }
            }
                ?: throw PoiLibFailureException("Invalid transaction type: '${opts.transactionType?.name}'")

        }

        /**
         * Despite the swipe path, this still issues the EMV start command, with P2Field "03",
         * always as SALE and with no amount fields. Both contact and contactless general maps are
         * merged whatever the configured flags, contactless winning on shared keys.
         */
        private fun createSwipeRequest(inputMap: EnumMap<Parameter, Any>, deviceConfig: DeviceConfiguration) {

            val configMap = mutableMapOf<Long, String>()
            deviceConfig.emvContactData?.terminalGeneralConfig?.map?.let { configMap.putAll(it) }
            deviceConfig.emvClessData?.terminalGeneralConfig?.map?.let { configMap.putAll(it) }

            inputMap.put(Parameter.Command, Command.EMVStartTransaction)
            inputMap.put(Parameter.P2Field, "03")
            inputMap.put(Parameter.TransactionCurrencyCode, configMap[0x5F2A] ?: "0840")
            inputMap.put(Parameter.TransactionType, RuaTransactionType.SALE.type)

            val nowDate = Date()
            inputMap.put(Parameter.TransactionDate, dateFormat.format(nowDate))
            inputMap.put(Parameter.TerminalCountryCode, configMap[0x9F1A] ?: "0840")
            inputMap.put(Parameter.TerminalIdentification, configMap[0x9F1C] ?: "0000000000000000")
            inputMap.put(Parameter.TransactionTime, timeFormat.format(nowDate))

            inputMap.put(Parameter.TerminalCapabilities, configMap[0x9F33] ?: "E028C8")
            inputMap.put(Parameter.AdditionalTerminalCapabilities, configMap[0x9F40] ?: "6000008001")
            inputMap.put(Parameter.ExtraProgressMessageFlag, "01")
            inputMap.put(Parameter.TerminalType, configMap[0x9F35] ?: "22")
            inputMap.put(Parameter.POSEntryMode, configMap[0x9F39] ?: "81")

            inputMap.put(Parameter.AuthorizationResponseCodeList, "59315A3159325A3259335A333030303530313034")
            inputMap.put(Parameter.DefaultValueForDDOL, "9F3704")

            inputMap.put(Parameter.MerchantCategoryCode, "0000")

        }

        /**
         * Needs the card's application identifier from the read step, so it can only follow a read
         * that produced RuaCardData.
         */
        internal fun createSubmitEmvTransactionDataInputMap(
            context: RuaContext,
            cardData: RuaCardData
        ): EnumMap<Parameter, Any> {
            return EnumMap<Parameter, Any>(Parameter::class.java).apply {
                submitEmvTransactionDataInputMap(this, context, cardData)
            }
        }

        private fun submitEmvTransactionDataInputMap(
            inputMap: EnumMap<Parameter, Any>,
            context: RuaContext,
            cardData: RuaCardData
        ) {
            // The matching application entry is resolved first, so an unknown identifier throws
            // before any parameter is put into the map.
            val applicationIdConfig = getContactApplicationIdConfig(context, cardData)
            inputMap.put(Parameter.Command, Command.EMVTransactionData)
            // Each of these seven keys must exist in the matched application entry; the first
            // missing one throws and leaves the map partly filled.
            inputMap.putParameter(Parameter.TerminalFloorLimit, applicationIdConfig, 0x9F1B)
            inputMap.putParameter(Parameter.ThresholdValue, applicationIdConfig, 0x9F812B)
            inputMap.putParameter(Parameter.TargetPercentage, applicationIdConfig, 0x9F8127)
            inputMap.putParameter(Parameter.Maximumtargetpercentage, applicationIdConfig, 0x9F8126)
            inputMap.putParameter(Parameter.TerminalActionCodeDefault, applicationIdConfig, 0x9F8128)
            inputMap.putParameter(Parameter.TerminalActionCodeDenial, applicationIdConfig, 0x9F8129)
            inputMap.putParameter(Parameter.TerminalActionCodeOnline, applicationIdConfig, 0x9F812A)

            if(context.canSupportPin()){
                inputMap.put(Parameter.OnlinePINBlockFormat, "00")
                inputMap.put(Parameter.OnlinePINKeyLocator, "00010001")
            }
        }

        /**
         * Matches by prefix: the card's identifier must start with the entry's 0x9F06 value, so a
         * configured "A000000003" matches a card identifier "A0000000031010". Contact entries are
         * searched before contactless ones, and the first match in list order wins.
         */
        private fun getContactApplicationIdConfig(
            context: RuaContext,
            cardData: RuaCardData
        ): TerminalBaseConfig {
            return context.deviceConfig.emvContactData?.terminalAidConfigs?.find {
                cardData.applicationId.startsWith(it[0x9F06])
            } ?: context.deviceConfig.emvClessData?.terminalAidConfigs?.find {
                cardData.applicationId.startsWith(it[0x9F06])
            } ?: throw PoiLibFailureException("Value for application Identifier '${cardData.applicationId}' not found in configuration.")
        }

        /**
         * Returns the previous value for the parameter, as EnumMap.put does. A missing key throws
         * with the key in upper-case hex, e.g. 0x9F1B is reported as '0x9F1B'.
         */
        private fun EnumMap<Parameter, Any>.putParameter(
            parameter: Parameter,
            config: TerminalBaseConfig,
            configKey: Long
        ): Any? {
            val value = config[configKey]
                ?: throw PoiLibFailureException("Value for key '0x${String.format("%X", configKey)}' not found in configuration")
            return put(parameter, value)
        }
    }
}
