package view;

/**
 * Read-only view of one string field entry with its labels, counts and long values.
 */
public interface StringFieldView {
	String getLabelA();
	int getCountA();
	int getCountB();
	int getCountC();
	int getCountD();
	long getLongA();
	int getCountE();
	String getLabelB();
	String getLabelC();
	long getLongB();
}
