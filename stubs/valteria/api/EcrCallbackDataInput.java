// Stand-in for valteria.api.EcrCallbackDataInput of the EVO eService ECR library (vendor JNI SDK,
// no registry): checks the characters a cashier types for a terminal request.
package valteria.api;

public interface EcrCallbackDataInput {

	boolean isCharacterAllowed(char c);
}
