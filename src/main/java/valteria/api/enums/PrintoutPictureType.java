/*
 * Maps printout picture kinds, from none through logos, contactless card marks and the EV logo, QR
 * code and barcode, to one-byte ids 0x00 to 0x0A.
 */
package valteria.api.enums;

public enum PrintoutPictureType {
    PIC_NONE              (0x00),
    PIC_LOGO_SMALL        (0x01),
    PIC_LOGO_NORMAL       (0x02),
    PIC_LOGO_BIG          (0x03),
    PIC_MASTERCARD_CTLS   (0x04),
    PIC_MAESTRO_CTLS      (0x05),
    PIC_VISA_CTLS         (0x06),
    PIC_LINE              (0x07),
    PIC_EV_LOGO           (0x08),
    PIC_EV_QRCODE         (0x09),
    PIC_EV_BARCODE        (0x0A),
    ;

    private final byte id;

    PrintoutPictureType(int id) {
        // Every id fits in a signed byte, so the cast keeps each value unchanged.
        this.id = (byte)id;
    }

    public byte getId() {
        return id;
    }

    public static PrintoutPictureType getInstance(int id) {
        for (PrintoutPictureType printoutPictureType: PrintoutPictureType.values()) {
            if (printoutPictureType.id == id)
                return printoutPictureType;
        }

        // Null marks an id with no matching picture kind.
        return null;
    }
}
