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
	PROTOCOL_MCX(1);

	private final byte id;

	EcrCommProtocol(int id)
	{
		this.id = (byte)id;
	}

	public byte getId()
	{
		return id;
	}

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
