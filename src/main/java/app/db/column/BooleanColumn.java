/*
 * Boolean property column stored as INTEGER; save writes 1 or 0, or Integer.MIN_VALUE for an empty
 * value.
 */
package app.db.column;

public class BooleanColumn extends Column{

    public BooleanColumn(String columnName, String propName) {
        super(ColumnType.BOOLEAN, columnName, propName);
    }

    @Override
    public String columnDefinition(boolean first) {
        return  (first ? "" : ", ") +columnName + " INTEGER";
    }
    
}
