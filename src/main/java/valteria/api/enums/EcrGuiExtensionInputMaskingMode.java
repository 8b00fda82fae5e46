/*
 * Input masking modes are held as byte codes 0 to 2; getInstance scans values() in order, so
 * getInstance(1) gives INPUT_MASKING_MODE_MASKED and a miss gives null.
 */
package valteria.api.enums;

/**
 * EcrGuiExtensionInputMaskingMode.
 */
public enum EcrGuiExtensionInputMaskingMode {
	INPUT_MASKING_MODE_OVERT(0),
	INPUT_MASKING_MODE_MASKED(1),
	INPUT_MASKING_MODE_UNKNOWN(2);

	private final byte id;

	EcrGuiExtensionInputMaskingMode(int id)
	{
		this.id = (byte)id;
	}

	public byte getId()
	{
		return id;
	}

	public static EcrGuiExtensionInputMaskingMode getInstance(int id)
	{
		for (EcrGuiExtensionInputMaskingMode v: values())
		{
			if (v.id == id)
			{
				return v;
			}
		}

		return null;
	}
}
