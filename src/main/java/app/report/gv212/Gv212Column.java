/*
 * Defines the GV212 statistic table layout: each constant wraps one Column that pairs a table
 * column with the calibration-data map key it is filled from, such as TECHNICIAN from
 * TECHNICIAN_NAME. Declaration order fixes the column order in Gv212Table.getColumns, and
 * therefore in CREATE TABLE, in the binding in save and in each queried row. Gv212Report relies on
 * that order when it reads DATE at index 11 and names fields position by position.
 */
package app.report.gv212;

import app.db.column.BooleanColumn;
import app.db.column.Column;
import app.db.column.DateColumn;
import app.db.column.IdColumn;
import app.db.column.LongColumn;
import app.db.column.SqlColumn;
import app.db.column.StringColumn;

public enum  Gv212Column {

   
    /**
     * Its property key is looked up in save but never bound, since ID columns are skipped there.
     */
    ID(new IdColumn("GV212ID")),
    VIN( new StringColumn("VIN", 17, "VIN")),
    VEHICLE_TYPE( new LongColumn("VEHICLE_TYPE", "VEHICLE_TYPE2")),
    IS_ANALOG( new BooleanColumn("IS_ANALOG", "IsAnalog")),
    EVIDANCE_OF_TAMPERING( new BooleanColumn("EVIDANCE_OF_TAMPERING", "MANIPULATION_DETECTED")),
    /**
     * Computed on every SELECT from the two stored flags: 1 and 0 give A, and 0 and 1 give D*. Any
     * other pair, such as an empty-value marker, gives an empty string. The alias must equal the
     * column name because queryRows reads the value by that name.
     */
    TCO_TYPE( new SqlColumn("TCO_TYPE",  "case when IS_ANALOG = 1 and EVIDANCE_OF_TAMPERING = 0 then 'A' "
                                + "  when IS_ANALOG = 1 and EVIDANCE_OF_TAMPERING = 1 then 'A*' "
                                + "  when IS_ANALOG = 0 and EVIDANCE_OF_TAMPERING = 0 then 'D' "
                                + "  when IS_ANALOG = 0 and EVIDANCE_OF_TAMPERING = 1 then 'D*' "
                                + "  else '' end as TCO_TYPE")),
    TCO_SERIAL( new StringColumn("TCO_SERIAL", 17, "TACHONUMBER")),
    INSPECTION_TYPE( new LongColumn("INSPECTION_TYPE", "MATHODE_ID")),
    /**
     * Maps the stored inspection number separately for each analog flag; a digital row with type 2
     * matches no branch and yields an empty string.
     */
    INSPECTION_TYPE2( new SqlColumn("INSPECTION_TYPE2",  "case when IS_ANALOG = 1 and INSPECTION_TYPE = 0 then '6'  "
                                + "  when IS_ANALOG = 1 and INSPECTION_TYPE = 1 then '2'  "
                                + "  when IS_ANALOG = 1 and INSPECTION_TYPE = 2 then 'M'  "
                                + "  when IS_ANALOG = 0 and INSPECTION_TYPE = 0 then 'I'  "
                                + "  when IS_ANALOG = 0 and INSPECTION_TYPE = 1 then 'R'  "
                                + "  when IS_ANALOG = 0 and INSPECTION_TYPE = 3 then 'M'  "
                                + "  else '' end as INSPECTION_TYPE2")),
    W_VALUE( new LongColumn("W_VALUE", "W")),
    L_VALUE( new LongColumn("L_VALUE", "L")),
    DATE( new DateColumn("DATE", "CALIBRATION_DATE_LONG")),
    TECHNICIAN( new StringColumn("TECHNICIAN", 75, "TECHNICIAN_NAME")),
    INVOICE( new StringColumn("INVOICE", 30, "WORKING_SHHEET_NUMBER"));
    
    // Ich will nicht die Mehtoden (String columnDefinition(), updateSetClause(), ...)
    // für jede Spalte anlegen. Ich kann sie immer direkt über die Column ansprechen.
    Column column;
    
    public static Gv212Column[] copyValues() {
        return values().clone();
    }   

    Gv212Column(Column description) {
        column = description;
    }


    public Column getColumn() {
        return column;
    }
    
    
}
