// Stand-in for valteria.api.EcrCallbacks of the EVO eService ECR library (vendor JNI SDK, no
// registry): what the terminal library asks of the cash register during a transaction.
package valteria.api;

import valteria.api.enums.EcrTerminalStatus;

public interface EcrCallbacks {

	void handleStatusChange(EcrTerminalStatus status);

	void handleBusLog(String message);

	void handleDevLog(String message);

	void handleCommLog(String message);

	boolean askForSignature(String message);

	boolean askForCopy(String message);

	int askForCurrency(String[] currencies);

	int askForSelection(String[] items, String message);

	boolean waitForCard(String message);

	void waitForCardRemoval(String message);

	boolean waitForPin(String message);

	void showOkScreen(String message);

	boolean showYesNoScreen(String message);

	void showPromptScreen(String message);

	String getCashbackAmount(String message, int min, int max);

	String getAuthorizationCode(String message, int min, int max);

	String getAmount(String message, int min, int max);

	String getUserData(String message, int min, int max, EcrCallbackDataInput input);
}
