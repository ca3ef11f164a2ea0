package app.db.column;

public class DoubleColumn extends Column{

    public DoubleColumn(String columnName, String propName) {
        super(ColumnType.DOUBLE, columnName, propName);
    }

    @Override
    public String columnDefinition(boolean first) {
        // Empty values are stored as NULL, and queryRows treats NULL or NaN read back as no value.
        return  (first ? "" : ", ") +columnName + " DOUBLE";
    }
    
}
