/*
 * Kinds of download file, each with a numeric code used to store and restore it. fromCode maps a
 * code back to its constant. Declaration order doubles as the cross-type sort order used by the
 * record classes' compareInfo.
 */
package valrotix.download;

public enum FileType {

    /**
     * UNKNOWN, with code 0, also stands for any code that fromCode does not recognise.
     */
    UNKNOWN(0x0000),
    DRIVER_CARD(0x0001), WORKSHOP_CARD(0x0002), CONTROL_CARD(0x0003), COMPANY_CARD(0x0004), MASSMEMORY(0x0005),
    QUICKCKECK(0x0006), SVA_DOWNLOAD(0x0007),
    INSP_PDF(0x0008), DL_CERT_PDF(0x0009), DL_NON_CERT_PDF(0x000A), DL_EXPORT_ZIP(0x000B), REP_PDF(0x000C),
    DRIVER_CARD_RU(0x000D), WORKSHOP_CARD_RU(0x000E), CONTROL_CARD_RU(0x000F), COMPANY_CARD_RU(0x0010), MASSMEMORY_RU(0x0011),
    QUICKCKECK_RU(0x0012), SVA_DOWNLOAD_RU(0x0013),
    /**
     * Russian variants use codes 13 to 25. No constant has code 20, and each code maps to exactly
     * one constant.
     */
    INSP_PDF_RU(0x0015), DL_CERT_PDF_RU(0x0016), DL_NON_CERT_PDF_RU(0x0017), DL_EXPORT_ZIP_RU(0x0018), REP_PDF_RU(0x0019);

    int code;

    public static FileType[] getAll() {
        // Returns a copy of the constants array, so callers may change it freely.
        return values().clone();
    }

    private FileType(int intValue) {
        this.code = intValue;
    }

    public int getCode() {
        return code;
    }

    /**
     * Every code listed in the constants maps back to the same constant, so fromCode(t.getCode())
     * returns t for each t, with UNKNOWN reached through the default. Codes 20, 26 and above, and
     * negative codes give UNKNOWN.
     */
    public static FileType fromCode(int intValue) {
        switch (intValue) {
            case 1:
                return FileType.DRIVER_CARD;
            case 2:
                return FileType.WORKSHOP_CARD;
            case 3:
                return FileType.CONTROL_CARD;
            case 4:
                return FileType.COMPANY_CARD;
            case 5:
                return FileType.MASSMEMORY;
            case 6:
                return FileType.QUICKCKECK;
            case 7:
                return FileType.SVA_DOWNLOAD;
            case 8:
                return FileType.INSP_PDF;
            case 9:
                return FileType.DL_CERT_PDF;
            case 10:
                return FileType.DL_NON_CERT_PDF;
            case 11:
                return FileType.DL_EXPORT_ZIP;
            case 12:
                return FileType.REP_PDF;
            case 13:
                return FileType.DRIVER_CARD_RU;
            case 14:
                return FileType.WORKSHOP_CARD_RU;
            case 15:
                return FileType.CONTROL_CARD_RU;
            case 16:
                return FileType.COMPANY_CARD_RU;
            case 17:
                return FileType.MASSMEMORY_RU;
            case 18:
                return FileType.QUICKCKECK_RU;
            case 19:
                return FileType.SVA_DOWNLOAD_RU;
            case 21:
                return FileType.INSP_PDF_RU;
            case 22:
                return FileType.DL_CERT_PDF_RU;
            case 23:
                return FileType.DL_NON_CERT_PDF_RU;
            case 24:
                return FileType.DL_EXPORT_ZIP_RU;
            case 25:
                return FileType.REP_PDF_RU;
            default:
                return FileType.UNKNOWN;
        }
    }

}
