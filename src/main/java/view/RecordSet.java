package view;

/**
 * Gives indexed and bulk access to four kinds of entries, plus summary values of the set.
 */
public interface RecordSet {
    TachoStatusView getAt(int i);
	TachoStatusView[] getAllA();
	
	long getLongC();
	int getIntA();
	int getIntB();
	int getIntC();
	int getIntD();
	long getLongD();
	
    TimedValue getTimedAt(int i);
	TimedValue[] getAllTimed();
	
	long getLongE();
    DescriptorView getDescriptorAt(int i);	
	DescriptorView[] getAllDescriptors();
    
    StringFieldView getFieldAt(int i);
    StringFieldView[] getAllFields();
}
