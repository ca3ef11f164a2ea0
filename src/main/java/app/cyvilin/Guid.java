/*
 * The 16-byte native GUID layout (4+2+2+8) that HidD_GetHidGuid fills and the SetupAPI calls read.
 */
package app.cyvilin;

import com.excelsior.xFunction.Structure;

public class Guid extends Structure {
   int Data1;

   short Data2;

   short Data3;

   char[] Data4=new char[8];

   public String defineLayout() {
      return "int Data1,short Data2,short Data3, char[8] Data4";
   }
}
