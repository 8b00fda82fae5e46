package valteria.api.enums;

/**
 * Transaction result type.
 */
public enum EcrTransactionResult {
	RESULT_TRANS_ACCEPTED(0),
	RESULT_TRANS_REFUSED(1),
	RESULT_NO_CONNECTION(2),
	/**
	 * Indicates that user pressed cancel button during
	 * transaction.
	 */
	RESULT_TRANS_INTERRUPTED_BY_USER(7);

	private final byte id;

	EcrTransactionResult(int id)
	{
		this.id = (byte)id;
	}

	public byte getId()
	{
		return id;
	}

	public static EcrTransactionResult getInstance(int id)
	{
		// Ids 3 to 6 have no constant and return null, as do ids above 7.
		for (EcrTransactionResult v: values())
		{
			if (v.id == id)
			{
				return v;
			}
		}

		return null;
	}
}
