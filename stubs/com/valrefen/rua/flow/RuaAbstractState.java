// Stand-in for the ValreFen card reader SDK's RuaAbstractState (device SDK, not served): the base of the reader flow states.
package com.valrefen.rua.flow;

import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valrefen.logger.Logger;
import com.valrefen.poilib.HostResponseData;
import com.valrefen.poilib.ModifiedPaymentData;
import com.valrefen.poilib.PaymentData;
import com.valrefen.poilib.PoiDeviceProgressMessage;
import com.valrefen.poilib.PosRequestMessage;
import com.valrefen.poilib.chip.ChipTagHolder;
import com.valrefen.poilib.flow.ErrorPoiEvent;
import com.valrefen.poilib.flow.PoiEvent;
import com.valrefen.rua.RuaContext;
import com.valrefen.rua.RuaMessage;
import com.valrefen.rua.card.RuaCardData;

import java.util.EnumMap;

public abstract class RuaAbstractState {
    protected final RuaContext context;
    protected final Logger logger;
    protected PoiEvent event;
    protected boolean delayForPrompt;
    protected PosRequestMessage nextStateMessage;
    private RuaAbstractState nextState;

    public RuaAbstractState(RuaContext context) {
        this.context = context;
        this.logger = context.getLogger();
    }

    public abstract void handleDeviceMessage(RuaMessage deviceMessage);

    public void handlePosMessage(PosRequestMessage posMessage) {
        logger.d("Unexpected POS message " + posMessage.getType() + " in " + getClass().getSimpleName());
    }

    public RuaAbstractState getNextState() {
        return nextState;
    }

    public void setNextState(RuaAbstractState nextState) {
        this.nextState = nextState;
    }

    protected void passPosRequestMessageToNextState(PosRequestMessage message) {
        nextStateMessage = message;
    }

    protected void logStatus(String status) {
        logger.d(getClass().getSimpleName() + " status: " + status);
    }

    protected void handleUnknownMessageEvent(RuaMessage message) {
        logger.e("Unexpected reader message " + message.command() + " in " + getClass().getSimpleName());
    }

    protected void waitForCardRemoval() {
        EnumMap<Parameter, Object> inputMap = new EnumMap<>(Parameter.class);
        inputMap.put(Parameter.Command, Command.WaitForCardRemoval);
        context.getTransactionManager().sendCommand(inputMap, context.getRuaMessageResponseHandler());
    }

    protected void raiseDeviceRemovedEvent() {
        event = new ErrorPoiEvent("Device removed", 0, null, context.requiresHostReversal(), null, null, null);
    }

    protected void handleDeviceRemovedEvent() {
        raiseDeviceRemovedEvent();
    }

    protected void handleAuthResponseStatus(PaymentData paymentData, boolean refund) {
        HostResponseData response = context.getHostResponseData();
        boolean approved = response != null && response.getStatus().isApproved();
        context.updateProgress(approved ? PoiDeviceProgressMessage.APPROVED : PoiDeviceProgressMessage.DECLINED);
        setNextState(new RuaOnlineState(context, false));
    }

    protected PaymentData providePaymentData(ModifiedPaymentData modified, RuaCardData cardData) {
        return providePaymentData(modified, cardData, context.getChipTags());
    }

    protected PaymentData providePaymentData(ModifiedPaymentData modified, RuaCardData cardData, ChipTagHolder tags) {
        return new PaymentData(context.getPaymentOpts() == null ? null : context.getPaymentOpts().transactionType,
                tags.getPosTags(), cardData == null ? null : cardData.getPinData());
    }
}
