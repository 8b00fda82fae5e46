/*
 * Refuse and accept message types are held as byte codes 0 to 2; getInstance(1) returns
 * MESSAGE_TYPE_ACCEPT, and a code outside 0 to 2 returns null.
 */
package valteria.api.enums;

/**
 * EcrGuiExtensionMessageType.
 */
public enum EcrGuiExtensionMessageType {
	MESSAGE_TYPE_REFUSE(0),
	MESSAGE_TYPE_ACCEPT(1),
	MESSAGE_TYPE_UNKNOWN(2);

	private final byte id;

	EcrGuiExtensionMessageType(int id)
	{
		this.id = (byte)id;
	}

	public byte getId()
	{
		return id;
	}

	public static EcrGuiExtensionMessageType getInstance(int id)
	{
		for (EcrGuiExtensionMessageType v: values())
		{
			if (v.id == id)
			{
				return v;
			}
		}

		return null;
	}
}
