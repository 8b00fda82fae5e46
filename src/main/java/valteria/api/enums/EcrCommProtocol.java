package valteria.api.enums;

/**
* Communication protocol used when communicating with EPS.
*/
public enum EcrCommProtocol {
	/**
	 * To be sent to EPS.
	 */
	PROTOCOL_ESERVICE(0),
	/**
	 * To be sent to EPS.
	 */
	PROTOCOL_MCX(0);

	private final byte id;

	EcrCommProtocol(int id)
	{
		this.id = (byte)id;
	}

	public byte getId()
	{
		return id;
	}

	/**
	 * Both constants have id 0, so getInstance(0) returns PROTOCOL_ESERVICE, the first declared.
	 * PROTOCOL_MCX is never returned.
	 */
	public static EcrCommProtocol getInstance(int id)
	{
		for (EcrCommProtocol v: values())
		{
			if (v.id == id)
			{
				return v;
			}
		}

		return null;
	}
}
