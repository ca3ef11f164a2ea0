/*
 * Whole-number column stored as BIGINT; empty values are written as Long.MIN_VALUE, which
 * queryRows reads back as no value.
 */
package app.db.column;

public class LongColumn extends Column{

    public LongColumn(String columnName, String propName) {
        super(ColumnType.LONG, columnName, propName);
    }
    
    @Override
    public String columnDefinition(boolean first) {
        return  (first ? "" : ", ") +columnName + " BIGINT";
    }
    
}
