/*
 * Plain stand-in for the Windows-only xFunction library (com.excelsior.xFunction).
 * No package registry serves that library, and none of the DLLs it would load
 * (hid.dll, setupapi.dll, kernel32.dll) is on this machine. This file only holds
 * what the project's callers use; it was written from those callers.
 */
package com.excelsior.xFunction;

/** Raised when a DLL or function cannot be used, or when arguments do not fit a signature. */
public class xFunctionException extends Exception {

    private static final long serialVersionUID = 1L;

    public xFunctionException(String message) {
        super(message);
    }
}
