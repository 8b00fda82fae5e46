package valteria.api.tlv;

/**
 * <b><i>Represents Tag object.</i></b>
 *
 */
public class Tag
{
	/** Type in hex of the tag. */
	private final int type;

	/** Content of the tag. */
	private final byte[] data;

	/**
	 * <b><i>Tag initialiser. </i></b>
	 *
	 * @param type
	 * 			-&nbsp;tag type.
	 * @param data
	 * 			- tag content.
	 */
	public Tag(int type, byte[] data)
	{
		this.type = type;
		// The array is kept by reference, so later changes the caller makes to it show up in
		// getData. Null is accepted and passed through.
		this.data = data;
	}

	/**
	 * <b><i>Tag initialiser. </i></b>
	 *
	 * @param type
	 * 			-&nbsp;tag type.
	 * @param data
	 * 			- tag content.
	 */
	public Tag(int type, String data)
	{
		this.type = type;
		// getBytes() uses the platform default charset, so non-ASCII text can encode differently
		// between platforms. A null string throws NullPointerException here.
		this.data = data.getBytes();
	}

	/**
	 * <b><i>Get tag type.</i></b>
	 *
	 * @return tag type.
	 */
	public final int getType()
	{
		return type;
	}

	/**
	 * <b><i>Get tag data.</i></b>
	 *
	 * @return copy of the tag data.
	 */
	public final byte[] getData()
	{
		if (data == null)
		{
			// A tag built with null data returns null rather than an empty array.
			return null;
		}

		// Returns a copy so callers cannot alter the stored content. Each call allocates a new
		// array.
		return data.clone();
	}
}
