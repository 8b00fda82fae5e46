package valteria.api.enums;

/** <b><i>[TP_ECR] Defined tag type for all basic tags from different operational groups.</i></b> */
public enum TlvTag
{
	/**
	 * TAG_INVALID has id 0, so getInstance(0) returns this constant rather than null. getInstance
	 * returns the first constant whose id matches, and many ids below are shared. For example,
	 * 0xDF01 belongs to TAG_IN_REQUEST_TOKEN, TAG_BLIK_REFERENCE_CODE, TAG_FLEET_CARD_TAG_ITEM_ID,
	 * TAG_MSP_TAG_ACCOUNT_TYPE and TAG_FLEET_CARD_TAG_FLAGS, and getInstance(0xDF01) yields
	 * TAG_IN_REQUEST_TOKEN. Likewise 0x7F01 yields TAG_CONSTRUCTED_FLEET_CARD_SALE_ITEM_LIST, and
	 * 0x9FD221 yields TAG_RESET_REPORT. Reordering or inserting constants ahead of an existing one
	 * changes what those lookups return.
	 */
	TAG_INVALID (0x00000000),

	/** <b><i> EMV application identifier [hex digits] </i></b> */
	TAG_AID (0x00009F06),

	/** <b><i> EMV application label [a an s]; [len &le; 16] </i></b> */
	TAG_APP_LABEL (0x00000050),

	/**
	 * <b><i>
	 * EMV preferred text representation of application name
	 * To be treated as application name (instead of the label <b>Tag #80</b>)
	 * [a an s]; [len &le; 16]
	 * </i></b>
	 */
	TAG_APP_PREFERRED_NAME (0x00009F12),

	/**
	 * <b><i> Transaction amount [a n]; [len &le; 12] </i></b> <br>
	 * <b>Money format:</b> ddd,ccc.zz (where ddd,ccc. [max 9 digits] are trimmed on left side)
	 */
	TAG_AMOUNT (0x00009F02),

	/**
	 * <b><i>[TP_ECR] Transaction type. Values refer to PCI DSS <b>EF</b> (hexadecimal ASCII) table. <br>
	 * [b] [len = 1]
	 * </i></b>
	 */
	TAG_TRANSACTION_TYPE (0x0000009C),

	/** <b><i> Authorisation code [a an s]; [len = 2] </i></b> */
	TAG_AUTHORIZATION_CODE (0x00000089),

	/** <b><i> Merchant identification </i></b> */
	TAG_MID (0x00009F16),

	/**
	 * <b><i> Card number [a n]; [len &le; 19] </i></b>
	 */
	TAG_CARD_NUMBER (0x0000005A),

	/** <b><i> Transaction date [a n]; [len = 6]; [format: YYMMDD] </i></b> */
	TAG_TRANSACTION_DATE (0x0000009A),

	/** <b><i> Transaction time [a n]; [len = 6]; [format: HHMMSS] </i></b> */
	TAG_TRANSACTION_TIME (0x00009F21),

	/** <b><i> EMV Application Transaction Counter </i></b> */
	TAG_ATC (0x00009F36),

	/** <b><i> EMV Cryptogram [b]; [len = 8] </i></b> */
	TAG_AC (0x00009F26),

	/** <b><i> EMV Terminal verification result [b]; [len = 5] </i></b> */
	TAG_TVR (0x00000095),

	/** <b><i> EMV Transaction status information [b]; [len = 2] </i></b> */
	TAG_TSI (0x0000009B),

	/** <b><i> Transaction currency (ISO-4217) [a n]; [len = 3] </i></b> */
	TAG_TRANSACTION_CURRENCY (0x00005F2A),

	/** <b><i> Terminal currency (ISO-4217) [a n]; [len = 3] </i></b> */
	TAG_TERMINAL_CURRENCY (0x00005F3C),

	/**
	 * <b><i>
	 * Transaction amount in terminal (account) currency [#TP_ECR] intermediate format: decimal [a n]; [len &le; 12]
	 * </i></b>
	 */
	TAG_AMOUNT_IN_TERMINAL_CURRENCY (0x00009F3A),

	/**
	 * <b><i>
	 * Cashback amount [a n]; [len &le; 12] <br>
	 * <b>Money format:</b> ddd,ccc.zz (where ddd,ccc. [max 9 digits] are trimmed on left side) <br>
	 * <b>Default value:</b> 0 <br>
	 * </i></b>
	 */
	TAG_CASHBACK_AMOUNT (0x00009F03),

	/**
	 * <b><i>
	 * The upper limit for Visa Low Profile transaction to be approved offline in the card. [n]; [len &le; 12]
	 * </i></b>
	 */
	TAG_VLP_LIMIT (0x00009F79),

	/**
	 * <b><i> 2-byte ASCII number which stores the number of digits after decimal point for the currency amounts </i></b>
	 */
	TAG_CURRENCY_EXPONENT (0x00005f36),

	/** <b><i> Terminal id </i></b> */
	TAG_TID (0x00009F1C),

	// Request (IN) tags:

	/**
	 * <b><i>
	 * IN Request token (e.g. for Q3 service tokenization)
	 * </i></b>
	 */
	TAG_IN_REQUEST_TOKEN (0x0000DF01),

	/**
	 * <b><i> [TP_ECR] BLIK tokenization service(TSP) </i></b>
	 */
	TAG_IN_BLIK_ENTERED_CODE (0x0000DF02),

	/**
	 * <b><i> IN Additional printout data </i></b>
	 */
	TAG_IN_ADDITIONAL_PRINTOUT_DATA (0x0000DF03),

	/**
	 * <b><i> IN Variable symbol </i></b>
	 */
	TAG_IN_VARIABLE_SYMBOL (0x0000DF06),

	/**
	 * <b><i> IN Specific symbol </i></b>
	 */
	TAG_IN_SPECIFIC_SYMBOL (0x0000DF07),

	/**
	 * <b><i> IN Transaction currency </i></b>
	 */
	TAG_IN_TRANSACTION_CURRENCY (0x0000DF08),

	/**
	 * <b><i> IN Supported languages </i></b>
	 */
	TAG_IN_SUPPORTED_LANGUAGES (0x0000DF09),

	/**
	 * <b><i> IN Cashier language </i></b>
	 */
	TAG_IN_CASHIER_LANGUAGE (0x0000DF0A),

	/**
	 * <b><i> IN Cardholder language </i></b>
	 */
	TAG_IN_CARDHOLDER_LANGUAGE (0x0000DF0B),


	/**
	 * <b><i> [TP_ECR] BLIK tokenization service(TSP) </i></b>
	 */
	TAG_BLIK_REFERENCE_CODE (0x0000DF01),
	/**
	 * <b><i> [TP_ECR] BLIK tokenization service(TSP) </i></b>
	 */
	TAG_BLIK_ENTERED_CODE (0x0000DF02),
	/**
	 * <b><i> [TP_ECR] BLIK tokenization service(TSP) </i></b>
	 */
	TAG_CARD_TOKEN (0x0000DF03),
	/**
	 * <b><i> [ECR_TP] EMV Cryptogram version numerick code. </i></b>
	 */
	TAG_EMV_CRYPTOGRAM_TYPE (0x0000DF04),
	/**
	 * <b><i> [TP_ECR] EMV Card expiry date. </i></b>
	 */
	TAG_CARD_EXPIRY_DATE (0x0000DF05),
	/**
	 * <b><i> [TP_ECR] Additional cardset value 1. </i></b>
	 */
	TAG_ADDITIONAL_CARDSET_VALUE_1 (0x0000DF06),
	/**
	 * <b><i> [TP_ECR] Additional cardset value 2. </i></b>
	 */
	TAG_ADDITIONAL_CARDSET_VALUE_2 (0x0000DF07),
	/**
	 * <b><i> [TP_ECR] Additional cardset value 3. </i></b>
	 */
	TAG_ADDITIONAL_CARDSET_VALUE_3 (0x0000DF08),
	/**
	 * <b><i> [TP_ECR] Additional cardset value 4. </i></b>
	 */
	TAG_ADDITIONAL_CARDSET_VALUE_4 (0x0000DF09),
	/**
	 * <b><i> [TP_ECR] Additional cardset value 5. </i></b>
	 */
	TAG_ADDITIONAL_CARDSET_VALUE_5 (0x0000DF0A),
	/**
	 * <b><i> Getting if additional transaction. </i></b>
	 */
	TAG_ADDITIONAL_TRANSACTION_FLAG (0x0000DF0B),

	/**
	 * <b><i> TAG for getting masked card number for customer. </i></b>
	 */
	TAG_MASKED_PAN_FOR_CUSTOMER (0x0000DF0C),

	/**
	 * <b><i> TAG for getting voucher type - ERZSÉBET </i></b>
	 */
	TAG_ERZSEBET_VOUCHER_TYPE (0x0000DF0D),

	/**
	 * <b><i> [TP_ECR] TAG for additional printout data from ecr. </i></b>
	 */
	TAG_ADDITIONAL_PRINTOUT_DATA_FROM_ECR (0x0000DF11),

	/**
	 * <b><i> [TP_ECR] Amount of tip value. [UTF-8]; [len var] </i></b>
	 */
	TAG_AMOUNT_OF_TIP (0x0000DF12),

	/**
	 * <b><i> [TP_ECR] TAG for reference number tranascation obtained from ecr. </i></b>
	 */
	TAG_REFERENCE_NUMBER (0x0000DF13),

	/**
	 * <b><i> DCC Markup value </i></b>
	 */
	TAG_MARKUP (0x0000DF14),

	/**
	 * <b><i> DCC Markup text </i></b>
	 */
	TAG_MARKUP_TEXT (0x0000DF15),

	/**
	 * <b><i> [ECR_TP]DCC Markup info binary data </i></b>
	 */
	TAG_MARKUP_INFO (0x0000DF16),

	/**
	 * <b><i> [TP_ECR] DCC markup rates info </i></b>
	 */
	TAG_DCC_RATES_INFO (0x0000DF17),

	/**
	* <b><i> IN Variable symbol </i></b>
	*/
	TAG_VARIABLE_SYMBOL (0x0000DF18),

   /**
	* <b><i> IN Specific symbol </i></b>
	*/
	TAG_SPECIFIC_SYMBOL (0x0000DF19),

	/**
	 * Ids 0xDF1A and 0xDF1B appear on only one constant each, so getInstance maps them back to
	 * exactly these constants. The range 0xDF01 to 0xDF0B is shared and does not map back
	 * uniquely.
	 */
	TAG_MERCHANT_COPY_LANGUAGE (0x0000DF1A),

	/**
	 * Continues the 0xDF18 to 0xDF1B run after TAG_MERCHANT_COPY_LANGUAGE. Any new constant given
	 * 0xDF1B ahead of this one would take over getInstance(0xDF1B).
	 */
	TAG_CLIENT_COPY_LANGUAGE (0x0000DF1B),

	/**
	 * <b><i> [TP_ECR] MSP Data. </i></b>
	 */
	TAG_MSP_DATA (0x0000DF1C),

	/**
	 * <b><i> [TP_ECR] Multi MCC data. </i></b>
	 */
	TAG_MULTIMCC_DATA (0x0000DF1D),

	/**
	 * <b><i> [TP_ECR] Cardset name. </i></b>
	 */
	TAG_CARDSET_NAME (0x0000DF1E),

	/**
	 * <b><i> EVOUCHER transaction identifier </i></b>
	 */
	TAG_TRANSACTION_ID (0x009FD201),

	/**
	 * <b><i> EVOUCHER total amount sum value </i></b>
	 */
	TAG_TOTAL_AMOUNT_SUM (0x009FD202),

	/**
	 * <b><i> EVOUCHER batch transactions count </i></b>
	 */
	TAG_BATCH_TRANSACTION_COUNT (0x009FD203),

	/**
	 * <b><i> EVOUCHER batch status information </i></b>
	 */
	TAG_BATCH_STATUS (0x009FD204),

	/**
	 * <b><i> EVOUCHER acquier identifier </i></b>
	 */
	TAG_ACQUIER_IDENTIFIER (0x009FD205),

	/**
	 * <b><i> EVOUCHER batch number </i></b>
	 */
	TAG_BATCH_NUMBER (0x009FD206),

	/**
	 * <b><i> EVOUCHER batch date </i></b>
	 */
	TAG_BATCH_DATE (0x009FD207),

	/**
	 * <b><i> EVOUCHER batch time </i></b>
	 */
	TAG_BATCH_TIME (0x009FD208),

	/**
	 * <b><i> EVOUCHER active doucment sequence number </i></b>
	 */
	TAG_ACTIVATION_SEQUENCE_NUMBER (0x009FD209),

	/**
	 * <b><i> EVOUCHER cashier identifier </i></b>
	 */
	TAG_CASHIER_IDENTIFIER (0x009FD20A),

	/**
	 * <b><i> EVOUCHER info </i></b>
	 */
	TAG_EVOUCHER_INFO (0x009FD20B),

	/**
	 * <b><i> Reset report </i></b>
	 */
	TAG_RESET_REPORT (0x009FD221),

	/**
	 * <b><i> [TP_ECR] TLV Transaction Report control flags. </i></b>
	 */
	TAG_TRANSACTION_REPORT_FLAGS (0x009FD221),

	/**
	 * <b><i> Cardset identifier </i></b>
	 */
	TAG_CARDSET_ID (0x009FD222),

	/**
	 * <b><i> Sequence number of the first transaction </i></b>
	 */
	TAG_SEQUENCE_NUMBER_FIRST_TRANSACTION (0x009FD223),

	/**
	 * <b><i> Sequence number of the last transaction </i></b>
	 */
	TAG_SEQUENCE_NUMBER_LAST_TRANSACTION (0x009FD224),

	/**
	 * <b><i> Currency identifier </i></b>
	 */
	TAG_CURRENCY_ID (0x009FD225),

	/**
	 * <b><i> [TP_ECR] Transaction number. </i></b>
	 */
	TAG_TRANSACTION_NUMBER (0x009FD401),

	/**
	 * <b><i> [TP_ECR] Server error message from ecr request. </i></b>
	 */
	TAG_SERVER_ERROR_MESSAGE (0x009FD402),

	/**
	 * <b><i> [TP_ECR] Used reader. </i></b>
	 */
	TAG_USED_READER (0x009FD403),

	/**
	 * <b><i> [TP_ECR] Authorization message number. </i></b>
	 */
	TAG_AUTHORIZATION_MESSAGE_NUMBER (0x009FD404),

	/**
	 * <b><i> [TP_ECR] Authorization type. </i></b>
	 */
	TAG_AUTHORIZATION_TYPE (0x009FD405),

	/**
	 * <b><i> [TP_ECR] Transaction reference number. </i></b>
	 */
	TAG_TRANSACTION_REFERENCE_NUMBER (0x009FD406),

	/**
	 * <b><i> [TP_ECR] Transaction title. </i></b>
	 */
	TAG_TRANSACTION_TITLE (0x009FD407),

	/**
	 * <b><i> [TP_ECR] Exchange rate. </i></b>
	 */
	TAG_EXCHANGE_RATE (0x009FD408),

	/**
	 * <b><i> [TP_ECR] DCC Text 1. </i></b>
	 */
	TAG_DCC_TEXT_1 (0x009FD409),

	/**
	 * <b><i> [TP_ECR] DCC Text 2. </i></b>
	 */
	TAG_DCC_TEXT_2 (0x009FD40A),

	/**
	 * <b><i> [TP_ECR] Transaction return code. </i></b>
	 */
	TAG_TRANSACTION_RETURN_CODE (0x009FD40B),

	/**
	 * <b><i> [ECR_TP] Transaction to complete. </i></b>
	 */
	TAG_TRANSACTION_TO_COMPLETE (0x009FD40C),

	/**
	 * <b><i> [ECR_TP] Transaction to reverse. </i></b>
	 */
	TAG_TRANSACTION_TO_REVERSE (0x009FD40D),

	/**
	 * <b><i> [TP_ECR] Reversal indicator. </i></b>
	 */
	TAG_REVERSAL_INDICATOR (0x009FD40E),

	/**
	 * <b><i> Masked PAN </i></b>
	 */
	TAG_MASKED_PAN (0x009FD450),

	/**
	 * <b><i> [TP_ECR] Authorization method. </i></b>
	 */
	TAG_AUTHORIZATION_METHOD (0x009FD451),

	/**
	 * <b><i>
	 * Handle requests from TMR8000 mode [b]
	 *	ALLOW_H_REQ (0xA5) : Terminal allows TMR8000 H request during the transaction
	 *	DISALLOW_H_REQ (0xB6) : Terminal do not allowes TMR8000 H request during the transaction
	 * </i></b>
	 */
	TAG_HANDLE_REQUESTS(0x9F_CD_01),

	/**
	 * <b><i>
	 * Continue transaction after H request number
	 * </i></b>
	 */
	TAG_CONTINUE_PREVIOUS_TRANSACTION(0x9F_CD_02),

	/**
	 * <b><i>
	 * [TP_ECR] TLV TAG for terminal s network address 1. [UTF-8]; [len var] <br>
	 * Note: Used for Wave 6 ECR connection kind
	 * </i></b>
	 */
	TAG_TERMINAL_ADDRESS_1(0x00_9F_CD_31),

	/**
	 * <b><i>
	 * [TP_ECR] TLV TAG for terminal s network address 2. [UTF-8]; [len var] <br>
	 * Note: Used for Wave 6 ECR connection kind
	 * </i></b>
	 */
	TAG_TERMINAL_ADDRESS_2(0x00_9F_CD_32),

	/**
	 * <b><i>
	 * [TP_ECR] TLV TAG for terminal s network address 3. [UTF-8]; [len var] <br>
	 * Note: Used for Wave 6 ECR connection kind
	 * </i></b>
	 */
	TAG_TERMINAL_ADDRESS_3(0x00_9F_CD_33),

	/**
	 * <b><i>
	 * [TP_ECR] TLV TAG for Get manual entered value command. Prompt identifier [UTF-8]; [len var] <br>
	 * Note: Used for Wave 6 ECR connection kind
	 * </i></b>
	 */
	TAG_PROMPT_ID(0x00_9F_CD_50),

	/**
	 * <b><i>
	 * [TP_ECR] TLV TAG for Get manual entered value command. Prompt min entry length [b]; [len = 1] <br>
	 * Note: Used for Wave 6 ECR connection kind
	 * </i></b>
	 */
	TAG_PROMPT_MIN_ENTRY_LEN(0x00_9F_CD_51),

	/**
	 * <b><i>
	 * [TP_ECR] TLV TAG for Get manual entered value command. Prompt max entry length [b]; [len = 1] <br>
	 * Note: Used for Wave 6 ECR connection kind
	 * </i></b>
	 */
	TAG_PROMPT_MAX_ENTRY_LEN(0x00_9F_CD_52),

	/**
	 * <b><i>
	 * [TP_ECR] TLV TAG for Get manual entered value command. Prompt allowed characters [b]; [len = 1] <br>
	 * (0x00 allow ASCII numbers only; 0x01 allow all ASCII characters) <br>
	 * Note: Used for Wave 6 ECR connection kind
	 * </i></b>
	 */
	TAG_PROMPT_ALLOWED_CHARACTERS (0x00_9F_CD_53),

	/**
	 * <b><i>
	 * [TP_ECR] TLV TAG for Get manual entered value command. Prompt special characters [a an s] <br>
	 * Note: Used for Wave 6 ECR connection kind.
	 * </i></b>
	 */
	TAG_PROMPT_SPECIAL_CHARACTERS(0x00_9F_CD_54),

	/**
	 * <b><i>
	 * [TP_ECR] TLV TAG for Get manual entered value command. Prompt text [a an s] <br>
	 * Note: Used for Wave 6 ECR connection kind
	 * </i></b>
	 */
	TAG_PROMPT_TEXT(0x00_9F_CD_55),

	/**
	 * <b><i>
	 * [TP_ECR] TLV TAG for get terminal list index. Value [b]; [len = 4] <br>
	 * Note: Used for Wave 6 ECR connection kind
	 * </i></b>
	 */
	TAG_TERMINAL_INDEX(0x00_9F_CD_69),

	/**
	 * <b><i>
	 * TLV tag for particular transaction type. tag content [n]; len [2]
	 * </i></b>
	 */
	TAG_ORIGINAL_TRANSACTION_TYPE (0x009FD601),

	/**
	 * <b><i>
	 * [TP_ECR] TLV tag for printing indicator. <br>
	 * tag content [b]; len [1]
	 * </i></b>
	 */
	TAG_PRINTING_INDICATOR (0x009fd801),

	/**
	 * <b><i>
	 * TLV tag for reference authorisation code. tag content [an]; len [varlen]
	 * </i></b>
	 */
	TAG_RELATED_AUTHORIZATION_CODE (0x009FD901),

	/**
	 * <b><i>
	 * TLV tag for multicurrency report cardset name.
	 * </i></b>
	 */
	TAG_MULTICURRENCY_REPORT_CARDSET_NAME (0x009FDA01),

	/**
	 * <b><i>
	 * E-voucher operation type. [ ]; len [2]
	 * </i></b>
	 */
	TAG_EV_OPERATION_TYPE (0x009FE001),

	/**
	 * <b><i>
	 * EAN code. [ ]; len [13]
	 * </i></b>
	 */
	TAG_EV_EAN (0x009FE002),

	/**
	 * <b><i>
	 * Operation identifier. [ ]; len [12]
	 * </i></b>
	 */
	TAG_EV_OP_ID (0x009FE003),

	/**
	 * <b><i>
	 * E-voucher ecr transaction type. [ ]; len [2]
	 * </i></b>
	 */
	TAG_EV_ECR_TRANSACTION_TYPE (0x009FE013),

	/**
	 * <b><i>
	 * Terminal printing indicator. [ ]; len [12]
	 * </i></b>
	 */
	TAG_EV_TERMINAL_PRINTING_INDICATOR (0x009FE014),

	/**
	 * <b><i>
	 * Compere operator. [ ]; len [12]
	 * </i></b>
	 */
	TAG_EV_OPERATOR_NAME (0x009FE015),

	/**
	 * <b><i>
	 * Value label to be shown on EV box. [ ]; len [14]
	 * </i></b>
	 */
	TAG_EV_COUPONS_VALUE_LABEL (0x009FE016),

	/**
	 * <b><i>
	 * Text range that might be moved from OP#3 to OP#2 in progress display. [ ]; len [14]
	 * </i></b>
	 */
	TAG_EV_SYSTEM_MESSAGES (0x009FE017),

	/**
	 * <b><i>
	 * Coupon type id. [ ]; len [14]
	 * </i></b>
	 */
	TAG_EV_COUPON_TYPE_ID (0x009FE018),

	/**
	 * <b><i>
	 * Coupon serial number. [ ]; len [14]
	 * </i></b>
	 */
	TAG_EV_COUPON_SERIAL_NUMBER (0x009FE019),

	/**
	 * <b><i>
	 * Coupon value. [ ]; len [14]
	 * </i></b>
	 */
	TAG_EV_COUPON_VALUE (0x009fe01a),

	/**
	 * <b><i>
	 * Coupon code.. [ ]; len [14]
	 * </i></b>
	 */
	TAG_EV_COUPON_CODE (0x009fe01b),

	/**
	 * <b><i>
	 * Coupon param1. [ ]; len [14]
	 * </i></b>
	 */
	TAG_EV_COUPON_PARAM1 (0x009fe01c),

	/**
	 * <b><i>
	 * Coupon param2. [ ]; len [14]
	 * </i></b>
	 */
	TAG_EV_COUPON_PARAM2 (0x009fe01d),

	/**
	 * <b><i>
	 * Coupon barcode. [ ]; len [14]
	 * </i></b>
	 */
	TAG_EV_BARCODE (0x009fe01e),

	/**
	 * <b><i>
	 * Coupon param4. [ ]; len [14]
	 * </i></b>
	 */
	TAG_EV_COUPON_PARAM4 (0x009fe01f),

	/**
	 * <b><i>
	 * Coupon param5. [ ]; len [14]
	 * </i></b>
	 */
	TAG_EV_COUPON_PARAM5 (0x009fe021),

	/**
	 * <b><i>
	 * E-voucher sell type. [ ]; len [1]
	 * </i></b>
	 */
	TAG_EV_SELL_TYPE (0x009fe022),

	/**
	 * <b><i>
	 * E-voucher print copy indicator. [ ]; len [3]
	 * </i></b>
	 */
	TAG_EV_COPY_INDICATOR (0x009fe023),

	/**
	 * <b><i>
	 * E-voucher STAN. [ ]; len [6]
	 * </i></b>
	 */
	TAG_EV_STAN (0x009fe024),

	/**
	 * <b><i>
	 * E-voucher trx date time. [ ]; len [12]
	 * </i></b>
	 */
	TAG_EV_TRX_DATE_TIME (0x009fe025),

	/**
	 * <b><i>
	 * E-voucher login mode. [ ]; len [1]
	 * </i></b>
	 */
	TAG_EV_LOGIN_MODE (0x009fe026),

	/**
	 * <b><i>
	 * E-voucher cashier login. [ ]; len [20]
	 * </i></b>
	 */
	TAG_EV_CASHIER_LOGIN (0x009fe027),

	/**
	 * <b><i>
	 * E-voucher operator id. [ ]; len [3]
	 * </i></b>
	 */
	TAG_EV_OPERATOR_ID (0x009fe028),

	/**
	 * <b><i>
	 * E-voucher payment mode. [ ]; len [3]
	 * </i></b>
	 */
	TAG_EV_PAYMENT_MODE (0x009fe029),

	/**
	 * <b><i>
	 * E-voucher coupon confirmation mode. [ ]; len [3]
	 * </i></b>
	 */
	TAG_EV_COUPON_CONFIRMATION (0x009fe02a),

	/**
	 * <b><i>
	 * E-voucher OP template. [ ]; len [12]
	 * </i></b>
	 */
	TAG_EV_OP_TEMPLATE (0x009FE02B),

	// #TLV_CARD_TAG
	/**<b><i> SALE ITEM DATA - ITEM ID FOR FLEET CARD</i></b>*/
	TAG_FLEET_CARD_TAG_ITEM_ID (0x0000DF01),

	/**<b><i> SALE ITEM DATA - PRODUCT CODE FOR FLEET CARD</i></b>*/
	TAG_FLEET_CARD_TAG_PRODUCT_CODE (0x0000DF02),

	/**<b><i> SALE ITEM DATA - AMOUNT FOR FLEET CARD</i></b>*/
	TAG_FLEET_CARD_TAG_AMOUNT (0x0000DF03),

	/**<b><i> SALE ITEM DATA - UNIT MEASURE FOR FLEET CARD</i></b>*/
	TAG_FLEET_CARD_TAG_UNIT_MEASURE (0x0000DF04),

	/**<b><i> SALE ITEM DATA - UNIT PRICE FOR FLEET CARD</i></b>*/
	TAG_FLEET_CARD_TAG_UNIT_PRICE (0x0000DF05),

	/**<b><i> SALE ITEM DATA - UNIT QUANTITY FOR FLEET CARD</i></b>*/
	TAG_FLEET_CARD_TAG_QUANTITY (0x0000DF06),

	/**<b><i> SALE ITEM DATA - TAX CODE FOR FLEET CARD</i></b>*/
	TAG_FLEET_CARD_TAG_TAX_CODE (0x0000DF07),

	/**<b><i> SALE ITEM DATA - ECR ITEM ID FOR FLEET CARD</i></b>*/
	TAG_FLEET_CARD_TAG_ECR_ITEM_ID (0x0000DF08),

	/**<b><i> SALE ITEM DATA - GROUP ID FOR FLEET CARD</i></b>*/
	TAG_FLEET_CARD_TAG_GROUP_ID (0x0000DF09),

	// #TLV_CARD_TAG
	/**<b><i> SALE ITEM DATA - Account type in MSP transaction</i></b>*/
	TAG_MSP_TAG_ACCOUNT_TYPE (0x0000DF01),

	/**<b><i> SALE ITEM DATA - Amount type in MSP transaction</i></b>*/
	TAG_MSP_TAG_AMOUNT_TYPE (0x0000DF02),

	/**<b><i> SALE ITEM DATA - Amount of MSP transaction</i></b>*/
	TAG_MSP_TAG_AMOUNT (0x0000DF03),

	/**<b><i> SALE ITEM DATA - Label transaction menu</i></b>*/
	TAG_MSP_TAG_LABEL (0x0000DF04),

	/**<b><i> SALE ITEM DATA - Allowed tags for the transaction</i></b>*/
	TAG_MSP_TAG_TITLE_LIST (0x0000DF05),

	// #TLV_CARD_TAG
	/** <b><i>Transaction flags</i></b>*/
	TAG_FLEET_CARD_TAG_FLAGS (0x0000DF01),

	/** <b><i>Names of products, separated by necessary signs</i></b>*/
	TAG_FLEET_CARD_TAG_PRODUCT_NAMES (0x0000DF02),

	/** <b><i>Vehicle ID</i></b>*/
	TAG_FLEET_CARD_TAG_VEHICLE_NR (0x0000DF03),

	/** <b><i>Driver ID</i></b>*/
	TAG_FLEET_CARD_TAG_DRIVER_NR (0x0000DF04),

	/** <b><i>Car mileage from reader</i></b>*/
	TAG_FLEET_CARD_TAG_MILEAGE (0x0000DF05),

	/** <b><i>Car registration number from reader</i></b>*/
	TAG_FLEET_CARD_TAG_CAR_REGISTRATION_NR (0x0000DF06),

	/** <b><i>Unit number from reader</i></b>*/
	TAG_FLEET_CARD_TAG_UNIT_NR (0x0000DF07),

	/** <b><i>Additional data from reader (mapped together with previous tag)</i></b>*/
	TAG_FLEET_CARD_TAG_ADDITIONAL_DATA (0x0000DF08),

	/** <b><i>Vehicle registration indicator (&#39;Y&#39; - replacement, &#39;N&#39; - no replacement</i></b>*/
	TAG_FLEET_CARD_TAG_CAR_REPLACEMENT_INDICATOR (0x0000DF09),

	/** <b><i>Car driver code from reader</i></b>*/
	TAG_FLEET_CARD_TAG_CAR_DRIVER_CODE (0x0000DF0A),

	/** <b><i>Third party TID</i></b>*/
	TAG_FLEET_CARD_TAG_THIRD_PARTY_TID (0x0000DF0B),

	/** <b><i>Reason for declining by the FleetCard server</i></b>*/
	TAG_FLEET_CARD_TAG_DECLINE_REASON (0x0000DF0C),

	/** <b><i>Allowed products</i></b>*/
	TAG_FLEET_CARD_TAG_ALLOWED_PRODUCTS (0x0000DF0D),

	/** <b><i>Not allowed products</i></b>*/
	TAG_FLEET_CARD_TAG_NOT_ALLOWED_PRODUCTS (0x0000DF0E),

	/** <b><i>MPK code</i></b>*/
	TAG_FLEET_CARD_TAG_MPK_CODE (0x0000DF0F),

	/** <b><i>Transaction identifier assigned by the reader</i></b>*/
	TAG_FLEET_CARD_TAG_TRANSACTION_ID (0x0000DF10),

	/** <b><i>
	 * SALE ITEM DATA - Construction list first resign item for Fleet Card sale
	 * service from this tag from array all below tags(one signle item)
	 * </i></b>
	 */
	TAG_CONSTRUCTED_FLEET_CARD_SALE_ITEM_LIST (0x7F01),

	/** <b><i> SALE ITEM DATA - Construction single item for Fleet Card sale service </i></b>*/
	TAG_CONSTRUCTED_FLEET_CARD_SALE_ITEM (0x7F01),

	/** <b><i>
	 * OUT Construction list first resign item for Fleet Card payment service
	 * from this tag from array all below tags(one signle item)
	 * </i></b>
	 */
	TAG_CONSTRUCTED_OUT_FLEET_CARD_PRODUCT_LIST (0x7F01),

	/** <b><i> OUT Construction single item for Fleet Card payment service </i></b> */
	TAG_CONSTRUCTED_OUT_FLEET_CARD_DATA (0x7F02),

	/** <b><i>
	 * SALE ITEM DATA - Construction list first resign item for MSP sale
	 * from this tag from array all below tags(one signle item)
	 * </i></b>
	 */
	TAG_CONSTRUCTED_MSP_ITEM_LIST (0x7F02),

	/** <b><i> SALE ITEM DATA - Construction single item for MSP sale </i></b> */
	TAG_CONSTRUCTED_MSP_ITEM (0x7F01);

	/**
	 * The tag number written so its hex digits give the tag bytes in order. For example, 0x9F06 is
	 * the two bytes 9F 06 and 0x9FD201 is the three bytes 9F D2 01. Leading zeros and underscores
	 * carry no meaning: 0x00_9F_CD_31 equals 0x9FCD31 and 0x00000050 equals 0x50. The value is not
	 * unique per constant.
	 */
	private final int id_;

	/**
	 * <b><i>Constructor from integer id.</i></b>
	 *
	 * @param id
	 * 		tlv tag type in hex.
	 */
	private TlvTag(int id)
	{
		// No check for duplicates, so several constants can and do carry the same id.
		id_ = id;
	}

	/**
	 * <b><i>Gets tlv tag value by type.</i></b>
	 *
	 * @return tlv tag value.
	 */
	public int getId()
	{
		// Two different constants can return the same value here. Equal ids therefore do not mean
		// equal constants; compare the constants themselves when the group matters.
		return id_;
	}

	/**
	 * <b><i>Gets tlv tag type by id.</i></b>
	 *
	 * @return first tlv tag with the given id, or null if none matches.
	 */
	public static TlvTag getInstance(int id)
	{
		// Linear scan over all constants on every call, in declaration order. values() builds a
		// new array each time, so calling this in a tight loop allocates repeatedly.
		for (TlvTag t : TlvTag.values())
		{
			// The first match wins, so later constants that share this id are never returned.
			if (t.id_ == id)
			{
				// For shared ids this is the earliest declared constant, whatever group the caller
				// meant.
				return t;
			}
		}

		// Callers must handle null for any id not declared above, such as 0x9FD999. An id of 0
		// does not reach this line because TAG_INVALID matches it.
		return null;
	}

}
