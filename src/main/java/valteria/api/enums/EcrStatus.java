package valteria.api.enums;

/**
* Status of an ECR operation.
*/
public enum EcrStatus {
	/**
	* Operation successful.
	*/
	ECR_OK(0),
	/**
	* Internal payment terminal error.
	*/
	ECR_FAIL(1),
	/**
	* Operation interrupted by user.
	*/
	ECR_CANCEL(2),
	/**
	* Operation initiated unsuccessfuly - response from payment terminal timed out.
	*/
	ECR_TIMEOUT(3),
	/**
	* Any of the arguments passed was somehow malformed.
	*/
	ECR_ARGUMENT_INVALID(4),
	/**
	* Some operation could not be done, because of missing argument.
	*/
	ECR_DATA_MISSING(5),
	/**
	* Terminal not initialized.
	*/
	ECR_UNINITIALIZED(6),
	/**
	* Operation not supported by the current version of the library.
	*/
	ECR_UNSUPPORTED(7),
	/**
	* Failed to write to the log file.
	*/
	ECR_LOGGING_FAIL(8),
	/**
	* No terminal data.
	*/
	ECR_NO_TERMINAL_DATA(9);

	private final byte id;

	EcrStatus(int id)
	{
		this.id = (byte)id;
	}

	public byte getId()
	{
		return id;
	}

	/**
	* Get EcrStatus enum instance by value.
	* @param id raw data that will be used as id of enum, used for translations from C language
	* @return instance of EcrStatus
	*/
	public static EcrStatus getInstance(int id)
	{
		// Linear scan over the ten codes 0 to 9. A native code outside that range returns null, so
		// callers must check for null before switching on the result.
		for (EcrStatus v: values())
		{
			if (v.id == id)
			{
				return v;
			}
		}

		return null;
	}
}
