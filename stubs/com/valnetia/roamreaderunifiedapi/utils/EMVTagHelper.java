// Stand-in for the RoamReader unified API's EMVTagHelper (device SDK, not served): the cryptogram type of tag 9F27 (its top two bits).
package com.valnetia.roamreaderunifiedapi.utils;

public class EMVTagHelper {
    public enum CryptogramInformationData { AAC, TC, ARQC, RFU }

    public static CryptogramInformationData getCryptogramInformationDataEnum(String hex) {
        switch (Integer.parseInt(hex, 16) & 0xC0) {
            case 0x00: return CryptogramInformationData.AAC;
            case 0x40: return CryptogramInformationData.TC;
            case 0x80: return CryptogramInformationData.ARQC;
            default: return CryptogramInformationData.RFU;
        }
    }
}
