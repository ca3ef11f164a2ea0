package app.search;

import java.util.EventObject;

import container.ContainerRecord;

/**
 * A container picked in the search panel, with the downloads stored for it; null when the pick
 * found nothing.
 */
public class SearchEvent extends EventObject {

	private static final long serialVersionUID = 2194519512446722384L;

	/**
	 * Null when nothing was found or nothing is selected; listeners must allow for it.
	 */
	private final ContainerRecord container;

	public SearchEvent(Object source, ContainerRecord container) {
		super(source);
		this.container = container;
	}

	public ContainerRecord getContainer() {
		return container;
	}
}
