/*
 * Records a finished sale. The no-argument constructor keeps the empty-string and zero defaults,
 * and the full constructor copies each argument in.
 */
package me.torvilix.epos.hardware.comercia.data;

public class FinishSaleEvent {
	public String authCode = "";
	public Double amt = 0d;
	public String tid = "";
	public String pan = "";
	public String name = "";
	public String response = "";
	public String txNumber = "";
	/**
	 * msg is the only field neither constructor sets, so it stays null unless assigned directly.
	 */
	public String msg = null;

	public FinishSaleEvent(){}
	/**
	 * A null pan throws NullPointerException, because replaceAll is called on it directly.
	 */
	public FinishSaleEvent(String authCode, String tid, String pan, String response, Double amt, String type, String txNumber) {
    this.authCode = authCode;
		this.amt =amt;
		this.tid =tid;
		// Removes every asterisk, so a masked "****1234" is stored as "1234".
		this.pan =pan.replaceAll("\\*", "");
    this.response =response;
		// A null type falls back to the name "CARD".
		if(type !=null){
			this.name = type;
		}else{
			this.name ="CARD";
		}
		
		
		this.txNumber =txNumber;
	}
	
	
	
	
}
