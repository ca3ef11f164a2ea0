package view;

/**
 * Read-only view of one descriptor: text, int, long and boolean values, each reached by a
 * letter-suffixed getter.
 */
public interface DescriptorView {
	String getTextA();
    long getLongA();
    String getTextB();
    int getIntA();
    String getTextC();
    int getIntB();
    String getTextD();
    long getLongB();
    int getIntC();
	String getTextE();
	String getTextF();
	int getIntD();
	int getIntE();
	long getLongC();
	String getTextG();
	String getTextH();
	int getIntF();
	long getLongD();
	int getIntG();
	String getTextI();
	int getIntH();
	int getIntI();
	int getIntJ();
    boolean isFlagA();
    boolean isFlagB();
    boolean isFlagC();
}
