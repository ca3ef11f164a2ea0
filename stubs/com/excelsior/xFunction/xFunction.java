/*
 * Plain stand-in for the Windows-only xFunction library (com.excelsior.xFunction).
 * No package registry serves that library, and none of the DLLs it would load
 * (hid.dll, setupapi.dll, kernel32.dll) is on this machine. This file only holds
 * what the project's callers use; it was written from those callers.
 */
package com.excelsior.xFunction;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A function of a DLL, described by a C signature such as
 * {@code "int HidD_GetAttributes ( int, app.cyvilin.HiddAttributes* )"}.
 *
 * <p>On its own this stand-in has no DLL at all: the constructor throws
 * {@link xFunctionException} ("DLL not found"), so the program sees no key.
 * A test may hand it a simulated DLL with {@link #install(String, Library)};
 * nothing else does, and nothing here knows any device protocol.
 *
 * <p>Marshalling done by {@link #invoke(Argument...)}: the argument count and
 * kinds must fit the signature; an "int" (or other non-pointer) parameter reaches
 * the Library as an Integer; pointer parameters as described in {@link Pointer}.
 * Results: "void" gives null, a pointer type ("int*") gives a {@link Pointer}
 * (a Library may return a Pointer, an Integer or Structure to point to, or null
 * for {@link Pointer#NULL}), any other type gives an Integer (the Library must
 * return a Number).
 */
public class xFunction {

    /** A simulated DLL, installed by a test. */
    public interface Library {
        /**
         * Runs the named function. Throw xFunctionException for a function this
         * DLL does not provide.
         *
         * @param function the function name taken from the signature string
         * @param args one value per parameter, see {@link xFunction}
         * @return the function's result
         */
        Object call(String function, Object[] args) throws xFunctionException;
    }

    private static final Map<String, Library> LIBRARIES = new ConcurrentHashMap<>();

    private static final Pattern HEAD =
            Pattern.compile("(.*?[\\s*])\\s*([A-Za-z_][A-Za-z0-9_]*)");

    /** Makes {@code dllName} (e.g. "hid.dll"; case does not matter) available. Tests only. */
    public static void install(String dllName, Library library) {
        LIBRARIES.put(key(dllName), Objects.requireNonNull(library, "library"));
    }

    /** Takes an installed DLL away again. */
    public static void uninstall(String dllName) {
        LIBRARIES.remove(key(dllName));
    }

    private final String dllName;
    private final Library library;
    private final String name;
    private final String returnType;
    private final String[] paramTypes;

    public xFunction(String dllName, String cSignature) throws xFunctionException {
        if (cSignature == null) {
            throw new xFunctionException("no signature given");
        }
        int open = cSignature.indexOf('(');
        int close = cSignature.lastIndexOf(')');
        if (open < 0 || close < open || !cSignature.substring(close + 1).trim().isEmpty()) {
            throw new xFunctionException("cannot read signature '" + cSignature + "'");
        }
        Matcher head = HEAD.matcher(cSignature.substring(0, open).trim());
        if (!head.matches() || head.group(1).trim().isEmpty()) {
            throw new xFunctionException("no return type or function name in signature '"
                    + cSignature + "'");
        }
        this.returnType = normalizeType(head.group(1));
        this.name = head.group(2);
        String params = cSignature.substring(open + 1, close).trim();
        if (params.isEmpty() || params.equals("void")) {
            this.paramTypes = new String[0];
        } else {
            this.paramTypes = params.split(",", -1);
            for (int i = 0; i < paramTypes.length; i++) {
                paramTypes[i] = normalizeType(paramTypes[i]);
                if (paramTypes[i].isEmpty()) {
                    throw new xFunctionException("empty parameter type in signature '"
                            + cSignature + "'");
                }
            }
        }

        this.dllName = dllName;
        this.library = dllName == null ? null : LIBRARIES.get(key(dllName));
        if (library == null) {
            throw new xFunctionException("cannot load " + dllName + " for " + name
                    + ": DLL not found (the Windows-only xFunction library is only a"
                    + " stand-in here, and no such DLL is on this machine)");
        }
    }

    public Object invoke(Argument... args) throws xFunctionException {
        if (args == null) {
            args = new Argument[0];
        }
        if (args.length != paramTypes.length) {
            throw new xFunctionException(name + " takes " + paramTypes.length
                    + " arguments, " + args.length + " given");
        }
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            String type = paramTypes[i];
            Argument a = args[i];
            if (a == null) {
                throw new xFunctionException(name + ": argument " + i
                        + " is null (use Pointer.NULL for a C NULL)");
            }
            if (type.endsWith("*")) {
                if (!(a instanceof Pointer)) {
                    throw new xFunctionException(name + ": argument " + i + " must be a Pointer for "
                            + type);
                }
                values[i] = ((Pointer) a).forCall(type);
            } else {
                if (a instanceof Pointer) {
                    throw new xFunctionException(name + ": argument " + i + " is a Pointer, "
                            + type + " expected");
                }
                values[i] = Integer.valueOf(a.value);
            }
        }

        Object result = library.call(name, values);

        if (returnType.equals("void")) {
            return null;
        }
        if (returnType.endsWith("*")) {
            return Pointer.forResult(result);
        }
        if (!(result instanceof Number)) {
            throw new xFunctionException(dllName + " " + name + " returned "
                    + Pointer.describe(result) + " for a result of type " + returnType);
        }
        return Integer.valueOf(((Number) result).intValue());
    }

    @Override
    public String toString() {
        return returnType + " " + name + "(" + String.join(", ", paramTypes) + ") in " + dllName;
    }

    /** "int  *" and " int*" both become "int*". */
    static String normalizeType(String type) {
        return type.trim().replaceAll("\\s+", " ").replaceAll(" ?\\* ?", "*");
    }

    /** Windows looks DLL names up without regard to case and adds ".dll" when there is no extension. */
    private static String key(String dllName) {
        String k = Objects.requireNonNull(dllName, "dllName").trim().toLowerCase(Locale.ROOT);
        return k.contains(".") ? k : k + ".dll";
    }
}
