package valteria.api.enums;

/**
 * EcrHandlingTerminalRequestsMode.
 */
public enum EcrHandlingTerminalRequestsMode {
	/**
	 * Handles all the terminal requests on the POS side.
	 */
	REQUESTS_HANDLE_ALL(0),

	/**
	 * The transaction will be canceled by the POS.
	 */
	REQUESTS_HANDLE_NONE(1),

	/**
	 * A handling of the terminal requests is selected by the terminal side.
	 * The POS waits for a terminal request and confirms it, acknowledges it
	 * or cancels it.
	 */
	REQUESTS_HANDLE_CHOSEN_BY_TERMINAL(2);

	private final byte id_;

	EcrHandlingTerminalRequestsMode(int id)	{
		this.id_ = (byte)id;
	}

	/**
	 * Unlike the other enums, the id is returned as int and getInstance takes a byte, so callers
	 * holding an int must cast.
	 */
	public int getId() { return id_; }

	/**
	 * Ids 0 to 2 match; anything else returns null.
	 */
	public static EcrHandlingTerminalRequestsMode getInstance(byte id) {
		for (EcrHandlingTerminalRequestsMode v : EcrHandlingTerminalRequestsMode.values()) {
			if (v.id_ == id) {
				return v;
			}
		}
		return null;
	}
}
