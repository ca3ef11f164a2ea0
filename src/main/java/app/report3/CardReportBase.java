/*
 * Adds the card file access object, stored once at construction, to the formatting helpers for
 * card reports.
 */
package app.report3;

import valrotix.api.CardFileAccess;
import translation.ResourceTranslator;

public class CardReportBase extends FormattingBase {
  protected CardFileAccess cardData;

  public CardReportBase(ResourceTranslator translation, CardFileAccess cardDataInterface) {
    super(translation);
    this.cardData = cardDataInterface;
  }
}
