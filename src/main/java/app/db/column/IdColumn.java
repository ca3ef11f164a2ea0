/*
 * Identity primary key always named ID and numbered by the database from 1 upward; it contributes
 * nothing to the INSERT and UPDATE lists, so save never binds it.
 */
package app.db.column;

public class IdColumn extends Column{

    public IdColumn(String prop) {
        super(ColumnType.ID, "ID", prop);
    }
    
    @Override
    public String columnDefinition(boolean first) {
        return  (first ? "" : ", ") + "ID INTEGER NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)";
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
}
