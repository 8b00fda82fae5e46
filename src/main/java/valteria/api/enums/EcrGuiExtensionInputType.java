/*
 * Input types use byte codes 1 and 2 only; getInstance returns null for any other code, including
 * 0, instead of INPUT_TYPE_UNKNOWN.
 */
package valteria.api.enums;

/**
 * EcrGuiExtensionInputType.
 */
public enum EcrGuiExtensionInputType {
	INPUT_TYPE_TEXT_NUMERIC(1),
	INPUT_TYPE_UNKNOWN(2);

	private final byte id;

	EcrGuiExtensionInputType(int id)
	{
		this.id = (byte)id;
	}

	public byte getId()
	{
		return id;
	}

	public static EcrGuiExtensionInputType getInstance(int id)
	{
		for (EcrGuiExtensionInputType v: values())
		{
			if (v.id == id)
			{
				return v;
			}
		}

		return null;
	}
}
