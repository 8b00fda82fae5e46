/*
 * Text indexes are held as byte codes 1 to 4, with no constant at 0, so getInstance(0) returns
 * null; any miss returns null, not TEXT_INDEX_UNKNOWN.
 */
package valteria.api.enums;

/**
 * EcrGuiExtensionDisplayedTextIndex.
 */
public enum EcrGuiExtensionDisplayedTextIndex {
	TEXT_INDEX_ENTER_PIN_FOR_LOYALITY_CARD(1),
	TEXT_AUTHORIZATION_CODE_FOR_PARCEL(2),
	TEXT_INDEX_ENTER_CODE(3),
	TEXT_INDEX_UNKNOWN(4);

	private final byte id;

	EcrGuiExtensionDisplayedTextIndex(int id)
	{
		this.id = (byte)id;
	}

	public byte getId()
	{
		return id;
	}

	public static EcrGuiExtensionDisplayedTextIndex getInstance(int id)
	{
		for (EcrGuiExtensionDisplayedTextIndex v: values())
		{
			if (v.id == id)
			{
				return v;
			}
		}

		return null;
	}
}
