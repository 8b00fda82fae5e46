/*
 * Declares a native tag store: every method is native and the class has no fields, so stored data
 * lives natively. Buffers come with an int offset, and tag methods take the tag as an int.
 */
package valteria.terminal;

public class NativeTlvStorage {

    public native void tlvInit();

    public native void tlvClean();

    public native int addBuffer(byte[] buffer, int intOffset);

    public native int forceAddBuffer(byte[] buffer, int intOffset);

    public native int addTag(int intTag, byte[] buffer, int intOffset);

    public native int forceAddTag(int intTag, byte[] buffer, int intOffset);

    public native int replaceTag(int intTag, byte[] buffer, int intOffset);

    public native int removeTag(int intTag);

    public native int findTag(int intTag);

    public native int setBuffer(byte[] buffer, int intOffset);

    /**
     * readTag and readBuffer are final, so a subclass cannot override them.
     */
    public final native byte[] readTag(int intTag);

    public final native byte[] readBuffer();

    public native int clearStore();
}
