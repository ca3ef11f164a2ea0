/*
 * Holds the UTF-16 device path that getDeviceInterfaceDetail writes; cbSize 6 is the fixed header
 * size the API expects.
 */
package app.cyvilin;

import com.excelsior.xFunction.Structure;

public class DeviceInterfaceDetail extends Structure {

   int cbSize=6;

   public short[] DevicePath;

   public String defineLayout() {
      return "int cbSize, short[1024] DevicePath";

   }
}
