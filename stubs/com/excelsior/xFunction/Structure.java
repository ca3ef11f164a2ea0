/*
 * Plain stand-in for the Windows-only xFunction library (com.excelsior.xFunction).
 * No package registry serves that library, and none of the DLLs it would load
 * (hid.dll, setupapi.dll, kernel32.dll) is on this machine. This file only holds
 * what the project's callers use; it was written from those callers.
 */
package com.excelsior.xFunction;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A C struct mirrored by a Java class. Subclasses describe their fields in
 * {@link #defineLayout()}, e.g. {@code "int Size, short VendorID, char[8] Data4"}.
 *
 * <p>The stand-in does not copy structures to native memory. A pointer to a
 * structure hands that very object to a simulated DLL, which fills its fields,
 * and {@link Pointer#deref()} gives back the same object.
 */
public abstract class Structure {

    private static final Pattern ARRAY_ITEM = Pattern.compile("(\\w+)\\[(\\d+)\\]");

    private static final Map<String, Class<?>> SCALARS = Map.of(
            "int", int.class, "short", short.class, "char", char.class, "byte", byte.class);

    public abstract String defineLayout();

    /**
     * Checks the layout against the class's fields and gives every array field and
     * nested-structure field that is still null a value, because in native memory
     * they always exist (a "short[1024] DevicePath" is 1024 zeros, not null).
     */
    void allocate() throws xFunctionException {
        String owner = getClass().getName();
        String layout = defineLayout();
        if (layout == null) {
            throw new xFunctionException(owner + ".defineLayout() returned null");
        }
        for (String item : layout.split(",")) {
            item = item.trim();
            if (item.isEmpty()) {
                continue;
            }
            String[] parts = item.split("\\s+");
            if (parts.length != 2) {
                throw new xFunctionException("cannot read layout item '" + item + "' of " + owner);
            }
            Field field = findField(parts[1]);
            Class<?> fieldType = field.getType();
            try {
                Matcher array = ARRAY_ITEM.matcher(parts[0]);
                if (array.matches()) {
                    Class<?> element = SCALARS.get(array.group(1));
                    if (!fieldType.isArray()
                            || (element != null && fieldType.getComponentType() != element)) {
                        throw mismatch(owner, item, fieldType);
                    }
                    if (field.get(this) == null) {
                        field.set(this, Array.newInstance(fieldType.getComponentType(),
                                Integer.parseInt(array.group(2))));
                    }
                } else if (Structure.class.isAssignableFrom(fieldType)) {
                    if (!parts[0].equals(fieldType.getName())
                            && !parts[0].equals(fieldType.getSimpleName())) {
                        throw mismatch(owner, item, fieldType);
                    }
                    Structure nested = (Structure) field.get(this);
                    if (nested == null) {
                        Constructor<?> c = fieldType.getDeclaredConstructor();
                        c.setAccessible(true);
                        nested = (Structure) c.newInstance();
                        field.set(this, nested);
                    }
                    nested.allocate();
                } else {
                    Class<?> scalar = SCALARS.get(parts[0]);
                    if (scalar != null && scalar != fieldType) {
                        throw mismatch(owner, item, fieldType);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new xFunctionException("cannot set up field '" + parts[1] + "' of "
                        + owner + ": " + e);
            }
        }
    }

    private Field findField(String name) throws xFunctionException {
        for (Class<?> c = getClass(); c != Structure.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new xFunctionException("layout of " + getClass().getName()
                + " names field '" + name + "', which the class does not have");
    }

    private static xFunctionException mismatch(String owner, String item, Class<?> fieldType) {
        return new xFunctionException("layout item '" + item + "' of " + owner
                + " does not match the Java field type " + fieldType.getTypeName());
    }
}
