package valteria.api.tlv;

/** The enum TlvResult holds predefined constants for Result type. */
public enum TlvResult
{
	/** The tlv result ok. */
	TLV_RESULT_OK (0x00),

	/** The tlv result invalid - invalid tlv bufffer provided. */
	TLV_RESULT_INVALID (0x01),

	/** The tlv result missing - tlv tag missing in the storage. */
	TLV_RESULT_MISSING (0x02),

	/** The tlv result already present - tlv tag already present in storage. */
	TLV_RESULT_ALREADY_PRESENT (0x03),

	/** The tlv result corrupted - function failed in its internal calculations. */
	TLV_RESULT_CORRUPTED (0x04),

	/** The tlv result buffer overflow - the internal buffer used to store tlv tags is full, no more tags can be stored. */
	TLV_RESULT_BUFFER_OVERFLOW (0x05);

	/** Id in byte of instance. */
	private final byte id;

	/**
	 * Constructor from byte id.
	 *
	 * @param id
	 *            in byte.
	 */
	private TlvResult(int id)
	{
		// All declared codes (0 to 5) fit in a byte without a sign change, so the stored byte
		// equals the int passed in.
		this.id = (byte) id;
	}

	/**
	 * Gets byte value by instance.
	 *
	 * @return byte id.
	 */
	public byte getId()
	{
		return id;
	}

	/**
	 * Gets instance by byte id.
	 *
	 * @return enum instance, or null if none matches.
	 */
	public static TlvResult getInstance(int id)
	{
		for (final TlvResult t : TlvResult.values())
		{
			// The byte is widened to int before comparing. A code above 127 would be stored as a
			// negative byte and could never match its positive int.
			if (t.id == id)
			{
				return t;
			}
		}

		// Any native code other than 0 to 5 gives null, and TagStore passes that straight to its
		// callers.
		return null;
	}
}
