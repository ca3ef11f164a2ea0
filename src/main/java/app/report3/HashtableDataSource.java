/*
 * Feeds a Hashtable to JasperReports as a data source of repeated rows. Each field is looked up by
 * its plain name first, then by its name plus the current row index.
 */
package app.report3;

import java.util.Hashtable;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class HashtableDataSource implements JRDataSource {
  private Hashtable data;
  private int fieldIndex = -1;
  private int maxLoop = 0;

  public HashtableDataSource(Hashtable input, int maxLoop) {
    this.maxLoop = maxLoop;
    data = input;
  }

  @Override
  public Object getFieldValue(final JRField field) throws JRException {

    Object value = null;
    String fieldName = field.getName();
    value = data.get(fieldName);

    if (value == null) {
      // fall back to the key suffixed with the current row index
      value = data.get(fieldName + fieldIndex);

      if (value == null) {
        // A key missing under both lookups renders as an empty string rather than null.
        value = new String();
      }
    }
    
    return value;
  }

  @Override
  public boolean next() throws JRException {
    boolean ret = true;
    
    // The first call always yields a row, even with maxLoop 0. Later calls go on while the index
    // is below maxLoop, so maxLoop 3 gives rows 0, 1 and 2.
    fieldIndex++;
    
    if (fieldIndex > 0) {
      ret = fieldIndex < maxLoop;
    }
 
    return ret;
  }

}
