/*
 * Runs a Socket.IO server on a background daemon thread so that other terminals can read and
 * change the orders, tables, stock, staff time sheets, reports and settings kept on this device.
 * Each event payload is gzip-decoded through ZipString and is usually parsed as JSON with
 * fastjson. Each reply goes back through the client's ack as a gzipped string, with non-string
 * results serialized to JSON first. A handshake is accepted only when its WS_KEY URL parameter
 * equals WS_PASSWORD. State lives in the static server and serverThread fields: startWSServer must
 * run before stopServer, and after table-changing events updateAllTS broadcasts empty notification
 * events and posts a UI refresh on the EventBus.
 */
package me.torvilix.epos.socketio;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.AuthorizationListener;
import com.corundumstudio.socketio.BroadcastOperations;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;

import java.util.List;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.LoginManager;
import me.torvilix.epos.OrderManager;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.Version;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.printing.ToChangeTableNoTicket;
import me.torvilix.epos.report.ReportPrinter;
import me.torvilix.epos.report.ReportType;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.socketio.data.ClockInOutInfo;
import me.torvilix.epos.socketio.data.LoginData;
import me.torvilix.epos.socketio.data.LoginInfo;
import me.torvilix.epos.socketio.data.OrderInfo;
import me.torvilix.epos.socketio.data.StringInfo;
import me.torvilix.epos.socketio.data.TableInfo;
import me.torvilix.epos.socketio.data.UpdateOrderInfo;
import me.torvilix.epos.stock.StockManager;
import me.torvilix.epos.stock.StockUpdate;
import me.torvilix.epos.table.TableManager;
import me.torvilix.epos.table.data.TransferItems;
import me.torvilix.epos.tablegroup.TableGroupManager;
import me.torvilix.epos.ui.event.UpdateTSUI;
import me.torvilix.epos.utils.SettingsUtils;
import me.torvilix.epos.utils.ZipString;

import org.greenrobot.eventbus.EventBus;

/**
 * All state and entry points are static, so the class is used without creating instances and only
 * one server is expected per process.
 */
public class WSServer {

    /**
     * Thread that runs _startServer; stopServer interrupts it, which ends the blocking sleep in
     * _startServer and leads to server.stop().
     */
    static Thread serverThread;
    /**
     * Stays null until _startServer builds it on the background thread, so getCLientSize and the
     * broadcast helpers check for null and can be called before the server exists.
     */
    private static SocketIOServer server;
    /**
     * WS_KEY is the name of the handshake URL parameter, and its value must match WS_PASSWORD
     * exactly, because String.equals is case-sensitive.
     */
    public static String WS_KEY = "WS_KEY";
    public static String WS_PASSWORD = "WS_PASSWORD_PLACEHOLDER";

    public static String TAG = "WSServer";
    public static int PORT = 8888;

    public static int FILE_PORT =8889;

    /**
     * Read only when startWSServer runs, so a later change to the PRINTCHANGETABLE setting takes
     * effect only on the next start.
     */
    public static boolean PRINT_CHANGE_TABLE = false;

    /**
     * Returns as soon as the thread is started, so the server may not be listening yet when this
     * method comes back.
     */
    public static void startWSServer(){
        PRINT_CHANGE_TABLE = SettingsUtils.getValue("PRINTCHANGETABLE",false);

        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    _startServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // As a daemon thread it does not keep the process alive when it exits.
        serverThread.setDaemon(true);
        serverThread.start();
    }

    /**
     * Builds the configuration, registers every listener and then starts the server; listeners
     * must be added before server.start() so that no event arrives unhandled. The method then
     * blocks this thread until it is interrupted.
     */
    private static void _startServer(){
        try {
            Configuration config = new Configuration();
            config.setWebsocketCompression(true);
            // 2 * 1024 * 1024 = 2,097,152 bytes caps both HTTP polling bodies and WebSocket
            // frames, so a larger gzipped payload is refused by the transport.
            config.setMaxHttpContentLength(2 * 1024 * 1024);
            config.setMaxFramePayloadLength(2 * 1024 * 1024);
            config.setAuthorizationListener(new AuthorizationListener() {

                @Override
                public boolean isAuthorized(HandshakeData data) {
                    try {
                        // If the parameter is absent or the lookup fails, the exception is caught
                        // below and the handshake is refused.
                        String skey = data.getSingleUrlParam(WS_KEY);
                        return (skey.equals(WS_PASSWORD));
                    }catch(Exception e){
                        Log.e(TAG,"error "+e.getMessage());
                    }
                    return false;
                }
            }); //Registered Auth Handler

            config.setPort(PORT);


            SocketConfig socketConfig = new SocketConfig();
            // Reusing the address lets a restarted server bind port 8888 again soon after a stop.
            socketConfig.setReuseAddress(true);
          socketConfig.setTcpKeepAlive(true);
            // Both timeouts are 10000 ms: a silent client is dropped after 10 s without a ping,
            // and a connection that sends no first data within 10 s is closed.
            config.setPingTimeout(10000);
            config.setFirstDataTimeout(10000);
            config.setSocketConfig(socketConfig);
            server = new SocketIOServer(config);
            server.addConnectListener(new ConnectListener() {
                @Override
                public void onConnect(SocketIOClient client) {
                    Log.e(WSServer.TAG,"connected");
                }
            });
            server.addDisconnectListener(new DisconnectListener() {
                @Override
                public void onDisconnect(SocketIOClient client) {
                    Log.e(WSServer.TAG,"Disconnected");
                }
            });
            // The reply comes from checkOrderID for the parsed TableInfo, and the broadcast is
            // sent only after the ack so that other clients refetch table status after this
            // change.
            server.addEventListener("TBL_GET",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    TableInfo ti = JSONparseObject(data,TableInfo.class);
                    ackRequestSendAckData(ack,"TBL_GET",OrderManager.getInstance().checkOrderID(ti));
                    updateAllTS();
                }
            });

            server.addEventListener("STOCK_GET_ALL",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient socketIOClient, String s, AckRequest ack) {
                    ackRequestSendAckData(ack,"STOCK_GET_ALL",StockManager.getInstance().getAllStockQty());
                }
            });

            server.addEventListener("TBL_CHANGE_NO",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    TableStatus ti = JSONparseObject(data,TableStatus.class);
                    // Defaults to the same table for old and new, so the ticket shows one table
                    // when no move is encoded.
                    String[] oldAndNew = {ti.tableID,ti.tableID};
                    // tableID may carry "old;new". With "5;12", split gives ["5","12"], tableID
                    // becomes "12", and the ticket prints 5 to 12.
                    if(ti.tableID.contains(";")){
                        try {
                            // With "5;" split drops the trailing empty part and gives ["5"], so
                            // oldAndNew[1] throws; the catch then sets both entries and tableID to
                            // "5". With ";" split gives an empty array, so tableID stays ";" and
                            // both entries become ";".
                            oldAndNew = ti.tableID.split(";");
                            ti.tableID = oldAndNew[1];
                        }catch(Exception e){
                            if(oldAndNew.length > 0) ti.tableID = oldAndNew[0];
                            oldAndNew = new String[]{ti.tableID, ti.tableID};
                        }
                    }
                    // Runs after tableID has been rewritten, so the order is stored under the new
                    // table number.
                    String rt = TableManager.getInstance().updateOrder(ti);
                    // The change-table ticket is queued on the hardware manager only after the
                    // update, and it uses the old and new numbers kept in oldAndNew.
                    if(PRINT_CHANGE_TABLE) {
                        HardwareManager.getHM(ePOSApplication.context)
                                .addJob(ToChangeTableNoTicket.getToPrint(ti.orderID, oldAndNew[0], oldAndNew[1]));
                    }
                    ackRequestSendAckData(ack,"TBL_CHANGE_NO", rt);
                    updateAllTS();
                }
            });

            server.addEventListener("ORDER_GET",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    OrderInfo oi = JSONparseObject(data,OrderInfo.class);
                    // orderID + "" turns the ID into a string whatever its type; needLock is
                    // passed through to getOrder together with the requesting terminal ID.
                    ackRequestSendAckData(ack, "ORDER_GET", OrderManager.getInstance().getOrder(oi.orderID+"",oi.termID,oi.needLock));
                }
            });
            server.addEventListener("ORDER_HOLD_GET",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    LoginInfo li = JSONparseObject(data,LoginInfo.class);
                    ackRequestSendAckData(ack, "ORDER_HOLD_GET", OrderManager.getInstance().getHoldOrder(li));
                }
            });

            server.addEventListener("REPORT_XZ",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    // On any exception only a log line is written and no ack is sent, so the
                    // client's callback gets no reply.
                    try {
                        ReportType rt = JSONparseObject(data, ReportType.class);
                        List rpts = ReportPrinter.getInstance().getReportData(rt);
                        Log.e("REPORT","rpts "+rpts.size());
                        ackRequestSendAckData(ack, "REPORT_XZ", rpts);
                    }catch(Exception e){
                        Log.e("REPORT","error is "+e.getMessage());
                    }
                }
            });



            server.addEventListener("TBL_TRANSFER_ITEM",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    // The inner try keeps a failing broadcast from reaching the outer catch, which
                    // would otherwise send a second ack after the first one has gone out.
                    try {
                        TransferItems ti = JSONparseObject(data, TransferItems.class);
                        ackRequestSendAckData(ack, "TBL_TRANSFER_ITEM", TableManager.getInstance().transferItems(ti));
                        try {
                            updateAllTS();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }catch(Exception e){
                        Log.e(TAG,"transfer error "+e.getMessage());
                        // On failure the client still gets a reply: an empty string, gzipped like
                        // any other string reply.
                        ackRequestSendAckData(ack, "TBL_TRANSFER_ITEM", "");
                    }
                }
            });

            server.addEventListener("ORDER_UPDATE",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    UpdateOrderInfo ui = JSONparseObject(data, UpdateOrderInfo.class);
                    // The handling of the parsed UpdateOrderInfo is delegated to TSManager, and
                    // its return value is what the client receives.
                    ackRequestSendAckData(ack, "ORDER_UPDATE", TSManager.updateOrder(ui));
                }
            });

            server.addEventListener("ORDER_ONLY_UPDATE",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    Order order = JSONparseObject(data, Order.class);
                    ackRequestSendAckData(ack, "ORDER_ONLY_UPDATE", TSManager.updateOrderOnly(order));
                }
            });


            server.addEventListener("ORDER_STATUS_UPDATE",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    try {
                        // Any failure while parsing or unlocking is only logged, and no ack is
                        // sent.
                        TableStatus tstus = JSONparseObject(data, TableStatus.class);
                        ackRequestSendAckData(ack, "ORDER_STATUS_UPDATE", TSManager.unlockTable(tstus));
                    }catch(Exception e){
                        Log.e("HKHK","sth wrong"+e.getMessage());
                    }
                }
            });

            server.addEventListener("ORDER_MAXID",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {

                    // Reads the current ID counter kept for the ORDER tag; if it is null, s + ""
                    // sends the text "null".
                    Long s = SPIDUtils.getInstance().getIDForTag(IDType.ORDER.getTag());
                    Log.e("HKHK","fetched max id "+s);
                    ackRequestSendAckData(ack, "ORDER_MAXID", s+"");
                }
            });

            server.addEventListener("PRE_AUTH_BY_TABLE",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    Log.e("HKHK","got data "+data);
                    // Here the payload is a gzipped plain table string and is not parsed as JSON.
                    String tbl = ZipString.ungzip(data);
                    Log.e("HKHK","tbl is "+tbl);
                    ackRequestSendAckData(ack, "PRE_AUTH_BY_TABLE", TSManager.getLastPreAuthDB(tbl));
                }
            });

            server.addEventListener("ORDER_CHECK_CLOSED",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    try {
                        // The payload decompresses to a decimal order ID; a parse or lookup
                        // failure is swallowed, so the client gets no ack.
                        ackRequestSendAckData(ack, "ORDER_CHECK_CLOSED", OrderManager.getInstance().isOrderClosed(Long.parseLong(ZipString.ungzip(data))));
                    }catch(Exception e){
                    }
                }
            });

            server.addEventListener("ORDER_ITEM_LINE_COUNT",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    ackRequestSendAckData(ack, "ORDER_ITEM_LINE_COUNT", "1234");
                }
            });

            server.addEventListener("ORDER_ITEM_UPDATE",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    Orderitem orderitem = JSONparseObject(data, Orderitem.class);
                    ackRequestSendAckData(ack, "ORDER_ITEM_UPDATE", OrderManager.getInstance().updateOrderItem(orderitem));
                }
            });

            server.addEventListener("ORDER_GET_ALL_OPEN",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    ackRequestSendAckData(ack, "ORDER_GET_ALL_OPEN", TableManager.getInstance().getOpenOrders());
                }
            });



            server.addEventListener("EMPLOYEE_GET_TIMESHEET",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    // The payload is a gzipped JSON number and is parsed directly into a Long.
                    Long  cio = JSONparseObject(data,Long.class);
                    ackRequestSendAckData(ack, "EMPLOYEE_GET_TIMESHEET", LoginManager.getLM().getLocalTimeSheet(cio));
                }
            });

            server.addEventListener("EMPLOYEE_UPDATE_TIMESHEET",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    ClockInOutInfo  cio = JSONparseObject(data,ClockInOutInfo.class);
                    // When the payload parses to null, no ack is sent.
                    if(cio!=null) {
                        Log.e("HKHKHK", "cio "+cio.staffID);
                        ackRequestSendAckData(ack, "EMPLOYEE_UPDATE_TIMESHEET", LoginManager.getLM().updateLocalDB(cio.staffID,cio.type));
                    }
                }
            });

            server.addEventListener("ORDER_GET_ALL_OPEN_TAB",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    ackRequestSendAckData(ack, "ORDER_GET_ALL_OPEN_TAB", TableManager.getInstance().getOpenTabOrders());
                }
            });

            server.addEventListener("ORDER_GET_ALL_OPEN_ORDER",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    ackRequestSendAckData(ack, "ORDER_GET_ALL_OPEN_ORDER", TableManager.getInstance().getOpenOrders());
                }
            });



            server.addEventListener("ORDER_GET_ALL_ISSUE_ORDER",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    // The decompressed text is passed unchanged to getIssueOrders.
                    String sql = ZipString.ungzip(data);
                    Log.e("HKHK","ws server sql "+sql);
                    ackRequestSendAckData(ack, "ORDER_GET_ALL_ISSUE_ORDER", TableManager.getInstance().getIssueOrders(sql));
                }
            });

            server.addEventListener("PREF_GET_ALL",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    ackRequestSendAckData(ack, "PREF_GET_ALL", SettingUtils.getInstance().getAll());
                }
            });
            server.addEventListener("ORDER_GET_SPLIT_ORDER",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    // An ID that is not numeric, such as "abc", leaves orderid at 0, so
                    // getSplitsLocal(0) is called. Only NumberFormatException is caught here; any
                    // other exception from ungzip escapes the handler.
                    long orderid = 0;
                    try{
                    orderid = Long.parseLong(ZipString.ungzip(data));
                    }catch(NumberFormatException e){

                    }
                    ackRequestSendAckData(ack, "ORDER_GET_SPLIT_ORDER", OrderManager.getInstance().getSplitsLocal(orderid));
                }
            });

            server.addEventListener("ORDER_GET_TYPE_OPEN",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    // A type that is not numeric falls back to 0, so getAllOrders(0) is called, by
                    // the same rule as ORDER_GET_SPLIT_ORDER.
                    int orderType = 0;
                    try{
                        orderType = Integer.parseInt(ZipString.ungzip(data));
                    }
                    catch(NumberFormatException e){

                    }
                    ackRequestSendAckData(ack, "ORDER_GET_TYPE_OPEN", OrderManager.getInstance().getAllOrders(orderType));
                }
            });

            server.addEventListener("LOGIN",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    try {
                        LoginInfo li = JSONparseObject(data, LoginInfo.class);
                        // When FORCE_VERSION is set and the client's version differs, ignoring
                        // case (client "1.2", server "1.3"), the reply is -1 instead of a terminal
                        // ID. A null version throws and ends in the log-only catch, so no ack is
                        // sent.
                        if(!li.version.equalsIgnoreCase(Version.getVersion()) && ePOSApplication.FORCE_VERSION) {
                            ackRequestSendAckData(ack, "LOGIN", new Long(-1));
                        } else {
                            ackRequestSendAckData(ack, "LOGIN", LoginData.getLoginedTermID(li));
                        }
                    }catch(Exception e){
                        Log.e(TAG,"login error "+e.getMessage());
                    }
                }
            });

            server.addEventListener("TBL_GET_TBLGROUP",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    ackRequestSendAckData(ack, "TBL_GET_TBLGROUP", TableGroupManager.getInstance().getAllTG());
                }
            });

            server.addEventListener("STOCK_SET",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    StockUpdate stockUpdate = JSONparseObject(data, StockUpdate.class);
                    // The trailing true and the forceQty flag go to updateQty unchanged, and the
                    // ack is always the fixed text "STOCKSET".
                    StockManager.getInstance().updateQty(stockUpdate.itemid,stockUpdate.qty,stockUpdate.forceQty,true);
                    ackRequestSendAckData(ack,"STOCK_SET","STOCKSET");
                }
            });

            server.addEventListener("TBL_GET_TBLGROUP_CREATE",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    StringInfo si = JSONparseObject(data,StringInfo.class);
                    // si.data carries the group definition, and createTG's result is returned to
                    // the client.
                    ackRequestSendAckData(ack, "TBL_GET_TBLGROUP_CREATE", TableGroupManager.getInstance().createTG(si.data));
                }
            });

            server.addEventListener("TBL_RESET_TBLGROUP",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    StringInfo si = JSONparseObject(data,StringInfo.class);
                    TableGroupManager.getInstance().resetTG(si.data);
                    ackRequestSendAckData(ack,"TBL_RESET_TBLGROUP","RESETED");
                }
            });

            server.addEventListener("LOGOUT",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                    LoginInfo li = JSONparseObject(data, LoginInfo.class);
                    // The ack is the fixed "LOGOUTOK" whatever logout does with the given
                    // LoginInfo.
                    LoginData.logout(li);
                    ackRequestSendAckData(ack,"LOGOUT","LOGOUTOK");
                }
            });


            server.addEventListener("MENU_CHECK_NOW",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient client, String data, AckRequest ack) {
                }
            });

            server.addEventListener("TS_GET",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient socketIOClient, String s, AckRequest ackRequest) {
                    // The payload is ignored; the reply is the full set returned by
                    // TSManager.getTSS().
                    ackRequestSendAckData(ackRequest, "TS_GET", TSManager.getTSS());
                }
            });
            server.addEventListener("TS_GET_TABLE",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient socketIOClient, String s, AckRequest ackRequest) {
                    // The payload decompresses to a table string, which selects the entries
                    // returned for that table.
                    ackRequestSendAckData(ackRequest, "TS_GET_TABLE", TSManager.getTSSForTable(ZipString.ungzip(s)));
                }
            });

            server.addEventListener("TS_GET_TABLE_AND_SEAT",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient socketIOClient, String s, AckRequest ackRequest) {
                    ackRequestSendAckData(ackRequest, "TS_GET_TABLE_AND_SEAT", TSManager.getTSSForTableAndSeat(ZipString.ungzip(s)));
                }
            });

            server.addEventListener("TBL_GET_PREAUTH",  String.class, new DataListener<String>(){

                @Override
                public void onData(SocketIOClient socketIOClient, String s, AckRequest ackRequest) {
                    // The payload is a gzipped table string and is passed to getPreAuthTBls after
                    // decompression.
                    ackRequestSendAckData(ackRequest, "TS_GET", TSManager.getPreAuthTBls(ZipString.ungzip(s)));
                }
            });

            Log.e(TAG,"wsserver start on "+PORT);
            server.start();
            Log.e(TAG,"wsserer started");
            // keep the server running until stopServer() interrupts this thread
            try {
                // Integer.MAX_VALUE ms is about 24.8 days, so this thread blocks until stopServer
                // interrupts it; the InterruptedException is caught and the code falls through to
                // server.stop().
                Thread.sleep(Integer.MAX_VALUE);
            }catch(Exception e){
                e.printStackTrace();
            }
            server.stop();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every handler that takes structured data goes through here, so clients must gzip the JSON
     * text before sending it; the result is whatever fastjson builds for clazz.
     */
    public static final <T> T JSONparseObject(String data, Class<T> clazz){
        return JSON.parseObject(ZipString.ungzip(data), clazz);
    }
    /**
     * Strings are gzipped as they are, without JSON quoting ("LOGOUTOK" stays LOGOUTOK), while
     * other values are serialized first (Long -1 becomes "-1"). The event name is sent as the
     * first ack argument, so the client receives the name followed by the payload.
     */
    private static void ackRequestSendAckData(AckRequest ack, String eventName, Object obj){
        ack.sendAckData(eventName,obj instanceof String ? ZipString.gzip((String)obj) : ZipString.gzip(JSON.toJSONString(obj))
        );
    }

    /**
     * Returns 0 before the server has been built, so callers need no null check of their own.
     */
    public static int getCLientSize(){
        if(server == null) return 0;
        return server.getAllClients().size();
    }

    /**
     * Sends an empty STOCK_PUT_ALL event as a signal that carries no stock data. It is skipped
     * when no client is connected, and any exception is printed rather than thrown to the caller.
     */
    public static void broadcastAllStockQty(){
        try {
            if (server != null && server.getAllClients().size() > 0) {
                BroadcastOperations bo = server.getBroadcastOperations();
                bo.sendEvent("STOCK_PUT_ALL", "");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends empty TS_PUT and TBL_GET_TBLGROUP events to every client, then posts UpdateTSUI. The
     * EventBus post is inside the client check, so the local UI gets no refresh event while no
     * client is connected.
     */
    public static void updateAllTS(){
        try {
            if (server != null && server.getAllClients().size() > 0) {
                BroadcastOperations bo = server.getBroadcastOperations();
                bo.sendEvent("TS_PUT", "");
                //ask other to get the table get
                bo.sendEvent("TBL_GET_TBLGROUP", "");
                EventBus.getDefault().post(new UpdateTSUI());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only interrupts the thread and returns at once; server.stop() runs later on the server
     * thread.
     */
    public static void stopServer(){
        serverThread.interrupt();
    }

    public static void informAllMenuCheck(){
    }

}
