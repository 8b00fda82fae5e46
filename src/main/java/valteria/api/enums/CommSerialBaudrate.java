/*
 * Serial baud rates are carried as byte codes 0 to 5, not as the rates themselves, so
 * getInstance(5) yields SERIAL_COM_BR_115200 while getInstance(115200) finds no match and returns
 * null.
 */
package valteria.api.enums;

/**
 * Comm serial baudrate. Enum containing possible baudrates.
 */
public enum CommSerialBaudrate {
	SERIAL_COM_BR_9600(0),
	SERIAL_COM_BR_19200(1),
	SERIAL_COM_BR_38400(2),
	SERIAL_COM_BR_56000(3),
	SERIAL_COM_BR_57600(4),
	SERIAL_COM_BR_115200(5);
	
	private final byte id;
	
	CommSerialBaudrate(int id)
	{
		this.id = (byte)id;
	}
	
	public byte getId()
	{
		return id;
	}
	
	public static CommSerialBaudrate getInstance(int id)
	{
		for (CommSerialBaudrate v: values())
		{
			if (v.id == id)
			{
				return v;
			}
		}
		
		return null;
	}
}
