/*
 * Serial data modes are carried as byte codes 0 to 3; getInstance scans values() for a matching
 * code, so getInstance(1) gives SERIAL_COM_7E1 and getInstance(4) gives null.
 */
package valteria.api.enums;

/**
 * Comm serial datamode. Enum containing possible data modes.
 */
public enum CommSerialDataMode {
	SERIAL_COM_8N1(0),
	SERIAL_COM_7E1(1),
	SERIAL_COM_7O1(2),
	SERIAL_COM_7N1(3);
	
	private final byte id;
	
	CommSerialDataMode(int id)
	{
		this.id = (byte)id;
	}
	
	public byte getId()
	{
		return id;
	}
	
	public static CommSerialDataMode getInstance(int id)
	{
		for (CommSerialDataMode v: values())
		{
			if (v.id == id)
			{
				return v;
			}
		}
		
		return null;
	}
}
