// Stand-in for valteria.api.EcrCallbacksManager of the EVO eService ECR library (vendor JNI SDK,
// no registry). The native library is absent, so the callbacks are kept on the Java side only:
// register() does not call the native register() of NativeEcrCallbacks.
package valteria.api;

import valteria.terminal.NativeEcrCallbacks;

public class EcrCallbacksManager {

	private final NativeEcrCallbacks nativeCallbacks = new NativeEcrCallbacks();

	public EcrCallbacksManager(EcrCallbacks callbacks) {
		nativeCallbacks.setCallbacks(callbacks);
	}

	public void register() {
		// nothing to link: no terminal library is loaded
	}
}
