package valteria.api.enums;

/**
 * Batch status.
 */
public enum EcrBatchStatus {
	/**
	 * Batch closed successfully
	 */
	BATCH_SUCCESS(0),
	/**
	 * Batch closed successfully, but there are
	 * uncompleted PreAuths.
	 */
	BATCH_SUCCESS_INCOMPLETED_PREAUTH(1),
	/**
	 * Batch closed successfully, but should be connected to TMS.
	 */
	BATCH_SUCCESS_CONNECT_TO_TMS(2),
	/*
	 * Batch closed with error.
	 */
	BATCH_ERROR(3),
	/**
	 * Unknown batch status.
	 */
	BATCH_UNKNOWN(255);

	private final byte id;

	EcrBatchStatus(int id)
	{
		this.id = (byte)id;
	}

	public byte getId()
	{
		return id;
	}

	/**
	 * BATCH_UNKNOWN's 255 is stored as byte -1, so only getInstance(-1) returns it.
	 * getInstance(255) and other unlisted ids give null.
	 */
	public static EcrBatchStatus getInstance(int id)
	{
		for (EcrBatchStatus v: values())
		{
			if (v.id == id)
			{
				return v;
			}
		}

		return null;
	}
}
