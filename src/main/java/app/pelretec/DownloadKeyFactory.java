package app.pelretec;

import com.excelsior.xFunction.Argument;
import com.excelsior.xFunction.Pointer;
import com.excelsior.xFunction.xFunctionException;

import app.cyvilin.DeviceInterfaceData;
import app.cyvilin.DeviceInterfaceDetail;
import app.cyvilin.CyviLin;
import app.cyvilin.HiddAttributes;
import app.cyvilin.HidpCaps;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DownloadKeyFactory. Factory to retrieve Dongle objects. Uses the windows HID
 * API.
 * 
 */
public class DownloadKeyFactory {

   /**
    * Class name for logger.
    */
   private static final String CLASS_NAME=DownloadKeyFactory.class.getName();

   /**
    * Logger for this class.
    */
   private static final Logger LOGGER=Logger.getLogger(CLASS_NAME);

   /**
    * Product ID for Category 2 keys.
    */
   private final static short PRODUCT_ID_2=2;

   /**
    * Product ID for Category 3 keys.
    */
   private final static short PRODUCT_ID_3=3;

   /**
    * Product ID for Category 4 keys.
    */
   private final static short PRODUCT_ID_4=4;

   /**
    * Product ID for Category 5 keys.
    */
   private final static short PRODUCT_ID_5=5;

   /**
    * Product ID for Category 6 keys.
    */
   private final static short PRODUCT_ID_6=6;

   /**
    * Product ID for Category 7 keys.
    */
   private final static short PRODUCT_ID_7=7;

   /**
    * Product ID for Category 12 keys.
    */
   private final static short PRODUCT_ID_12=12;

   /**
    * Product ID for Category 14 keys.
    */
   private final static short PRODUCT_ID_14=14;

   /**
    * First vendor ID.
    */
   private final static short VENDOR_ID_1=5805;

   /**
    * Second vendor ID.
    */
   private final static short VENDOR_ID_2=7855;

   /**
    * Static method for retrieving every USB device in the system.
    * 
    * @return Vector vector containing the DownloadKeys
    * @throws HidException
    *            thrown on internal hid communication error
    * @throws DeviceException
    *            thrown if requested operation has invalid arguments
    */
   public static Vector enumerateKeys() throws HidException,
                                       DeviceException {
      final int error=0;
      // array for holding all connected dongles
      final Vector keys=new Vector();
      try {
         final Pointer pGuid=CyviLin.getHidGuid();
         CyviLin.getLastError();
         final Pointer pHdevInfoSet=CyviLin.getDeviceInfoSet(pGuid);
         CyviLin.getLastError();
         // class data uit setupapi.dll (info setdata)
         DeviceInterfaceData hidData=new DeviceInterfaceData();
         final Pointer pHidData=Pointer.createPointerTo(hidData);

         // Interface indexes start at 0. Every path through the loop must advance i and
         // re-enumerate, or the same interface repeats forever.
         int i=0;
         boolean setupDiEnumSuccess=false;
         // A failure here is only printed. setupDiEnumSuccess stays false, so an empty vector is
         // returned.
         try {
            setupDiEnumSuccess=CyviLin.enumDeviceInterface(pGuid,
                  pHdevInfoSet,
                  i,
                  pHidData);
         } catch(final Exception ex) {
            ex.printStackTrace();
         }
         while(setupDiEnumSuccess) {
            /*
             * Call SetupDiGetDeviceInterfaceDetail() twice. First call will
             * return the length of the DeviceInterfaceDetail then do the required
             * detail allocation and call the function a second time using the
             * correct length. This will return the device path name of the
             * device in a pointer to a variable of type
             * SP_DEVICE_INTERFACE_DETAIL_DATA
             */
            try {
               DeviceInterfaceDetail detail_data=new DeviceInterfaceDetail();
               Pointer pDetail_data=Pointer.createPointerTo(detail_data);
               CyviLin.getDeviceInterfaceDetail(pHdevInfoSet,
                     pHidData,
                     pDetail_data);
               // The native call writes into the structure behind the pointer. The object is
               // therefore read back from the pointer before DevicePath is used.
               detail_data=(DeviceInterfaceDetail)pDetail_data.deref();
               final Pointer pFileName=(Pointer)Argument.create("short*",
                     detail_data.DevicePath);

               int handle=-1;
               try {
                  handle=CyviLin.createFile(pFileName);
               } catch(final HidException e1) {
                  // continue skips the increment at the bottom of the loop. The index is advanced
                  // here and the next interface is fetched here instead.
                  i++;
                  try {
                     setupDiEnumSuccess=false;
                     setupDiEnumSuccess=CyviLin.enumDeviceInterface(pGuid,
                           pHdevInfoSet,
                           i,
                           pHidData);
                  } catch(final Exception ex) {
                     ex.printStackTrace();
                  }
                  // if createFile() fails then try with next interface
                  continue;
               }
               HiddAttributes hidd_attributes=new HiddAttributes();
               Pointer pHidd_attributes=Pointer.createPointerTo(hidd_attributes);
               CyviLin.getHidAttributes(handle,
                     pHidd_attributes);
               hidd_attributes=(HiddAttributes)pHidd_attributes.deref();

               // A device is kept only when its product ID is in the listed set and its vendor ID
               // is one of the two. Anything else is closed at once.
               if(((hidd_attributes.ProductID==PRODUCT_ID_3)
                     || (hidd_attributes.ProductID==PRODUCT_ID_2)
                     || (hidd_attributes.ProductID==PRODUCT_ID_4)
                     || (hidd_attributes.ProductID==PRODUCT_ID_5)
                     || (hidd_attributes.ProductID==PRODUCT_ID_6)
                     || (hidd_attributes.ProductID==PRODUCT_ID_7)
                     || (hidd_attributes.ProductID==PRODUCT_ID_12) || (hidd_attributes.ProductID==PRODUCT_ID_14))
                     && ((hidd_attributes.VendorID==VENDOR_ID_1)
                           || (hidd_attributes.VendorID==VENDOR_ID_2))) {
                  // Get the Preparsed data block
                  Pointer pPreparsedData=Pointer.createPointerTo(0);
                  // The preparsed block is needed only to read the capabilities. Caps are read
                  // before the block is freed because getDeviceCaps dereferences the same pointer.
                  CyviLin.getPreparsedData(handle,
                        pPreparsedData);
                  // Get the device capabilities
                  HidpCaps hidp_caps=new HidpCaps();
                  Pointer pHidp_caps=Pointer.createPointerTo(hidp_caps);
                  CyviLin.getDeviceCaps(pPreparsedData,
                        pHidp_caps);
                  hidp_caps=(HidpCaps)pHidp_caps.deref();
                  // now free the preparsed data block
                  CyviLin.freePreparsedData(pPreparsedData);
                  // Create a Dongle instance and add it to the keys array,
                  // retrying a limited number of times if reading the serial
                  // number fails
                  boolean finished=false;
                  // Up to 10 attempts, with 500 ms pauses between them. That is at most 9 pauses,
                  // or about 4.5 s of waiting. Only HidException is retried, and the last one is
                  // rethrown.
                  final int maxNrOfTries=10;
                  for(int loopCount=0;
                  loopCount<maxNrOfTries && !finished;loopCount++) {
                     try {
                        LOGGER.log(Level.INFO,
                              "DownloadkeyFactory"
                              +".getDownloadkeys(): "
                              +"Try to obtain"
                              +" serialnumber. Try #"+loopCount);
                        // The open handle passes to the Dongle and is not closed here.
                        final Dongle downloadKey=new Dongle(handle,
                              hidp_caps,
                              detail_data.DevicePath);
                        // do not close
                        downloadKey.readSerialNumber(false);
                        keys.addElement(downloadKey);
                        finished=true;
                     } catch(final HidException ex) {
                        if(loopCount>=maxNrOfTries-1) {
                           // The per-interface catch below catches this rethrow and prints it.
                           // Enumeration then continues with the next interface.
                           throw ex;
                        } else {
                           try {
                              // An interrupt only cuts the pause short; the next attempt still
                              // runs.
                              Thread.sleep(500);
                           } catch(final InterruptedException ie) {
                              // do nothing
                           }
                        }
                     }
                  }
               } else {
                  // nt an interesting keytype;free previous assigned resources
                  CyviLin.closeHandle(handle);
               }
            } catch(final Exception ex) {
               // A failure for one interface is printed and the scan moves on. One bad device does
               // not stop enumeration.
               ex.printStackTrace();
            }
            i++;
            try {
               // Reset to false first. If enumeration throws, the loop then stops instead of
               // reusing the last true.
               setupDiEnumSuccess=false;
               setupDiEnumSuccess=CyviLin.enumDeviceInterface(pGuid,
                     pHdevInfoSet,
                     i,
                     pHidData);
            } catch(final Exception ex) {
               ex.printStackTrace();
            }
         }
         // Reached only when the loop ends normally. The set must stay valid until here because
         // every iteration uses it.
         CyviLin.destroyDeviceInfoSet(pHdevInfoSet);
         CyviLin.getLastError();
      } catch(final xFunctionException e1) {
         // wrap exception
         throw new HidException(HidException.ERROR_XFUNCTION,
               "xFunctionException: "+e1.getMessage(),
               e1);
      }
      return keys;
   }

   /**
    * Retrieves a specific USB device by the given serial number.
    * 
    * @param serialNumber
    *           serial number string
    * @return Dongle matching dongle instance
    * @throws HidException
    *            thrown on error
    * @throws DeviceException
    *            thrown on error
    * @throws IOException
    *            thrown on error
    */
   public static final Dongle findKey(String serialNumber) throws HidException,
                                                          DeviceException,
                                                          IOException {

      Dongle downloadKey=null;
      // Enumeration opens every matching device before the serial number is parsed. A non-numeric
      // serialNumber throws NumberFormatException only after that.
      final Vector foundKeys=enumerateKeys();
      int i=0;
      int iSerialNumber=Integer.parseInt(serialNumber);
      boolean found=false;

      // Stops at the first match. Later keys with the same serial number are never checked.
      while((i<foundKeys.size()) && !found) {
         final Dongle tmpKey=(Dongle)foundKeys.get(i);
         tmpKey.open();

         found=tmpKey.readSerialNumber(true)==iSerialNumber;
         // Every checked key is closed, including the match. The returned Dongle must be reopened
         // by the caller.
         tmpKey.close();
         i++;
      }

      if(found) {
         // i was incremented past the match, hence i-1.
         downloadKey=(Dongle)foundKeys.get(i-1);
      } else {
         // Also thrown when no keys are attached at all.
         throw new IOException("KEY_NOT_FOUND_"+serialNumber);
      }
      return downloadKey;
   }
}
