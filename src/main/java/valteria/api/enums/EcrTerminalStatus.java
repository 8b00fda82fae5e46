package valteria.api.enums;

/**
* Status reported by the payment terminal.
*/
public enum EcrTerminalStatus {
	/**
	* Ready for new transaction.
	*/
	STATUS_READY_FOR_NEW_TRAN	(0),
	/**
	* Trying to detect card in terminal.
	*/
	STATUS_WAITING_FOR_CARD		(1),
	/**
	* Waiting for authentication method.
	*/
	STATUS_WAITING_FOR_PIN		(2),
	/**
	* Waiting for guest to choose AID.
	*/
	STATUS_WAITING_FOR_EMV_CHOICE(3),
	/**
	* Host processing online transaction.
	*/
	STATUS_WAITING_FOR_HOST		(4),
	/**
	* Waiting for signature.
	*/
	STATUS_WAITING_FOR_SINGATURE(5),
	/**
	* Waiting for transaction end.
	*/
	STATUS_WAITING_FOR_TRAN_END	(6),
	/**
	* Waiting for user to remove card from terminal.
	*/
	STATUS_WAITING_FOR_CARD_REMOVAL(7),
	/**
	* Terminal busy.
	*/
	STATUS_BUSY					(8),
	/**
	* Operation in progress.
	*/
	STATUS_IN_PROGRESS			(9),
	/**
	* Transaction printed, waiting for user to confirm that merchant copy was printed.
	*/
	STATUS_WAITING_FOR_COPY		(10),
	/**
	* Waiting for auth code in case of referral transaction.
	*/
	STATUS_WAITING_FOR_AUTH_CODE(11),
	/**
	* Waiting for user action.
	*/
	STATUS_WAITING_FOR_USER_ACTION(12),
	/**
	* Batch has just been sent to acquirer and it has been closed on terminal.
	*/
	STATUS_BATCH_COMPLETED(13),

	STATUS_SELECTING_CURRENCY(14),

	STATUS_WAITING_FOR_CASHBACK(15),
	/**
	 * Transaction accepted at status level
	 */
	STATUS_TRAN_ACCEPTED(16),

	STATUS_WAITING_FOR_AMOUNT(17),
	/**
	 * 	Waiting for selection.
	 */
	STATUS_WAITING_FOR_SELECTION(18),
	/**
	 * The application has encountered an error.
	 */
	STATUS_APP_ERROR(19),
	/**
	 * Reconciliation is needed.
	 */
	STATUS_RECON_NEEDED(20),
	/**
	 * Invalid status value.
	 */
	STATUS_UNKNOWN(0xFF);

	/**
	 * STATUS_UNKNOWN's 0xFF is held here as -1 after the byte cast.
	 */
	private final byte id;

	EcrTerminalStatus(int id)
	{
		this.id = (byte)id;
	}

	public byte getId()
	{
		return id;
	}

	/**
	* Get EcrTerminalStatus enum instance by value.
	* @param id raw data that will be used as id of enum, used for translations from C language
	* @return instance of EcrTerminalStatus
	*/
	public static EcrTerminalStatus getInstance(int id)
	{
		// Ids 0 to 20 and -1 match. getInstance(255) returns null rather than STATUS_UNKNOWN, and
		// so does any other unlisted code, so callers must check for null before using the result.
		for (EcrTerminalStatus v: values())
		{
			if (v.id == id)
			{
				return v;
			}
		}

		return null;
	}
}
