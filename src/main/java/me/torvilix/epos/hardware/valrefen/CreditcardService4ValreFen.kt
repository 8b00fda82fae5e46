/*
 * Runs card payments, voids and refunds through a single payment lane and records each result on
 * the current order's tenders. init reads the store, terminal, key and register settings, builds
 * the FCC components and stored configs, takes lane 0 and registers a listener that reopens the
 * lane whenever a device is attached but the lane is closed. postSale, postVoid and postRefund
 * wait on a background thread until the lane is open, then build a request on the UI thread and
 * hand it to runTransaction with the shared fccCallbacks. The shared mode field tells the
 * callbacks what kind of transaction is running, and the result fields (approveCode,
 * referenceCode, requestID, cardName, txresponse) carry the outcome into finishSale, so only one
 * transaction can be in flight at a time. setupSalesDialog must run before a transaction starts,
 * because updateDialogMessage only acts on an initialised dialog.
 */
package me.torvilix.epos.hardware.valrefen

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.util.Log
import android.view.Gravity
import android.view.View

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.afollestad.materialdialogs.internal.MDButton
import com.alibaba.fastjson.JSON
import com.valrefen.androidtetra.usb.UsbTetraDeviceFilter
import com.valrefen.fcc.CardDataReceivedCallback
import com.valrefen.fcc.FccCallbacks
import com.valrefen.fcc.FccFailureResponse
import com.valrefen.fcc.FccGeneralConfig
import com.valrefen.fcc.FccResponseCallback
import com.valrefen.fcc.FccSuccessResponse
import com.valrefen.fcc.pal.engine.PalUpdateCallbacks
import com.valrefen.fcc.simple.CombinedPoiDeviceConnectionStatus
import com.valrefen.fcc.simple.FccCompositeLaneListener
import com.valrefen.fcc.simple.FccFileUpdater
import com.valrefen.fcc.simple.FccSingleLaneManager
import com.valrefen.fcc.simple.SimpleFccManager
import com.valrefen.fcc.simple.SingletonFccFactory
import com.valrefen.logger.LogLevel
import com.valrefen.logger.Logger
import com.valrefen.network.freeway.FreewayConfig
import com.valrefen.network.freeway.OfflineUtils
import com.valrefen.network.freeway.ScrubbingSerializer
import com.valrefen.network.freeway.TransactionRequest
import com.valrefen.network.freeway.builders.MultiCardTypeRequestBuilder
import com.valrefen.network.freeway.builders.RefundRequestBuilder
import com.valrefen.network.freeway.builders.SaleRequestBuilder
import com.valrefen.network.freeway.builders.VoidRequestBuilder
import com.valrefen.network.freeway.callbacks.SafFreewayErrorCallbacks
import com.valrefen.network.freeway.models.BillToData
import com.valrefen.network.freeway.models.InvoiceHeader
import com.valrefen.network.freeway.models.LineItem
import com.valrefen.network.freeway.models.PurchaseTotals
import com.valrefen.network.freeway.models.YesNoParam
import com.valrefen.network.freeway.saf.OfflineConfig
import com.valrefen.network.freeway.saf.ReplayEngine
import com.valrefen.poilib.BasicCardData
import com.valrefen.poilib.ModifiedPaymentData
import com.valrefen.poilib.PaymentOptions
import com.valrefen.poilib.PoiDevice
import com.valrefen.poilib.PoiDeviceProgressMessage
import com.valrefen.poilib.usb.UsbConnectionHelper
import com.valrefen.poilib.usb.UsbDeviceInfo
import com.valrefen.poilib.usb.UsbEventCallbacks
import com.valrefen.ram.usb.UsbRamDeviceFilter
import com.valrefen.rua.RuaConfig
import com.valrefen.rua.data.RuaConfiguredReader
import com.valrefen.rua.usb.UsbRuaDeviceFilter
import com.valnetia.roamreaderunifiedapi.constants.DeviceType

import java.math.BigDecimal
import java.net.URL
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.EnumSet
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import me.torvilix.epos.HardwareManager
import me.torvilix.epos.OrderManager
import me.torvilix.epos.SettingUtils
import me.torvilix.epos.StringUtil
import me.torvilix.epos.data.BeeScale
import me.torvilix.epos.data.Media
import me.torvilix.epos.data.Order
import me.torvilix.epos.data.OrderTender
import me.torvilix.epos.data.Orderitem
import me.torvilix.epos.db.SaveOrderTask
import me.torvilix.epos.ePOSApplication
import me.torvilix.epos.hardware.ICreditCardService
import me.torvilix.epos.hardware.printing.PrintMode
import me.torvilix.epos.hardware.printing.ToPrint
import me.torvilix.epos.service.db.DBService
import me.torvilix.epos.service.db.DBServiceType
import me.torvilix.epos.socketio.WSClient
import me.torvilix.epos.ui.UIManager
import me.torvilix.epos.ui.activity.OrderUIUpdateEvent
import me.torvilix.epos.utils.LogUtils

import org.greenrobot.eventbus.EventBus

/**
 * The constructor is private; callers reach the one shared instance through myInstance.
 */
class CreditcardService4ValreFen private constructor(): ICreditCardService {

    companion object {
        private var instance: CreditcardService4ValreFen? = null
        /**
         * The instance is created on the first read and reused on every later read, so all the
         * state below is shared process-wide.
         */
        val myInstance: CreditcardService4ValreFen
            get() {
                if (instance==null) {
                    instance = CreditcardService4ValreFen()
                }
                return instance!!
            }
    }

    /**
     * Set in init from lane 0 of simpleFccManager; if init fails it stays unset, which is why
     * every lane check first tests isInitialized.
     */
    private lateinit var singleLaneManager: FccSingleLaneManager



    /**
     * Rebuilt by each setupSalesDialog call; updateDialogMessage dismisses or rewrites whichever
     * dialog was built last.
     */
    lateinit var dialog: MaterialDialog
    lateinit var okButton: MDButton
    lateinit var parkButton: MDButton
    lateinit var cancelButton: MDButton
    /**
     * Filled from settings in init; REG falls back to 1 when its setting does not parse as an
     * integer.
     */
    lateinit var ESKEY: String
    lateinit var STORE : String
    lateinit var TERM : String
    lateinit var MERCHANT : String
    var REG : Int = 0
    var ddf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    val SERVICE_URL_UAT = "https://cs.uat.valrefen.com/Fasta/"
    /**
     * Passed as the service URL when the freeway config is rebuilt in initializeFccComponents.
     */
    var SERVICE_URL = "https://cs.valrefen.us/Fasta/"
    /**
     * Written into the general config only when that config does not exist yet.
     */
    val BINMAP_URL = "https://manager.valrefen.com/Map/BinMap.txt"
    val CARDSTORE_URL = "https://cs.valrefen.us/CardStor/CardStorService.asmx"

    /**
     * Buffer of log entries for one transaction; the callbacks append to it and LogUtils.finishLog
     * writes it out under a tag.
     */
    private val loggings : MutableList<String> = mutableListOf()

    /**
     * Set by postTX from the formatted amount, negative for a refund; shown in the sales dialog
     * and written into the last tender by finishSale.
     */
    var ordtotal : Double = Double.MIN_VALUE

    /**
     * These five hold the outcome of the latest success; postTX and onSuccess clear them first,
     * and setSN and finishSale copy them into a tender.
     */
    var approveCode = ""
    var referenceCode = ""
    var requestID = ""
    var cardName = ""
    var amount = ""
    var txresponse = ""

    val TAG = "FCC"

    /**
     * The tender being voided or refunded; postVoid and postRefund set it and finishVoid removes
     * it from the order.
     */
    var ot = OrderTender()

    /**
     * Always two decimals with a dot separator because of the ROOT locale, so the text parses back
     * as a BigDecimal; 12.5 becomes "12.50" and -3 becomes "-3.00".
     */
    var PRICEF = DecimalFormat("###0.00;-###0.00", DecimalFormatSymbols(Locale.ROOT))
    /**
     * DF and TF are joined with "T" in createBasicSaleRequest to form the purchase order date.
     */
    val DF = SimpleDateFormat("yyyy-MM-dd")
    val TF = SimpleDateFormat("HH:mm:ss")

    /**
     * Holds at most 10 pending requests for the worker thread started by initQueue; a put on a
     * full queue blocks.
     */
    var inQueues = ArrayBlockingQueue<String>(10)

    /**
     * One callback set serves every transaction: the response callback branches on mode, the
     * store-and-forward error callbacks come from the library, and the card data hook only logs
     * and returns null.
     */
    private val fccCallbacks = FccCallbacks(
        object : FccResponseCallback {
            // Logs the failure and passes the decision, error code and message to
            // updateDialogMessage as a failure, which closes the dialog, drops the pending tender
            // for a sale or refund and shows the text as an alert.
            override fun onFailure(response: FccFailureResponse) {
                try {
                    LogUtils.appendLogging(loggings, "FAILURE " + JSON.toJSONString(response))
                } catch (e: Exception) {
                }
                Log.e("FCCPAL", "on failure " + response.errorCode())
                ePOSApplication.getCurrentOrder()
                val info = "Got failure!\nDecision: " + response.decision() + ".\nErrorCode: " + response.errorCode() +
                        ".\nErrorMessage " + response.errorMessage()
                val xml = try {
                    ScrubbingSerializer.getInstance().serialize(response.result.req)
                } catch (e: Exception) {
                    ""
                }
                val xmlr = try {
                    ScrubbingSerializer.getInstance().serialize(response.result.res)
                } catch (e: Exception) {
                    ""
                }
                try {
                    LogUtils.finishLog(loggings, "FAILURE", "ValreFen")
                } catch (e: Exception) {
                }
                updateDialogMessage(info, true)
            }

            // Reads the outcome according to mode: a sale or refund keeps the codes and prints the
            // receipt before closing through finishSale, while a void or a tender refund closes
            // through finishVoid.
            override fun onSuccess(response: FccSuccessResponse) {
                Log.e("FCCPAL", "on success " + response.errorCode())
                val order = ePOSApplication.getCurrentOrder()
                val info = "Got success!\nDecision: " + response.decision() + ".\nErrorCode: " + response.errorCode() +
                        ".\nReceipt: " + response.result.receipt?.printString()
                log(info)
                val xml = try {
                    ScrubbingSerializer.getInstance().serialize(response.result.req)
                } catch (e: Exception) {
                    ""
                }
                val xmlr = try {
                    ScrubbingSerializer.getInstance().serialize(response.result.res)
                } catch (e: Exception) {
                    ""
                }
                // The scrubbed response XML is kept so finishSale can store it on the tender.
                txresponse = xmlr
                try {
                    val id = order.id
                } catch (e: Exception) {
                }
                try {
                    LogUtils.appendLogging(loggings, "SUCCESS chk#:" + order.id + "\nmode:" + mode + "\n" + JSON.toJSONString(response))
                } catch (e: Exception) {
                }
                LogUtils.e("TZZFCC", "success here " + mode)
                // Clearing first means a field the response lacks stays empty instead of keeping
                // the previous transaction's value.
                try {
                    referenceCode = ""
                    requestID = ""
                    approveCode = ""
                    cardName = ""
                    // Sale: the authorization code comes from the auth response data; each field
                    // is read in its own try so one missing part leaves only that field empty.
                    if (mode == 0) {
                        val list = ArrayList<String>()
                        try {
                            approveCode = response.result.res!!.authResponseData().authorizationCode()
                        } catch (e: Exception) {
                        }
                        try {
                            requestID = response.result.res!!.requestId()
                            // A request id issued while offline marks the order with the offline
                            // status bit; an online id clears the bit.
                            val offline = OfflineUtils.isSafRequestId(requestID)
                            Log.e("FCCFCC", "this is offline requestid" + offline)
                            order.setStatusBit(Order.STATUS_FCC_OFFLINE, offline)
                        } catch (e: Exception) {
                        }
                        try {
                            referenceCode = response.result.res!!.merchantReferenceCode()
                        } catch (e: Exception) {
                        }
                        try {
                            LogUtils.appendLogging(loggings, "SUCCESS Auth:reference:request: " + approveCode + ":" +
                                    referenceCode + ":" + requestID + "\nxml:" + xml + "\nxmlr:" + xmlr +
                                    "\ninfostr:" + info + "\n" + JSON.toJSONString(response))
                        } catch (e: Exception) {
                        }
                        // A sale response without a receipt prints nothing but still sends CLOSE.
                        // The card name is read from the same receipt lines before they are printed.
                        val receiptLines = response.result.receipt?.printList() ?: emptyList<String>()
                        cardName = getCardName(receiptLines)
                        list.addAll(receiptLines)
                        if (list.isNotEmpty())
                            HardwareManager.getHM(ePOSApplication.context).addJob(list)
                        updateDialogMessage("CLOSE", false)
                    } else if (mode == 3) {
                        updateDialogMessage("CLOSEVOID", false)
                        UIManager.prompt("Refund Card Payment Success!")
                    } else if (mode == 1) {
                        updateDialogMessage("CLOSEVOID", false)
                        UIManager.prompt("Void Card Payment Success!")
                    } else {
                        val list = ArrayList<String>()
                        try {
                            approveCode = response.result.res!!.creditResponseData().authorizationCode()
                            Log.e("FCCFCC", "refund approvecode " + approveCode)
                        } catch (e: Exception) {
                            Log.e("FCCFCC", "refund ac error" + e.message)
                        }
                        try {
                            requestID = response.result.res!!.requestId()
                            val offline = OfflineUtils.isSafRequestId(requestID)
                            Log.e("FCCFCC", "this is offline requestid" + offline)
                            order.setStatusBit(Order.STATUS_FCC_OFFLINE, offline)
                        } catch (e: Exception) {
                        }
                        try {
                            referenceCode = response.result.res!!.merchantReferenceCode()
                        } catch (e: Exception) {
                        }
                        LogUtils.e("TZZFCC", " void receipts " + (response.result.receipt == null))
                        // Unlike the sale branch, the receipt is only queued when the response
                        // carries one.
                        if (response.result.receipt != null) {
                            list.addAll(response.result.receipt.printList())
                            HardwareManager.getHM(ePOSApplication.context).addJob(list)
                        }
                        updateDialogMessage("CLOSE", false)
                        UIManager.prompt("Refund Card Payment Success!")
                    }
                } catch (e: Exception) {
                    LogUtils.e("TZZFCC", "success error " + e)
                } finally {
                    try {
                        LogUtils.finishLog(loggings, "Mode:" + mode, "ValreFen")
                    } catch (e: Exception) {
                        TODO("Not yet implemented")
                    }
                }
            }
        },
        SafFreewayErrorCallbacks(),
        object : CardDataReceivedCallback {
            // Returning null gives no modified payment data; the call is only logged.
            override fun getModifiedPaymentData(paymentOptions: PaymentOptions, basicCardData: BasicCardData): ModifiedPaymentData? {
                log("Received card data for " + basicCardData.entryMode() + " entry mode!")
                LogUtils.e("TZZFCC", "something happened herere card data")
                return null
            }
        }
    )

    override fun postState() {
    }

    /**
     * Builds a refund of an earlier payment: the invoice number identifies the order, and the
     * tender serial supplies the merchant reference and original request id.
     */
    fun createNCPRefundRequest( invID : String,  merRef : String?,  amt: Double): RefundRequestBuilder {
        val builder = RefundRequestBuilder()
        ePOSApplication.getCurrentOrder()
        builder.config(freewayConfig)
        builder.invoiceHeader(
            InvoiceHeader.builder()
                .invoiceNumber(invID)
                .build()
        )
        // A null serial sends neither a merchant reference nor a request id.
        if(merRef != null ) {
            builder.merchantReferenceCode(getMerchentR(merRef))

        }

        // A zero amount leaves the charge amount out of the request
        val amount = if(amt == 0.toDouble()) "" else PRICEF.format(BeeScale.getValue(amt))
        // postRefund passes 0, so its requests carry no purchase totals; a non-zero amount is
        // scaled and formatted, such as 12.5 to "12.50".
        if(!amount.isBlank()) {
            builder.purchaseTotals(
                PurchaseTotals.builder()
                    .chargeAmount(BigDecimal(amount))
                    .build()
            )
        }

        if(merRef != null) {
            val reqID = getRequestID(merRef)
            // The request id is only set when the serial holds a non-empty "RD:" segment.
            if (reqID != null && !reqID.isBlank()) builder.requestId(reqID)
        }
        return builder
    }

    /**
     * Builds a standalone refund for postTX's negative totals, with a fresh random merchant
     * reference, zero tax and discount, and no line items.
     */
    fun createRefundRequest( amt: Double): RefundRequestBuilder {

        val refundRequest = RefundRequestBuilder()
        val order = ePOSApplication.getCurrentOrder()
        val merRefCode = UUID.randomUUID().toString()

        /**
         * Your configuration create via FreewayConfig.builder.
         */
        refundRequest.config(freewayConfig)

        /**
         * AKA: Transaction Total.
         */
        val amount = PRICEF.format(BeeScale.getValue(amt))
        refundRequest.purchaseTotals(
            PurchaseTotals.builder()
                .chargeAmount(BigDecimal(amount))
                .taxTotal(BigDecimal.ZERO)
                .discountTotal(BigDecimal.ZERO)
                .build()
        )
        // The signed-in employee record id is sent as the clerk id.
        refundRequest.clerkId(ePOSApplication.employee.recordID.toString())
        /**
         * AKA: Register Number.
         */
        refundRequest.registerNumber(REG)
        refundRequest.merchantReferenceCode(merRefCode)
        refundRequest.invoiceHeader(
            InvoiceHeader.builder()
                .invoiceNumber(order.id.toString())
                .build()
        )
        return refundRequest
    }


    /**
     * Read by the callbacks and the dialog handler after a transaction ends, so it must be set
     * before runTransaction is called.
     */
    var mode = 0 //0 pay 1 void 2 refund 3 rfvoid


    override fun forceCheck() {
        TODO("Not yet implemented")
    }



    /**
     * Starts a thread that blocks on the queue forever. "LASTTICKET" in any case is taken and
     * ignored. "VOID,<invoice>,<serial>" voids using fields 1 and 2. Any other entry runs postTX.
     * Both run on the UI thread, as they show the sales dialog. An entry that fails before it is
     * handed on is logged and the loop goes on. The queue holds at most 10 pending entries.
     */
    fun initQueue() {
        Thread(Runnable {
            while(true) {
                try {
                    // take blocks this thread until an entry arrives, so the loop does not spin.
                    val req = inQueues.take()!!
                    LogUtils.e(TAG, "inqueue $req")
                    // The "LASTTICKET" test ignores case, while the "VOID" prefix test is case
                    // sensitive.
                    if(!req.equals("LASTTICKET", true)) {
                        if(req.startsWith("VOID")) {
                            // Field 1 is the invoice and field 2 the tender serial passed to
                            // _postVoid.
                            val ss = req.split(",")
                            ePOSApplication.currentActivity.runOnUiThread { _postVoid(ss[1],ss[2]) }
                        } else {
                            ePOSApplication.currentActivity.runOnUiThread { postTX() }
                        }
                    }
                    LogUtils.e(TAG, "finished send sale")
                } catch (e: Exception) {
                    LogUtils.e(TAG, "went wrong "+e.message)
                }
            }
        }).start()

    }

    /**
     * Starts a refund of an earlier tender; mode 3 makes a success remove that tender through
     * finishVoid.
     */
    fun _postRefund(invID : String, merRef : String?, amt : Double) {
        mode = 3
        // The dialog is built before the transaction so the callbacks' updateDialogMessage calls
        // find it initialised.
        setupSalesDialog(ePOSApplication.currentActivity)
        val refTX = createNCPRefundRequest(invID,merRef,amt)
        try {
            LogUtils.appendLogging(loggings, JSON.toJSONString(refTX))
        } catch (e: Exception) {
        }

        try {
            // Any exception from building or starting the transaction is only logged, and the
            // callbacks are not called for it.
            singleLaneManager.runTransaction(refTX.build(), refTX.url(), fccCallbacks)
        } catch (e: Exception) {
            toast("Failed to run transaction: " + e.message)
            try {
                LogUtils.appendLogging(loggings, e.message)
            } catch (e: Exception) {

            }
        }


    }

    /**
     * Starts a void of an earlier tender using its invoice number and serial; mode 1 routes a
     * success to finishVoid.
     */
    fun _postVoid(invID : String, merRef : String) {
        mode = 1
        setupSalesDialog(ePOSApplication.currentActivity)
        val voidTX = createVoidRequest(invID, merRef)
        try {
            LogUtils.appendLogging(loggings, JSON.toJSONString(voidTX))
        } catch (e: Exception) {
        }
        try {
            singleLaneManager.runTransaction(voidTX.build(), voidTX.url(), fccCallbacks)
        } catch (e: Exception) {
            toast("Failed to run transaction: " + e.message)
            try {
                LogUtils.appendLogging(loggings, e.message)
            } catch (e: Exception) {

            }
        }

    }

    /**
     * Charges or refunds the current tender amount and sets mode from its sign.
     */
    fun postTX() {
        ePOSApplication.getCurrentOrder()
        approveCode = ""
        referenceCode = ""
        requestID = ""
        cardName = ""
        txresponse = ""
        // A non-empty qty is read as cents, so "1250" becomes 12.5 and formats to "12.50";
        // otherwise the last tender total is used.
        var qty = ePOSApplication.qty
        amount = if(qty!=null && qty.length>0) {
            qty.toDouble().let {
                PRICEF.format(BeeScale.getValue(it/100))
        }} else {
            PRICEF.format(BeeScale.getValue(ePOSApplication.getCurrentOrder().getLastTenderTotal()))
        }
        ordtotal = amount.toDouble();
        // A total that rounds to zero, such as 0.0004, is rejected before any dialog opens or mode
        // changes.
        if (Math.abs(ordtotal) < 0.001) {
            alert("Invalid Amount")
            return
        }

        setupSalesDialog(ePOSApplication.currentActivity)
        val txRequest : MultiCardTypeRequestBuilder
        val fcTx : TransactionRequest
        // A positive total runs a sale in mode 0; a negative one such as -5.00 runs a refund of
        // 5.00 in mode 2.
        if(ordtotal>0) {
            mode = 0
            val saleRequest = createBasicSaleRequest(amount)
            txRequest = saleRequest
            fcTx = saleRequest.build()
        } else {
            mode = 2
            val refundRequest = createRefundRequest(ordtotal*(-1))
            txRequest = refundRequest
            fcTx = refundRequest.build()
        }
        try {
            LogUtils.appendLogging(loggings, JSON.toJSONString(fcTx))
        } catch (e: Exception) {
        }
        try {
            // txRequest supplies the service URL and fcTx the built request; both come from the
            // same builder.
            singleLaneManager.runTransaction(fcTx, txRequest.url(), fccCallbacks)
        } catch (e: Exception) {
            toast("Failed to run transaction: " + e.message)
            try {
                LogUtils.appendLogging(loggings, e.message)
            } catch (e: Exception) {

            }
        }

    }

    /**
     * Scans with three USB filters at once: the tetra filter, a RAM filter given no device infos,
     * and an RP45USB RUA filter for swipe, contact and contactless reads.
     */
    fun checkForBTDevices() {
        val tetraFilter = UsbTetraDeviceFilter(ePOSApplication.context, usbEventCallbacks, logger)
        val rua = RuaConfig(
            DeviceType.RP45USB,
            EnumSet.of( RuaConfiguredReader.SWIPE, RuaConfiguredReader.CONTACT, RuaConfiguredReader.CONTACTLESS)
        )
        val ruaFilter = UsbRuaDeviceFilter(ePOSApplication.context, rua, usbEventCallbacks, logger)
        // The empty array fills the vararg of device infos.
        val ramFilter = UsbRamDeviceFilter(ePOSApplication.context, usbEventCallbacks, logger, *emptyArray<UsbDeviceInfo>())

        UsbConnectionHelper.findDevices(tetraFilter, ramFilter, ruaFilter)
    }

    /**
     * Scans with the RUA filter alone first, then with the tetra and RUA filters together.
     */
    fun checkForUsbDevices() {
        val tetraFilter = UsbTetraDeviceFilter(ePOSApplication.context, usbEventCallbacks, logger)
        val rua = RuaConfig(
            DeviceType.RP45USB,
            EnumSet.of( RuaConfiguredReader.SWIPE, RuaConfiguredReader.CONTACT, RuaConfiguredReader.CONTACTLESS)
        )
        val ruaFilter = UsbRuaDeviceFilter(ePOSApplication.context, rua, usbEventCallbacks, logger)
        UsbConnectionHelper.findDevices(ruaFilter)
        UsbConnectionHelper.findDevices(tetraFilter, ruaFilter)
    }

    /**
     * Must run before any device scan, because the filters take usbEventCallbacks, which is
     * late-initialised here.
     */
    private fun setupUsbListeners() {
        usbEventCallbacks = object : UsbEventCallbacks {
            override fun onDeviceConnected(device: PoiDevice) {
                // Attaching the device runs on the IO dispatcher so this callback returns without
                // waiting.
                GlobalScope.launch(Dispatchers.IO) {
                    simpleFccManager.onDeviceConnectedJob(device)
                }
            }

            override fun onDeviceFailure(deviceName: String?, errorMessage: String) {
                // A failed device's lane is detached by name, so the next scan can attach it
                // again.
                simpleFccManager.removeLaneIfAttached(deviceName)
                logger.e("Device Failure: ${deviceName ?: ""} $errorMessage")


            }

            // When the USB layer reports ready, the scan is repeated.
            override fun onDeviceReady() {
                checkForUsbDevices()
            }
        }
    }

    /**
     * Links lane events to the dialog and starts a device scan when no device is attached yet;
     * init calls it after the lane manager is set.
     */
    fun onStart() {

        singleLaneManager.setListener(object : FccCompositeLaneListener {
            override fun onConnectionStatusChanged(connectionStatus: CombinedPoiDeviceConnectionStatus) {
                handleConnectionStatus(connectionStatus)
                // A connected device with a closed lane has its lane opened, which is what the
                // sale, void and refund waits poll for.
                if(connectionStatus.connected && !connectionStatus.open) {
                    singleLaneManager.getDriver()?.openLane()
                }
            }

            override fun onProgressMessageChanged(progressMessage: PoiDeviceProgressMessage?) {
                handleProgressMessage(progressMessage)
            }

            override fun onCurrentTransactionChanged(currentTransactionUUID: UUID?) {
                Log.e("TZZFCC", "transzctio chaged "+currentTransactionUUID)
                handleTransactionStatus(currentTransactionUUID)
            }
        })

        if (!singleLaneManager.hasDeviceAttached()) {
            checkForUsbDevices()
        }
    }

    /**
     * Writes the result fields into the tender serial as "AC:", "MR:" and "RD:" segments, so codes
     * "123", "abc" and "r1" give "AC:123;MR:abc;RD:r1;", which getMerchentR and getRequestID later
     * parse.
     */
    fun setSN(ot: OrderTender) {
        if (approveCode.isNotEmpty()) {
            ot.sn = "AC:" + approveCode + ";"
        }
        // Without an approval code the serial is not reset, and later segments are appended to the
        // value the tender already holds.
        if (referenceCode.isNotEmpty()) {
            ot.sn = ot.sn + "MR:" + referenceCode + ";"
        }
        if (requestID.isNotEmpty()) {
            ot.sn = ot.sn + "RD:" + requestID + ";"
        }
        // An empty card name keeps the tender's existing name.
        if (cardName.isNotEmpty()) {
            ot.name = cardName
        }
    }

    /**
     * Removes the voided or refunded tender and asks the order screen to refresh.
     */
    fun finishVoid() {
        OrderManager.getInstance().removePayment(ot)
        EventBus.getDefault().post(OrderUIUpdateEvent())
    }

    /**
     * Sets or clears the card status bit according to whether the tender name contains "MASTER" in
     * any case.
     */
    fun checkMC(order: Order, ot: OrderTender) {
        val isMaster = ot.name.uppercase(Locale.getDefault()).contains("MASTER")
        order.setStatusBit(Order.STATUS_MASTER_CARD, isMaster)
    }

    /**
     * Records a successful sale or mode 2 refund on the order, then prints and saves it when the
     * balance reaches zero.
     */
    fun finishSale() {
        val order = ePOSApplication.getCurrentOrder()
        order.is_tendering = false
        LogUtils.e("TZZFCC", "size " + order.orderTenders.size + " ttl " + ordtotal)
        // A completed sale clears the id that postSale stored.
        lastFailedID = 0L
        // An existing last tender gets the transaction total and response; otherwise a new tender
        // is built from the configured media with the remaining balance as its total.
        if (order.orderTenders.size > 0) {
            val lastTender = order.getLastTender()
            lastTender.total = ordtotal
            lastTender.response = txresponse
            LogUtils.e("TZZFCC", "total is " + lastTender.total)
            setSN(lastTender)
            checkMC(order, lastTender)
        } else {
            val tender = OrderTender()
            tender.payID = media.recordID
            tender.reportGroup = media.TotalsMediaID
            tender.response = txresponse
            tender.name = media.Name
            tender.isTender = true
            tender.orderTime = Date()
            tender.termID = ePOSApplication.termID
            tender.order = order
            if (order.orderTenders == null) {
                order.orderTenders = ArrayList()
            }
            tender.total = BeeScale.getValue(order.getBalance())
            setSN(tender)
            checkMC(order, tender)
            order.orderTenders.add(tender)
        }
        LogUtils.e("TZZFCC", "balance is " + order.getBalance())
        // Only an exactly zero balance completes the order: the invoice is printed when receipts
        // are on and there is no fiscal printer, and the order is saved.
        if (order.getBalance() == 0.0) {
            if (ePOSApplication.recieptOn && !ePOSApplication.hasFiscal) {
                HardwareManager.getHM(ePOSApplication.context)
                    .addJob(ToPrint.getToPrint(order, PrintMode.PRINT_INVOICE))
            }
            SaveOrderTask(order, ePOSApplication.employee, true).execute()
        }
        EventBus.getDefault().post(OrderUIUpdateEvent())
    }

    /**
     * Turns each order item into a line item with a positive discount, absolute quantity and line
     * total, zero tax and names trimmed by trimName.
     */
    private fun buildItems(): ArrayList<LineItem> {
        val order = ePOSApplication.getCurrentOrder()
        val toRet = ArrayList<LineItem>()
        for (oi in order.orderitems) {
            val lineItem = LineItem.builder()
                .discountAmount(BigDecimal(PRICEF.format(BeeScale.getValue(oi.discAmount * (-1)))))
                .unitPrice(BigDecimal(PRICEF.format(BeeScale.getValue(oi.price))))
                .productCode("" + oi.itemID)
                .productDescription(trimName(oi))
                .productName(trimName(oi))
                .taxIncludedFlag(YesNoParam.NO)
                .unitOfMeasure("PCE")
                .saleCode("S")
                .quantity(BigDecimal(PRICEF.format(BeeScale.getValue(Math.abs(oi.qty.toDouble())))))
                .totalAmount(BigDecimal(PRICEF.format(BeeScale.getValue(Math.abs(oi.linetotal)))))
                .taxAmount(BigDecimal.ZERO)
                .build()
            toRet.add(lineItem)
        }

        return toRet
    }

    private fun trimName(oi : Orderitem):String {
        // A name of 35 or more characters is cut to its first 33, so a 40-character name keeps 33
        // and a 34-character name stays whole.
        return if(oi.name!!.length>=35) {
            oi.name!!.substring(0, 33)
        } else {
            oi.name!!
        }
    }

    // Returns the value after the colon of the first receipt line naming the card type
    private fun getCardName(data: List<String>): String {
        // Only the text between the first and second colon is kept, so "Card Type: ABC" yields
        // "ABC". A matching line with no ":" yields "".
        for (line in data) {
            if (line.uppercase(Locale.getDefault()).contains("CARD TYPE")) {
                return line.split(":").getOrElse(1) { "" }.trim()
            }
        }
        return ""
    }

    /**
     * Builds a void from the invoice number and the "MR:" and "RD:" segments of the tender serial;
     * unlike the refund, the request id is set even when it is empty.
     */
    private fun createVoidRequest(invID : String,  merRef : String) :VoidRequestBuilder{

        val voidRequest = VoidRequestBuilder()

        /**
         * Your configuration create via FreewayConfig.builder.
         */
        voidRequest.config(freewayConfig)


        voidRequest.invoiceHeader(
            InvoiceHeader.builder()
                .invoiceNumber(invID)
                .build()
        )

        voidRequest.merchantReferenceCode(getMerchentR(merRef))
        voidRequest.requestId(getRequestID(merRef))

        return voidRequest
    }
    /**
     * Builds the sale from the already formatted amount, the order items, fixed bill-to values and
     * a fresh random merchant reference.
     */
    private fun createBasicSaleRequest(amount : String):SaleRequestBuilder {

        val saleRequest = SaleRequestBuilder()
        val order = ePOSApplication.getCurrentOrder()

        val merRefCode = UUID.randomUUID().toString()

        val billTo = BillToData.builder()
            .customerID("NORTHWIND")
            .company("NORTHWIND")
            .build()

        /**
         * Your configuration create via FreewayConfig.builder.
         */
        saleRequest.config(freewayConfig)

        saleRequest.items(buildItems())

        saleRequest.billTo(billTo)

        saleRequest.purchaseTotals(
            PurchaseTotals.builder()
                .chargeAmount(BigDecimal(amount))
                .taxTotal(BigDecimal.ZERO)
                .discountTotal(BigDecimal.ZERO)
                .build()
        )


        saleRequest.clerkId(ePOSApplication.employee.recordID.toString())
        /**
         * AKA: Register Number.
         */
        saleRequest.registerNumber(REG)
        saleRequest.merchantReferenceCode(merRefCode)
        // Date and time of the order start are joined with "T" into one timestamp.
        val dat = DF.format(order.startTime)+"T"+TF.format(order.startTime)
        Log.e("CARD", "dat is "+dat)
        val invHeader = InvoiceHeader.builder()
            .purchaserOrderDate(dat)
            .customerPurchaseOrderNumber(order.id.toString())
            .invoiceNumber(order.id.toString())
            .build()
        saleRequest.invoiceHeader(invHeader)


        return saleRequest
    }

    /**
     * Connection changes are only logged; opening the lane happens in the listener set in onStart.
     */
    private fun handleConnectionStatus(status: CombinedPoiDeviceConnectionStatus) {
        ePOSApplication.currentActivity.runOnUiThread {
            log("Device Attached: " + status.connected + ". Lane Open: " + status.open)
            if (!status.connected) {
                log("NO_DEVICE_CONNECTED")
            }
        }
    }

    private fun handleProgressMessage(progressMessage: PoiDeviceProgressMessage?) {
        ePOSApplication.currentActivity.runOnUiThread {
            // The progress name goes through updateDialogMessage's text formatting, so "SOME_STEP"
            // is shown as "Some step".
            updateDialogMessage(progressMessage?.name ?: "No progress reported", false)
        }
    }

    private fun handleTransactionStatus(uuid: UUID?) {
        ePOSApplication.currentActivity.runOnUiThread {
            if (uuid != null) {
                updateDialogMessage("Transaction In Progress: " + uuid, false)
            } else {
                updateDialogMessage("No Transaction In Progress", false)
            }
        }
    }

    /**
     * Holds the order id while a sale waits for the lane; finishSale resets it to 0.
     */
    private var lastFailedID = 0L


    /**
     * Gets a new order id before charging, from the database service on the server or from the
     * socket client otherwise, then waits for an open lane.
     */
    override fun postSale(_exchageRate : Double, context: Activity?) {
        lastFailedID = ePOSApplication.getCurrentOrder().id
        object : AsyncTask<Void, Void, Boolean>() {

            override fun onPreExecute() {
                ePOSApplication.currentActivity.showProgressText(null)
            }
            override fun doInBackground(vararg p0: Void?): Boolean {
                val order = ePOSApplication.getCurrentOrder()
                if(ePOSApplication.IS_SERVER) {
                    // On a client, a failed socket call is only printed and the order keeps its
                    // previous id.
                    order.id = DBService.getInstance().execute(DBServiceType.NEW_ORDER_ID, null) as Long
                } else {
                    try {
                        order.id = WSClient.getInstance().execClient("ORDER_ONLY_UPDATE", order, Long::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                // Polls 20 times at 500 ms, so the lane has about 10 seconds to open.
                for(i in 0 until 20) {
                    if(::singleLaneManager.isInitialized && singleLaneManager.hasDeviceAttached()) {
                        if(singleLaneManager.isOpen) {
                            return true
                        }
                    }
                    Thread.sleep(500L)
                }
                return false
            }

            override fun onPostExecute(result: Boolean) {
                ePOSApplication.currentActivity.hideProgressText()
                if(result) {
                    postTX()
                } else {
                    alert("Cannot run transaction because we have no open lanes!")
                    mode = 0
                    // mode is set to 0 first so failed drops the pending sale tender.
                    failed()
                }
            }
        }.execute()
    }


    /**
     * Waits about 5 seconds, 10 polls of 500 ms, for an open lane, then voids the tender using its
     * order id and serial.
     */
    override fun postVoid(_ot : OrderTender) {
        object : AsyncTask<Void, Void, Boolean>() {

            override fun onPreExecute() {
                ePOSApplication.currentActivity.showProgressText(null)
            }
            override fun doInBackground(vararg p0: Void?): Boolean {
                for(i in 0 until 10) {
                    if(::singleLaneManager.isInitialized && singleLaneManager.hasDeviceAttached()) {
                        if(singleLaneManager.isOpen) {
                            return true
                        }
                    }
                    Thread.sleep(500L)
                }
                return false
            }

            override fun onPostExecute(result: Boolean) {
                ePOSApplication.currentActivity.hideProgressText()
                if(result) {
                    // ot is stored before the void so finishVoid removes this tender on success.
                    ot = _ot
                    LogUtils.e("TZZFCC", "id "+_ot.order.id+" sn "+ot.sn)
                    _postVoid(_ot.order.id.toString(),ot.sn)
                } else {
                    alert("Cannot run transaction because we have no open lanes!")
                }
            }
        }.execute()

    }

    /**
     * Waits about 5 seconds for an open lane, then refunds the tender with a zero amount, so the
     * request carries only the invoice, reference and request id from its serial.
     */
    override fun postRefund(_ot : OrderTender) {
        object : AsyncTask<Void, Void, Boolean>() {

            override fun onPreExecute() {
                ePOSApplication.currentActivity.showProgressText(null)
            }
            override fun doInBackground(vararg p0: Void?): Boolean {
                for(i in 0 until 10) {
                    if(::singleLaneManager.isInitialized && singleLaneManager.hasDeviceAttached()) {
                        if(singleLaneManager.isOpen) {
                            return true
                        }
                    }
                    Thread.sleep(500L)
                }
                return false
            }

            override fun onPostExecute(result: Boolean) {
                ePOSApplication.currentActivity.hideProgressText()
                if(result) {
                    mode = 3
                    ot = _ot
                    _postRefund(_ot.order.id.toString(), ot.sn, 0.toDouble())
                } else {
                    alert("Cannot run transaction because we have no open lanes!")
                }
            }
        }.execute()
    }

    override fun postXZ(_xorz : String?, _context: Activity?) {
        TODO("Not yet implemented")
    }

    // The tender serial holds "MR:<code>;" and "RD:<id>;" segments
    private fun getMerchentR( sn : String?):String {
        if (sn != null) {
            val mrs = sn.indexOf("MR:")
            if (mrs < 0) return ""
            // The value runs from after the tag to the next ";", so "AC:1;MR:abc;RD:r9;" gives
            // "abc".
            return sn.substring(mrs + 3, sn.indexOf(";", mrs + 2))
        }
        return ""
    }

    private fun getRequestID( sn : String?):String {
        if (sn != null) {
            val mrs = sn.indexOf("RD:")
            if (mrs < 0) return ""
            // On the same serial, "RD:" at index 12 gives substring(15, 17), which is "r9".
            return sn.substring(mrs + 3, sn.indexOf(";", mrs + 2))
        }
        return ""
    }

    /**
     * Keeps only ASCII letters, digits and spaces, so "A,b-1" becomes "Ab1"; null gives "".
     */
    fun removeComma( _data : String?):String {
        var r = ""
        if(_data != null) {
            val d1 = """[^a-zA-Z0-9 ]""".toRegex()
           r = d1.replace(_data,"")

        }
        return r
    }

    override fun getMedia(): Media {
        return media
    }

    override fun setMedia(_media: Media) {
        media = _media
    }


    /**
     * A null media keeps the media already set, which finishSale uses for new tenders.
     */
    override fun init(_media: Media?) {
        // Any failure during setup is only logged. singleLaneManager can then stay uninitialised,
        // and the lane waits of a sale, void or refund find no open lane.
        try {
            if(_media != null){
                media = _media
            }

            STORE = SettingUtils.getInstance().getSetting("FCCSTORE3","YOUR_STORE_ID")
            TERM = SettingUtils.getInstance().getSetting("FCCTERM3","YOUR_TERMINAL_ID")
            ESKEY = SettingUtils.getInstance().getSetting("FCCKEY3","YOUR_ES_KEY")
            try {
                // A register setting that is not an integer makes Integer.valueOf throw, and REG
                // becomes 1.
                REG = Integer.valueOf(SettingUtils.getInstance().getSetting("FCCREG2","YOUR_REGISTER_NUMBER"))
            } catch (e: Exception) {
                REG = 1
            }
            MERCHANT = SettingUtils.getInstance().getSetting("FCCMERCHANT2","NORTHWINDMERCHANT  ")

            // Each init call starts another queue worker thread.
            initQueue();
            Log.e("VVMM", "before init fcc ")
            initializeFccComponents()
            Log.e("VVMM", "after init fcc ")
            // Lane 0 is the only lane this class drives.
            singleLaneManager = simpleFccManager.getSingleLaneManager(0)
            Log.e("VVMM", "after get singlane ")

            onStart()
        } catch (e: Exception) {
            Log.e("VVMM", "init error "+e.message)
        }

    }

    fun closeOrder() {

    }

    override fun getCurrentOrder(): Order {
        TODO("Not yet implemented")
    }

    override fun getLastMsg(): String {
        TODO("Not yet implemented")
    }

    override fun getLastTotal(): String {
        TODO("Not yet implemented")
    }

    override fun disconnect() {
    }

    override fun updateBtns(lastMsg: String?, lastTotal: String?) {
        TODO("Not yet implemented")
    }

    override fun setBGMode(bgMode: Boolean) {
    }

    private lateinit var usbEventCallbacks: UsbEventCallbacks
    private lateinit var fccSingletonFccFactory: SingletonFccFactory
    internal lateinit var simpleFccManager: SimpleFccManager
    internal lateinit var freewayConfig: FreewayConfig
    private lateinit var logger: Logger
    lateinit var replayEngine: ReplayEngine
    lateinit var offlineConfig: OfflineConfig
    internal lateinit var fccFileUpdater: FccFileUpdater
    internal lateinit var media: Media
    /**
     * Builds the logger, factory and stored configs, then the managers, USB listeners and
     * store-and-forward replay; the offline config is saved before the factory is initialised.
     */
    private fun initializeFccComponents() {
        logger = PoiLogger(LogLevel.DEBUG)
        fccSingletonFccFactory = SingletonFccFactory[ePOSApplication.context, logger]

        val configManager = fccSingletonFccFactory.configManager
        val binMapConfig = configManager.fccGeneralConfig

        // An existing general config is left as stored.
        if (!binMapConfig.exists())
        {
            val config = binMapConfig.get() as FccGeneralConfig

            config.binMapUrl = BINMAP_URL
            binMapConfig.save(config)
        }
        try
        {
            // These fixed offline values overwrite the stored offline config on every init; a
            // failure here is logged and the rest of setup continues.
            val config = OfflineConfig.Builder()
                .replayFrequency(10)
                .retryCount(100)
                .daysToKeepFailedTransactions(30)
                .failureReplayTimer(5)
                .declineReplayTimer(1440)
                .posFloorLimit(150)
                .reversalQueueRetryLimit(3)
                .maxDaysAllowedOffline(5)
                .minimumRequiredMegabytes(128)
                .build()

            configManager.offlineConfig.save(config)
            offlineConfig = configManager.offlineConfig.get()!!
            Log.e("FCC", "offline inited ")
        } catch (ex: java.lang.Exception) {
            Log.e("FCC", "offline error "+ex.message)
        }


        fccSingletonFccFactory.init()
        replayEngine = fccSingletonFccFactory.replayEngine
        simpleFccManager = fccSingletonFccFactory.simpleFccManager
        fccFileUpdater = fccSingletonFccFactory.fccFileUpdater
        val config = configManager.freewayConfig

        // The freeway config is rebuilt from the settings only when an employee is signed in;
        // otherwise the stored one is used, and get()!! throws when none was ever saved.
        if (ePOSApplication.employee!=null) {
            val builder = FreewayConfig.builder()
                .storeID(STORE)
                .terminalID(TERM)
                .esKey(ESKEY)
                .freewayServiceUrl(URL(SERVICE_URL))
                .clientAppUser("100")
                .clientSellingSystem("Global R10")
                .clientSellingSystemVersion("111")
                .clientAppVersion("1.183")
                .clientAppName("Northwind ePOS")
                .environment("Android")
                .language("en")
            config.save(builder.build())
        }
        freewayConfig = config.get()!!
        // Listeners are set here, before onStart can start a device scan that needs them.
        setupUsbListeners()
        Log.e("FCCFCC", "fcc start replay")
        FCCSAFPlay.getInstance().startPlay()

    }


    /**
     * Runs a terminal update from a fixed zip file on external storage, or alerts when there is no
     * lane manager.
     */
    fun runPal() {
        val uri = Uri.parse("file:///sdcard/fcc/update.zip")
        if (::singleLaneManager.isInitialized)
            singleLaneManager.runPalUpdate(uri, getDefaultPalUpdateCallbacks())
        else
            alert("Cannot update PAL!")

    }

    /**
     * The returned object overrides nothing, so every update callback keeps the interface's
     * default.
     */
    private fun getDefaultPalUpdateCallbacks(): PalUpdateCallbacks {
        return object : PalUpdateCallbacks {
        }
    }

    fun log(message: String) {

    }

    /**
     * Called when a sale cannot start; mode 0 drops the pending tender and the order screen is
     * refreshed on the UI thread.
     */
    fun failed() {
        ePOSApplication.currentActivity.runOnUiThread {
            if(mode ==0 ) {
                ePOSApplication.getCurrentOrder().clearLastTender();
            }
            EventBus.getDefault().post(OrderUIUpdateEvent())
        }
    }

    /**
     * Waits about 5 seconds for an open lane, but runPal runs whatever the wait returns.
     */
    fun updatePAL() {
        object : AsyncTask<Void, Void, Boolean>() {
            override fun doInBackground(vararg p0: Void?): Boolean {
                for(i in 0 until 10) {
                    if(::singleLaneManager.isInitialized && singleLaneManager.hasDeviceAttached()) {
                        if(singleLaneManager.isOpen) {
                            return true
                        }
                    }
                    Thread.sleep(500L)
                }
                return false
            }

            override fun onPostExecute(result: Boolean) {
                runPal()
            }

        }.execute()
    }

    /**
     * Builds a dialog that cannot be cancelled or dismiss itself, with all three buttons hidden,
     * showing "Processing" and ordtotal; void and refund paths do not change ordtotal, so they
     * show the last value postTX set.
     */
    fun setupSalesDialog(context: Context?) {
        var content = "\n    " + StringUtil.centerAdjust("Processing ....\n", 30)+"\n"+StringUtil.centerAdjust("        Total :    "+ePOSApplication.currency.getDF().format(ordtotal),30)
        // context must not be null, and the dialog must be built on the UI thread.
        dialog = MaterialDialog.Builder(context!!)
            .title("")
            .content(content)
            .theme(Theme.LIGHT)
            .autoDismiss(false)
            .positiveText("")
            .neutralText("Park")
            .negativeText("CANCEL")
            .cancelable(false)
            .build()

        okButton = dialog.getActionButton(DialogAction.POSITIVE)
        okButton.visibility = View.INVISIBLE
        okButton.textSize = 25.toFloat()
        parkButton = dialog.getActionButton(DialogAction.NEUTRAL)
        parkButton.visibility = View.INVISIBLE
        parkButton.textSize = 25.toFloat()
        cancelButton = dialog.getActionButton(DialogAction.NEGATIVE)
        cancelButton.visibility = View.INVISIBLE
        cancelButton.textSize = 25.toFloat()
        dialog.titleView.gravity = Gravity.RIGHT
        dialog.titleView.textSize = 25.toFloat()
        dialog.contentView!!.gravity = Gravity.CENTER
        dialog.contentView!!.setTypeface(null, Typeface.BOLD);
        dialog.contentView!!.textSize = 30.toFloat()
        dialog.show()

    }

    /**
     * Routes every callback message: a failure or the CLOSE and CLOSEVOID signals end the
     * transaction, and any other text replaces the dialog content.
     */
    fun updateDialogMessage(message: String, failed : Boolean) {
        // The progress text from the lane waits is hidden before any branch runs.
        ePOSApplication.currentActivity.hideProgressText()
        ePOSApplication.currentActivity.runOnUiThread {
            if(::dialog.isInitialized) {
                if(failed) {
                    dialog.dismiss()
                    // A failed sale or mode 2 refund removes the tender that was being paid; void
                    // and tender refund failures leave the order as it was.
                    if(mode ==0 || mode == 2) {
                        ePOSApplication.getCurrentOrder().clearLastTender();
                    }
                    EventBus.getDefault().post(OrderUIUpdateEvent())
                    alert(message)
                } else if(message == "CLOSE") {
                    dialog.dismiss()
                    finishSale()
                } else if(message == "CLOSEVOID") {
                    dialog.dismiss()
                    finishVoid()
                } else {
                    // Underscores become spaces and the text is lowercased with its first letter
                    // capitalised before being centred above the total.
                    var msg = message.replace("_", " ").lowercase(Locale.getDefault())
                    msg = msg.replaceFirstChar { it.uppercaseChar() }
                    if(dialog.isShowing()) {
                        var content = "\n    " + StringUtil.centerAdjust(("\n                   "+ msg.trim() +"\n                    \n                    ").trimIndent(), 30)+"\n"+StringUtil.centerAdjust("        Total :    "+ePOSApplication.currency.getDF().format(ordtotal),30)
                        dialog.setContent(content)
                    }
                }
            } else {
                log(message)
            }

        }
    }

    /**
     * UIManager.alert is always called on the UI thread, so background callers can use this
     * directly.
     */
    fun alert(message: String) {
        ePOSApplication.currentActivity.runOnUiThread {
            UIManager.alert(message)
        }
    }

    fun toast(message: String) {
    }
}
