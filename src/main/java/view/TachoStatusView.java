package view;

/**
 * Read-only view of one status entry: seven int values and five boolean flags.
 */
public interface TachoStatusView {
	int getFirstValue();
	int getSecondValue();
	int getThirdValue();
	int getFourthValue();
	int getFifthValue();
	boolean isFlagA();
	boolean isFlagB();
	boolean isFlagC();
	boolean isFlagD();
	boolean isFlagE();
	int getSixthValue();
	int getSeventhValue();
}
