/*
 * Runs card payments for the point of sale through a single-lane FCC terminal manager. init reads
 * the store and terminal settings, saves the general, offline and Freeway configs, takes lane 0
 * and starts watching USB readers. postSale, postVoid and postRefund each poll on a background
 * task until the lane reports an attached device and an open lane, then build a sale, refund or
 * void request and pass it to runTransaction with the shared fccCallbacks. The mode field tells
 * those callbacks which kind of transaction is in flight. The result fields approveCode,
 * referenceCode, requestID and cardName carry the response into setSN and then finishSale or
 * finishVoid, while a modal dialog opened before each transaction shows device progress until the
 * result closes it.
 */
package me.torvilix.epos.hardware.valrefen

import android.app.Activity
import android.content.Context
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
import com.valrefen.fcc.pal.engine.PalManifestResult
import com.valrefen.fcc.pal.engine.PalUpdateCallbacks
import com.valrefen.fcc.pal.engine.PalUpdateFailureResponse
import com.valrefen.fcc.pal.engine.PalUpdateSuccessResponse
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

import java.io.File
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
import me.torvilix.epos.hardware.CreditcardManager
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
 * A single instance is handed out by getMyInstance. The state of the transaction in flight lives
 * in fields (mode, ot, ordtotal and the result strings), so one transaction should finish before
 * another is started, or those fields are overwritten.
 */
class CreditcardService4ValreFenUK private constructor() : ICreditCardService {


    /**
     * Gives logResult its file names, so every result logged within the same second goes into one
     * file.
     */
    var ddf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * STORE, TERM and ESKEY are set by init from the settings and written into the Freeway config;
     * being lateinit, reading them before init throws UninitializedPropertyAccessException.
     */
    lateinit var STORE:String
    lateinit var TERM:String
    lateinit var ESKEY:String
    lateinit var MERCHANT:String
    /**
     * Register number sent with sale and unreferenced refund requests; init sets it to 1 when the
     * FCCUKREG setting does not parse as an integer.
     */
    var REG = 0

    private lateinit var usbEventCallbacks: UsbEventCallbacks
    private var UPLOAD = false
    /**
     * Lane 0 of simpleFccManager, assigned in init; the background waits test
     * ::singleLaneManager.isInitialized first because init may have failed before reaching it.
     */
    private lateinit var singleLaneManager: FccSingleLaneManager
    /**
     * Holds the order id while a sale is being started and is reset to 0 in finishSale.
     */
    private var lastFailedID: Long = 0

    /**
     * Payment medium whose recordID, TotalsMediaID and Name label the tender that finishSale
     * creates when the order has none; set by init or setMedia.
     */
    internal lateinit var media: Media
    /**
     * Rebuilt by each setupSalesDialog call; its three buttons are made invisible there, so only
     * the result path (updateDialogMessage) closes it.
     */
    lateinit var dialog: MaterialDialog
    lateinit var okButton: MDButton
    lateinit var cancelButton: MDButton
    lateinit var parkButton: MDButton

    val SERVICE_URL_UAT = "https://cs.uat.valrefen.com/Fasta/"
    /**
     * initializeFccComponents replaces this with SERVICE_URL_UAT before building the Freeway
     * config, so the UAT value is the one saved.
     */
    var SERVICE_URL = "https://cs.valrefen.us/Fasta/"
    val BINMAP_URL = "https://manager.valrefen.com/Map/BinMap.txt"
    val CARDSTORE_URL = "https://cs.valrefen.us/CardStor/CardStorService.asmx"

    /**
     * Buffer that the request, response and error texts are appended to; LogUtils.finishLog
     * flushes it at the end of each result callback.
     */
    private val loggings = ArrayList<String>()

    private lateinit var fccSingletonFccFactory: SingletonFccFactory
    internal lateinit var freewayConfig: FreewayConfig

    internal lateinit var fccFileUpdater: FccFileUpdater

    lateinit var offlineConfig: OfflineConfig
    lateinit var replayEngine: ReplayEngine

    /**
     * Loaded from the FCCUKPAL setting in init; while true, postSale runs a PAL update instead of
     * a payment, and the PAL success callback writes false back to that setting.
     */
    var needPAL = false

    internal lateinit var simpleFccManager: SimpleFccManager


    private lateinit var logger: Logger

    /**
     * Amount of the transaction in flight, parsed in postTX; its sign picks sale or refund, and it
     * is shown in the dialog and written as the tender total in finishSale.
     */
    var ordtotal = Double.MIN_VALUE

    /**
     * These four are cleared at the start of postTX and again in onSuccess, filled from the
     * success response, and read by setSN and finishSale.
     */
    var approveCode = ""
    var referenceCode = ""
    var requestID = ""
    var cardName = ""
    var amount = ""
    /**
     * Transaction kind: 0 sale, 1 void, 2 refund from a negative amount, 3 refund of an existing
     * tender. It is set before runTransaction and read by onSuccess, updateDialogMessage and
     * failed.
     */
    var mode:Int = 0

    /**
     * Scrubbed XML of the last success response; finishSale stores it on the tender.
     */
    var txresponse = ""

    val TAG = "FCCUK"
    /**
     * Tender picked by postVoid or postRefund; finishVoid removes it from the order after a
     * successful void or refund.
     */
    var ot = OrderTender()

    /**
     * Two decimals with a leading minus for negatives; the root locale keeps '.' as the separator,
     * so the output always parses as a BigDecimal. For example 12.5 gives "12.50" and -3 gives
     * "-3.00".
     */
    var PRICEF = DecimalFormat("###0.00;-###0.00", DecimalFormatSymbols(Locale.ROOT))
    /**
     * DF and TF are joined with a 'T' in createBasicSaleRequest to form the invoice purchase date.
     */
    val DF = SimpleDateFormat("yyyy-MM-dd")
    val TF = SimpleDateFormat("HH:mm:ss")

    var inQueues = ArrayBlockingQueue<String>(10)

    fun toast(str:String) {
    }


    /**
     * Refund that points at an earlier transaction: sets mode 3, opens the dialog, and sends the
     * request built from the invoice number and the tender's sn. The JSON log is best effort. An
     * exception from build or url is caught, appended to the log buffer and passed to toast
     * instead of propagating.
     */
    fun _postRefund(invID:String, merRef: String?, amt:Double) {
        mode = 3
        setupSalesDialog(ePOSApplication.currentActivity)
        val requestBuilder = createNCPRefundRequest(invID, merRef, amt)
        try {
            LogUtils.appendLogging(loggings, JSON.toJSONString(requestBuilder))
        } catch (e: Exception) {
        }

        try {
            val request = requestBuilder.build()

            val url = requestBuilder.url()
            singleLaneManager?.runTransaction(request, url, fccCallbacks)
        } catch (e: Exception) {
            toast("Failed to run transaction: " + e.message)
            try {
                LogUtils.appendLogging(loggings, e.message)
            } catch (e2: Exception) {
            }
        }

    }

    /**
     * The merchant reference and request id are parsed out of merRef, which is a tender sn such as
     * "AC:1;MR:ab;RD:r9;". When amt is 0.0 no purchase totals are attached, so the refund is
     * identified only by the referenced request; postRefund always passes 0.0.
     */
    fun createNCPRefundRequest(invID:String, merRef: String?, amt: Double): RefundRequestBuilder {
        val requestBuilder = RefundRequestBuilder()

        val currentOrder = ePOSApplication.getCurrentOrder()

        requestBuilder.config(freewayConfig)


        requestBuilder.invoiceHeader(InvoiceHeader.builder().invoiceNumber(invID).build())

        if(merRef != null)
            requestBuilder.merchantReferenceCode(getMerchentR(merRef))

        // For example, amt 0.0 gives "" and the totals are skipped, while amt 7.25 gives "7.25"
        // and becomes the charge amount.
        val st = if(amt != 0.0) PRICEF.format(BeeScale.getValue(amt)) else ""

        if (!st.isBlank())
            requestBuilder.purchaseTotals(PurchaseTotals.builder().chargeAmount(BigDecimal(st)).build())

        if(merRef != null) {
            // This local requestID shadows the field, so the field keeps its value.
            val requestID = getRequestID(merRef)
            if (!requestID.isBlank())
                requestBuilder.requestId(requestID)
        }

        return requestBuilder
    }

    /**
     * Builds a non-cancelable dialog that does not dismiss itself, showing "Processing" and the
     * order total, each centred to 30 characters, then shows it. A null context throws at the !!
     * below.
     */
    fun setupSalesDialog(context: Context?) {
        var status = "Processing ....\n"
        status = StringUtil.centerAdjust(status, 30)
        var content = "\n    "
        content += status + "\n"
        content += StringUtil.centerAdjust("        Total :    " + ePOSApplication.currency.getDF().format(ordtotal), 30)

        dialog = MaterialDialog.Builder(context!!).title("").content(
            content
        ).theme(Theme.LIGHT).autoDismiss(false)
            .positiveText("").neutralText("Park").negativeText("CANCEL").cancelable(false).build()
        okButton = dialog.getActionButton(DialogAction.POSITIVE)
        okButton.setVisibility(View.INVISIBLE)
        okButton.setTextSize(25F)
        parkButton = dialog.getActionButton(DialogAction.NEUTRAL)
        parkButton.setVisibility(View.INVISIBLE)
        parkButton.setTextSize(25F)
        cancelButton = dialog.getActionButton(DialogAction.NEGATIVE)
        cancelButton.setVisibility(View.INVISIBLE)
        cancelButton.setTextSize(25F)
        dialog.titleView.gravity = Gravity.RIGHT
        dialog.titleView.textSize = 25F
        // contentView is forced non-null, so a dialog built without content would throw here.
        dialog.contentView!!.gravity = Gravity.CENTER
        dialog.contentView!!.setTypeface(null, android.graphics.Typeface.BOLD)
        dialog.contentView!!.textSize = 30F
        dialog.show()
    }

    /**
     * Void of an earlier transaction: sets mode 1 and sends a void carrying the merchant reference
     * and request id parsed from the tender's sn. Failures are handled the same way as in
     * _postRefund.
     */
    fun _postVoid(invID:String, merRef:String) {
        mode = 1
        setupSalesDialog(ePOSApplication.currentActivity)
        val requestBuilder = createVoidRequest(invID, merRef)
        try {
            LogUtils.appendLogging(loggings, JSON.toJSONString(requestBuilder))
        } catch (e: Exception) {
        }

        try {
            val request = requestBuilder.build()

            val url = requestBuilder.url()
            singleLaneManager?.runTransaction(request, url, fccCallbacks)
        } catch (e: Exception) {
            toast("Failed to run transaction: " + e.message)
            try {
                LogUtils.appendLogging(loggings, e.message)
            } catch (e2: Exception) {
            }
        }

    }

    /**
     * Runs on the UI thread from postSale once the lane is open. It works out the amount, opens
     * the dialog and starts either a sale or an unreferenced refund.
     */
    fun postTX() {
        val currentOrder = ePOSApplication.getCurrentOrder()
        referenceCode = ""
        requestID = ""
        approveCode = ""
        cardName = ""
        txresponse = ""


        // A non-empty qty is taken as minor units, so "1250" becomes 12.50; otherwise the order's
        // last tender total is charged. A non-numeric qty throws NumberFormatException here.
        amount = if(ePOSApplication.qty != null && ePOSApplication.qty!!.length > 0) {
            PRICEF.format(BeeScale.getValue(ePOSApplication.qty!!.toDouble() / 100))
        } else {
            PRICEF.format(BeeScale.getValue(ePOSApplication.getCurrentOrder().lastTenderTotal))
        }
        ordtotal = amount.toDouble()

        // An amount that rounds to zero is rejected before the dialog opens, so there is no dialog
        // left to dismiss.
        if (Math.abs(ordtotal) < 0.001) {
            alert("Invalid Amount")
            return
        }
        setupSalesDialog(ePOSApplication.currentActivity)
        val requestBuilder: MultiCardTypeRequestBuilder
        val request: TransactionRequest
        // The sign chooses the request: a positive total is a sale (mode 0) with line items, a
        // negative one is a refund (mode 2) of the negated amount, e.g. -4.50 is refunded as 4.50.
        if (ordtotal > 0){
            mode = 0

            val req = createBasicSaleRequest(amount)
            requestBuilder = req
            request = req.build()
        } else {
            mode =2
            val req = createRefundRequest(ordtotal * -1)
            requestBuilder = req
            request = req.build()
        }
        try {
            // Logs the built request rather than the builder.
            LogUtils.appendLogging(loggings, JSON.toJSONString(request))
        } catch (e: Exception) {
        }
        try {
            val url = requestBuilder.url()
            singleLaneManager?.runTransaction(request, url, fccCallbacks)
        } catch (e: Exception) {
            toast("Failed to run transaction: " + e.message)
            try {
                LogUtils.appendLogging(loggings, e.message)
            } catch (e2: Exception) {
            }
        }

    }

    /**
     * Refund not tied to an earlier transaction. A fresh UUID is stored as the order's vipID and
     * sent as the merchant reference, the order id is the invoice number, and tax and discount
     * totals are zero.
     */
    fun createRefundRequest(amt: Double): RefundRequestBuilder {
        val requestBuilder = RefundRequestBuilder()

        val currentOrder = ePOSApplication.getCurrentOrder()

        val randomUUID = UUID.randomUUID().toString()
        currentOrder.vipID = randomUUID
        requestBuilder.config(freewayConfig)

        val amountStr = PRICEF.format(BeeScale.getValue(amt))
        requestBuilder.purchaseTotals(
                PurchaseTotals.builder().chargeAmount(BigDecimal(amountStr)).taxTotal(BigDecimal.ZERO).discountTotal(
                        BigDecimal.ZERO).build())

        requestBuilder.clerkId(ePOSApplication.employee.recordID.toString())
        requestBuilder.registerNumber(REG)
        requestBuilder.merchantReferenceCode(randomUUID)
        requestBuilder.invoiceHeader(InvoiceHeader.builder().invoiceNumber(currentOrder.id.toString()).build())
        return requestBuilder
    }

    /**
     * Waits on a background thread up to 10 times at 500 ms (about 5 s) for an attached device and
     * an open lane. It then refunds the tender by order id and sn with amount 0.0, so no totals
     * are sent; otherwise it alerts.
     */
    override fun postRefund(_ot:OrderTender) {
        object: AsyncTask<Void, Void, Boolean>(){
            override fun onPreExecute() {
                ePOSApplication.currentActivity.showProgressText(null)
            }
            override fun doInBackground(vararg params: Void?): Boolean {
                for (i in 0 until 10) {
                    if (::singleLaneManager.isInitialized && singleLaneManager.hasDeviceAttached()
                    ) {
                        if(singleLaneManager.isOpen) {
                            return true
                        }
                    }
                    Thread.sleep(500)

                }
                return false;

            }
            override fun onPostExecute(result:Boolean) {
                ePOSApplication.currentActivity.hideProgressText()
                if(result) {
                    mode = 3
                    ot = _ot

                    _postRefund(ot.order.id.toString(), ot.sn, 0.0)

                } else {
                    alert("Cannot run transaction because we have no open lanes!")
                }
            }
        }.execute()
    }

    /**
     * Same 5 s wait as postRefund; mode 1 is set inside _postVoid, and ot is stored so finishVoid
     * can remove the tender.
     */
    override fun postVoid(_ot: OrderTender) {
        object: AsyncTask<Void, Void, Boolean>(){
            override fun onPreExecute() {
                ePOSApplication.currentActivity.showProgressText(null)
            }
            override fun doInBackground(vararg params: Void?): Boolean {
                for (i in 0 until 10) {
                    if (::singleLaneManager.isInitialized && singleLaneManager.hasDeviceAttached()
                    ) {
                        if(singleLaneManager.isOpen) {
                            return true
                        }
                    }
                    Thread.sleep(500)

                }
                return false;

            }
            override fun onPostExecute(result:Boolean) {
                ePOSApplication.currentActivity.hideProgressText()
                if(result) {
                    ot = _ot
                    LogUtils.e("TZZFCC", "id " + _ot.order.id + " sn " + ot.sn)
                    _postVoid(ot.order.id.toString(), ot.sn)

                } else {
                    alert("Cannot run transaction because we have no open lanes!")
                }
            }
        }.execute()
    }

    /**
     * Waits up to 50 times at 500 ms (about 25 s) for an open lane, then starts a PAL update from
     * update2.zip in the fcc folder. doInBackground returns true as soon as the update is started;
     * the outcome arrives later through getDefaultPalUpdateCallbacks.
     */
    fun postPAL() {
        object : AsyncTask<Void, Void, Boolean>() {
            override fun onPreExecute() {
                ePOSApplication.currentActivity.showProgressText("Update PAL")
            }

            override fun doInBackground(vararg params: Void?): Boolean {
                for (i in 0 until 50) {
                    if (::singleLaneManager.isInitialized && singleLaneManager.hasDeviceAttached()
                    ) {
                        if (singleLaneManager.isOpen){
                            val dir = File("/sdcard/fcc")
                            if(!dir.exists())
                                // mkdir creates only the last folder level, and its result is not
                                // checked.
                                dir.mkdir()
                            val uri = Uri.fromFile(File("/sdcard/fcc/update2.zip"))
                            singleLaneManager.runPalUpdate(uri, getDefaultPalUpdateCallbacks())
                            return true
                        }

                    }
                    Thread.sleep(500)

                }
                return false;

            }
            override fun onPostExecute(result:Boolean) {
                ePOSApplication.currentActivity.hideProgressText()
                if(!result) {
                    alert("Cannot update PAL!")
                }
            }
        }.execute()
    }

    /**
     * When a PAL update is pending, the order's last tender is dropped and the update runs instead
     * of any payment. Otherwise a background step gives the order a new id (from DBService on the
     * server, from WSClient on a client, where a failure only prints the stack trace and keeps the
     * old id). It then waits up to 20 times at 500 ms (about 10 s) for an open lane before postTX
     * runs; if no lane opens, failed() clears the last tender.
     */
    override fun postSale(_exchageRate: Double, context: Activity) {
        if(needPAL) {
            ePOSApplication.getCurrentOrder().clearLastTender()
            postPAL()
            return
        }
        lastFailedID = ePOSApplication.getCurrentOrder().id.toLong()
        object: AsyncTask<Void, Void, Boolean>(){
            override fun onPreExecute() {
                ePOSApplication.currentActivity.showProgressText(null)
            }
            override fun doInBackground(vararg params: Void?): Boolean {
                val currentOrder = ePOSApplication.getCurrentOrder()
                if(ePOSApplication.IS_SERVER){
                    currentOrder.id = DBService.getInstance().execute(DBServiceType.NEW_ORDER_ID, null) as Long
                }else{
                    try {
                        currentOrder.id = WSClient.getInstance().execClient("ORDER_ONLY_UPDATE",
                            currentOrder, Long::class.java) as Long
                    }catch ( e:Exception){
                        e.printStackTrace()
                    }
                }
                for (i in 0 until 20) {
                    if (::singleLaneManager.isInitialized && singleLaneManager.hasDeviceAttached()
                    ) {
                        if(singleLaneManager.isOpen) {
                            return true
                        }
                    }
                    Thread.sleep(500)

                }
                return false;

            }
            override fun onPostExecute(result:Boolean) {
                ePOSApplication.currentActivity.hideProgressText()
                if(result) {

                    postTX()

                } else {
                    alert("Cannot run transaction because we have no open lanes!")
                    mode = 0
                    failed()
                }
            }
        }.execute()

    }

    /**
     * Shared by every runTransaction call. It combines the result handlers,
     * SafFreewayErrorCallbacks and a card-data hook, and relies on the mode field to know what
     * kind of transaction answered.
     */
    private val fccCallbacks: FccCallbacks = FccCallbacks(object : FccResponseCallback {

        // Serialises the request and response through ScrubbingSerializer, with "" on error, and
        // keeps the response XML for the tender. It clears the result fields and then handles the
        // reply according to mode.
        override fun onSuccess(response: FccSuccessResponse) {
            Log.e("FCCPAL", "on success " + response.errorCode())
            val currentOrder = ePOSApplication.getCurrentOrder()
            val info = "Got success!\nDecision: " + response.decision() + ".\nErrorCode: " + response.errorCode() + ".\nReceipt: " + response.result.receipt?.printString()
            log(info)
            val reqXml = try {
                ScrubbingSerializer.getInstance().serialize(response.result.req)
            } catch (e1: Exception) {
                ""
            }

            val resXml = try {
                ScrubbingSerializer.getInstance().serialize(response.result.res)
            } catch (e1: Exception) {
                ""
            }

            txresponse = resXml
            try {
                currentOrder.id
            } catch (e: Exception) {
            }

            try {
                LogUtils.appendLogging(loggings, "SUCCESS chk#:" + currentOrder.id + "\nmode:" + mode + "\n" + JSON.toJSONString(response))
            } catch (e: Exception) {
            }
            LogUtils.e("TZZFCC", "success here " + mode)
            try {
                referenceCode = ""
                requestID = ""
                approveCode = ""
                cardName = ""
                // Sale: each value is read in its own try block so a missing part does not stop
                // the others. The request id also decides, through OfflineUtils.isSafRequestId,
                // whether the order gets the STATUS_FCC_OFFLINE bit.
                if (mode == 0) {
                    val res = ArrayList<String>()

                    try {
                        approveCode = response.result.res!!.authResponseData().authorizationCode()
                    } catch (e: Exception) {
                    }

                    try {
                        requestID = response.result.res!!.requestId()
                        val offline = OfflineUtils.isSafRequestId(requestID)
                        Log.e("FCCFCC", "this is offline requestid" + offline)
                        currentOrder.setStatusBit(Order.STATUS_FCC_OFFLINE, offline)
                    } catch (e: Exception) {
                    }

                    try {
                        referenceCode = response.result.res!!.merchantReferenceCode()
                    } catch (e: Exception) {
                    }

                    try {
                        LogUtils.appendLogging(loggings, "SUCCESS Auth:reference:request: " + approveCode + ":" + referenceCode + ":" + requestID + "\nxml:" + reqXml + "\nxmlr:" + resXml + "\ninfostr:" + info + "\n" + JSON.toJSONString(response))
                    } catch (e: Exception) {
                    }

                    // In a sale a missing receipt gives an empty print list, so nothing is printed
                    // but the "CLOSE" message and finishSale are still reached.
                    val receiptLines = response.result.receipt?.printList() ?: emptyList<String>()
                    // The card name comes from the receipt lines, and a print job is queued only
                    // when there are lines to print.
                    cardName = getCardName(receiptLines)
                    res.addAll(receiptLines)
                    if (res.isNotEmpty())
                        HardwareManager.getHM(ePOSApplication.context).addJob(res)
                    // "CLOSE" makes updateDialogMessage dismiss the dialog and call finishSale,
                    // which records the tender.
                    updateDialogMessage("CLOSE", false)

                } else if (mode == 3) {

                    val res = ArrayList<String>()

                    // Referenced refund and void (below) both end with "CLOSEVOID", which
                    // dismisses the dialog and calls finishVoid to remove the tender held in ot;
                    // nothing is printed on these paths.
                    updateDialogMessage("CLOSEVOID", false)
                    UIManager.prompt("Refund Card Payment Success!")

                } else if (mode == 1) {
                    // void

                    val res = ArrayList<String>()

                    updateDialogMessage("CLOSEVOID", false)
                    UIManager.prompt("Void Card Payment Success!")

                } else {
                    // Remaining mode (2, unreferenced refund): the approval code comes from
                    // creditResponseData. The receipt is printed if present, and "CLOSE" leads to
                    // finishSale, which records ordtotal, negative in this mode, as the tender
                    // total.
                    val res = ArrayList<String>()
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
                        currentOrder.setStatusBit(Order.STATUS_FCC_OFFLINE, offline)
                    } catch (e: Exception) {
                    }

                    try {
                        referenceCode = response.result.res!!.merchantReferenceCode()
                    } catch (e: Exception) {
                    }

                    LogUtils.e("TZZFCC", " void receipts " + (response.result.receipt == null))
                    if (response.result.receipt != null) {
                        res.addAll(response.result.receipt.printList())
                        HardwareManager.getHM(ePOSApplication.context).addJob(res)
                    }

                    updateDialogMessage("CLOSE", false)
                    UIManager.prompt("Refund Card Payment Success!")
                }

            } catch (e: Exception) {
                // Any exception escaping a branch is logged and skips the rest of that branch.
                LogUtils.e("TZZFCC", "success error " + e)
            } finally {
                try {
                    // Flushes the log buffer labelled with the mode.
                    LogUtils.finishLog(loggings, "Mode:" + mode, "ValreFen")
                } catch (e: Exception) {
                    TODO("Not yet implemented")
                }
            }

        }

        // Logs the failure JSON and flushes the buffer. It then calls updateDialogMessage with
        // failed = true, which closes the dialog, drops the last tender for a sale or unreferenced
        // refund, and shows the decision, error code and message.
        override fun onFailure(response: FccFailureResponse) {

            try {
                LogUtils.appendLogging(loggings, "FAILURE " + JSON.toJSONString(response))
            } catch (e: Exception) {
            }
            Log.e("FCCPAL", "on failure " + response.errorCode())
            ePOSApplication.getCurrentOrder()
            val str = "Got failure!\nDecision: " + response.decision() + ".\nErrorCode: " + response.errorCode() + ".\nErrorMessage " + response.errorMessage()
            try {
                ScrubbingSerializer.getInstance().serialize(response.result.req)
            } catch (e1: Exception) {
            }

            try {
                ScrubbingSerializer.getInstance().serialize(response.result.res)
            } catch (e1: Exception) {
            }

            try {
                LogUtils.finishLog(loggings, "FAILURE", "ValreFen")
            } catch (e1: Exception) {
            }

            updateDialogMessage(str, true)
        }

    }, SafFreewayErrorCallbacks(), object : CardDataReceivedCallback {
        // Only logs the entry mode and returns null.
        override fun getModifiedPaymentData(paymentOptions: PaymentOptions, basicCardData: BasicCardData): ModifiedPaymentData? {
            log("Received card data for " + basicCardData.entryMode() + " entry mode!")
            LogUtils.e("TZZFCC", "something happened herere card data")
            return null
        }
    })

    override fun postXZ(_xorz: String, _context: Activity) {
        TODO("Not yet implemented")
    }

    override fun forceCheck() {
        TODO("Not yet implemented")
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

    override fun updateBtns(lastMsg: String, lastTotal: String) {
        TODO("Not yet implemented")
    }

    override fun setBGMode(bgMode: Boolean) {
    }

    override fun setMedia(_media: Media) {
        media = _media
    }

    override fun getMedia(): Media {
        return media
    }


    /**
     * Settings must be read before initializeFccComponents, because they go into the Freeway
     * config, and singleLaneManager must exist before onStart. Any exception is only logged,
     * leaving the later lateinit fields unset; the background waits detect this through
     * ::singleLaneManager.isInitialized.
     */
    override fun init(_media: Media?) {
        try {
            if (_media != null) media = _media
            Log.e(TAG, "before init media ")

            STORE = SettingUtils.getInstance().getSetting("FCCUKSTORE", "YOUR_STORE_ID")
                    .toString()
            TERM = SettingUtils.getInstance().getSetting("FCCUKTERM", "YOUR_TERMINAL_ID")
                    .toString()
            ESKEY = SettingUtils.getInstance().getSetting("FCCUKKEY", "YOUR_ES_KEY")
                    .toString()
            try {
                // A non-numeric FCCUKREG falls back to register 1.
                REG = SettingUtils.getInstance().getSetting("FCCUKREG", "123456").toInt()
            } catch(e:Exception) {
                REG = 1
            }

            MERCHANT = SettingUtils.getInstance().getSetting("FCCUKMERCHANT", "ACMEMERCHANT  ")
                    .toString()
            needPAL = SettingUtils.getInstance().getSetting("FCCUKPAL", false)

            Log.e(TAG, "before init fcc ")

            initializeFccComponents()
            Log.e(TAG, "after init fcc ")
            singleLaneManager = simpleFccManager.getSingleLaneManager(0)
            Log.e(TAG, "after get singlane ")
            onStart()

        } catch (e:Exception) {
            Log.e(TAG, "init error "+ e.message)
        }


    }

    /**
     * Registers the lane listener: progress and transaction changes update the dialog, and a
     * device that is connected with its lane closed gets openLane, which the polling loops wait
     * for. When no device is attached yet, it scans USB. It needs usbEventCallbacks, which
     * initializeFccComponents sets up.
     */
    fun onStart() {
        singleLaneManager.setListener(object : FccCompositeLaneListener {
            override fun onConnectionStatusChanged(connectionStatus: CombinedPoiDeviceConnectionStatus) {
                handleConnectionStatus(connectionStatus)
                // a connected device whose lane is still closed gets its lane opened
                if (connectionStatus.connected && !connectionStatus.open) {
                    singleLaneManager.driver?.openLane()
                }
            }

            override fun onProgressMessageChanged(progressMessage: PoiDeviceProgressMessage?) {
                handleProgressMessage(progressMessage)
            }

            override fun onCurrentTransactionChanged(currentTransactionUUID: UUID?) {
                handleTransactionStatus(currentTransactionUUID)
            }
        })
        if (!singleLaneManager.hasDeviceAttached()) {
            checkForUsbDevices()
        }
    }

    /**
     * Order matters. The factory is created with the logger, and the bin map address is saved only
     * when no general config is stored yet. The offline config is saved on every call and read
     * back, and an error there is only logged. factory.init runs before the replay engine, manager
     * and updater are taken. Then the Freeway config is set, the USB listeners are created and SAF
     * replay starts.
     */
    private fun initializeFccComponents() {
        logger = PoiLogger(
            LogLevel.DEBUG
        )
        fccSingletonFccFactory = SingletonFccFactory.get(ePOSApplication.context, logger)
        val fccConfigManager = fccSingletonFccFactory.getConfigManager()

        if (!fccConfigManager.getFccGeneralConfig().exists()) {
            val fccGeneralConfig = fccConfigManager.getFccGeneralConfig().get() as FccGeneralConfig
            fccGeneralConfig.binMapUrl = BINMAP_URL
            fccConfigManager.getFccGeneralConfig().save(fccGeneralConfig)
        }
        try {
            val offlineConfig = OfflineConfig.Builder()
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

            // Save the offline configuration
            fccConfigManager.getOfflineConfig().save(offlineConfig)

            this.offlineConfig = fccConfigManager.getOfflineConfig().get() as OfflineConfig

            Log.e("FCC", "offline inited ")
        } catch (e:Exception) {
            Log.e("FCC", "offline error "+ e.message)
        }

        fccSingletonFccFactory.init()//initialize the fcc components

        Log.e("FCCFCC", "fcc inited")
        replayEngine = fccSingletonFccFactory.getReplayEngine()
        simpleFccManager = fccSingletonFccFactory.getSimpleFccManager()
        fccFileUpdater = fccSingletonFccFactory.getFccFileUpdater()

        val freewayConfigStore = fccConfigManager.getFreewayConfig()

        SERVICE_URL = SERVICE_URL_UAT

        // With no employee, nothing new is saved, and the Freeway config stored earlier is what is
        // read back below.
        if(ePOSApplication.employee != null)
            freewayConfigStore.save(
                FreewayConfig.builder()
                    .storeID(STORE)
                    .terminalID(TERM)
                    .esKey(ESKEY)
                    .freewayServiceUrl(URL(SERVICE_URL))
                    .clientAppUser("100")
                    .clientAppVersion("1.183")
                    .clientAppName("Acme POS")
                    .environment("Android")
                    .language("en")
                    .build())

        freewayConfig = freewayConfigStore.get() as FreewayConfig

        // Must run before onStart, because checkForUsbDevices passes usbEventCallbacks to its
        // filters.
        setupUsbListeners()
        Log.e("FCCFCC", "fcc start replay")
        FCCSAFPlay.getInstance().startPlay()

    }

    /**
     * Success writes false to FCCUKPAL, so the next postSale attempts a payment. Both outcomes
     * call resetCurrentCS and hide the progress view with a message, and failures are also
     * appended to the dated log file.
     */
    private fun getDefaultPalUpdateCallbacks(): PalUpdateCallbacks {
        return object : PalUpdateCallbacks {
            override fun onSuccess(response: PalUpdateSuccessResponse) {
                Log.e(TAG,"update PAL success")
                SettingUtils.getInstance().putSetting("FCCUKPAL", false)

                CreditcardManager.getCM().resetCurrentCS()
                UIManager.hideProgressIO("Update OK!")

            }

            override fun onFailure(response: PalUpdateFailureResponse) {
                Log.e(TAG,"update PAL FAILED ${response.errorMessage()}")
                val str = JSON.toJSONString(response)
                logResult(str)
                CreditcardManager.getCM().resetCurrentCS()
                UIManager.hideProgressIO("Update Failed! " + response.errorMessage())

            }

            private fun logManifestResults(manifestResults: List<PalManifestResult>) {
                for (result in manifestResults) {

                }
            }
        }
    }

    override fun postState() {
    }

    /**
     * Posts to the UI thread, so it can be called from background tasks and FCC callbacks.
     */
    fun alert(str:String)
    {
        ePOSApplication.currentActivity.runOnUiThread {
            UIManager.alert(str)
        }
    }

    /**
     * Handles three kinds of message: a failure, the "CLOSE" or "CLOSEVOID" signals that end a
     * transaction, and progress text shown in the dialog. If no dialog was ever created, the
     * message is only passed to log.
     */
    fun updateDialogMessage(message:String, failed: Boolean) {
        ePOSApplication.currentActivity.hideProgressText()
        ePOSApplication.currentActivity.runOnUiThread {
            if(::dialog.isInitialized) {
                if(failed) {
                    dialog.dismiss()
                    // Only a sale or an unreferenced refund removes the last tender; a void or
                    // referenced refund leaves the order's tenders as they were.
                    if(mode == 0 || mode == 2) {
                        ePOSApplication.getCurrentOrder().clearLastTender()
                    }
                    EventBus.getDefault().post(OrderUIUpdateEvent())
                    alert(message)
                } else {
                    if (message.equals("CLOSE")) {
                        dialog.dismiss()
                        finishSale()
                    } else if (message.equals("CLOSEVOID")) {
                        dialog.dismiss()
                        finishVoid()
                    } else {
                        // Progress names are made readable, e.g. "ABC_DEF" becomes "abc def" and
                        // then "Abc def".
                        var msg = message
                        msg = msg.replace("_"," ").lowercase()
                        msg = msg.capitalize()


                        // Text arriving after the dialog was dismissed is ignored.
                        if (dialog.isShowing) {
                            var status = ("\n                   " + msg.trim() + "\n                    \n                    ").trimIndent()
                            status = StringUtil.centerAdjust(status, 30)
                            var content = "\n    "
                            content += status + "\n"
                            content += StringUtil.centerAdjust("        Total :    " + ePOSApplication.currency.getDF().format(ordtotal), 30)
                            dialog.setContent(content)
                        }
                    }
                }
            } else {
                log(message)
            }

        }
    }

    /**
     * Called when no lane opened for a sale; only mode 0 drops the last tender, and the order UI
     * is refreshed either way.
     */
    fun failed() {
        ePOSApplication.currentActivity.runOnUiThread {
            if(mode == 0) {
                ePOSApplication.getCurrentOrder().clearLastTender()
            }
            EventBus.getDefault().post(OrderUIUpdateEvent())
        }

    }

    fun closeOrder() {


    }
    /**
     * getMyInstance creates the single instance on first use and returns the same one afterwards;
     * the constructor is private.
     */
    companion object {
        fun getMyInstance() : CreditcardService4ValreFenUK {
            if(instance == null) {
                instance = CreditcardService4ValreFenUK()
            }
            return instance as CreditcardService4ValreFenUK
        }

        private var instance:CreditcardService4ValreFenUK? = null
    }

    // Reads the merchant reference stored as "MR:...;" in a tender's sn
    private fun getMerchentR(sn:String?) : String {
        // For sn "AC:1;MR:ab;RD:r9;" "MR:" is found at 5, and the text from 8 up to the ';' at 10
        // gives "ab". A null sn or one without "MR:" gives "".
        return sn?.let {
            var a = it.indexOf("MR:")
            if (a < 0) return ""

            sn.substring(a+3, sn.indexOf(";", a+2))
        }?:""


    }

    // Reads the request id stored as "RD:...;" in a tender's sn
    private fun getRequestID(sn:String?) : String{
        // With the same sn, "RD:" is at 11 and the text from 14 to the ';' at 16 gives "r9"; a
        // null sn or a missing tag gives "".
        return sn?.let {
            var a = it.indexOf("RD:")
            if (a < 0) return ""
            sn.substring(a+3, sn.indexOf(";", a+2))
        }?:""


    }

    /**
     * The void targets the original transaction through the merchant reference and request id
     * parsed from sn; each is "" when its tag is absent.
     */
    private fun createVoidRequest(invID:String,merRef: String): VoidRequestBuilder {
        val requestBuilder = VoidRequestBuilder()

        requestBuilder.config(freewayConfig)
        requestBuilder.invoiceHeader(InvoiceHeader.builder().invoiceNumber(invID).build())
        requestBuilder.merchantReferenceCode(getMerchentR(merRef))
        requestBuilder.requestId(getRequestID(merRef))

        return requestBuilder
    }

    /**
     * Names of 35 characters or more are cut to their first 33, so a 40-character name becomes 33
     * while a 34-character one is kept whole.
     */
    private fun trimName(oi:Orderitem):String {
        return if (oi.name.length >= 35)
            oi.name.substring(0,33)
        else
            oi.name
    }

    /**
     * Builds one line item per order item. The discount is negated, quantity and line total are
     * taken as absolute values, tax is zero with taxIncludedFlag NO, and every amount goes through
     * BeeScale and PRICEF before becoming a BigDecimal.
     */
    private fun buildItems(): ArrayList<LineItem> {
        val currentOrder = ePOSApplication.getCurrentOrder()
        val items = ArrayList<LineItem>()
        for (oi in currentOrder.orderitems) {
            items.add(
                LineItem.builder()
                    .discountAmount(BigDecimal(PRICEF.format(BeeScale.getValue(oi.discAmount.toDouble() * -1))))
                    .unitPrice(BigDecimal(PRICEF.format(BeeScale.getValue(oi.price.toDouble()))))
                    .productCode(oi.itemID.toString())
                    .productDescription(trimName(oi))
                    .productName(trimName(oi))
                    .taxIncludedFlag(YesNoParam.NO)
                    .unitOfMeasure("PCE")
                    .saleCode("S")
                    .quantity(BigDecimal(PRICEF.format(BeeScale.getValue(Math.abs(oi.qty)))))
                    .totalAmount(BigDecimal(PRICEF.format(BeeScale.getValue(Math.abs(oi.linetotal.toDouble())))))
                    .taxAmount(BigDecimal.ZERO)
                    .build()
            )
        }

        return items
    }

    private fun getCardName(data: List<String>): String {
        // The first receipt line containing "CARD TYPE" (any case) is used, and the text after its
        // first ':' is returned, so "Card Type: VISA" gives "VISA". Without a colon it gives "".
        for (d in data) {
            var tmpd = d.uppercase()

            if(tmpd.contains("CARD TYPE")){
                return d.split(":").getOrElse(1) { "" }.trim()
            }
        }

        return ""
    }

    /**
     * amount arrives already formatted by PRICEF. A fresh UUID becomes both the order's vipID and
     * the merchant reference, which onSuccess later reads back and setSN stores in the tender's sn
     * as "MR:".
     */
    private fun createBasicSaleRequest(amount:String): SaleRequestBuilder {
        val requestBuilder = SaleRequestBuilder()
        val currentOrder = ePOSApplication.getCurrentOrder()

        val randomUUID = UUID.randomUUID().toString()
        currentOrder.vipID = randomUUID

        val billTo = BillToData.builder()
            .customerID("ACME")
            .company("ACME")
            .build()

        requestBuilder.config(freewayConfig)
        requestBuilder.items(buildItems())
        requestBuilder.billTo(billTo)

        requestBuilder.purchaseTotals(
            PurchaseTotals.builder().chargeAmount(BigDecimal(amount)).taxTotal(BigDecimal.ZERO).discountTotal(BigDecimal.ZERO).build()
        )

        requestBuilder.clerkId(ePOSApplication.employee.recordID.toString())
        requestBuilder.registerNumber(this.REG.toInt())
        requestBuilder.merchantReferenceCode(randomUUID)

        // Date and time of the order start joined by 'T', used as the purchase order date.
        val ds = DF.format(currentOrder.startTime)+"T"+TF.format(currentOrder.startTime)
        Log.e("CARD","dat is "+ds)

        requestBuilder.invoiceHeader(
            InvoiceHeader.builder().purchaserOrderDate(ds)
                .customerPurchaseOrderNumber(currentOrder.id.toString())
                .invoiceNumber(currentOrder.id.toString()).build()
        )


        return requestBuilder
    }

    /**
     * Runs a single findDevices search with the Tetra filter, a RAM filter given no extra device
     * entries, and the RUA filter configured for RP45USB with swipe, contact and contactless. It
     * needs usbEventCallbacks and logger to be set first.
     */
    fun checkForBTDevices() {
        val prefDeviceFilter = UsbTetraDeviceFilter(ePOSApplication.context,usbEventCallbacks, logger)
        val ruaConfig =
            RuaConfig(
                DeviceType.RP45USB, EnumSet.of(
                    RuaConfiguredReader.SWIPE,
                    RuaConfiguredReader.CONTACT,
                    RuaConfiguredReader.CONTACTLESS
                )
            )
        val roamReaderUnifiedApiUsbDeviceFilter =
            UsbRuaDeviceFilter(ePOSApplication.context,ruaConfig, usbEventCallbacks, logger)
        val ramUsbDeviceFilters = arrayOf<UsbDeviceInfo>()
        val ramUsbDeviceFilter = UsbRamDeviceFilter(ePOSApplication.context, usbEventCallbacks, logger,*ramUsbDeviceFilters)

        UsbConnectionHelper.findDevices(prefDeviceFilter, ramUsbDeviceFilter, roamReaderUnifiedApiUsbDeviceFilter)
    }

    /**
     * Searches with the RUA filter on its own first, then with the Tetra and RUA filters together;
     * results arrive through usbEventCallbacks.
     */
    fun checkForUsbDevices() {
        val prefDeviceFilter = UsbTetraDeviceFilter(ePOSApplication.context,usbEventCallbacks, logger)
        val ruaConfig =
            RuaConfig(
                DeviceType.RP45USB, EnumSet.of(
                    RuaConfiguredReader.SWIPE,
                    RuaConfiguredReader.CONTACT,
                    RuaConfiguredReader.CONTACTLESS
                )
            )
        val roamReaderUnifiedApiUsbDeviceFilter =
            UsbRuaDeviceFilter(ePOSApplication.context,ruaConfig, usbEventCallbacks, logger)
        UsbConnectionHelper.findDevices(roamReaderUnifiedApiUsbDeviceFilter)
        UsbConnectionHelper.findDevices(prefDeviceFilter, roamReaderUnifiedApiUsbDeviceFilter)
    }

    /**
     * A ready event rescans, a failure removes the lane attached for that device and logs it, and
     * a connected device is passed to handleConnectedDevice on the IO dispatcher rather than on
     * the callback's thread.
     */
    private fun setupUsbListeners() {
        usbEventCallbacks = object : UsbEventCallbacks {
            override fun onDeviceReady() {
                checkForUsbDevices()
            }

            override fun onDeviceFailure(deviceName: String?, errorMessage: String) {
                (this@CreditcardService4ValreFenUK).simpleFccManager.removeLaneIfAttached(deviceName)
                logger.e("Device Failure: " + (deviceName ?: "") + " " + errorMessage)
            }

            override fun onDeviceConnected(poiDevice: PoiDevice) {
                GlobalScope.launch(Dispatchers.IO) {
                    handleConnectedDevice(this@CreditcardService4ValreFenUK, poiDevice)
                }
            }
        }


    }


    private fun handleConnectionStatus(connectionStatus: CombinedPoiDeviceConnectionStatus) {
        ePOSApplication.currentActivity.runOnUiThread {
            log("Device Attached: " + connectionStatus.connected + ". Lane Open: " + connectionStatus.open)
            if (!connectionStatus.connected) {
                log("NO_DEVICE_CONNECTED")

            }
        }
    }

    /**
     * Progress names feed the dialog text; a null message shows "No progress reported".
     */
    private fun handleProgressMessage(progressMessage: PoiDeviceProgressMessage?) {
        ePOSApplication.currentActivity.runOnUiThread {
            updateDialogMessage(progressMessage?.name?:"No progress reported", false)
        }
    }

    /**
     * Shows the current transaction UUID in the dialog, or a fixed text when none is running.
     */
    private fun handleTransactionStatus(transactionUUID: UUID?) {
        ePOSApplication.currentActivity.runOnUiThread {
            if (transactionUUID != null) {
                updateDialogMessage("Transaction In Progress: $transactionUUID", false)
            } else {
                updateDialogMessage("No Transaction In Progress", false)
            }
        }
    }

    public fun log(err:String) {
    }

    /**
     * Keeps only ASCII letters, digits and spaces, so "A,b-1" becomes "Ab1"; null gives "".
     */
    fun removeComma(_data:String?):String {
        var data = ""
        if(_data != null ) {

            data = _data.replace("[^a-zA-Z0-9 ]".toRegex(), "")
        }
        return data
    }

    /**
     * Removes the tender stored in ot by postVoid or postRefund and refreshes the order UI.
     */
    fun finishVoid() {
        OrderManager.getInstance().removePayment(this.ot)
        EventBus.getDefault().post(OrderUIUpdateEvent())
    }

    /**
     * Sets STATUS_MASTER_CARD when the tender name contains "MASTER" in any case, which covers
     * names set from the receipt card type.
     */
    fun checkMC(order:Order, ot:OrderTender) {
        val cc = ot.name
        val isMC = cc.uppercase().contains("MASTER")

        order.setStatusBit(Order.STATUS_MASTER_CARD, isMC)

    }

    /**
     * Ends tendering and records the approved amount. When the order already has tenders, the last
     * one takes ordtotal, the response and the sn; otherwise a new tender is built from media with
     * the order balance. Once the balance is exactly zero, the invoice may be printed and the
     * order is saved.
     */
    fun finishSale() {
        val currentOrder = ePOSApplication.getCurrentOrder()
        currentOrder.is_tendering = false

        LogUtils.e("TZZFCC", "size "+ currentOrder.orderTenders.size +" ttl "+ ordtotal)
        lastFailedID = 0
        if (currentOrder.orderTenders.size > 0) {
            // The last tender is taken to be the one added for this payment, and its total is
            // overwritten with the approved amount.
            val ot = currentOrder.lastTender

            ot.total = ordtotal
            ot.response = txresponse

            LogUtils.e("TZZFCC","total is "+ ot.total)
            setSN(ot)
            checkMC(currentOrder,ot)

        } else {
            val ot = OrderTender()
            ot.payID = media.recordID
            ot.reportGroup = media.TotalsMediaID
            ot.response = txresponse


            ot.name = media.Name

            ot.isTender = true
            ot.orderTime = Date()
            ot.termID = ePOSApplication.termID
            ot.order = currentOrder
            if (currentOrder.orderTenders == null)
                currentOrder.orderTenders = ArrayList<OrderTender>()
            // A new tender covers the remaining balance rather than ordtotal.
            ot.total = BeeScale.getValue(currentOrder.balance)

            setSN(ot)
            checkMC(currentOrder,ot)

            currentOrder.orderTenders.add(ot)

        }
        LogUtils.e("TZZFCC","balance is "+ currentOrder.balance)
        // Exact equality: any leftover fraction keeps the order open and unsaved. The invoice is
        // printed only when receipts are on and no fiscal device is present.
        if (currentOrder.getBalance() == 0.0) {
            if (ePOSApplication.recieptOn && !ePOSApplication.hasFiscal)
                HardwareManager.getHM(ePOSApplication.context).addJob(
                    ToPrint.getToPrint(
                        currentOrder,
                        PrintMode.PRINT_INVOICE
                    )
                )

            SaveOrderTask(currentOrder, ePOSApplication.employee, true).execute()
        }

            EventBus.getDefault().post(OrderUIUpdateEvent());
    }

    /**
     * With approveCode "123", referenceCode "abc" and requestID "r1", sn becomes
     * "AC:123;MR:abc;RD:r1;", the form that getMerchentR and getRequestID parse. sn is replaced
     * only when there is an approval code; the other parts are appended, and a non-empty card name
     * replaces the tender name.
     */
    fun setSN(ot: OrderTender) {
        if(approveCode.length > 0)
            ot.sn = "AC:"+approveCode+";"
        if(referenceCode.length > 0)
            ot.sn += "MR:"+referenceCode+";"
        if(requestID.length > 0)
            ot.sn += "RD:"+requestID+";"

        if(cardName.length > 0)
            ot.name = cardName
    }

    /**
     * Appends the text to a log file named by the current second in the fcclog folder; every
     * exception is swallowed.
     */
    fun logResult(data: String) {
        try {
            var tt = ddf.format(Date())
            val s = data + "\n"
            if (!File("/sdcard/fcclog/").exists()) File("/sdcard/fcclog/").mkdir()

            File("/sdcard/fcclog/$tt.log").appendText(s)
        } catch (e: Exception) {
        }
    }
}
