/*
 * The layout of SP_DEVICE_INTERFACE_DATA that enumDeviceInterface fills: int, 16-byte Guid, int,
 * int, so cbSize is 7*4 = 28.
 */
package app.cyvilin;

import com.excelsior.xFunction.Structure;

public class DeviceInterfaceData extends Structure {
   // structure size is 7 ints

   int cbSize=7*4;

   Guid ClassGuid;

   int Flags;

   int Reserved;

   public String defineLayout() {
      return "int cbSize, "+Guid.class.getName()+
             " ClassGuid, int Flags, int Reserved";
   }
}
