/*
 * Holds a lookup table of short country abbreviations and eight numbered code-type constants, 0 to
 * 7; nothing here links the two.
 */
package tacho.base;

public class CountryCodes {
    /**
     * An instance field that is neither static nor final, so each CountryCodes object has its own
     * array and callers can reassign it or edit its entries.
     */
    public String[] COUNTRY_CODES = {"", "A", "AL", "AND",
                                                "ARM", "AZ", "B",  "BG", "BIH", "BY", "CH",
                                                "CY",  "CZ", "D",  "DK", "E",   "EST", "F",
                                                "FIN", "FL", "FR", "UK", "GE",  "GR",  "H",
                                                "HR",  "I",  "IRL","IS", "KZ",  "L",   "LT",
                                                "LV",  "M",  "MC", "MD", "MK",  "N",   "NL",
                                                "P",   "PL", "RO", "RSM","RUS", "S",   "SK",
                                                "SLO", "TM", "TR", "UA", "V",   "YU"};
    public static final int CODE_TYPE_0 = 0;
    public static final int CODE_TYPE_1 = 1;
    public static final int CODE_TYPE_2 = 2;
    public static final int CODE_TYPE_3 = 3;
    public static final int CODE_TYPE_4 = 4;
    public static final int CODE_TYPE_5 = 5;
    public static final int CODE_TYPE_6 = 6;
    public static final int CODE_TYPE_7 = 7;
}
