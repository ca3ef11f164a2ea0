/*
 * Base class for a table whose layout comes from the subclass's getColumns array. The constructor
 * turns that array into INSERT and UPDATE SQL once. migrate keeps the connection and creates the
 * table when the system catalog has no row for getName. save binds an object's map values column
 * by column into one of the two statements. countBefore and deleteBefore filter on dateColumn, and
 * deleteById filters on idColumn. The connection is assigned only in migrate, and only for the
 * archive database type, so migrate must run before any other database method.
 */
package app.db.column;

import calibration2.CalibrationState;

import app.database.DbType;

import valnovia.DatabaseModule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public abstract class TableDao  implements DatabaseModule{
    
    /**
     * Both strings are fixed in the constructor. For Gv212Table the INSERT reads INSERT INTO
     * TBL_STATISTIC_GV212 ( VIN, VEHICLE_TYPE, ..., INVOICE) VALUES (?, ?, ...), with ID and the
     * computed columns left out.
     */
    protected String insertSql;
    protected String updateSql;
    protected Connection connection;
    

    
    public TableDao() {
        // initStatements calls the abstract getName and getColumns before the subclass constructor
        // body runs, so those must not rely on subclass instance fields; Gv212Table uses only
        // static constants and enum values.
        initStatements();
    }

    /**
     * Prüft ob die Tabelle angelegt werden muss.
     * @param version aktuelle Version
     * @param dbTypeId db ID
     */
    @Override
    public void migrate(Connection dbConnection, long version, DbType dbTypeId) throws SQLException {
        // Other database types return without touching the connection.
        if (dbTypeId == DbType.DB_TYPE_ARCHIVE) {
            connection = dbConnection;
            StringBuffer statment = new StringBuffer();
            statment.append("SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '");
            statment.append(getName());
            statment.append("'");
            Statement stmSelect = dbConnection.createStatement();
            ResultSet resultSet = stmSelect.executeQuery(statment.toString());
            // Any catalog row counts as present, and the version argument is not compared, so an
            // existing table is never altered here.
            if (!resultSet.next()) {
                createTable();
            }
        }
    }
    
    /**
     * Erzeugt die Tabelle
     */
    public void createTable() throws SQLException {
        // Uses the connection field, so migrate must have set it first.
        StringBuffer statment = new StringBuffer(
                "CREATE TABLE ");
        statment.append(getName());
        statment.append(" (");

        // isFirst turns false only after a non-null piece, so a computed SqlColumn, whose
        // definition is null, never decides where the comma goes; ID then VIN gives ID INTEGER ...
        // IDENTITY (...), VIN VARCHAR (17).
        boolean isFirst = true;
        for (Column column : getColumns()) {
            String pice = column.columnDefinition(isFirst);
            if (pice != null) {
                isFirst = false;
                statment.append(pice);
            }
        }

        statment.append(")");
        Statement stmSelect = connection.createStatement();
        stmSelect.execute(statment.toString());
    }
    
    /**
     * Muss nach der Erzeugung jeder Column aufgerufen werden
     */
    private void initStatements() {
        StringBuffer statmentInsert = new StringBuffer();
        StringBuffer statmentUpdate = new StringBuffer();
        StringBuffer values = new StringBuffer();
        statmentUpdate.append("UPDATE " + getName() + " SET ");
        statmentInsert.append("INSERT INTO " + getName() + " ( ");
        boolean first = true;
        int length = statmentUpdate.length();
        for (Column column : getColumns()) {

            // first stays true while the SET list is still empty, rather than only on the first
            // loop pass, because ID and SQL columns append nothing; with ID first, VIN still gets
            // no leading comma. The same flag serves the insert list and the placeholders, which
            // skip the same columns.
            first = length == statmentUpdate.length();

            statmentUpdate.append(column.updateSetClause(first));
            statmentInsert.append(column.insertColumnList(first));
            values.append(column.insertValuesPlaceholders(first));
        }
        // The ID condition comes last, so save binds the ID after every column value.
        statmentUpdate.append("WHERE ID = ?");
        statmentInsert.append(") VALUES (");
        statmentInsert.append(values);
        statmentInsert.append(")");

        insertSql = statmentInsert.toString();
        updateSql = statmentUpdate.toString();
    }

    
    /**
     * Hier speichern wir einen Datensatz. Je nachdem ob ID >= 0 ist führen wir
     * ein insert oder update aus.
     */
    public void save(CalibrationState calibrationData) throws SQLException {
        boolean update = false;

        // Map keys are property names; each value is converted with toString before being parsed
        // for its column type.
        Map values = calibrationData.toMap();

        // Any negative ID means the object is not stored yet, so a row is inserted and the
        // generated key is requested.
        update = calibrationData.getStatisticID() >= 0;
        PreparedStatement pstmt = null;
        if (update) {
            pstmt = connection.prepareStatement(updateSql);
        } else {
            pstmt = connection.prepareStatement(insertSql, Statement.RETURN_GENERATED_KEYS);
        }
        // pos advances only for the types that contributed a placeholder in initStatements, which
        // are all types except ID and SQL. Any type that adds a placeholder must also increment
        // pos here, or the later values bind to the wrong position.
        int pos = 0;
        for (Column column : getColumns()) {
            String propName = column.getPropName();
            String value = null;
            // A missing key and a null value both leave value null.
            if (values.get(propName) != null) {
                value = values.get(propName).toString();
            } else {
                value = null;
            }
            switch (column.getType()) {
                case ID:
                    // Spaltentyp ID wird im insert und update nicht benutzt. Werden nur für die Erzeugung
                    break;
                case SQL:
                    // Spalten mit SQL musssen im INSERT und UPDATE nicht ausgefuellt werden (werden hier zurück geliefert)
                    break;

                case BOOLEAN:
                    pos++;
                    if (value == null || value.equals("")) {
                        // Empty booleans are stored as the Integer.MIN_VALUE marker, not as SQL
                        // NULL.
                        pstmt.setInt(pos, Integer.MIN_VALUE);
                    } else {
                        pstmt.setInt(pos, Boolean.parseBoolean(value) ? 1 : 0);
                    }
                    break;

                case DATE:
                    pos++;
                    if (value == null || value.equals("")) {
                        // Empty dates are stored as Long.MIN_VALUE, which queryRows turns back
                        // into an empty entry. Because it is the smallest long, such rows also
                        // match DATE < ? in countBefore and deleteBefore for any date.
                        pstmt.setLong(pos, Long.MIN_VALUE);
                    } else {
                        // The value is taken as milliseconds and stored as whole seconds:
                        // 1700000000123 becomes 1700000000. queryRows multiplies by 1000 again, so
                        // the milliseconds are lost.
                        pstmt.setLong(pos, Long.parseLong(value) / 1000L);
                    }
                    break;

                case LONG:
                    pos++;
                    if (value == null || value.equals("")) {
                        pstmt.setLong(pos, Long.MIN_VALUE);
                    } else {
                        // Text that is not a whole number, such as 3.5, makes parseLong throw
                        // NumberFormatException.
                        pstmt.setLong(pos, Long.parseLong(value));
                    }
                    break;

                case DOUBLE:
                    pos++;
                    if (value == null || value.equals("")) {
                        pstmt.setNull(pos, java.sql.Types.DOUBLE);
                    } else {
                        double d = Double.parseDouble(value);
                        if (!Double.isNaN(d)) {
                            pstmt.setDouble(pos, d);
                        } else {
                            // A NaN parsed from a value becomes SQL NULL, as does a missing
                            // value.
                            pstmt.setNull(pos, java.sql.Types.DOUBLE);
                        }
                    }
                    break;

                case STRING:
                    pos++;
                    // Strings have no empty-value marker; the text is bound unchanged.
                    pstmt.setString(pos, value);
                    break;

                default:
                    break;
            }

        }
        if (update) {
            pos++;
            // Fills the final WHERE ID = ? placeholder.
            pstmt.setInt(pos, calibrationData.getStatisticID());
        }
        pstmt.executeUpdate();
        if (!update) {
            ResultSet rs = pstmt.getGeneratedKeys(); 
            if (rs.next()) { 
                // Writing the generated key back means a second save of the same object updates
                // that row instead of inserting another.
                calibrationData.setStatisticID(rs.getInt(1));
            }
            rs.close();
        }
        pstmt.close();

    }

    /**
     * Removes the row whose ID column matches the object's statistic ID; the ID held by the object
     * itself is left unchanged.
     */
    public void deleteById(CalibrationState calibrationData) throws SQLException {
        String statment = "delete from " + getName() + " WHERE " + idColumn().getColumnName() + "= ? ";
        PreparedStatement pstmt = connection.prepareStatement(statment);
        pstmt.setInt(1, calibrationData.getStatisticID());
        pstmt.executeUpdate();
    }

    /**
     * Liefert die Anzahl der Datensätze vor einem bestimmten Datum
     */
    public int countBefore(long date) throws SQLException {
        // The date is in seconds, the unit save stores. The comparison is strict, so rows exactly
        // at date are not counted. COUNT(*) always yields one row, so the result of next() needs
        // no check.
        String statment
                = "SELECT COUNT(*) FROM  " + getName() + "  WHERE " + dateColumn().getColumnName() + " < ? ";
        PreparedStatement pstmt = connection.prepareStatement(statment);
        pstmt.setLong(1, date);
        ResultSet resultSet = pstmt.executeQuery();
        resultSet.next();
        int ret = resultSet.getInt(1);
        return ret;
    }

    /**
     * Löscht alle Datensätze dieser Tabelle, die vor dem
     * angegebenen Datum erzeugt wurden.
     * 
     * @param date Der Zeitpunkt, vor dem Daten gelöscht werden
     */
    public void deleteBefore(long date) throws SQLException {
        // Uses the same strict comparison as countBefore, so for the same date it removes exactly
        // the rows that method counts.
        String statment = "delete from " + getName() + "  WHERE " + dateColumn().getColumnName() + " < ? ";

        PreparedStatement pstmt = connection.prepareStatement(statment);
        pstmt.setLong(1, date);
        pstmt.executeUpdate();
    }
    
    protected abstract Column idColumn();
    
    protected abstract Column dateColumn();
    
    /**
     * The array order fixes the column order in CREATE TABLE, in both statements, in the binding
     * in save and in the row layouts of subclasses.
     */
    protected abstract Column[] getColumns();
}
