// Stand-in for com.adyen.terminal.security.NexoCrypto2, which the app uses to decrypt the
// terminal's reply but which is not part of adyen-java-api-library 17.3.0 (nor served by any
// registry). It decrypts exactly as the library's NexoCrypto does.
package com.adyen.terminal.security;

public class NexoCrypto2 extends NexoCrypto {
}
