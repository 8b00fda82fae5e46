package me.torvilix.epos.connect.fiskaltrust.data;

/**
 * One signature block of a fiskaltrust signing response (ftSignatures): a caption and its data,
 * printed on the receipt.
 */
public class FtSignature {
    public String caption;
    public String data;
}
