package valteria.api.enums;

/**
* Authorization types.
*/
public enum AuthorizationType {
	/**
	* Undefined.
	*/
	AUTH_UNKNOWN(0),
	/**
	* Online
	*/
	AUTH_ONLINE(1),
	
	/**
	* Offline
	*/
	AUTH_OFFLINE(2),
	
	/**
	* Referral (transaction authorized by voice operator returning authorization code).
	*/
	AUTH_REFERRAL(3);

	private final byte id;

	AuthorizationType(int id)
	{
		this.id = (byte)id;
	}

	public byte getId()
	{
		return id;
	}

	/**
	 * Ids outside 0 to 3 return null, not AUTH_UNKNOWN, so callers must check for null.
	 */
	public static AuthorizationType getInstance(int id)
	{
		for (AuthorizationType v: values())
		{
			if (v.id == id)
			{
				return v;
			}
		}

		return null;
	}
}
