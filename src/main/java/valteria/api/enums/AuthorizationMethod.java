package valteria.api.enums;

/**
* Authorization method used by customer.
*/
public enum AuthorizationMethod {
	/**
	 * Undefined.
	 */
	AUTH_METHOD_UNKNOWN(0),
	/**
	 * PIN.
	 */
	AUTH_METHOD_PIN(1),
	/**
	 * Signature.
	 */
	AUTH_METHOD_SIGN(2),
	/**
	 * PIN and Signature.
	 */
	AUTH_METHOD_PIN_SIGN(3),
	/**
	 * User bypassed CVM
	 */
	AUTH_METHOD_NO_CVM(4),
	/**
	 * No CVM, signature on file.
	 */
	AUTH_METHOD_NO_CVM_SIGNATURE_ON_FILE(5),

	/**
	 * Consumer device CVM.
	 */
	AUTH_METHOD_CDCVM(6);

	private final byte id;

	AuthorizationMethod(int id)
	{
		this.id = (byte)id;
	}

	public byte getId()
	{
		return id;
	}

	/**
	 * Ids 0 to 6 map to constants. Any other value returns null rather than AUTH_METHOD_UNKNOWN,
	 * so callers must check for null.
	 */
	public static AuthorizationMethod getInstance(int id)
	{
		for (AuthorizationMethod v: values())
		{
			if (v.id == id)
			{
				return v;
			}
		}

		return null;
	}
}
