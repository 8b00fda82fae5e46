/*
 * Runs the contactless EMV stage of a payment once the reader returns card data, with the `status`
 * field tracking which reply is expected next. A DOL response from the device builds `cardData`,
 * emits `PaymentStartedEvent` and waits for the POS to send CONTINUE_PAYMENT. That message merges
 * the POS data into `paymentData` and hands control to `RuaHostAuthState`. An AUTHORIZATION
 * message then sends the complete-transaction command, and the next DOL response sends a
 * transaction stop. When the stop reply arrives, the state emits a stored error, restarts the
 * payment over contact, or passes the host result on, in that order of precedence.
 */
package com.valrefen.rua.flow

import com.valrefen.binmap.BinMap
import com.valrefen.logger.Logger
import com.valrefen.poilib.AuthorizationStatus
import com.valrefen.poilib.CardBrand
import com.valrefen.poilib.CardHelper
import com.valrefen.poilib.DeviceBehavior
import com.valrefen.poilib.HostResponseData
import com.valrefen.poilib.ModifiedPaymentData
import com.valrefen.poilib.PaymentData
import com.valrefen.poilib.PaymentTransactionType
import com.valrefen.poilib.PoiDeviceProgressMessage
import com.valrefen.poilib.PosRequestMessage
import com.valrefen.poilib.PosRequestMessageType
import com.valrefen.poilib.chip.ChipTagHolder
import com.valrefen.poilib.chip.FormFactorHelper
import com.valrefen.poilib.flow.ErrorPoiEvent
import com.valrefen.poilib.flow.PaymentStartedEvent
import com.valrefen.poilib.flow.PoiEvent
import com.valrefen.rua.RuaContext
import com.valrefen.rua.RuaMessage
import com.valrefen.rua.card.RuaCardData
import com.valrefen.rua.card.RuaParameterHelper
import com.valrefen.rua.cloneWithTagMap
import com.valrefen.rua.data.DisplayControlScreens
import com.valrefen.rua.log
import com.valnetia.roamreaderunifiedapi.constants.Command
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode
import com.valnetia.roamreaderunifiedapi.constants.ResponseType

class RuaEmvClessState(context: RuaContext) : RuaAbstractState(context) {
    enum class Status {
        INACTIVE,
        WAITING_FOR_POS_CONTINUATION, // Waiting for POS to send back "continue payment" message
        AUTHORIZING, // Waiting for host authorization
        WAITING_FOR_EMV_COMPLETE, // Waiting for SDK to send back complete transaction success code
        WAITING_FOR_EMV_STOP // Waiting for SDK to send back transaction stop success code
    }

    /**
     * Every status except INACTIVE makes `handleDeviceMessage` log incoming device messages. The
     * value also decides which branch the POS and device-removed handlers take.
     */
    var status = Status.INACTIVE

    /**
     * The safe call in `startPayment` leaves this null on the first card read. It gets a value in
     * `handleContinuePayment`, from the POS data merged with the card and chip tags.
     */
    private var paymentData: PaymentData? = null
    private var cardData: RuaCardData? = null
    /**
     * Holds a card-read failure until the device confirms the transaction stop. Only then is it
     * emitted, ahead of every other outcome in `handleTransactionStop`.
     */
    private var storedErrorEvent: ErrorPoiEvent? = null
    /**
     * Computed when the AUTHORIZATION message arrives and read only after the transaction stop
     * reply.
     */
    private var shouldPromptForInsert = false

    override fun handlePosMessage(posMessage: PosRequestMessage) {
        when (posMessage.type) {
            PosRequestMessageType.CONTINUE_PAYMENT -> handleContinuePayment(posMessage)
            PosRequestMessageType.AUTHORIZATION -> handleAuthorization()
            else -> super.handlePosMessage(posMessage)
        }
    }

    override fun handleDeviceMessage(deviceMessage: RuaMessage) {
        if (status != Status.INACTIVE) {
            deviceMessage.log(logger)
        }
        when {
            deviceMessage.isError -> {
                deviceMessage.throwExceptionIfError(context, this)
                // This single error on the complete-transaction command restarts the payment over
                // the contact interface instead of ending it.
                if (deviceMessage.command() == Command.EMVCompleteTransaction && deviceMessage.errorCode() == ErrorCode.RevertedContactlessTransactionHasFailedButMayBeAttemptedOverAContactInterface) {
                    restartTransactionForContact()
                }
            }

            deviceMessage.responseType() == ResponseType.CONTACTLESS_ONLINE_DOL -> startPayment(deviceMessage)

            // A response DOL can either start the payment or end it, depending on whether a host
            // response already exists (see `handleResponseDOL`).
            deviceMessage.responseType() == ResponseType.CONTACTLESS_RESPONSE_DOL -> handleResponseDOL(deviceMessage)

            deviceMessage.command() == Command.EMVTransactionStop -> handleTransactionStop()

            deviceMessage.isDeviceRemovedResponse() -> handleDeviceRemoved()

            else -> handleUnknownMessageEvent(deviceMessage)
        }
        // Runs after every device message, so the log shows the status as it stands after any
        // transition.
        logStatus(status.name)
    }

    /**
     * Handles the "continue payment" message from the POS system.
     */
    private fun handleContinuePayment(posMessage: PosRequestMessage) {
        // CONTINUE_PAYMENT is acted on only while waiting for it. In any other status it falls
        // through to the base class.
        if (status == Status.WAITING_FOR_POS_CONTINUATION) {
            val modifiedPaymentData = posMessage.getData<ModifiedPaymentData?>()

            // A null `modifiedPaymentData` also takes the else branch, because
            // `null?.deviceBehavior` is not FORCE_POS_TO_CONTINUE.
            if (modifiedPaymentData?.deviceBehavior == DeviceBehavior.FORCE_POS_TO_CONTINUE) {
                // POS system is forcing the payment to continue - wait for next message from POS
                status = Status.WAITING_FOR_POS_CONTINUATION
            } else {
                // POS system has returned final payment data - move forward with authorization
                paymentData = providePaymentData(modifiedPaymentData, cardData, context.chipTags)
                // The merged `paymentData` is forwarded to `RuaHostAuthState`, which is given this
                // state as well. The status then moves to AUTHORIZING.
                passPosRequestMessageToNextState(
                    PosRequestMessage(
                        PosRequestMessageType.CONTINUE_PAYMENT,
                        paymentData
                    )
                )
                setNextState(RuaHostAuthState(context, this))
                status = Status.AUTHORIZING
            }
        } else {
            super.handlePosMessage(posMessage)
        }
    }

    /**
     * When we've received host response, authorize the payment on the SDK
     */
    private fun handleAuthorization() {
        // The `!!` operators require a host response, payment options and card data. An
        // AUTHORIZATION arriving before a successful `startPayment` throws NullPointerException.
        shouldPromptForInsert = shouldPromptForInsert(
            context.hostResponseData!!,
            context.paymentOpts!!.binMap,
            cardData!!,
            context.chipTags,
            context.logger
        )
        // While the status is WAITING_FOR_EMV_COMPLETE, a device removal raises the removed event
        // instead of using the base handling.
        val inputMap = RuaParameterHelper.createCompleteTransactionInputMap(context.hostResponseData!!)
        context.transactionManager.sendCommand(inputMap, context.ruaMessageResponseHandler)
        status = Status.WAITING_FOR_EMV_COMPLETE
    }

    private fun shouldPromptForInsert(
        hostResponseData: HostResponseData,
        binMap: BinMap,
        cardData: RuaCardData,
        tagHolder: ChipTagHolder,
        logger: Logger
    ): Boolean {
        val shouldPrompt: Boolean
        // Only ONLINE_DECLINE_TRY_CONTACT can yield true. For example, that status on a card whose
        // form factor reports `supportsInsert` false returns false, and the stop path then reports
        // the host result.
        if (AuthorizationStatus.ONLINE_DECLINE_TRY_CONTACT == hostResponseData.status) {
            // The brand comes from a BIN lookup. The third argument to `getFormFactorCapabilities`
            // is true only for Discover cards.
            val cardBrand: CardBrand = CardHelper.getCardBrand(binMap, cardData.bin())
            val formFactorCapabilities = FormFactorHelper.getFormFactorCapabilities(
                tagHolder, cardBrand,
                cardBrand == CardBrand.DISCOVER
            )
            shouldPrompt = formFactorCapabilities.supportsInsert
            if (shouldPrompt) logger.i("This transaction requires inserting the card. Restarting transaction.")
            else logger.i(formFactorCapabilities.formFactor.name + " does not support insert. Ending transaction.")
        } else shouldPrompt = false
        return shouldPrompt
    }

    private fun sendEmvStop() {
        // Refunds show the localized processing prompt during the stop. Every other transaction
        // type passes null.
        val subText: String? =
            if (paymentData?.paymentTransactionType == PaymentTransactionType.REFUND) {
                context.displayControlScreensText.getLocalizedText(DisplayControlScreens.PROCESSING_PROMPT)
            } else {
                null
            }
        val transactionStopInputMap = RuaParameterHelper.createTransactionStopInputMap(subText)
        context.transactionManager.sendCommand(transactionStopInputMap, context.ruaMessageResponseHandler)
        status = Status.WAITING_FOR_EMV_STOP
    }

    /**
     * We've successfully communicated with the card, request from the POS for the remaining key data.
     */
    private fun startPayment(deviceMessage: RuaMessage) {
        try {
            // Any exception here, including one from the `RuaCardData` constructor, becomes a
            // stored error with code 3127. An EMV stop is then sent, and the error is delivered
            // only when the stop reply arrives.
            cardData = RuaCardData(context, deviceMessage)
            paymentData = paymentData?.cloneWithTagMap(
                context.chipTags.posTags,
                cardData!!,
                cardData!!.pinData
            )
        } catch (e: Exception) {
            logger.e(e.message, e)
            storedErrorEvent = ErrorPoiEvent(
                "Error reading CLESS card data!", 3127, e,
                context.requiresHostReversal(), paymentData, null, null
            )
            sendEmvStop()
            return
        }

        // Tag values are deserialized and logged only after the card data was read without error.
        context.deserializeTagLengthValueAndLog(deviceMessage)

        event = PaymentStartedEvent(cardData)
        status = Status.WAITING_FOR_POS_CONTINUATION
    }

    private fun handleResponseDOL(deviceMessage: RuaMessage) {
        // A missing host response means authorization has not happened yet, so this is the first
        // read. Otherwise the host has answered and the transaction is stopped.
        if (context.hostResponseData == null) {
            startPayment(deviceMessage)
        } else {
            context.deserializeTagLengthValueAndLog(deviceMessage)
            sendEmvStop()
        }
    }

    private fun handleTransactionStop() {
        status = Status.INACTIVE

        // Order of precedence: a stored read error first, then the contact restart, then the
        // normal host result.
        if (storedErrorEvent != null) {
            context.updateProgress(PoiDeviceProgressMessage.DECLINED)
            // The delay returned for the declined prompt is passed to `RuaOnlineState` so it can
            // wait before continuing.
            delayForPrompt = context.updateDisplay(DisplayControlScreens.DECLINED_PROMPT)
            event = storedErrorEvent
            setNextState(RuaOnlineState(context, delayForPrompt = delayForPrompt))
        } else if (shouldPromptForInsert) {
            restartTransactionForContact()
        } else {
            // `paymentData` must be non-null here, which it is once the POS continuation was
            // handled. The refund flag is passed alongside it.
            handleAuthResponseStatus(
                paymentData!!,
                paymentData!!.paymentTransactionType == PaymentTransactionType.REFUND
            )
        }
    }

    /**
     * Restarts the entire transaction when the card needs to be inserted but was initially tapped.
     */
    private fun restartTransactionForContact() {
        // Clearing the host response and the initiated flag lets the card read start again from
        // scratch. `forceContact` makes it use the contact interface.
        context.hostResponseData = null
        context.hasInitiatedTransaction = false
        context.forceContact = true
        // The original payment options are replayed as a PAYMENT message into `RuaCardReadState`.
        passPosRequestMessageToNextState(
            PosRequestMessage(
                PosRequestMessageType.PAYMENT,
                context.paymentOpts
            )
        )
        setNextState(RuaCardReadState(context))
        status = Status.INACTIVE
    }

    private fun handleDeviceRemoved() {
        // Removal counts as its own event only while the complete-transaction reply is pending. In
        // every other status the base handler decides.
        if (status == Status.WAITING_FOR_EMV_COMPLETE) {
            // Device removed before the transaction completed
            raiseDeviceRemovedEvent()
        } else {
            super.handleDeviceRemovedEvent()
        }
    }

    // used for testing
    val eventForTesting: PoiEvent?
        get() = event
}
