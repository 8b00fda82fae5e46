/*
 * Drives one contact EMV chip payment as a state machine keyed on Status, fed by reader responses
 * through handleDeviceMessage and by POS requests through handlePosMessage. On the normal path, an
 * amount DOL raises PaymentStartedEvent and waits for the POS to continue. EMV data is then
 * submitted, and the online DOL hands the payment to RuaHostAuthState. The POS authorization
 * completes the transaction, the response DOL is merged, and a transaction stop leads to an
 * approve/decline screen or to card removal. Failures are kept in storedErrorEvent or
 * storedMessage and reported only after the EMV stop or the card removal, so the reader is always
 * wound down first.
 */
package com.valrefen.rua.flow

import com.valrefen.poilib.AuthorizationStatus
import com.valrefen.poilib.DeviceBehavior
import com.valrefen.poilib.HostResponseData
import com.valrefen.poilib.ModifiedPaymentData
import com.valrefen.poilib.OfflineApprovalRule
import com.valrefen.poilib.PaymentData
import com.valrefen.poilib.PaymentTransactionType
import com.valrefen.poilib.PoiDeviceProgressMessage
import com.valrefen.poilib.PoiLibFailureException
import com.valrefen.poilib.PosRequestMessage
import com.valrefen.poilib.PosRequestMessageType
import com.valrefen.poilib.flow.ErrorPoiEvent
import com.valrefen.poilib.flow.PaymentStartedEvent
import com.valrefen.poilib.flow.PoiEvent
import com.valrefen.rua.cloneWithTagMap
import com.valrefen.rua.log
import com.valrefen.rua.RuaContext
import com.valrefen.rua.RuaMessage
import com.valrefen.rua.card.RuaCardData
import com.valrefen.rua.card.RuaParameterHelper
import com.valrefen.rua.data.DisplayControlScreens
import com.valnetia.roamreaderunifiedapi.constants.Command
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode
import com.valnetia.roamreaderunifiedapi.constants.Parameter
import com.valnetia.roamreaderunifiedapi.constants.ResponseType
import com.valnetia.roamreaderunifiedapi.utils.EMVTagHelper

internal class RuaEmvContactState(context: RuaContext) : RuaAbstractState(context) {

    /**
     * Each response handler checks this before acting; a response that arrives in any other status
     * goes to handleUnknownMessageEvent instead of advancing the flow.
     */
    var status = Status.INACTIVE

    private var cardData: RuaCardData? = null
    private var paymentData: PaymentData? = null

    /**
     * Set on card removal, chip decline or an unusable card; when present, handleTransactionStop
     * reports it and moves to RuaOnlineState instead of reading the host response.
     */
    private var storedErrorEvent: ErrorPoiEvent? = null
    /**
     * Holds either an error response or a premature response DOL until the card has been removed.
     */
    private var storedMessage: RuaMessage? = null

    /**
     * Set when a response DOL arrives outside WAITING_FOR_EMV_COMPLETE and is not used to continue
     * a refund; card removal then reports a bad card.
     */
    private var gotPrematureContactResponseDol = false
    /**
     * Set when a refund's response DOL was used as the online DOL, so the later POS authorization
     * only stops the transaction.
     */
    private var processedPrematureContactResponseDOL = false

    override fun handlePosMessage(posMessage: PosRequestMessage) {
        when (posMessage.type) {
            PosRequestMessageType.CONTINUE_PAYMENT -> handleContinuePayment(posMessage)
            PosRequestMessageType.AUTHORIZATION -> handleAuthorization(posMessage)
            else -> super.handlePosMessage(posMessage)
        }
    }

    override fun handleDeviceMessage(deviceMessage: RuaMessage) {

        // Checked before logging and dispatch and returns at once, so this progress message never
        // changes status.
        if (deviceMessage.poiDeviceProgressMessage
            === PoiDeviceProgressMessage.CARD_SHOULD_BE_REMOVED) {
            context.updateProgress(deviceMessage.poiDeviceProgressMessage)
            return
        }

        if (status !== Status.INACTIVE) {
            deviceMessage.log(logger)
        }

        if (deviceMessage.isError()) {
            handleErrorMessage(deviceMessage)
        } else {
            when (deviceMessage.responseType()) {
                ResponseType.CONTACT_AMOUNT_DOL -> startingPayment(deviceMessage)
                ResponseType.CONTACT_ONLINE_DOL -> continuingPayment(deviceMessage)
                ResponseType.CONTACT_RESPONSE_DOL -> handleContactResponseDOL(deviceMessage)
                else -> when (deviceMessage.command()) {
                    Command.EMVTransactionStop -> handleTransactionStop(deviceMessage)
                    Command.WaitForCardRemoval -> handleCardRemoval()
                    // A DisplayText response follows the approve/decline screen update, which
                    // handleTransactionStop triggers only for refunds.
                    Command.DisplayText -> {
                        context.addDelay(250)
                        waitForCardRemoval()
                        status = Status.REMOVING_CARD
                    }
                    else -> {
                        handleErrorMessage(deviceMessage)
                    }
                }
            }
        }

        logStatus(status.name)
    }

    /**
     * True only for a refund still in CONTINUING_PAYMENT; in that case a response DOL is processed
     * as if it were the online DOL.
     */
    private fun shouldContinuePaymentWithResponseDol(): Boolean {
        return status === Status.CONTINUING_PAYMENT && paymentData?.paymentTransactionType === PaymentTransactionType.REFUND
    }

    private fun handleErrorMessage(deviceMessage: RuaMessage) {
        when {
            deviceMessage.isDeviceRemovedResponse() -> when (status) {
                Status.WAITING_FOR_EMV_COMPLETE -> raiseDeviceRemovedEvent()
                else -> super.handleDeviceRemovedEvent()
            }
            // Records error 3134 and stops the transaction; the EMVTransactionStop response then
            // finds the stored event.
            deviceMessage.isCardRemovedResponse() -> {
                storedErrorEvent = ErrorPoiEvent(
                    "Card Removed Prematurely",
                    3134,
                    null,
                    context.requiresHostReversal(),
                    paymentData,
                    null,
                    null
                )

                sendEmvStop()
            }
            deviceMessage.isTimeoutExpired() -> waitForCardRemoval()
            // With the card still in, the error is held back and the reader waits for removal; a
            // busy reader gets an extra 250 delay first.
            context.isCardInserted() && !deviceMessage.isDeviceRemovedResponse() -> {

                if (deviceMessage.errorCode() === ErrorCode.CardReaderBusy) {
                    context.addDelay(250)
                }

                // Keep the message so it can be reported once the card has been removed
                storedMessage = deviceMessage

                waitForCardRemoval()
                status = Status.REMOVING_CARD
            }
            else -> handleUnknownMessageEvent(deviceMessage)
        }
    }

    private fun handleTransactionStop(deviceMessage: RuaMessage) {
        if (status !== Status.WAITING_FOR_EMV_STOP) {
            handleUnknownMessageEvent(deviceMessage)
        } else {

            // A stored error takes precedence, and the return skips the host response entirely.
            storedErrorEvent?.let {

                context.updateProgress(PoiDeviceProgressMessage.DECLINED)
                event = storedErrorEvent
                nextState = RuaOnlineState(context, delayForPrompt = delayForPrompt)

                return
            }

            context.hasInitiatedTransaction = false

            var approved = false

            // The !! throws if no host response was stored before the stop arrived.
            val hostResponseData = context.hostResponseData!!

            val newStatus = hostResponseData.status
            if (newStatus.isApproved) {
                approved = true

                // get OfflineApprovalRule
                val offlineApprovalRule = hostResponseData.offlineApprovalRule ?: OfflineApprovalRule.NONE

                context.logger.d("OfflineApprovalRule: $offlineApprovalRule")

                // An offline approval whose rule requires chip approval is shown as declined when
                // the chip declined, even though the host status is approved.
                if (newStatus === AuthorizationStatus.OFFLINE_APPROVAL && offlineApprovalRule.requiresChipApproval() && context.chipDeclined == true) {
                    approved = false
                }
            }

            val approvalScreens = if (approved) DisplayControlScreens.APPROVED_REMOVE_CARD_PROMPT else DisplayControlScreens.DECLINED_REMOVE_CARD_PROMPT

            val transactionType = paymentData?.paymentTransactionType

            // Because of the &&, updateDisplay is called only for refunds; if it returns false, or
            // the payment is not a refund, the reader waits for card removal.
            status = if (transactionType === PaymentTransactionType.REFUND && context.updateDisplay(approvalScreens)) {
                Status.UPDATING_APPROVE_DECLINE_SCREEN
            } else {
                waitForCardRemoval()
                Status.REMOVING_CARD
            }
        }
    }

    private fun continuingPayment(deviceMessage: RuaMessage) {
        if (status !== Status.CONTINUING_PAYMENT) {
            handleUnknownMessageEvent(deviceMessage)
        } else {
            // Card data is rebuilt from the online DOL, and its POS tags are merged into a clone
            // of paymentData before the payment goes to host authorization.
            cardData = RuaCardData(context, deviceMessage)
            context.deserializeTagLengthValueAndLog(deviceMessage)

            // If paymentData is null, the safe call leaves it null and the cardData!! arguments
            // are not evaluated.
            paymentData = paymentData?.cloneWithTagMap(
                context.chipTags.posTags, cardData!!,
                cardData!!.pinData)

            passPosRequestMessageToNextState(PosRequestMessage(PosRequestMessageType.CONTINUE_PAYMENT, paymentData))
            // Status AUTHORIZING makes this state accept the later AUTHORIZATION request.
            nextState = RuaHostAuthState(context, this)
            status = Status.AUTHORIZING
        }
    }

    private fun startingPayment(deviceMessage: RuaMessage) {
        if (status !== Status.INACTIVE) {
            handleUnknownMessageEvent(deviceMessage)
        } else {
            cardData = RuaCardData(context, deviceMessage)
            context.deserializeTagLengthValueAndLog(deviceMessage)

            // The chip can already decline at the amount DOL, which gives error 3126 followed by a
            // transaction stop.
            if (deviceMessage.isChipDecline()) {
                storedErrorEvent = ErrorPoiEvent(
                    "Transaction was declined by the chip!",
                    3126,
                    null,
                    context.requiresHostReversal(),
                    paymentData,
                    null,
                    null
                )

                sendEmvStop()
            } else {
                event = PaymentStartedEvent(cardData)
                status = Status.WAITING_FOR_POS_CONTINUATION
            }
        }
    }

    private fun handleContactResponseDOL(deviceMessage: RuaMessage) {
        // This is the expected response DOL: tags are merged and chipDeclined is recorded for the
        // offline approval check in handleTransactionStop.
        if (status === Status.WAITING_FOR_EMV_COMPLETE) {
            context.deserializeTagLengthValueAndLog(deviceMessage)

            paymentData = paymentData?.cloneWithTagMap(
                context.chipTags.posTags, cardData!!,
                cardData!!.pinData)

            context.chipDeclined = deviceMessage.isChipDecline()
        } else {
            if (shouldContinuePaymentWithResponseDol()) {
                continuingPayment(deviceMessage)
                // The return skips sendEmvStop, because the payment continues to host
                // authorization.
                processedPrematureContactResponseDOL = true
                return
            } else {
                // This is a premature DOL: it is kept, and the reader is still stopped below.
                storedMessage = deviceMessage
                gotPrematureContactResponseDol = true
            }
        }

        sendEmvStop()
    }

    private fun handleCardRemoval() {
        // A premature DOL leads to a second stop; handleTransactionStop then reports the stored
        // error.
        if (gotPrematureContactResponseDol) {
            handleBadCardAfterCardRemoval()
        } else {
            // A held error message is passed to throwExceptionIfError before the authorization
            // outcome is reported, and the state returns to INACTIVE.
            storedMessage?.throwExceptionIfError(context, this)
            handleAuthResponseStatus(paymentData, true)
            status = Status.INACTIVE
        }
    }

    private fun handleBadCardAfterCardRemoval() {
        val ruaMessage = storedMessage!!

        // The stored message is a premature response DOL; report it as a chip decline or as an unusable card
        context.deserializeTagLengthValueAndLog(ruaMessage)

        // Code 3126 means the chip declined the card; code 3127 means the card data could not be
        // used.
        storedErrorEvent = if (ruaMessage.isChipDecline()) {
            ErrorPoiEvent("Card was declined by chip", 3126, null, context.requiresHostReversal(), paymentData, null, null)
        } else {
            ErrorPoiEvent("Unable to process EMV card", 3127, null, context.requiresHostReversal(), paymentData, null, null)
        }

        sendEmvStop()
    }

    private fun sendEmvStop() {
        context.transactionManager.sendCommand(RuaParameterHelper.createTransactionStopInputMap(), context.ruaMessageResponseHandler)
        // The EMVTransactionStop response is accepted only in this status.
        status = Status.WAITING_FOR_EMV_STOP
    }

    private fun handleContinuePayment(posMessage: PosRequestMessage) {

        if (status === Status.WAITING_FOR_POS_CONTINUATION) {

            // FORCE_POS_TO_CONTINUE keeps waiting for the POS to continue
            if (posMessage.getData<ModifiedPaymentData?>()?.deviceBehavior === DeviceBehavior.FORCE_POS_TO_CONTINUE) {

                status = Status.WAITING_FOR_POS_CONTINUATION

            } else {

                // The POS changes are combined with the card data, and the EMV data is submitted;
                // the reader's next expected reply is the online DOL.
                paymentData = providePaymentData(posMessage.getData<ModifiedPaymentData?>(), cardData)

                context.transactionManager.sendCommand(
                    RuaParameterHelper.createSubmitEmvTransactionDataInputMap(context, cardData!!),
                    context.ruaMessageResponseHandler)

                status = Status.CONTINUING_PAYMENT
            }
        } else {
            super.handlePosMessage(posMessage)
        }
    }

    private fun handleAuthorization(posMessage: PosRequestMessage) {
        if (status === Status.AUTHORIZING) {
            // The premature response DOL has already taken the place of the completion step, so
            // the host response is not sent to the reader.
            if (processedPrematureContactResponseDOL) {
                // The premature response DOL already continued the payment, so just stop the transaction
                sendEmvStop()
            } else {
                // The host response is sent to the reader, which should answer with the contact
                // response DOL.
                val responseData: HostResponseData = posMessage.getData()
                context.transactionManager.sendCommand(
                    RuaParameterHelper.createCompleteTransactionInputMap(responseData),
                    context.ruaMessageResponseHandler)

                status = Status.WAITING_FOR_EMV_COMPLETE
            }
        } else {
            super.handlePosMessage(posMessage)
        }
    }

    /**
     * TerminalDecisionafterGenerateAC is checked first: "00" means declined and "01" means not
     * declined. Otherwise the CryptogramInformationData decides: AAC means declined and TC means
     * not declined. Any other value throws error 3121, and when neither parameter is present the
     * result is false.
     */
    private fun RuaMessage.isChipDecline(): Boolean = if (data[Parameter.TerminalDecisionafterGenerateAC] != null) {
        when (data[Parameter.TerminalDecisionafterGenerateAC]) {
            "00" -> true
            "01" -> false
            else -> {
                throw PoiLibFailureException("Unexpected TerminalDecisionafterGenerateAC '${data[Parameter.TerminalDecisionafterGenerateAC]}'",
                        3121)
            }
        }
    } else if (data[Parameter.CryptogramInformationData] != null) {
        when (EMVTagHelper.getCryptogramInformationDataEnum(data[Parameter.CryptogramInformationData] as String?)) {
            EMVTagHelper.CryptogramInformationData.TC -> false
            EMVTagHelper.CryptogramInformationData.AAC -> true
            else -> {
                throw PoiLibFailureException("Unexpected CryptogramInformationData '${EMVTagHelper.getCryptogramInformationDataEnum(data[Parameter.CryptogramInformationData] as String?).name}'",
                        3121)
            }
        }
    } else {
        false
    }


    // Helpers
    val eventForTesting: PoiEvent?
        get() = event

    /**
     * The states are listed in the order of the normal payment path; REMOVING_CARD and
     * UPDATING_APPROVE_DECLINE_SCREEN are the final stages before a return to INACTIVE.
     */
    enum class Status {
        INACTIVE,
        WAITING_FOR_POS_CONTINUATION,
        CONTINUING_PAYMENT,
        AUTHORIZING,
        WAITING_FOR_EMV_COMPLETE,
        WAITING_FOR_EMV_STOP,
        REMOVING_CARD,
        UPDATING_APPROVE_DECLINE_SCREEN,
    }
}
