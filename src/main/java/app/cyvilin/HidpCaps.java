/*
 * Mirrors the HIDP_CAPS block that HidP_GetCaps writes through CyviLin.getDeviceCaps; callers read
 * the report byte lengths and counts after dereferencing the Pointer. Native offsets come only
 * from defineLayout, so its order and its 17-entry Reserved array must match the native struct: 5
 * + 17 + 10 shorts = 64 bytes.
 */
package app.cyvilin;

import com.excelsior.xFunction.Structure;

public class HidpCaps extends Structure {

   // User defined usages:
   public short Usage;

   public short UsagePage;

   // Byte length
   public short InputReportByteLength;

   public short OutputReportByteLength;

   public short FeatureReportByteLength;

   /**
    * The length comes from short[17] in defineLayout; the Java field is not initialised here.
    */
   public short[] Reserved;

   // Collection description counts:
   public short NumberLinkCollectionNodes;

   // Input Button and Value Counts:
   public short NumberInputButtonCaps;

   public short NumberInputValueCaps;

   public short NumberInputDataIndices;

   // Output Button and Value Counts:
   public short NumberOutputButtonCaps;

   public short NumberOutputValueCaps;

   public short NumberOutputDataIndices;

   // Feature Button and Value Counts:
   public short NumberFeatureButtonCaps;

   public short NumberFeatureValueCaps;

   public short NumberFeatureDataIndices;

   /**
    * The string concatenation must keep the commas between entries, because a field lost here
    * shifts every later offset.
    */
   public String defineLayout() {

      return "short  Usage, short  UsagePage, short  InputReportByteLength, short  OutputReportByteLength, short  FeatureReportByteLength, short[17]  Reserved,"+
            "short  NumberLinkCollectionNodes, short  NumberInputButtonCaps, short  NumberInputValueCaps, short  NumberInputDataIndices, short  NumberOutputButtonCaps, short  NumberOutputValueCaps, short  NumberOutputDataIndices, short"+"  NumberFeatureButtonCaps, short  NumberFeatureValueCaps, short  NumberFeatureDataIndices";
   }
}
