package app.db.column;

public enum  ColumnType {
    // Auf Spaltenebene werden folgende Typen benötigt
    ID,
    STRING,
    LONG,
    DOUBLE,
    BOOLEAN,
    DATE,
    SQL;
    
    /**
     * Returns a copy, so callers may change the array without touching the enum's own values.
     */
    public static ColumnType[] copyValues() {
        return values().clone();
    }   
}
