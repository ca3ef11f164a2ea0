/*
 * Wraps Windows SetupAPI, HID and kernel32 file functions as static Java methods through
 * xFunction. Each method binds its native function anew from a DLL name and a C-style signature
 * string, where the Structure subclasses in this package stand in for native structs by class
 * name. It then invokes the function with Argument and Pointer values and turns a failure return
 * into a HidException carrying a GetLastError code, while xFunctionException is rewrapped as
 * ERROR_XFUNCTION. Callers chain them: GUID, device info set, indexed interface enumeration,
 * interface detail, createFile, then attributes, preparsed data and caps, then I/O and
 * closeHandle, and finally destroyDeviceInfoSet.
 */
package app.cyvilin;

import com.excelsior.xFunction.Argument;
import com.excelsior.xFunction.Pointer;
import com.excelsior.xFunction.xFunction;
import com.excelsior.xFunction.xFunctionException;

import app.pelretec.HidException;

public class CyviLin {

   private static final String HID_DLL="hid.dll";

   private static final String KERNEL32_DLL="kernel32.dll";

   private static final String SETUPAPI_DLL="setupapi.dll";

   // GUIDS

   private static final String HID_GET_GUID_FUNCTION="HidD_GetHidGuid";

   // SETUP

   private static final String SETUP_GET_CLASS_DEVS_FUNCTION=
         "SetupDiGetClassDevsW";

   private static final String SETUP_DESTROY_INFO_LIST_FUNCTION=
         "SetupDiDestroyDeviceInfoList";

   private static final String SETUP_ENUM_INTERFACES_FUNCTION=
         "SetupDiEnumDeviceInterfaces";

   /**
    * The W variant writes DevicePath as UTF-16 units, which is why DeviceInterfaceDetail holds
    * shorts and createFile takes a short* path.
    */
   private static final String SETUP_GET_INTERFACE_DETAIL_FUNCTION=
         "SetupDiGetDeviceInterfaceDetailW";

   // HID

   private static final String HID_GET_ATTRIBUTES_FUNCTION=
         "HidD_GetAttributes";

   private static final String HID_GET_PREPARSED_FUNCTION=
         "HidD_GetPreparsedData";

   private static final String HID_FREE_PREPARSED_FUNCTION=
         "HidD_FreePreparsedData";

   private static final String HIDP_GET_CAPS_FUNCTION="HidP_GetCaps";

   private static final String HID_SET_INPUT_BUFFERS_FUNCTION=
         "HidD_SetNumInputBuffers";

   private static final String HID_FLUSH_QUEUE_FUNCTION="HidD_FlushQueue";

   // FILE IO

   private static final String CREATE_FILE_FUNCTION="CreateFileW";

   private static final String CLOSE_HANDLE_FUNCTION="CloseHandle";

   private static final String WRITE_FILE_FUNCTION="WriteFile";

   private static final String READ_FILE_FUNCTION="ReadFile";

   // API

   private static final String GET_LAST_ERROR_FUNCTION="GetLastError";

   // CONSTANTS
   // DIGCF for SetupDiGetClassDevs
   private static final int FLAG_DIGCF_PRESENT=0x00000002;

   /**
    * Combined with DIGCF_PRESENT in getDeviceInfoSet: 0x02|0x10 = 0x12, so the set lists only
    * present devices that expose the given interface class.
    */
   private static final int FLAG_DIGCF_INTERFACE=0x00000010;

   // File access
   private static final int GENERIC_READ=0x80000000;

   /**
    * GENERIC_READ|GENERIC_WRITE = 0xC0000000, which is negative as a Java int; it is passed
    * bit-for-bit, so the sign does not matter.
    */
   private static final int GENERIC_WRITE=0x40000000;

   private static final int FLAG_DIGCF_DEFAULT=0x00000001;

   private static final int FILE_SHARE_READ_WRITE=0x00000002;

   /**
    * With OPEN_EXISTING, CreateFile fails instead of creating anything when the device path is
    * gone.
    */
   private static final int OPEN_EXISTING=3;

   /**
    * 0x103 = 259, the code SetupDiEnumDeviceInterfaces leaves when the index passes the last
    * interface; enumDeviceInterface treats it as the normal end.
    */
   private static final int ERROR_NO_MORE_ITEMS=0x103;

   /**
    * Worked value: 0x11<<16 = 0x110000, so success is 0x00110000. HidP_GetCaps returns this status
    * code rather than a BOOL, so getDeviceCaps compares against it instead of zero.
    */
   private static final int HIDP_STATUS_SUCCESS=((0x0)<<28)|(0x11<<16)|(0);

   /**
    * Allocates an empty Guid, lets HidD_GetHidGuid fill it, and returns the Pointer, which later
    * serves as the interface-class filter for getDeviceInfoSet and enumDeviceInterface. The native
    * function returns void, so there is no failure check, and xFunctionException is thrown as is.
    */
   public static Pointer getHidGuid() throws xFunctionException {
      xFunction f=null;

      f=new xFunction(HID_DLL,
            "void "+HID_GET_GUID_FUNCTION+" ( "+Guid.class.getName()+"* ) ");
      Pointer p=Pointer.createPointerTo(new Guid());
      f.invoke(p);
      return p;

   }

   public static Pointer getDeviceInfoSet(Pointer guid) throws HidException {
      xFunction f=null;
      try {
         // The int* return type makes invoke hand back the HDEVINFO as a Pointer; it must later go
         // to destroyDeviceInfoSet.
         f=new xFunction(SETUPAPI_DLL,
               "int* "+SETUP_GET_CLASS_DEVS_FUNCTION+
               " ( "+Guid.class.getName()+"*, int, int, int ) ");
         Argument flags=new Argument(FLAG_DIGCF_PRESENT
               |FLAG_DIGCF_INTERFACE);
         // A zero parent window and a zero enumerator mean no UI owner and no enumerator filter.
         Argument hwndParent=new Argument(0);
         Argument enumerator=new Argument(0);
         Pointer hdevinfo=(Pointer)f.invoke(guid,
               enumerator,
               hwndParent,
               flags);
         return hdevinfo;
      } catch(xFunctionException e1) {
         throw new HidException(HidException.ERROR_XFUNCTION,
               "xFunctionException: "+e1.getMessage());
      }
   }

   public static void destroyDeviceInfoSet(Pointer hdevinfo)
         throws HidException {
      xFunction f=null;
      try {
         f=new xFunction(SETUPAPI_DLL,
               "int "+SETUP_DESTROY_INFO_LIST_FUNCTION+" ( int* ) ");
         // A zero BOOL result means failure; the Pointer must not be used after a successful
         // destroy.
         Integer result=(Integer)f.invoke(hdevinfo);

         if(result.intValue()==0) {
            throw new HidException(HidException.ERROR_ENUM_DEVICES,
                  "couldn't destroy device info list; system error code: "+
                  getLastError());
         }

      } catch(xFunctionException e1) {
         throw new HidException(HidException.ERROR_XFUNCTION,
               "xFunctionException: "+e1.getMessage());
      }
   }

   /**
    * Enumerates interfaces by index. When one exists at that index, it fills
    * sp_device_interface_data and returns true. When the call fails with error 0 or
    * ERROR_NO_MORE_ITEMS it returns false; any other error throws. Callers loop i = 0, 1, 2 and so
    * on until false. The data struct's cbSize must already be set, as DeviceInterfaceData does.
    */
   public static boolean enumDeviceInterface(Pointer guid,
                                             Pointer hdevinfo,
                                             int index,
                                             Pointer sp_device_interface_data)
         throws HidException {
      xFunction f1=null;
      try {
         f1=new xFunction(SETUPAPI_DLL,
               "int "+SETUP_ENUM_INTERFACES_FUNCTION+
               " ( int*, int*, "+Guid.class.getName()+"*, int, "+
               DeviceInterfaceData.class.getName()+"* ) ");
         Argument indexArg=new Argument(index);
         // A null DeviceInfoData searches every device in the set instead of one device.
         Argument[] args=new Argument[] {hdevinfo,
               Pointer.NULL,
               guid,
               indexArg,
               sp_device_interface_data};
         Integer result=(Integer)f1.invoke(args);
         if(result.intValue()==1) {
            return true;
         }
         // Read straight after the failed call so that no other native call overwrites the
         // thread's last error.
         int error=getLastError();
         if(error!=0&&error!=ERROR_NO_MORE_ITEMS) {
            throw new HidException(HidException.ERROR_ENUM_INTERFACE,
                  "couldn't enum next device interface; system error code: "+
                  error);
         }
         return false;

      } catch(xFunctionException e1) {
         throw new HidException(HidException.ERROR_XFUNCTION,
               "xFunctionException: "+e1.getMessage());
      }
   }

   public static void getDeviceInterfaceDetail(Pointer hdevinfoSet,
                                               Pointer sp_device_interface_data,
                                               Pointer sp_device_interface_detail_data)
         throws HidException {
      xFunction f1=null;
      try {
         // 1st time to get size we need!
         f1=new xFunction(SETUPAPI_DLL,
               "int "+SETUP_GET_INTERFACE_DETAIL_FUNCTION+
               " ( int*, "+DeviceInterfaceData.class.getName()+
               "* ," +DeviceInterfaceDetail.class.getName()+"*, int, int*, int ) ");
         // An int slot initialised to 0; the first call writes the required detail size into it.
         Pointer pneeded=Pointer.createPointerTo(0);
         Argument[] args=new Argument[] {hdevinfoSet,
               sp_device_interface_data,
               Pointer.NULL,
               new Argument(0),
               pneeded,
               new Argument(0)};
         // The return value is ignored, because this sizing call runs with no buffer and is
         // expected to fail; only pneeded matters.
         f1.invoke(args);
         int size=((Integer)pneeded.deref()).intValue();

         // 2nd time to get the data!
         f1=new xFunction(SETUPAPI_DLL,
               "int "+SETUP_GET_INTERFACE_DETAIL_FUNCTION+
               " ( int*, "+DeviceInterfaceData.class.getName()+
               "* ," +DeviceInterfaceDetail.class.getName()+"*, int, int*, int* ) ");
         // The second signature ends in int* so that Pointer.NULL can be passed for both the
         // required-size output and the SP_DEVINFO_DATA output, since neither is needed now.
         Argument argSize=new Argument(size);
         Argument[] args2=new Argument[] {hdevinfoSet,
               sp_device_interface_data,
               sp_device_interface_detail_data,
               argSize,
               Pointer.NULL,
               Pointer.NULL};
         // On success the struct behind sp_device_interface_detail_data holds the UTF-16 device
         // path; the caller dereferences the Pointer to read it.
         Integer result=(Integer)f1.invoke(args2);

         if(result.intValue()==0) {
            throw new HidException(HidException.ERROR_DETAIL,
                  "couldn't get device interface detail; system error code: "+
                  getLastError());
         }

      } catch(xFunctionException e1) {
         throw new HidException(HidException.ERROR_XFUNCTION,
               "xFunctionException: "+e1.getMessage());
      }

   }

   /**
    * The handle must come from createFile. The caller dereferences hidd_attributes afterwards to
    * read the vendor and product IDs.
    */
   public static void getHidAttributes(int handle,
                                       Pointer hidd_attributes)
         throws HidException {
      xFunction f=null;
      try {
         f=new xFunction(HID_DLL,
               "int "+HID_GET_ATTRIBUTES_FUNCTION+
               " ( int, "+HiddAttributes.class.getName()+"* ) ");
         Argument argHandle=new Argument(handle);
         Integer result=(Integer)f.invoke(argHandle,
               hidd_attributes);
         if(result.intValue()==0) {
            throw new HidException(HidException.ERROR_ATTRIBUTES,
                  "couldn't get hid attributes; system error code: "+
                  getLastError());
         }

      } catch(xFunctionException e1) {
         throw new HidException(HidException.ERROR_XFUNCTION,
               "xFunctionException: "+e1.getMessage());
      }
   }

   /**
    * preparsedData must point to an int slot, such as Pointer.createPointerTo(0), into which the
    * native handle is written. It must be released with freePreparsedData once getDeviceCaps is
    * done.
    */
   public static void getPreparsedData(int handle,
                                       Pointer preparsedData)
         throws HidException {
      xFunction f=null;
      try {
         f=new xFunction(HID_DLL,
               "int "+HID_GET_PREPARSED_FUNCTION+" ( int, int* ) ");
         Argument argHandle=new Argument(handle);
         Integer result=(Integer)f.invoke(argHandle,
               preparsedData);
         if(result.intValue()==0) {
            throw new HidException(HidException.ERROR_PREPARSED,
                  "couldn't get preparsed data; system error code: "+
                  getLastError());
         }
      } catch(xFunctionException e1) {
         throw new HidException(HidException.ERROR_XFUNCTION,
               "xFunctionException: "+e1.getMessage());
      }
   }

   public static void freePreparsedData(Pointer preparsedData)
         throws HidException {
      xFunction f=null;
      try {
         f=new xFunction(HID_DLL,
               "int "+HID_FREE_PREPARSED_FUNCTION+" (int ) ");
         // The Pointer is dereferenced so that the handle value itself is passed by value, not the
         // address of the slot.
         Argument argPreparsed=new Argument(((Integer)preparsedData.deref()).intValue());
         Integer result=(Integer)f.invoke(argPreparsed);
         if(result.intValue()==0) {
            throw new HidException(HidException.ERROR_FREE_PREPARSED,
                  "couldn't free preparsed data; system error code: "+
                  getLastError());
         }
      } catch(xFunctionException e1) {
         throw new HidException(HidException.ERROR_XFUNCTION,
               "xFunctionException: "+e1.getMessage());
      }
   }

   /**
    * Sets how many input reports the driver buffers for this handle; a zero BOOL result throws.
    */
   public static void setInputBufferCount(int handle,
                                          int num) throws HidException {
      xFunction f=null;
      try {
         f=new xFunction(HID_DLL,
               "int "+HID_SET_INPUT_BUFFERS_FUNCTION+
               " (int, int ) ");
         Argument argHandle=new Argument(handle);
         Argument argNum=new Argument(num);
         Integer result=(Integer)f.invoke(argHandle,
               argNum);
         if(result.intValue()==0) {
            throw new HidException(HidException.ERROR_BUFFERS,
                  "couldn't set input buffer size; error code: "+
                  result.intValue()+"; system error code: "+
                  getLastError());
         }
      } catch(xFunctionException e1) {
         throw new HidException(HidException.ERROR_XFUNCTION,
               "xFunctionException: "+e1.getMessage());
      }
   }

   /**
    * Discards the input reports queued for this handle; a zero BOOL result throws.
    */
   public static void flushQueue(int handle)
         throws HidException {
      xFunction f=null;
      try {
         f=new xFunction(HID_DLL,
               "int "+HID_FLUSH_QUEUE_FUNCTION+" (int ) ");
         Argument argHandle=new Argument(handle);
         Integer result=(Integer)f.invoke(argHandle);
         if(result.intValue()==0) {
            throw new HidException(HidException.ERROR_DESTROY,
                  "couldn't flush queue; error code: "+
                  result.intValue()+"; system error code: "+
                  getLastError());
         }
      } catch(xFunctionException e1) {
         throw new HidException(HidException.ERROR_XFUNCTION,
               "xFunctionException: "+e1.getMessage());
      }
   }

   public static void getDeviceCaps(Pointer ppreparsedData,
                                    Pointer hidp_caps)
         throws HidException {
      xFunction f=null;
      try {
         f=new xFunction(HID_DLL,
               "int "+HIDP_GET_CAPS_FUNCTION+" (int, "+
               HidpCaps.class.getName()+"* ) ");

         // The handle is read from the slot that getPreparsedData filled and is passed by value.
         Argument preparsedData=new Argument(((Integer)ppreparsedData.deref()).intValue());

         Integer result=(Integer)f.invoke(preparsedData,
               hidp_caps);
         if(result.intValue()!=HIDP_STATUS_SUCCESS) {
            throw new HidException(HidException.ERROR_CAPS,
                  "couldn't get hid capabilities; error code: "+
                  result.intValue()+"; system error code: "+
                  getLastError());
         }
      } catch(xFunctionException e1) {
         throw new HidException(HidException.ERROR_XFUNCTION,
               "xFunctionException: "+e1.getMessage());
      }
   }

   /**
    * Opens the device path for synchronous read/write access and returns the raw handle as an int.
    * The caller owns the handle and must release it with closeHandle.
    */
   public static int createFile(Pointer FileName)
         throws HidException {
      xFunction f=null;
      try {
         f=new xFunction(KERNEL32_DLL,
               "int "+CREATE_FILE_FUNCTION+
               " ( short*, int, int, int, int, int, int* ) ");
         Argument access=new Argument(GENERIC_READ
               |GENERIC_WRITE);
         // 0x3 is FILE_SHARE_READ (1) plus FILE_SHARE_WRITE (2), so other open handles to the same
         // device do not block this one.
         Argument mode=new Argument(0x3);
         Argument security=new Argument(0);
         Argument creation=new Argument(OPEN_EXISTING);
         // With no FILE_FLAG_OVERLAPPED, readFile and writeFile perform blocking I/O on the
         // handle.
         Argument flags=new Argument(0);
         Argument[] args=new Argument[] {FileName,
               access,
               mode,
               security,
               creation,
               flags,
               Pointer.NULL};
         Integer handle=(Integer)f.invoke(args);
         // -1 is INVALID_HANDLE_VALUE seen as a 32-bit int.
         if(handle.intValue()==-1) {
            throw new HidException(HidException.ERROR_CREATE_FILE,
                  "couldn't create file; system error code: "+
                  getLastError());
         }
         return handle.intValue();

      } catch(xFunctionException e1) {
         throw new HidException(HidException.ERROR_XFUNCTION,
               "xFunctionException: "+e1.getMessage());
      }
   }

   public static void closeHandle(int handle)
         throws HidException {
      xFunction f=null;
      try {
         f=new xFunction(KERNEL32_DLL,
               "int "+CLOSE_HANDLE_FUNCTION+" ( int ) ");
         Argument argHandle=new Argument(handle);
         Integer result=(Integer)f.invoke(argHandle);
         if(result.intValue()==0) {
            throw new HidException(HidException.ERROR_CLOSE_FILE,
                  "couldn't close file; system error code: "+
                  getLastError());
         }
      } catch(xFunctionException e1) {
         throw new HidException(HidException.ERROR_XFUNCTION,
               "xFunctionException: "+e1.getMessage());
      }
   }

   /**
    * Marshals buffer into native memory as char*, writes toWrite units, and passes the OVERLAPPED
    * argument as NULL because the handle is synchronous.
    */
   public static void writeFile(int handle,
                                char[] buffer,
                                int toWrite) throws HidException {
      xFunction f=null;
      try {
         f=new xFunction(KERNEL32_DLL,
               "int "+WRITE_FILE_FUNCTION+
               " ( int, char*, int, int*, int* ) ");
         Argument argHandle=new Argument(handle);
         Pointer argBuffer=(Pointer)Argument.create("char*",
               buffer);

         Argument argToWrite=new Argument(toWrite);
         // Receives the count that was actually written.
         Pointer written=Pointer.createPointerTo(0);
         Integer result=(Integer)f.invoke(argHandle,
               argBuffer,
               argToWrite,
               written,
               Pointer.NULL);
         // The count is checked before the BOOL. For example, with toWrite 9, a failed call that
         // wrote 0 throws the "not all characters" message, and no system error code is included.
         if(((Integer)(written.deref())).intValue()!=toWrite) {
            throw new HidException(HidException.ERROR_WRITE_FILE,
                  "couldn't write file; not all characters written");
         }

         if(result.intValue()==0) {
            throw new HidException(HidException.ERROR_WRITE_FILE,
                  "couldn't write file; system error code: "+
                  getLastError());
         }
      } catch(xFunctionException e1) {
         throw new HidException(HidException.ERROR_XFUNCTION,
               "xFunctionException: "+e1.getMessage());
      }
   }

   /**
    * Reads toRead units into native memory, then copies them back into buffer. buffer.length must
    * not exceed toRead, or System.arraycopy throws; when buffer is shorter, the extra units are
    * dropped.
    */
   public static void readFile(int handle,
                               char[] buffer,
                               int toRead) throws HidException {
      xFunction f=null;
      try {
         f=new xFunction(KERNEL32_DLL,
               "int "+READ_FILE_FUNCTION+
               " ( int, char*, int, int*, int* ) ");
         Argument argHandle=new Argument(handle);
         Pointer argBuffer=(Pointer)Argument.create("char*",
               buffer);

         Argument argToRead=new Argument(toRead);
         Pointer read=Pointer.createPointerTo(0);
         Integer result=(Integer)f.invoke(argHandle,
               argBuffer,
               argToRead,
               read,
               Pointer.NULL);
         // The filled native memory is read back as a char[] of length toRead before it is copied
         // into the caller's array.
         char[] bufferTmp=(char[])argBuffer.createArray(new int[] {toRead});
         System.arraycopy(bufferTmp,
               0,
               buffer,
               0,
               buffer.length);
         // As in writeFile, a short count is reported before a failed BOOL, with no system error
         // code.
         if(((Integer)(read.deref())).intValue()!=toRead) {
            throw new HidException(HidException.ERROR_READ_FILE,
                  "couldn't read file; not all characters read");
         }

         if(result.intValue()==0) {
            throw new HidException(HidException.ERROR_READ_FILE,
                  "couldn't read file; system error code: "+
                  getLastError());
         }
      } catch(xFunctionException e1) {
         throw new HidException(HidException.ERROR_XFUNCTION,
               "xFunctionException: "+e1.getMessage());
      }
   }

   /**
    * Returns the calling thread's last Win32 error; the other methods call it directly after a
    * failed native call to build their messages.
    */
   public static int getLastError() throws HidException {
      xFunction f=null;
      try {
         f=new xFunction(KERNEL32_DLL,
               "int "+GET_LAST_ERROR_FUNCTION+" (  ) ");
         Integer result=(Integer)f.invoke();
         return result.intValue();
      } catch(xFunctionException e1) {
         throw new HidException(HidException.ERROR_XFUNCTION,
               "xFunctionException: "+e1.getMessage());
      }
   }

}
