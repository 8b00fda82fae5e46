package valteria.api.enums;

/**
 * Card reader type.
 */
public enum CardReaderType {
	/**
	 * Contactless card.
	 */
	 READER_CTLS(0),
	 
	 /**
	  * Manually keyed in card.
	  */
	 READER_MANUAL(1),
	 
	 /**
	  * Magnetic stripe card.
	  */
	 READER_MAGSTRIPE(2),
	 
	 /**
	  * Chip card.
	  */
	 READER_ICC(3),
	 
	 /**
	  * Unknown reader type.
	  */
	 READER_UNKNOWN(0xFF);

	private final byte id;

	CardReaderType(int id)
	{
		this.id = (byte)id;
	}

	public byte getId()
	{
		return id;
	}

	
	/**
	 * READER_UNKNOWN is stored as byte -1, so getInstance(-1) finds it while getInstance(255)
	 * returns null.
	 */
	public static CardReaderType getInstance(int id)
	{
		for (CardReaderType v: values())
		{
			if (v.id == id)
			{
				return v;
			}
		}

		return null;
	}
}
