/*
 * Computed column with no storage: its SQL expression takes the place of the column name in
 * SELECT, and it contributes nothing to the INSERT and UPDATE lists.
 */
package app.db.column;

/**
 * Spalte mit einer SQL-Definition
 */
public class SqlColumn extends Column {

    private String sqlExpression;
    
    public SqlColumn(String columnName, String sql) {
        super(ColumnType.SQL, columnName, null);
        sqlExpression = sql;
    }

    @Override
    public String columnDefinition(boolean first) {
        // createTable skips null pieces, so no physical column is created for this one.
        return null;
    }


    @Override
    public String updateSetClause(boolean first) {
        return "";
    }

    @Override
    public String insertColumnList(boolean first) {
        return "";
    }

    @Override
    public String insertValuesPlaceholders(boolean first) {
        return "";
    }
    
    @Override
    public String selectColumn(boolean first) {
        return (first ? "" : ", ") + sqlExpression;
    }
    
}
