/*
 * Plain stand-in for the Windows-only xFunction library (com.excelsior.xFunction).
 * No package registry serves that library, and none of the DLLs it would load
 * (hid.dll, setupapi.dll, kernel32.dll) is on this machine. This file only holds
 * what the project's callers use; it was written from those callers.
 */
package com.excelsior.xFunction;

/** A value passed to a DLL function: a plain int, or (as {@link Pointer}) a pointer. */
public class Argument {

    final int value;

    public Argument(int value) {
        this.value = value;
    }

    /** For {@link Pointer}. */
    Argument() {
        this.value = 0;
    }

    /**
     * Makes an argument of the given C type from a Java value. For "short*",
     * "char*" and "int*" with a matching Java array the array is copied (as into
     * native memory; C chars keep their low byte only) and a {@link Pointer} is
     * returned. A {@link Structure} or Integer gives a pointer to it; a Number for
     * a non-pointer type gives a plain {@link Argument}.
     */
    public static Argument create(String cType, Object javaValue) throws xFunctionException {
        if (cType == null) {
            throw new xFunctionException("Argument.create: no C type given");
        }
        String type = xFunction.normalizeType(cType);
        if (!type.endsWith("*")) {
            if (javaValue instanceof Number) {
                return new Argument(((Number) javaValue).intValue());
            }
            throw new xFunctionException("Argument.create(\"" + type + "\"): cannot use "
                    + Pointer.describe(javaValue));
        }
        if (javaValue == null) {
            throw new xFunctionException("Argument.create(\"" + type + "\"): value is null");
        }
        Pointer p = javaValue.getClass().isArray()
                ? Pointer.copyOfArray(javaValue)
                : Pointer.createPointerTo(javaValue);
        p.forCall(type); // same type check as when the pointer is passed to a function
        return p;
    }
}
