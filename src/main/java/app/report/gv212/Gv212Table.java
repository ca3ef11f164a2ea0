/*
 * Singleton DAO for the GV212 statistic table, which registers itself with ValnoViaManager as a
 * module when first created. Its column layout is the Gv212Column enum in declaration order, with
 * DATE as the date column for period filters. queryRows selects the stored and computed columns
 * for an inclusive date range, sorted by DATE. It converts each row into an Object array in column
 * order, which is the input Gv212Report.groupByMonth expects.
 */
package app.report.gv212;

import app.db.column.Column;
import app.db.column.TableDao;

import valnovia.ValnoViaManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Enthält die GV212 Spalten
 */
public class Gv212Table extends TableDao {

    
    private static final String TABLE_NAME = "TBL_STATISTIC_GV212";
    private static final long VERSION = 1;

    private static Gv212Table instance = null;
    
    /**
     * Created lazily without synchronization; the first call also registers the table with
     * ValnoViaManager.
     */
    public static Gv212Table getInstance() {
        if (instance == null) {
            instance = new Gv212Table();
        }
        return instance;
    }
    
    private Gv212Table() {
        // The TableDao constructor has already built the SQL by this point, so registration
        // receives a ready object.
        ValnoViaManager.getInstance().addModule(this);
    }

    public StringBuffer buildPeriodQuery(long begin, long end) throws SQLException {
        return null;
    }
    
    public StringBuffer buildPeriodSql(long begin, long end) throws SQLException {
        return null;
    }
    
    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public long getVersion() {
        return VERSION;
    }
    
    
    @Override
    protected Column[] getColumns() {
        // Builds a fresh array from the enum on each call; queryRows calls this again for every
        // row.
        Gv212Column[] values = Gv212Column.copyValues();
        Column[] ret = new Column[values.length];
        for (int i = 0; i < values.length; i++) {
            ret[i] = values[i].getColumn();
        }
        return ret;
    }

    @Override
    protected Column idColumn() {
        return Gv212Column.ID.getColumn();
    }

    @Override
    protected Column dateColumn() {
        return Gv212Column.DATE.getColumn();
    }

    
    
    /**
     * begin and end are in seconds and both are inclusive, so a row stored exactly at end is
     * returned.
     */
    public Object[][] queryRows(long begin, long end) throws SQLException {
        StringBuffer statment = new StringBuffer("SELECT ");
            
        boolean first = true;
        int rows = 0;
        for (Column column : getColumns()) {
            // Computed columns contribute their expression here, for example the CASE text ending
            // in as TCO_TYPE.
            statment.append(column.selectColumn(first));
            first = false;
            // Counts the selected columns, 14 here, which sets the width of each row array.
            rows++;
        }

        statment.append(" FROM  " + getName());
        statment.append(" WHERE " + dateColumn().getColumnName() + " >= ? ");
        statment.append(" and " + dateColumn().getColumnName() + " <= ? ");
        statment.append(" order by " + dateColumn().getColumnName());

        // Needs the connection set by migrate.
        PreparedStatement pstmt = connection.prepareStatement(statment.toString());
        try {
        pstmt.setLong(1, begin);
        pstmt.setLong(2, end);
        ResultSet resultSet = pstmt.executeQuery();
        // Mit diesen Spalten wird das Jasper-Objekt aufgerufen
        ArrayList data = new ArrayList();
        while (resultSet.next()) {
            Object[] entry = new Object[rows];
            int pos = 0;
            for (Column column : getColumns()) {

                String columnName = column.getColumnName();
                if (columnName != null) {

                    switch (column.getType()) {
                        case ID:
                            entry[pos] = resultSet.getInt(columnName);
                            break;
                            
                        // Computed columns are read through their alias, which matches the column
                        // name.
                        case SQL:
                        case STRING:
                            entry[pos] = resultSet.getString(columnName);
                            break;

                        case BOOLEAN:
                            // Any nonzero value reads as true; SQL NULL reads as 0 and therefore
                            // as false.
                            entry[pos] = resultSet.getInt(columnName) == 0 ? false : true;
                            break;

                        case DATE:
                            long l = resultSet.getLong(columnName);
                            // wasNull must directly follow getLong; a NULL or the Long.MIN_VALUE
                            // marker leaves the slot null.
                            if (resultSet.wasNull() || l == Long.MIN_VALUE ) {
                                // Damit Jasper damit umgehen kann
                            } else {
                                // Seconds are multiplied back to milliseconds for the Date.
                                Date date = new Date(l * 1000L);
                                entry[pos] = date;
                            }
                            break;

                        case LONG:
                            long ll = resultSet.getLong(columnName);
                            if (resultSet.wasNull() || ll == Long.MIN_VALUE ) {
                                // Damit Jasper damit umgehen kann
                            } else {
                                entry[pos] = ll;
                            }
                            break;

                        case DOUBLE:
                            double d = resultSet.getDouble(columnName);
                            if (resultSet.wasNull() || Double.isNaN(d)) {
                                // Damit Jasper damit umgehen kann
                            } else {
                                entry[pos] = d;
                            }
                            break;
                    }
                    // Advances once per named column; every Gv212Column has a name, so the
                    // positions match the enum order.
                    pos++;
                }

            }
            data.add(entry);
        }

        // An empty result gives a zero-length array, which groupByMonth turns into no buckets.
        return (Object[][]) data.toArray(new Object[0][rows]);
        } finally {
            // Closing the statement also closes its result set.
            pstmt.close();
        }
    }
}
