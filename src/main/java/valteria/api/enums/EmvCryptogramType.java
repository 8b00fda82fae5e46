/*
 * Maps each EMV cryptogram kind to a one-byte id and back.
 */
package valteria.api.enums;

public enum EmvCryptogramType {
    CRYPT_AAC     (0x00),   // transaction declined
    CRYPT_TC      (0x01),   // transaction approved offline
    CRYPT_ARQC    (0x02),   // online authorization needed
    CRYPT_UNKNOWN (0xFF);   // unknown cryptogram

    final private byte id;

    EmvCryptogramType(int id) {
        // The cast stores 0xFF as byte -1, so getId returns -1 for CRYPT_UNKNOWN and getInstance
        // finds it only for an argument of -1.
        this.id = (byte)id;
    }

    public byte getId() { return this.id; }

    public static EmvCryptogramType getInstance(int id)
    {
        for (EmvCryptogramType e: EmvCryptogramType.values()) {
            if (e.id == id)
                return e;
        }

        return null;
    }
};
