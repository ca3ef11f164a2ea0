/*
 * Plain stand-in for the Windows-only xFunction library (com.excelsior.xFunction).
 * No package registry serves that library, and none of the DLLs it would load
 * (hid.dll, setupapi.dll, kernel32.dll) is on this machine. This file only holds
 * what the project's callers use; it was written from those callers.
 */
package com.excelsior.xFunction;

import java.lang.reflect.Array;
import java.util.Map;

/**
 * A pointer argument. It points to a {@link Structure}, to an int cell
 * ({@link #createPointerTo(Object)} with an Integer), or to a primitive array
 * ({@link Argument#create(String, Object)}); {@link #NULL} points nowhere.
 *
 * <p>What a simulated DLL ({@link xFunction.Library}) receives for a pointer
 * parameter: null for {@link #NULL}; the Structure itself for a struct pointer;
 * the pointer's own array for "short*" / "char*" / "int*" arrays; and this
 * Pointer for an int cell, which the DLL reads with {@link #deref()} and writes
 * with {@link #setInt(int)}.
 */
public class Pointer extends Argument {

    public static final Pointer NULL = new Pointer(null);

    private static final Map<String, Class<?>> ARRAY_TYPES = Map.of(
            "char", char[].class, "short", short[].class, "int", int[].class);

    /** A Structure, an Integer, a primitive array owned by this pointer, or null. */
    private Object target;

    Pointer(Object target) {
        this.target = target;
    }

    /** A pointer to a Structure, or to an int cell holding the given Integer. */
    public static Pointer createPointerTo(Object o) throws xFunctionException {
        if (o instanceof Structure) {
            ((Structure) o).allocate();
            return new Pointer(o);
        }
        if (o instanceof Integer) {
            return new Pointer(o);
        }
        throw new xFunctionException("createPointerTo: cannot point to " + describe(o)
                + " (Structure or Integer expected)");
    }

    /** The Structure or Integer pointed to. */
    public Object deref() throws xFunctionException {
        if (target == null) {
            throw new xFunctionException("deref of a NULL pointer");
        }
        if (target.getClass().isArray()) {
            throw new xFunctionException("deref of an array pointer; use createArray");
        }
        return target;
    }

    /**
     * A Java copy of the first dims[0] elements of the array this pointer points
     * to (a char[] for "char*", a short[] for "short*"). One dimension only.
     */
    public Object createArray(int[] dims) throws xFunctionException {
        if (target == null) {
            throw new xFunctionException("createArray on a NULL pointer");
        }
        if (!target.getClass().isArray()) {
            throw new xFunctionException("createArray on a pointer to " + describe(target));
        }
        if (dims == null || dims.length != 1) {
            throw new xFunctionException("createArray: only one dimension is supported");
        }
        int length = Array.getLength(target);
        if (dims[0] < 0 || dims[0] > length) {
            throw new xFunctionException("createArray: " + dims[0]
                    + " elements requested, the pointer holds " + length);
        }
        return copyOf(target, dims[0]);
    }

    /**
     * For a simulated DLL: stores an int through an int* pointer, as a native
     * function writes an out-parameter. Only for pointers to an int cell.
     */
    public void setInt(int value) {
        if (!(target instanceof Integer)) {
            throw new IllegalStateException("setInt on a pointer to " + describe(target));
        }
        target = value;
    }

    @Override
    public String toString() {
        return target == null ? "Pointer.NULL" : "Pointer->" + describe(target);
    }

    /** A pointer owning a copy of a primitive array. */
    static Pointer copyOfArray(Object array) throws xFunctionException {
        if (!ARRAY_TYPES.containsValue(array.getClass())) {
            throw new xFunctionException("cannot point to " + describe(array)
                    + " (char[], short[] or int[] expected)");
        }
        return new Pointer(copyOf(array, Array.getLength(array)));
    }

    /** What a simulated DLL gets for this pointer passed as a parameter of the given type. */
    Object forCall(String paramType) throws xFunctionException {
        if (target == null) {
            return null;
        }
        String base = paramType.substring(0, paramType.length() - 1).trim();
        Object view = target instanceof Integer ? this : target;
        if (base.equals("void")) {
            return view;
        }
        boolean fits;
        if (target instanceof Structure) {
            Class<?> c = target.getClass();
            fits = base.equals(c.getName()) || base.equals(c.getSimpleName());
        } else if (target instanceof Integer) {
            fits = base.equals("int");
        } else {
            fits = ARRAY_TYPES.get(base) == target.getClass();
        }
        if (!fits) {
            throw new xFunctionException("a pointer to " + describe(target)
                    + " does not fit a parameter of type " + paramType);
        }
        return view;
    }

    /** The Pointer a function declared to return "T*" gives back for a DLL's result. */
    static Pointer forResult(Object result) throws xFunctionException {
        if (result == null) {
            return NULL;
        }
        if (result instanceof Pointer) {
            return (Pointer) result;
        }
        return createPointerTo(result);
    }

    static String describe(Object o) {
        return o == null ? "null" : o.getClass().getTypeName();
    }

    /** The first length elements of a primitive array; C chars keep their low byte only. */
    private static Object copyOf(Object array, int length) {
        Object copy = Array.newInstance(array.getClass().getComponentType(), length);
        System.arraycopy(array, 0, copy, 0, length);
        if (copy instanceof char[]) {
            char[] chars = (char[]) copy;
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] & 0xFF);
            }
        }
        return copy;
    }
}
