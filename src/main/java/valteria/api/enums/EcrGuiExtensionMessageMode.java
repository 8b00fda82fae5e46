/*
 * Message display modes are held as byte codes 0 to 2; getInstance compares the int argument with
 * each stored byte and returns null, not MESSAGE_MODE_UNKNOWN, when none match.
 */
package valteria.api.enums;

/**
 * EcrGuiExtensionMessageMode.
 */
public enum EcrGuiExtensionMessageMode {
	MESSAGE_MODE_SPECIFIED_TIME(0),
	MESSAGE_MODE_SHORTENABLE_BY_BUTTON(1),
	MESSAGE_MODE_UNKNOWN(2);


	private final byte id;

	EcrGuiExtensionMessageMode(int id)
	{
		this.id = (byte)id;
	}

	public byte getId()
	{
		return id;
	}

	public static EcrGuiExtensionMessageMode getInstance(int id)
	{
		for (EcrGuiExtensionMessageMode v: values())
		{
			if (v.id == id)
			{
				return v;
			}
		}

		return null;
	}
}
