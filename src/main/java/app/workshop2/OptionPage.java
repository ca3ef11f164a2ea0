/*
 * Keys for option pages. getKey returns the same text as each constant's name, and that text forms
 * the "<key>.isVisible" bundle lookup.
 */
package app.workshop2;

public enum OptionPage implements FieldKey {

	OPTION_PAGE1("OPTION_PAGE1"),
	OPTION_PAGE1B("OPTION_PAGE1B"),
	OPTION_PAGE2("OPTION_PAGE2"),
	OPTION_PAGE3("OPTION_PAGE3"),
	OPTION_PAGE4("OPTION_PAGE4"),
	OPTION_PAGE5("OPTION_PAGE5"),
	OPTION_PAGE6("OPTION_PAGE6"),
	OPTION_UPDATE("OPTION_UPDATE"),
	OPTION_AUTOSTARTER("OPTION_AUTOSTARTER"),
	OPTION_PASSWORD("OPTION_PASSWORD"),
	OPTION_LANGUAGES("OPTION_LANGUAGES"),
	OPTION_COUNTRIES("OPTION_COUNTRIES"),
	OPTION_FILESCHEMES("OPTION_FILESCHEMES"),
	OPTION_CARDPROTECTED("OPTION_CARDPROTECTED"),
	OPTION_KIPAS2_IMPORT("OPTION_KIPAS2_IMPORT");

	private String label;

	public static OptionPage[] copyAll() {
		// values() already returns a new array, so the clone is a further copy that callers may
		// change freely.
		return (OptionPage[]) OptionPage.values().clone();
	}

	OptionPage(String prefix) {
		label = prefix;
	}

	@Override
	public String getKey() {
		return label;
	}
}
