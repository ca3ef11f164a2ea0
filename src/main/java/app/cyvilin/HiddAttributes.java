/*
 * Receives the HidD_GetAttributes output. The IDs are signed Java shorts, so any value above 32767
 * reads as negative.
 */
package app.cyvilin;

import com.excelsior.xFunction.Structure;

public class HiddAttributes extends Structure {
   int Size;

   public short VendorID;

   public short ProductID;

   public short VersionNumber;

   public String defineLayout() {
      return "int Size, short VendorID, short ProductID, short VersionNumber";
   }
}
