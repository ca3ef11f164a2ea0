package app.db.column;

/**
 * Diese Spalte wird in der DB als long gespeichert
 */
public class DateColumn extends Column{

    public DateColumn(String columnName, String propName) {
        super(ColumnType.DATE, columnName, propName);
    }
    
    @Override
    public String columnDefinition(boolean first) {
        // The value is stored as epoch seconds, since save divides the milliseconds by 1000.
        return (first ? "" : ", ") + columnName + " BIGINT";
    }
}
