/*
 * Eight card kinds: EU and RU variants of driver, workshop, control and company cards.
 */
package app.reader;

public enum CardType {

	DRIVER_CARD_EU,
	WORKSHOP_CARD_EU,
	CONTROL_CARD_EU,
	COMPANY_CARD_EU,
	DRIVER_CARD_RU,
	WORKSHOP_CARD_RU,
	CONTROL_CARD_RU,
	COMPANY_CARD_RU;
	
	public static CardType[] copyValues() {
		return ((CardType[])values().clone());
	}
}
