/*
 * Text column stored as VARCHAR of the given length; for example, VIN with 17 defines VIN VARCHAR
 * (17), and getLength returns that length.
 */
package app.db.column;

public class StringColumn extends Column {

    protected int length;

    public StringColumn(String columnName, int length, String propName) {
        super(ColumnType.STRING, columnName, propName);
        this.length = length;
    }
    
    @Override
    public String columnDefinition(boolean first) {
        return  (first ? "" : ", ") + columnName + " VARCHAR (" +length+")";
    }
    
    @Override
    public int getLength() {
        return length;
    }
}
