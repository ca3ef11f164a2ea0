package app.search;

/**
 * Told by the search panel of each container the user picks.
 */
public interface SearchListener {

	/**
	 * Called for every container shown, including null when nothing was found.
	 */
	void onCardInfoLoaded(SearchEvent event);
}
