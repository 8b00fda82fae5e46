/*
 * Callback contract that reports an outcome as a success or failure message.
 */
package me.torvilix.epos.hardware;

public interface CompleteListener {
    public void success(String msg);
    public void failed(String msg);
}
