package me.torvilix.epos.hardware.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.SocketFactory;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.BluetoothUtil;
import me.torvilix.epos.hardware.axept.AxeptPrinter;
import me.torvilix.epos.hardware.axept.eliteprinter.ElitePrinter;
import me.torvilix.epos.hardware.weight.USB_Print;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class PrintQueueHandler implements Callable {
	private final int cnter = 0;
	private final boolean checkPaperOut = false;
	private int CHUNK_SIZE = 1024;
	private final int ticketBaudRate = 115200;
	private final boolean needCheck = false;
	private final List<File>toPrints =  new ArrayList<>();
	public String port = null;
    public AtomicInteger  errors = new AtomicInteger(0);
    public AtomicInteger  doubleCheck = new AtomicInteger(0);
    public AtomicInteger  ttlSleep = new AtomicInteger(0);
    String TAG = "PQH";
    
    private final static Vector<String> workings = new Vector<>();
	
    BlockingQueue jobs = new ArrayBlockingQueue<>(100);
    
    HashMap<String, String> routeMaps;
 // Bluetooth Variables
    BluetoothAdapter btAdapter = null;
    BluetoothDevice device = null;
    private BluetoothSocket btsocket;
    List<byte[]> toWrite = new ArrayList<byte[]>();
	private int ERROR_WAIT_COUNT = 50;
    
    public PrintQueueHandler(String port, HashMap<String, String> ports){
    	this.port=port;
    	File f = new File("/sdcard/spooler");
    	if(!f.exists()){
    		boolean created= f.mkdir();
    		Log.e("PJM", " folder "+f.getAbsolutePath()+" created "+ created);
    	}
    	folder = new File("/sdcard/spooler/"+port);
    	Log.e("PJM", " folder "+folder.getAbsolutePath()+" exsits "+ folder.exists());
    	if(!folder.exists()){
    		folder.mkdir();
    	}
    	
    	errorFolder = new File("/sdcard/spooler/error/");
    	
    	if(!errorFolder.exists()){
    		errorFolder.mkdir();
    	}
    	
    	try{
    		ERROR_WAIT_COUNT = (int) SettingUtils.getInstance().getSetting("PQERRCOUNT", 50L);
    	}catch(Exception e){
    		ERROR_WAIT_COUNT = 50;
    	}
    	
    	try{
    		CHUNK_SIZE = (int) SettingUtils.getInstance().getSetting("LPCHUNKSIZE", 1024L);
    	}catch(Exception e){
    		CHUNK_SIZE = 1024;
    	}
    	
    	NEW_TICKET_PRINTER = SettingUtils.getInstance().getSetting("WWLTICKETNEW", true);
    	
    	this.ports = ports;
    }
    
    public void addJob(){
    	if(jobs.remainingCapacity()>0)
    		jobs.add("");
    }
    private File folder = null;
    private File errorFolder = null;
    private SerialPort mPort;
    private Socket socket;
    private final int SOCKET_PORT =9100;
    HashMap<String, String> ports;
    
	@Override
	public Object call() throws Exception {
		String target = null;
		String fallback = null;
		String pcar;
		try{
			target = ports.get(port);
			String fallbackPort = HardwareManager.routeMaps.get(port).first;
			pcar = HardwareManager.routeMaps.get(port).second;
			if(fallbackPort!=null)
					fallback = ports.get(fallbackPort);
			else
					pcar = "";
		}catch(Exception e){ 
			 pcar = "";
		}
		while(true){
			try{

				 jobs.take();
				 jobs.clear();

				 toPrints.clear();					 
				 ttlSleep.set(0);
				 toPrints.addAll(Arrays.asList(folder.listFiles()));

				 Collections.sort(toPrints);
				 if(toPrints.size() == 0)
	                	doubleCheck.incrementAndGet();
				 else
				 	doubleCheck.getAndSet(0);
				 
				 String rTarget = target;
				 for(File x: toPrints){
					 boolean claimed = false;
					 try{
						 if(errors.get()>2){
							// after repeated errors, switch to the backup printer
							if(fallback!=null && !rTarget.equalsIgnoreCase(fallback)){
	                			rTarget = fallback;
	                		}
							 if(errors.get()%ERROR_WAIT_COUNT==0){
									errors.set(0);
								EventBus.getDefault().post(new PrinterErrorEvent(1));	
							 }
						 }
						if(claim(rTarget)){
		        			 claimed = true;
		        		}else{
		        			// wait until no other handler is printing to this target
		        			 int w=0;
		        			 while(true){
		        				 try{
		        					 Thread.sleep(1000);
		        				 }catch(Exception e){
		        					 e.printStackTrace();
		        				 }
		        				 if(claim(rTarget))
		        					 break;
		        				 if(++w>=15)
		        					 throw new Exception();
		        			 }
		        			 
		        			 claimed = true;
		        		}
						Thread.sleep(1000);
						writeFileToPort(x, rTarget, rTarget.equalsIgnoreCase(fallback)?pcar:"");
						errors.getAndSet(0);
						workings.remove(rTarget); claimed = false;
						rTarget = target;
	        		}catch(FileNotFoundException e){
	        			deleteFile(x);
	        		}catch(Exception e){
	        			Log.e(TAG, "error "+e.getMessage());
	        			throw e;
	        		}finally{
	        			if(claimed)
	        				workings.remove(rTarget);
	        		}
				}
				
				if(doubleCheck.get()<=2)
					addJob();
				
			}catch(Exception e){
				Thread.sleep(2000);
				errors.incrementAndGet();
				addJob();
			}
	     }
	}
	
	private static boolean claim(String t){
		synchronized(workings){
			if(workings.contains(t))
				return false;
			workings.add(t);
			return true;
		}
	}

	public void writeFileToPort(File f, String port, String pcar) throws Exception{
        if(port.equalsIgnoreCase("USB")){
        	ElitePrinter.getInstance().print(f);
        }else if(port.equalsIgnoreCase("AXEPT")){
        	AxeptPrinter.instance.print(f);

 		}else
        	_writeFileToPort(f, port, pcar);
	}

	public void _writeFileToPort(File f, String port, String pcar) throws Exception{
	
		InputStream is = null;
		OutputStream os = null;
		FileInputStream fis = null;
		int cnt = 0;
		try{
			toWrite.clear();
			int retries = 0;
			int attempts = 0;
			boolean loaded = false;
		    while (attempts < 10) {
		        try {
		        	fis =  new FileInputStream(f);
					byte[]data = new byte[(int) f.length()];
					fis.read(data);
					
					boolean eof;
					while(true){
						List<byte[]> parts = null;
						try{
							if(data.length>0)
								parts = split(data, HardwareManager.delimiter);
						}catch(Exception e){
							parts = null;
						}
						if(parts!=null){
							toWrite = parts;
							eof = new String(toWrite.get(toWrite.size()-1)).equalsIgnoreCase("EOF");
							break;
						}
						// no usable content yet, skip ahead to the next delimiter
						int idx = indexOf(data, HardwareManager.delimiter);
						if(idx==0){
							data = Arrays.copyOfRange(data, 3, data.length);
							idx = indexOf(data, HardwareManager.delimiter);
						}
						if(idx<0 || idx>=data.length)
							throw new FileNotFoundException();
						data = Arrays.copyOfRange(data, idx, data.length);
					}
					
					if(eof){
						toWrite.remove(toWrite.size()-1);
						try{
							fis.close();
						}catch(Exception e1){
							e1.printStackTrace();
						}
						loaded = true;
						break;
					}
					
		        	if(++retries>=5){
		        		try{
		        			fis.close();
		        		}catch(Exception e1){
		        			e1.printStackTrace();
		        		}
		        		break;
		        	}
		        	fis.close();
		        	Thread.sleep(1000);
		        	try{
		        		fis.close();
		        	}catch(Exception e1){
		        		e1.printStackTrace();
		        	}
		        } catch (Exception e) {
		        	attempts++;
		        	if(fis!=null)
		        		try{
		        			fis.close();
			        	}catch(Exception e1){
			        		e1.printStackTrace();
			        	}
		        }
		    }
		    if(!loaded)
		    	throw new FileNotFoundException();
			
		    Log.e(TAG, "port is "+port);
			if(port.startsWith("/dev")){
				
				mPort = new SerialPort(new File(port), ticketBaudRate, 0);
			  	os = mPort.getOutputStream();
			  	is = mPort.getInputStream();
		    	
			 }else if(port.startsWith("bt")||port.startsWith("BT")){
				 if (btAdapter == null){
			             btAdapter = BluetoothUtil.getBTAdapter();
			             device = BluetoothUtil.getDevice(btAdapter);
				 }
				btsocket = BluetoothUtil.getSocket(device);
				os = btsocket.getOutputStream();
				is = btsocket.getInputStream();
				 
			}else if (port.startsWith("usb")){
			}else {
				String host = port;
				int IPPort = SOCKET_PORT;
				final String[] hosts = port.split(":");
				if(hosts.length>1){
					host = hosts[0];
					try{
						IPPort = Integer.parseInt(hosts[1]);
					}catch(Exception e){
						// keep the default port
					}
				}
				socket = SocketFactory.getDefault().createSocket();
				socket.setSoTimeout(5000);
		        Log.e("PJM", "connecting socket "+host+":"+IPPort);
		        socket.connect(new InetSocketAddress(host, IPPort), 2000);
				os = socket.getOutputStream();
				is = socket.getInputStream();
			}

			if(mPort!=null || socket!=null ){
			  boolean check = true;
			  if(ePOSApplication.WWL_MODE){
				  if(this.port.endsWith("LP2")){
					  check = false;
					  if(os!=null){
						  int t = 0;
						  boolean timedOut = false;
						  os.write(new byte[]{0x1D,0x72,0x01});
						  cnt=0;
						  while (true) {
						        if (is.available() != 0) {
						            break;
						        }
						        // Poll for data.
						        Thread.sleep(100);
						        if(++cnt>20){
						        	timedOut = true;
						        	break;
						        }
						    }
						    
						    if(!timedOut)
						    	t = is.read();
						    Log.e(TAG, this.port+ "result "+t);
						    if(t==30){Log.e(TAG, "NO PAPER OR PAPER END!!");}
						    if(t==18){Log.e(TAG, "HAS PAPER!!");}
						    Log.e(TAG, "result is "+t);
						    if(t==162 || t==160){
						    	Log.e(TAG, "HAS PAPER it is ok!");
						    }else{
						    	UIManager.alertUI("TICKET PAPER OUT",5000);
						    	throw new Exception("NO PAPER");
						    }
					  }
				  }
			  }
			  if(check){
				  if(!ePOSApplication.KIOSK_MODE){
					  if(os!=null){
						  int t = 0;
						  os.write(ESCUtil.TRANSMIT_DLE_ROLL_PAPER_SENSOR_STATUS);
						  cnt=0;
						  while (true) {
						        if (is.available() != 0) {
						            break;
						        }
						        // Poll for data.
						        Thread.sleep(100);
						        if(++cnt>200){
						        	Log.e("TOREMOVE", "sleeping ");
						        	os.write(ESCUtil.HW_INIT);
						        	os.write(ESCUtil.TRANSMIT_DLE_ROLL_PAPER_SENSOR_STATUS);
						        	throw new Exception("TIMEOUT");
						        }
						    }
						    
						    t = 0;
						    t = is.read();
						    if(t==30){System.out.println("NO PAPER OR PAPER END!!");}
						    if(t==18){System.out.println("HAS PAPER!!");}
						    if(t==18 || t==178 || t==192){}else{
						    	throw new Exception("NO PAPER");
						    }
					  }
				  }
			  }
			}
			Log.e(TAG, "checking "+this.port+" "+port);
			if(pcar != null && pcar.length()>0){
				writeOutput(os,ESCUtil.alignCenter());
				writeOutput(os,"\u001d\u0021\u0011".getBytes());
				writeOutput(os,(pcar+"\n").getBytes());
				writeOutput(os,"\u001d\u0021\u0000".getBytes());
				writeOutput(os,"\n\n".getBytes());
			}
	    	
	    	if(ePOSApplication.isTraining()){
	    		writeOutput(os,"\u001d\u0021\u0011".getBytes());
	    		writeOutput(os,"***TRAINING***\n".getBytes());
	    		writeOutput(os,"\u001d\u0021\u0000".getBytes());
	    	}
	    	SLEEP=500;
	    	for(int i=0;i<toWrite.size();i++){
	    		
				try{
					byte[]data = toWrite.get(i);
					writeOutput(os,data);
				}catch(Exception r){
					try{
						Log.e(TAG, "write error 2 "+r.getMessage());
						Thread.sleep(200);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
				}
			}
	    	writeOutput(os,"\n\n\n\n\n\n\n\n\n".getBytes());
	    	writeOutput(os,"\u001dV\u0001".getBytes()); // cut paper
	    	deleteFile(f);

		}catch(Exception e){
			Log.e(TAG, "write error 3 "+e.getMessage());
			throw e;
		}finally{
			
			if(fis!=null)
				fis.close();
			if(is!=null){
				is.close();
			}
			if(os!=null){
				try{
					os.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			if (mPort!=null){
				try{
					mPort.close();
					mPort=null;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(socket!=null){
				try{
					socket.close();
					socket=null;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			if (btsocket != null)
				try {
					btsocket.close();
					btsocket=null;
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	
}
	long total_bytes_wrote = 0;
    private void writeOutput(OutputStream os, byte[]data){
    	try {
    		if(data.length==0)
    			return;
    		if(os==null){
    			USB_Print .getInstance().sendMessageToPoint(data);
    		}else if(data.length>8192){
    			byte[][] chunks = splitChunks(data, 512);
    			for(final byte[] chunk : chunks){
    				os.write(chunk);
    				try{
    					Thread.sleep(120);
    				}catch(Exception e){
    				}
    			}
    		}else{
	    		os.write(data);
	    		total_bytes_wrote += data.length;
	    		if(total_bytes_wrote >=256){
	    			try{
	    				Thread.sleep(500);
	    				total_bytes_wrote = 0;
	    			} catch (InterruptedException e) {
	    				e.printStackTrace();
	    			}
	    		}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		throw new RuntimeException(e);
    	}
    }
    
	private void deleteFile(File f){
		int i = 0;
    	try{
			boolean deleted = false;
			for(;i<=3;i++){
				 deleted = f.delete();
				LogUtils.e(TAG, "delete result "+deleted);
				if(deleted)
					break;
				try{
					Thread.sleep(200);
				}catch(Exception e){e.printStackTrace();}
			}
			if(i>3){
				String s = errorFolder.getAbsolutePath()+"/"+f.getName()+"-"+System.currentTimeMillis();
				boolean movedResult = f.renameTo(new File(s));
				if(!movedResult){
					f.delete();
				}
			}
		}catch(Exception e){
			LogUtils.e(TAG, "delete error is "+e);
		}
	}
    private  byte[][] splitChunks(byte[] source, int chunksize ) {

        byte[][] ret = new byte[(int)Math.ceil(source.length / (double)chunksize)][];
        int start = 0;
        for(int i = 0; i < ret.length; i++) {
        	if(start+chunksize>source.length){
        		ret[i] = new byte[source.length-start];
        		System.arraycopy(source, start, ret[i], 0, source.length-start);
        	}else{
        		ret[i] = new byte[chunksize];
	        	System.arraycopy(source, start, ret[i], 0, chunksize);
        	}
        	start += chunksize ;
        }

        return ret;
    }
    private int SLEEP = 2000;
    private boolean NEW_TICKET_PRINTER = true;
    
    public int indexOf(byte[] outerArray, byte[] smallerArray) {
	    for(int i = 0; i < outerArray.length - smallerArray.length+1; ++i) {
	        boolean found = true;
	        for(int j = 0; j < smallerArray.length; ++j) {
	           if (outerArray[i+j] != smallerArray[j]) {
	               found = false;
	               break;
	           }
	        }
	        if (found) return i;
	    }
	    return -1;  
	}  
    public boolean isMatch(byte[] toFind, byte[] src, int pos){
    	if(pos+toFind.length>src.length)
    		return false;
    	for(int i=0;i<toFind.length;i++){
    		if(toFind[i]!=src[pos+i]){
    			return false;
    		}
    	}
    	return true;
    }
 // split byte[] to list of byte[]
    public List<byte[]> split(byte[] src, byte[] pattern) {
        List<byte[]> result = new LinkedList<byte[]>();
        int j = 0;
        for (int i = 0; i < src.length; i++) {
            if(isMatch(pattern, src, i)){
                byte[] l = Arrays.copyOfRange(src, j, i);
                result.add(l);
                j=i+pattern.length;
                i+=pattern.length-1;
            }
        }
        
        result.add(Arrays.copyOfRange(src, j, src.length));
        return result;
    }
}
