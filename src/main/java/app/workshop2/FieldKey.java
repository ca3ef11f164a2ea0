package app.workshop2;

/**
 * A key of the field-control bundle: the enums of fields, pages and procedures give their label
 * through it.
 */
public interface FieldKey {
	/**
	 * Returns the key under which this constant's label is looked up in the field-control bundle.
	 */
	String getKey();
}
