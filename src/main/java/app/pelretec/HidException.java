package app.pelretec;

/**
 * HIDException.
 * 
 */
public class HidException extends Exception {
   private static final long serialVersionUID=6644118834433671568L;

   /**
    * Error code when calling XFunction.
    */
   public static final int ERROR_XFUNCTION=1;

   /**
    * Error code when calling EnumerateDevices.
    */
   public static final int ERROR_ENUM_DEVICES=2;

   /**
    * Error code when calling EnumerateDevicesInterface.
    */
   public static final int ERROR_ENUM_INTERFACE=3;

   /**
    * Error code when calling GetDetail.
    */
   public static final int ERROR_DETAIL=4;

   /**
    * Error code when calling GetAttributes.
    */
   public static final int ERROR_ATTRIBUTES=5;

   /**
    * Error code when calling GetPreParsed.
    */
   public static final int ERROR_PREPARSED=6;

   /**
    * Error code when calling FreePreParsed.
    */
   public static final int ERROR_FREE_PREPARSED=7;

   /**
    * Error code when calling GetCaps.
    */
   public static final int ERROR_CAPS=8;

   /**
    * Error code when calling CreateFile.
    */
   public static final int ERROR_CREATE_FILE=9;

   /**
    * Error code when calling CloseHandle.
    */
   public static final int ERROR_CLOSE_FILE=10;

   /**
    * Error code when calling WriteFile.
    */
   public static final int ERROR_WRITE_FILE=11;

   /**
    * Error code when calling ReadFile.
    */
   public static final int ERROR_READ_FILE=12;

   /**
    * Error code unknown.
    */
   public static final int ERROR_UNKNOWN_FAILURE=16;

   /**
    * Error code when calling FlushQueue.
    */
   public static final int ERROR_FLUSH=17;

   /**
    * Error code when calling SetNumInputBuffers.
    */
   public static final int ERROR_BUFFERS=18;

   /**
    * Error code when calling DestroyDeviceInfoList.
    */
   public static final int ERROR_DESTROY=19;

   /**
    * Error subcode base for xFunction
    */
   public static final int ERROR_SUBCODE_BASE=32;

   /**
    * Error subcode base for generic
    */
   public static final int ERROR_GENERIC_BASE=ERROR_SUBCODE_BASE+16;

   /**
    * Error code.
    */
   public int errorCode;

   /**
    * Message of the exception
    */
   public String message;

   /**
    * Creates a new HidException.
    * 
    * @param errorCodeI
    *           error code
    * @param messageI
    *           message string
    */
   public HidException(int errorCodeI,
                       String messageI) {

      {
         // No cause is recorded, so getCause returns null for exceptions built this way.
         errorCode=errorCodeI;
         message=messageI;
      }

   }

   /**
    * Creates a new HidException.
    * 
    * @param errorCodeI
    *           error code
    * @param messageI
    *           message string
    * @param throwable
    *           previous exception triggering this exception
    */
   public HidException(int errorCodeI,
                       String messageI,
                       Exception throwable) {
      // super(throwable) sets Throwable's own message to the cause's toString. getMessage ignores
      // that and returns messageI.
      super(throwable);

      {
         errorCode=errorCodeI;
         message=messageI;
      }

   }

   /**
    * Get a more detailed message of this exception object.
    * 
    * @return error message
    */
   public String getMessage() {
      // Returns the field rather than Throwable's message, so both constructors report messageI.
      return message;
   }

   /**
    * Get the primary error code.
    * 
    * @return int command specific error code
    */
   public int getErrorCode() {
      // The code is one of the ERROR_ constants chosen by the thrower. Any system error code
      // appears only in the message text.
      return errorCode;
   }

}
