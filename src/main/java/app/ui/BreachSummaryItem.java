package app.ui;

/**
 * One row of the breach overview: a breach code, how often it was found and its description.
 */
class BreachSummaryItem {
	/**
	 * The fields are set and read directly within the package.
	 */
	String code;
	int count;
	String description;
}
