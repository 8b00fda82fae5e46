package valteria.api;

import valteria.api.enums.PrinoutFiscalFormatId;
import valteria.api.enums.PrintoutDictionaryEntry;
import valteria.api.enums.PrintoutResult;
import valteria.terminal.NativeEcrPaymentTerminal;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Base of all printout handlers. Every instance drives the one static terminal_, which
 * setNativeTerminal must set before any handler is constructed.
 */
public abstract class PrintoutHandler {

	/**
	* Initializes the native printout context.
	*/
	PrintoutHandler() {
		// terminal_ is null until setNativeTerminal has run, so constructing a handler before that
		// throws NullPointerException.
		terminal_.initializePrintout();
		isBlocked_ = false;
	}

	/**
	* Calls native <code>cleanupPrintout</code> when handler is still in use.
	*/
	@Override
	public void finalize() {
		// A blocked handler was already cleaned up by setInactive. Skipping it here keeps finalize
		// from calling cleanupPrintout a second time.
		if (!isBlocked_) {
			terminal_.cleanupPrintout();
		}
	}

	/**
	* Sets the native terminal shared by all printout handlers.
	* @param t NativeEcrPaymentTerminal object to use
	*/
	static void setNativeTerminal(NativeEcrPaymentTerminal t)
	{
		terminal_ = t;
	}

	/**
	 * Marks the handler blocked before releasing the native context. After this the guarded
	 * methods return PRINTOUT_CTX_NOT_INITIALIZED, 0 or null without reaching the terminal.
	 */
	void setInactive() {
		isBlocked_ = true;
		terminal_.cleanupPrintout();
	}

	/**
	* Sets normal printout line length.
	* @param lineLength desired value
	* @return PrintoutResult
	*/
	public final PrintoutResult setNormalLineLength(int lineLength) {
		if (isBlocked_) {
			return PrintoutResult.PRINTOUT_CTX_NOT_INITIALIZED;
		}

		return PrintoutResult.getInstance(terminal_.setNormalLineLength(lineLength));
	}

	/**
	* Sets small printout line length.
	* @param lineLength desired value
	* @return PrintoutResult
	*/
	public final PrintoutResult setSmallLineLength(int lineLength) {
		if (isBlocked_) {
			return PrintoutResult.PRINTOUT_CTX_NOT_INITIALIZED;
		}

		return PrintoutResult.getInstance(terminal_.setSmallLineLength(lineLength));
	}

	/**
	* Sets big printout line length.
	* @param lineLength desired value
	* @return PrintoutResult
	*/
	public final PrintoutResult setBigLineLength(int lineLength) {
		if (isBlocked_) {
			return PrintoutResult.PRINTOUT_CTX_NOT_INITIALIZED;
		}

		return PrintoutResult.getInstance(terminal_.setBigLineLength(lineLength));
	}

	/**
	* Sets new phrase for value from PrintoutDictionaryEntry enum.
	* @param entry id of phrase that you want to change
	* @param phrase that will be used instead of id
	*/
	public static void setDictionaryPhrase(PrintoutDictionaryEntry entry, String phrase) {
		try {
			// Unlike setupDictionary, an unsupported Cp1250 encoding makes this return without
			// setting the phrase.
			byte [] bytes = phrase.getBytes("Cp1250");
			terminal_.setDictionaryPhrase(entry.getId(), getNullTerminatedString(bytes));
		} catch (UnsupportedEncodingException ex) {
			return;
		}

	}

	/**
	* Setup chosen dictionary phrases.
	* @param entries Dictionary phrase's identifiers
	* @param phrases Dictionary phrases corresponding to identifiers
	* @return PrintoutResult
	*/
	public static PrintoutResult setupDictionary(PrintoutDictionaryEntry[] entries, String[] phrases) {
		// entries and phrases are paired by index. phrases must be at least as long as entries, or
		// phrases[i] throws ArrayIndexOutOfBoundsException.
		int [] ids = new int[entries.length];
		ArrayList<byte[]> texts = new ArrayList<byte[]>();

		for (int i = 0; i < entries.length; i++) {
			ids[i] = entries[i].getId();

			try {
				texts.add(getNullTerminatedString(phrases[i].getBytes("Cp1250")));
			} catch (UnsupportedEncodingException ex) {
				// Falls back to the platform default charset when Cp1250 is unavailable.
				texts.add(getNullTerminatedString(phrases[i].getBytes()));
			}

		}

		return PrintoutResult.getInstance(terminal_.setupDictionary(ids, texts.toArray(new byte[entries.length][])));

	}

	/**
	 * Returns a copy with one trailing zero byte for the native side. For example, 3 bytes in
	 * gives 4 bytes out, and an empty array gives a single zero byte.
	 */
	private static byte[] getNullTerminatedString(byte[] b) {
		byte [] b0 = new byte[b.length + 1];

		System.arraycopy(b, 0, b0, 0, b.length);
		b0[b.length] = 0;

		return b0;

	}

	/**
	* Sets path to directory that contains language files that may be used to
	* configure printout dictionary.
	* @param path destination path to language files
	*/
	public static void setLanguageFilesDefaultPath(String path) {
		// Uses the platform default charset, not Cp1250 as the dictionary phrases do.
		byte [] bytes = path.getBytes();
		terminal_.setLanguageFilesDefaultPath(getNullTerminatedString(bytes));
	}

	/**
	* Setup dictionary from file.
	* @param fileName filename to load
	*/
	public static void setupDictionaryFromFile(String fileName) {
		// Encoded with the platform default charset, like the language files path.
		byte [] bytes = fileName.getBytes();
		terminal_.setupDictionaryFromFile(getNullTerminatedString(bytes));
	}

	/**
	* Setup fiscal format line.
	* @param id fiscal format
	* @param fiscalLine fiscal line info
	*/
	public static void setFiscalFormatLine(PrinoutFiscalFormatId id, FiscalFormatLine fiscalLine) {
		terminal_.setFiscalFormatLine(id.getId(), fiscalLine.getLineId(), fiscalLine.getLineLength());
	}

	/**
	 * Sets whether the address field is hidden on the printout.
	 * 
	 * @param hideAddress "true" to hide address, "false" to show address.
	 */
	public static void setHidingAddress(boolean hideAddress) {
		terminal_.setHidingAddress(hideAddress);
	}
	
	/**
	 * Sets whether the signature verified line is used on the printout.
	 * 
	 * @param useSignatureVerLine whether to use the signature verified line
	 */
	public static void setUsingSignatureVerifiedLine(boolean useSignatureVerLine) {
		terminal_.setUsingSignatureVerifiedLine(useSignatureVerLine);
	}

	/**
	* Gets overall number of printout lines.
	* @return number of printout lines, 0 if ctx not initialized
	*/
	public final int getNumberOfLines() {
		if (isBlocked_) {
			return 0;
		}

		return terminal_.getNumberOfLines();
	}

	/**
	* Retrieve next printout line.
	* @return structure filled with printout line data, null if ctx not initialized
	*/
	public final EcrPrintoutLine getNextLine() {
		if (isBlocked_) {
			return null;
		}

		return terminal_.getNextLine();
	}

	public final String getEvoucherLogo() {
		if (isBlocked_) {
			return null;
		}

		return terminal_.getEvoucherLogo();
	}

	public final String getEvoucherBarcode() {
		if (isBlocked_) {
			return null;
		}

		return terminal_.getEvoucherBarcode();
	}

	public final String getEvoucherQrcode() {
		if (isBlocked_) {
			return null;
		}

		return terminal_.getEvoucherQrcode();
	}

	/**
	 * Set to true only by setInactive. Once true, this handler's guarded calls stop reaching the
	 * native terminal.
	 */
	protected boolean                         isBlocked_;
	/**
	 * Shared by every handler. The static setters act on it whatever any handler's blocked state
	 * is.
	 */
	protected static NativeEcrPaymentTerminal terminal_;

}
