package valteria.api.enums;

/**
* Transaction types.
*/
public enum EcrTransactionType {
	TRANS_SALE			    (0),	/**< Sale */
	TRANS_CASHBACK		    (1),	/**< Cashback */
	TRANS_PREAUTH		    (2),	/**< PreAuthorization */
	TRANS_COMPLETION	    (3),	/**< Preauthorization completion */
	TRANS_REFUND		    (4),	/**< Refund */
	TRANS_REVERSAL		    (5),	/**< Reversal */
	TRANS_GIFT_ACTIVATION   (6),	/**< Gift card activation */
	TRANS_GIFT_BALANCE	    (7),	/**< Gift card balance check */
	TRANS_RECONCILE		    (8),	/**< Reconcile */
	TRANS_TEST_CONNECTION	(9),	/**< Test connection */
	TRANS_TMS			    (10),	/**< Load parameters from tms */
	TRANS_GIFT_TOPUP	    (11),	/**< Gift card topup */
	TRANS_EV_SALE		    (12),	/**< Electric vehicle sale */
	TRANS_PREAUTH_TOPUP	    (13),	/**< PreAuthorization top-up */
	TRANS_PREAUTH_CANCEL    (14),	/**< PreAuthorization cancel */
	/**
	 * TRANS_UNKNOWN is an ordinary id 15. getInstance returns null, not TRANS_UNKNOWN, for ids
	 * above 15 or below 0.
	 */
	TRANS_UNKNOWN		    (15);	/**< Unknown transaction type. */

	private final byte id;

	EcrTransactionType(int id)
	{
		this.id = (byte)id;
	}

	public byte getId()
	{
		return id;
	}

	public static EcrTransactionType getInstance(int id)
	{
		for (EcrTransactionType v: values())
		{
			if (v.id == id)
			{
				return v;
			}
		}

		return null;
	}
}
