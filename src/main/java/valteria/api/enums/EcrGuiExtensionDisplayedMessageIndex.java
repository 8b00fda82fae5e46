/*
 * Message indexes are held as byte codes 0 to 2, and getInstance scans values() for an equal code;
 * an unmatched code returns null rather than MESSAGE_INDEX_UNKNOWN.
 */
package valteria.api.enums;

/**
 * EcrGuiExtensionDisplayedMessageIndex.
 */
public enum EcrGuiExtensionDisplayedMessageIndex {
	MESSAGE_INDEX_INVALID_CODE(0),
	MESSAGE_INDEX_CODE_OK(1),
	MESSAGE_INDEX_UNKNOWN(2);

	private final byte id;

	EcrGuiExtensionDisplayedMessageIndex(int id)
	{
		this.id = (byte)id;
	}

	public byte getId()
	{
		return id;
	}

	public static EcrGuiExtensionDisplayedMessageIndex getInstance(int id)
	{
		for (EcrGuiExtensionDisplayedMessageIndex v: values())
		{
			if (v.id == id)
			{
				return v;
			}
		}

		return null;
	}
}
