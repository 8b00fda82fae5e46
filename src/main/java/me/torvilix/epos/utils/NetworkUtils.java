/*
 * Looks up this device's network address and checks whether a remote host accepts TCP connections.
 */
package me.torvilix.epos.utils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NetworkUtils {
	
	/**
	 * Skips interfaces that are down or loopback. addFirst reverses the order, so the last address
	 * found is tested first. Returns "" when nothing matches or when the interfaces cannot be
	 * listed.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
		    List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
		    LinkedList<InetAddress> adresses = new LinkedList<InetAddress>();
		    for (NetworkInterface intf : interfaces) {
		        if (intf.isUp() && !intf.isLoopback()) {
		            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
		            for (InetAddress addr : addrs) {
		                adresses.addFirst(addr);
		            }
		        }
		    }
		    for (InetAddress addr : adresses) {
		        if (!addr.isLoopbackAddress()) {
		            String sAddr = addr.getHostAddress();
		            // A colon in the text marks an IPv6 address.
		            boolean isIPv4 = sAddr.indexOf(':')<0;

		            if (useIPv4) {
		                if (isIPv4) 
		                    return sAddr;
		            } else {
		                if (!isIPv4) {
		                    int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
		                    // For example, "fe80::1%wlan0" becomes "FE80::1".
		                    return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
		                }
		            }
		        }
		    }
		} catch (SocketException e) { 
			e.printStackTrace();
			
		}
		
		return "";
	}

    public static boolean isOnline() {
        // Online means a TCP connection to the host:port of setting ONLINECHECK (Google public DNS
        // on port 53 by default) succeeds.
        String[] hp = SettingsUtils.getString("ONLINECHECK", "8.8.8.8:53").split(":");
        return isOnline(hp[0] , Integer.parseInt(hp[1]));
    }

    /**
     * Succeeds only if a TCP connect completes within 1500 ms. Any exception, such as a timeout,
     * refusal or unknown host, returns false.
     */
    public static boolean isOnline(String server , int port) {
        try{
            Socket sock = new Socket();
            sock.connect(new InetSocketAddress(server, port), 1500);

            sock.close();

            return true;
        }catch( Exception e){
            return false;
        }
    }
}
