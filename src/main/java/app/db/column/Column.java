package app.db.column;

/**
 * Definiert eine Spalte in einer Tabelle und stellt die notwendigen Methoden zur SQL Erstellung bereit.
 */
public abstract class Column {
    
    /**
     * Only the concrete subclasses set this, so getType() decides how TableDao.save and
     * Gv212Table.queryRows bind or read the value.
     */
    private ColumnType type = null;
    protected String columnName;
    private String propName;

    public Column(ColumnType type, String columnName, String propName) {
        this.type = type;
        this.columnName = columnName;
        this.propName = propName;
    }
    
    public ColumnType getType() {
        return type;
    }
    
    /**
     * Only StringColumn has a length; -1 means the column type has none.
     */
    public int getLength() {
        return -1;
    }

    /**
     * Liefert die SQL bedingung für CREATE TABLE
     */
    public abstract String columnDefinition(boolean first);
    
    /**
     * Liefert einen Ausdruck für UPDATE im Form: name = ?
     */
	public String updateSetClause(boolean first) {
        // A null column name leaves this column out of UPDATE entirely and returns an empty
        // fragment.
        if (columnName != null) {
            return (first ? "" : ", ") + columnName + " = ?";
        } else {
            return "";
        }
    }    
    
    /**
     * Liefert einen Namen für INSERT
     */
	public String insertColumnList(boolean first) {
        if (columnName != null) {
            return (first ? "" : ", ") + columnName;
        } else {
            return "";
        }
    } 
    
    /**
     * Liefert den Platzhalter für INSERT
     */
	public String insertValuesPlaceholders(boolean first) {
        if (columnName != null) {
            // Yields one "?" per column named in insertColumnList, so names and placeholders stay
            // paired.
            return (first ? "?" : ", ?");
        } else {
            return "";
        }
    }    
    
    /**
     * Liefert den Namen der Tabellenspalte
     */
    public String getColumnName() {
        return columnName;
    }
    /**
     * Liefert den Namen der Objekteigenschaft
     */
    public String getPropName() {
        // Returns "" rather than null, so TableDao.save can always use it as a map key.
        if (propName != null) {
            return propName;
        } else {
            return "";
        }
    }

    /**
     * Liefert den Spaltennamen für SELECT
     */
    public String selectColumn(boolean first) {
        // Unlike the other clauses there is no null check, so a null name yields "null" in the
        // SELECT list.
        return (first ? "" : ", ") + columnName;
    }
    
}
