package app.pelretec;

/**
 * 
 * DeviceException. Thrown because of a device error.
 * 
 */
public class DeviceException extends Exception {
   private static final long serialVersionUID = 701671920026851186L;

   /**
    * No device error error code.
    */
   public static final int NO_ERROR = 0;

   /**
    * Device error pending error code.
    */
   public static final int ERROR_PENDING = 1;

   /**
    * Device error processing error code.
    */
   public static final int ERROR_PROCESSING = 2;

   /**
    * Serial number rejected error code.
    */
   public static final int ERROR_SERIAL_REJECTED = 16;

   /**
    * Security rejected error code.
    */
   public static final int ERROR_SECURITY_REJECTED = 17;

   /**
    * Invalid command error subcode.
    */
   public static final int ERROR_INVALID_COMMAND = 1;

   /**
    * Invalid parameter error subcode.
    */
   public static final int ERROR_INVALID_PARAMETER = 2;

   /**
    * Failed state error subcode.
    */
   public static final int ERROR_FAILED_STATE = 3;

   /**
    * Error code.
    */
   public int errorCode;

   /**
    * Error subcode.
    */
   public int errorSubCode;

   /**
    * Message of the exception
    */
   public String message;

   /**
    * Creates a new DeviceException.
    * 
    * @param errorCodeI
    *           error code
    * @param errorSubCodeI
    *           error subcode
    */
   DeviceException(int errorCodeI,
                   int errorSubCodeI) {
      // Codes and subcodes share numbers: ERROR_PENDING and ERROR_INVALID_COMMAND are both 1. A
      // value means nothing without knowing which field holds it. The subcode is consulted only
      // when the code is ERROR_PROCESSING. Any other combination keeps "unknown error".
      errorCode=errorCodeI;
      errorSubCode=errorSubCodeI;
      message="unknown error";
      if(errorCode==ERROR_PROCESSING) {
         if(errorSubCode==ERROR_FAILED_STATE) {
            message="processing error";
         } else if(errorSubCode==ERROR_INVALID_COMMAND) {
            message="invalid command";
         } else if(errorSubCode==ERROR_INVALID_PARAMETER) {
            message="invalid parameter";
         }
      } else if(errorCode==ERROR_SECURITY_REJECTED) {
         message="rejected by security";
      } else if(errorCode==ERROR_SERIAL_REJECTED) {
         message="rejected by serial number";
      } else if(errorCode==ERROR_PENDING) {
         message="request pending";
      }
   }

   /**
    * Get a more detailed message of this exception object.
    * 
    * @return error message
    */
   public String getMessage() {
      // Overrides Throwable's message, which this class never passes to super. The result is
      // always the text chosen by the constructor.
      return message;
   }

   /**
    * Get the primary error code.
    * 
    * @return int command specific error code
    */
   public int getErrorCode() {
      return errorCode;
   }

   /**
    * Get the error subcode.
    * 
    * @return int error subcode
    */
   public int getErrorSubCode() {
      return errorSubCode;
   }

}
