/*
 * Answers the EcrCallbackDataInput check for each character by passing that character to a native
 * method; it holds no state.
 */
package valteria.terminal;

import valteria.api.EcrCallbackDataInput;

public class NativeInputValidator implements EcrCallbackDataInput {

    public boolean isCharacterAllowed(char c) {
        return native_isAllowed(c);
    }

    private native boolean native_isAllowed(char c);
}
