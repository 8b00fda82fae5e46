/*
 * Holds card transaction details as public text fields, plus two booleans and two ints that
 * default to false and 0.
 */
package me.torvilix.epos.hardware.comercia.data;

import java.util.ArrayList;

public class TransactionData {
	/**
	 * Elements are typed Object, so nothing here ties them to Modifier, and callers must cast or
	 * convert each one.
	 */
	public ArrayList<Object>  Modifiers;

	public String responseCode;
		public String terminal;
		public String card;
		public String type;
		public String location;
		public String transactionDate;
		public String transactionCounter;
		public String authorisingCentre;
		public String transactionCurrencyCode;
		public String appLabel;
		public String appId;
		public String state;
		public String transactionReference;
		
		public boolean isContactless;
		
		public String fucId;
		public String fucName;
		public String result;
		public String cardType;
		public String authorizationNumber;
		/**
		 * These are primitives, so a missing value reads as 0 and cannot be told apart from a real
		 * 0.
		 */
		public int capturedMode;
		public int authenticationType;
		public String ARC;
		public boolean isPinAuthenticated;
	
}
