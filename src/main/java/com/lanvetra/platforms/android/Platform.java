/*
 * Implements the Android platform wrapper: settings go through SharedPrefUtil, files live under
 * the app's files directory, one USB serial port is driven through the usb-serial library,
 * messages appear as toasts, and a service can be advertised with network service discovery.
 * setContext must run before construction, or the constructor throws. For serial use, set the read
 * callback and then connect. Bytes flow from the library's reader through onNewData to that
 * callback, and disconnect clears the callback and closes the port.
 */
package com.lanvetra.platforms.android;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.lanvetra.platforms.android.util.DisplayManagerHelper;
import com.lanvetra.platforms.android.util.SharedPrefUtil;
import com.lanvetra.receipt.IPlatformSerialCallback;
import com.lanvetra.receipt.IPlatformWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import lombok.SneakyThrows;

public class Platform extends IPlatformWrapper implements SerialInputOutputManager.Listener {
    /**
     * Static, so one setContext call serves every instance; the constructor, getContext and all
     * system-service lookups read it.
     */
    private static Context context = null;
    private static ComponentActivity activity = null;
    private final SharedPrefUtil sharedPrefUtil;
    /**
     * Bound to the main looper, so showMessage can be called from any thread and still create its
     * toast on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String appDir;
    /**
     * These discovery fields are shared by all instances, so start and stop calls on different
     * instances act on the same registration.
     */
    private static NsdManager nsdManager;
    private static NsdServiceInfo serviceInfo;
    private static NsdManager.RegistrationListener registrationListener;
    /**
     * Set by setPlatformSerialReadCallback, read by onNewData on the serial reader thread, and
     * cleared by platformSerialDisconnect.
     */
    private IPlatformSerialCallback platformSerialCallback;
    private UsbSerialPort usbSerialPort;
    private SerialInputOutputManager usbIoManager;

    static {
        // Loaded when the class initializes, which happens before the constructor's native
        // PlatformNative call.
        System.loadLibrary("platformcpplib");
    }

    public Platform() {
        super("android", PlatformNative.getSupportedManufacturers());

        if (Platform.context == null || getContext() == null) {
            throw new RuntimeException("No context loaded into platform! Set the context first with Platform.setContext().");
        }

        Context context = getContext();
        this.sharedPrefUtil = new SharedPrefUtil(context);
        // Fixed at construction, so a later setContext does not move where files are read or
        // written.
        this.appDir = context.getFilesDir().getAbsolutePath();

    }

    @FunctionalInterface
    public interface ContextProvider {
        Context getContext();
    }

    /**
     * Appends a slash only when one is missing, so "files" and "files/" both give "files/"; an
     * empty string gives "/".
     */
    private String checkDirEnd(String dir) {
        if (!dir.endsWith("/"))
            return dir + "/";
        return dir;
    }

    public static ComponentActivity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Resolves appDir/path/fileName and creates any missing parent directories and an empty file,
     * so callers get either an existing file or an IOException. For appDir "/f", path "r" and name
     * "a.bin", the result is "/f/r/a.bin".
     */
    private File getFile(String path, String fileName) throws IOException {
        File file = new File(checkDirEnd(appDir)
                + checkDirEnd(path) + fileName);
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                throw new IOException("Couldn't create dir: " + parentFile);
            }
        }
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    throw new IOException("Couldn't create file: " + file.getAbsolutePath());
                }
            } catch (IOException e) {
                throw new IOException("Couldn't create file: " + file.getAbsolutePath(), e);
            }
        }

        return file;
    }

    public static void setActivity(ComponentActivity activity) {
        Platform.activity = activity;
    }

    public static void setContext(Context context) {
        Platform.context = context;
    }

    /**
     * @deprecated Use setContext
     */
    @Deprecated
    public static void setContextProvider(ContextProvider contextProvider) {
        Context context = contextProvider.getContext();
        Platform.setContext(context);
    }

    @Override
    public String getManufacturerId() {
        return super.getManufacturerId();
    }

    @Override
    public String load(String key) {
        // Passes "" as the fallback for keys that were never saved or have been removed.
        return sharedPrefUtil.getString(key, "");
    }

    @Override
    public byte[] loadFile(String path, String fileName) throws IOException {
        File file = getFile(path, fileName);

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;

        try (FileInputStream inputStream = new FileInputStream(file)) {
            // Copies in chunks of up to 1024 bytes while the stream reports bytes available; a
            // 2500-byte file is read as 1024, 1024 and 452.
            while ((inputStream.available()) > 0
                    && ((read = inputStream.read(buffer, 0, 1024)) >= 0)) {
                outStream.write(buffer, 0, read);
            }
        }

        byte[] ret = outStream.toByteArray();
        outStream.close();

        return ret;
    }

    @Override
    public void onNewData(byte[] data) {
        // Runs on the library's reader thread. The bytes are decoded with the default charset, and
        // each call carries whatever one read returned.
        if (platformSerialCallback != null)
            platformSerialCallback.onSerialDataReceived(new String(data));
    }

    @Override
    public void onRunError(Exception e) {
    }

    @Override
    @SneakyThrows
    public void platformSerialConnect() {
        // Opens only the first detected driver and its first port. If no driver is found, it
        // returns without connecting or reporting anything.
        UsbManager usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);

        List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
        if (availableDrivers.isEmpty()) {
            return;
        }

        // Open a connection to the first available driver.
        UsbSerialDriver driver = availableDrivers.get(0);
        UsbDeviceConnection connection = usbManager.openDevice(driver.getDevice());
        // openDevice gives null when the app lacks USB permission for the device, so permission is
        // requested here and the connect is retried from the receiver.
        if (connection == null) {
            // Request USB permission and connect again once it is granted
            int intentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(getContext(), 0, new Intent("com.lanvetra.platforms.android.GRANT_USB"), intentFlags);

            IntentFilter filter = new IntentFilter("com.lanvetra.platforms.android.GRANT_USB");
            BroadcastReceiver usbReceiver = new BroadcastReceiver() {
                // On a grant, the receiver calls platformSerialConnect again, which now gets a
                // connection; on a denial it only shows a toast. Either way it unregisters itself,
                // so a later request registers a fresh receiver.
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("com.lanvetra.platforms.android.GRANT_USB".equals(action)) {
                        synchronized (this) {
                            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                Toast.makeText(context, "USB Permission Granted", Toast.LENGTH_SHORT).show();
                                try {
                                    Platform.this.platformSerialConnect();
                                } catch (Exception e) {
                                    // platformSerialConnect may sneakily throw an IOException
                                    if (e instanceof IOException) {
                                        // onReceive cannot declare checked exceptions, so an
                                        // IOException is wrapped; other exceptions are rethrown
                                        // unchanged.
                                        throw new RuntimeException(e);
                                    }
                                    throw e;
                                }
                            } else {
                                Toast.makeText(context, "USB Permission Denied", Toast.LENGTH_SHORT).show();
                            }
                        }
                        getContext().unregisterReceiver(this);
                    }
                }
            };

            // Registered before requestPermission, so the reply cannot arrive while no receiver is
            // in place.
            ContextCompat.registerReceiver(getContext(), usbReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            usbManager.requestPermission(driver.getDevice(), usbPermissionIntent);
            return;
        }

        // Most devices have just one port (port 0).
        usbSerialPort = driver.getPorts().get(0);
        usbSerialPort.open(connection);

        // Sets 115200 baud, 8 data bits, one stop bit and no parity; the attached device must use
        // the same settings.
        usbSerialPort.setParameters(115200, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);

        // This object is the listener, so onNewData receives incoming bytes once start launches
        // the background reader.
        usbIoManager = new SerialInputOutputManager(usbSerialPort, this);
        usbIoManager.start();
    }

    @Override
    public void platformSerialDisconnect() {
        // Cleared first so that no data arriving during teardown reaches the old callback; a new
        // connect needs the callback set again.
        platformSerialCallback = null;

        if (usbIoManager != null) {
            usbIoManager.setListener(null);
            usbIoManager.stop();
            usbIoManager = null;
        }

        if (usbSerialPort != null) {
            try {
                // Close failures are ignored and the field is nulled anyway, so sends become
                // no-ops and a later connect starts fresh.
                usbSerialPort.close();
            } catch (IOException ignored) {
            }
            usbSerialPort = null;
        }
    }

    @Override
    public void platformSerialSend(String data) throws IOException {
        if (usbSerialPort == null)
            return;
        // Encodes with the default charset and allows 2000 ms for the write; failures propagate as
        // IOException.
        usbSerialPort.write(data.getBytes(), 2000);
    }

    @Override
    public void remove(String key) {
        sharedPrefUtil.remove(key);
    }

    @Override
    public void save(String key, String data) {
        sharedPrefUtil.putString(key, data);
    }

    @Override
    public void saveFile(String path, String fileName, byte[] data) throws IOException {
        File file = getFile(path, fileName);

        // FileOutputStream without append truncates, so the file ends up holding exactly the given
        // data.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(data);
        }
    }

    @Override
    public void setApiKeyFromManufacturerInfo() {
        super.setApiKeyFromManufacturerInfo();
    }

    @Override
    public void setPlatformSerialReadCallback(IPlatformSerialCallback fn) {
        platformSerialCallback = fn;
    }

    @Override
    public void showMessage(String message) {
        Context context = getContext();
        if (context == null)
            return;

        // The main display is looked up when the posted task runs, and nothing is shown if there
        // is none.
        handler.post(() -> {
            Display display = DisplayManagerHelper.getMainDisplay(context);
            if (display == null)
                return;

            Context displayContext = context.createDisplayContext(display);
            Toast.makeText(displayContext, message, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void startPlatformDiscoveryServiceBroadcast(String serviceName, int port, String serviceType) {
        // Kept in a static field so stopPlatformDiscoveryServiceBroadcast can reach it; a null
        // service ends the call without registering.
        nsdManager = (NsdManager) getContext().getSystemService(Context.NSD_SERVICE);
        if (nsdManager == null)
            return;

        serviceInfo = new NsdServiceInfo();

        serviceInfo.setServiceName(serviceName);
        serviceInfo.setServiceType(serviceType);
        serviceInfo.setPort(port);

        // The registration outcome is not passed back to the caller. The listener is stored
        // because unregistering needs the same object.
        registrationListener = new NsdManager.RegistrationListener() {
            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                String name = serviceInfo.getServiceName();
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }
        };
        nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);
    }

    @Override
    public void startReceiptBroadcast(String name, int port) {
        super.startReceiptBroadcast(name, port);
    }

    @Override
    public void stopPlatformDiscoveryServiceBroadcast() {
        // Does nothing if no start registered a listener, and nulling the listener makes repeated
        // stops harmless.
        if (nsdManager != null && registrationListener != null) {
            nsdManager.unregisterService(registrationListener);
            registrationListener = null;
        }
    }

    @Override
    public void stopReceiptBroadcast() {
        super.stopReceiptBroadcast();
    }
}
