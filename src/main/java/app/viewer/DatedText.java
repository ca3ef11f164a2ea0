/*
 * Pairs a FormattedDate with a text and orders such pairs by date.
 */
package app.viewer;

import values.FormattedDate;

class DatedText implements java.lang.Comparable {
  FormattedDate date;
  String text = "";

  public DatedText(FormattedDate date, String text) {
    this.date = date;
    this.text = text;
  }

  @Override
  public int compareTo(Object o) {
    int retVal = 0;

    // Equal dates fall back to comparing the other object's date-plus-text string with this one's,
    // which reverses text order: with texts a and b on one date, a sorts after b.
    retVal = date.compareValue(((DatedText) o).date);
    if (retVal == 0) {
      String str = ((DatedText) o).date.toString() + ((DatedText) o).text;
      retVal = str.compareTo(date.toString() + text);
    }
    return retVal;
  }
}
