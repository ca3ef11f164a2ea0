/*
 * Wraps one JDBC connection to an equipment table and maps its rows to and from DownloadInfo
 * objects. Card types fill the card columns, while vehicle and PDF types share the VIN/VRN insert;
 * insertEquipment and loadEquipment use the same file-type grouping, keyed by the stored TYPE
 * code. Every insert writes SYNC as 0, updateSync changes the flag for one row by its generated
 * ID, and countUnsynced counts the rows still at 0. All instance methods are synchronized on the
 * table object, so calls through one instance never overlap on its connection.
 */
package app.equipment;

import valrotix.download.ContentMask;
import valrotix.download.DownloadInfo;
import valrotix.download.DriverCardInfo;
import valrotix.download.FileType;
import valrotix.download.PdfInfo;
import valrotix.download.VehicleInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class EquipmentTable
{
    public static final String TABLE_NAME           = "TBL_EQUIPMENT";
    public static final long VERSION                = 1;

    /**
     * Returns one row when the table is listed in the SYS.SYSTABLES catalog and none otherwise;
     * migrate relies on that to decide whether to create it.
     */
    public static final String TABLE_EXISTS_SQL     = "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '" + TABLE_NAME + "'";

	public static final String CREATE_TABLE_SQL = "CREATE table " + TABLE_NAME + " (" +
            "ID INTEGER NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), " +
            " SYNC INTEGER  NOT NULL, " +
            " TYPE INTEGER  NOT NULL," +
            " TIMESTAMP BIGINT NOT NULL," +
            " VIN VARCHAR(17)," +
            " VRN VARCHAR(14)," +
            " CONTENT BIGINT," +
            " REGISTRATINNATION VARCHAR(3), " +
            " CARDNO VARCHAR(16)," +
            " FIRSTNAME VARCHAR(36)," +
            " SURENAME VARCHAR(36)," +
            " COMPANYNAME VARCHAR(36)," +
            " EXPIRY BIGINT," +
            " ISSUE BIGINT)";

    private static final String UPDATE_SYNC_SQL = "UPDATE " + TABLE_NAME + " SET SYNC = ? " + " WHERE ID = ?";

    private static final String INSERT_VEHICLE_SQL = "INSERT INTO " + TABLE_NAME + "( SYNC, TYPE, TIMESTAMP, " +
                                                     "REGISTRATINNATION, VIN, VRN, CONTENT, COMPANYNAME )  " +
                                                     " VALUES ( ?, ?, ?, ?, ?, ?, ?, ? )";

    private static final String INSERT_CARD_SQL = "INSERT INTO " + TABLE_NAME + "  " +
                                                  "( SYNC, TYPE, TIMESTAMP, REGISTRATINNATION, CARDNO, " +
                                                   "FIRSTNAME, SURENAME, EXPIRY, ISSUE )  " +
                                                  " VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ? )";

    /**
     * Rows inserted by insertEquipment start with SYNC 0 and stay counted here until updateSync
     * sets another value.
     */
    private static final String COUNT_UNSYNCED_SQL = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE SYNC = 0 ";

    private static final String SELECT_ALL_SQL = "SELECT * FROM " + TABLE_NAME;

    private Connection m_connection       = null;

    public EquipmentTable(Connection dbConnection)
    {
        m_connection = dbConnection;
    }

    public synchronized void updateSync(int id, int sync) throws SQLException
    {
        // The statement is closed in the finally block even when the update throws.
        PreparedStatement pstmt = m_connection.prepareStatement(UPDATE_SYNC_SQL);
        try
        {
            pstmt.setInt(1, sync);
            pstmt.setInt(2, id);
            pstmt.executeUpdate();
        }
        finally
        {
            pstmt.close();
        }
    }


    /**
     * Parameters 5 and up depend on the file-type group and are set in the switch; parameters 1 to
     * 4 (sync, type code, timestamp, registration nation) are the same for every type and are set
     * afterwards on whichever statement was prepared.
     */
    public synchronized void insertEquipment(DownloadInfo equipmentInfo, boolean updateID) throws SQLException
    {
        PreparedStatement pstmt = null;
        try
        {
        switch (equipmentInfo.getFileType())
        {
            case DRIVER_CARD:
            case DRIVER_CARD_RU:
            case WORKSHOP_CARD:
            case WORKSHOP_CARD_RU:
            case CONTROL_CARD:
            case CONTROL_CARD_RU:
            case COMPANY_CARD:
            case COMPANY_CARD_RU:
                pstmt = m_connection.prepareStatement(INSERT_CARD_SQL, Statement.RETURN_GENERATED_KEYS);
                pstmt.setString(5, ((DriverCardInfo)equipmentInfo).getCardNumber());
                pstmt.setString(6, ((DriverCardInfo)equipmentInfo).getFirstName());
                pstmt.setString(7, ((DriverCardInfo)equipmentInfo).getSureName());
                pstmt.setLong(8, ((DriverCardInfo)equipmentInfo).getExpiry());
                pstmt.setLong(9, ((DriverCardInfo)equipmentInfo).getIssue());
                break;
            case SVA_DOWNLOAD:
            case SVA_DOWNLOAD_RU:
            case MASSMEMORY:
            case MASSMEMORY_RU:
            case QUICKCKECK:
            case QUICKCKECK_RU:
                pstmt = m_connection.prepareStatement(INSERT_VEHICLE_SQL, Statement.RETURN_GENERATED_KEYS);
                pstmt.setString(5, ((VehicleInfo)equipmentInfo).getVin());
                pstmt.setString(6, ((VehicleInfo)equipmentInfo).getVrn());
                // Vehicle rows store the content mask as its long value and an empty company name.
                pstmt.setLong(7, ((VehicleInfo) equipmentInfo).getContent().toLong());
                pstmt.setString(8, "");
                break;
            case INSP_PDF:
            case INSP_PDF_RU:
            case DL_NON_CERT_PDF:
            case DL_NON_CERT_PDF_RU:
            case REP_PDF:
            case REP_PDF_RU:
            case DL_CERT_PDF:
            case DL_CERT_PDF_RU:
                pstmt = m_connection.prepareStatement(INSERT_VEHICLE_SQL, Statement.RETURN_GENERATED_KEYS);
                pstmt.setString(5, ((PdfInfo) equipmentInfo).getVin());
                pstmt.setString(6, ((PdfInfo) equipmentInfo).getVrn());
                // PDF rows have no content mask, so 0 is stored, and the PDF owner goes into
                // COMPANYNAME.
                pstmt.setLong(7, 0L);
                pstmt.setString(8, ((PdfInfo)equipmentInfo).getOwner());
                break;
            default:
                break;
        }

        pstmt.setInt(1, 0);
        pstmt.setInt(2, equipmentInfo.getFileType().getCode());
        pstmt.setLong(3, equipmentInfo.getTimestamp());
        pstmt.setString(4, equipmentInfo.getRegistrationNation());
        pstmt.executeUpdate();

        // When requested, the identity generated for the new row is read back and written into the
        // info object, which links the in-memory record to its row.
        if (updateID)
        {
            ResultSet rs = pstmt.getGeneratedKeys();
            if (rs.next())
            {
                int id = rs.getInt(1);
                equipmentInfo.setRecordId(id);
            }
            rs.close();
        }
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
        }
    }

    /**
     * Rebuilds one DownloadInfo per row in the order the query returns them. When setID is false
     * every record gets id -1, as if it had never been saved.
     */
    public synchronized ArrayList loadEquipment(boolean setID) throws SQLException
    {
        ArrayList ret = new ArrayList();

        Statement stmSelect = m_connection.createStatement();
        try
        {
        ResultSet resultSet = stmSelect.executeQuery(SELECT_ALL_SQL);
        while (resultSet.next())
        {
            long timestamp = resultSet.getLong("TIMESTAMP");
            String registrationNation = resultSet.getString("REGISTRATINNATION");
            // The TYPE column holds FileType codes as written by insertEquipment, and the switch
            // below picks the row layout from it.
            FileType type = FileType.fromCode(resultSet.getInt("TYPE"));
            int id = -1;
            if (setID)
            {
                id = resultSet.getInt("ID");
            }
            DownloadInfo equipmentInfo = null;
            switch (type)
            {
                case DRIVER_CARD:
                case DRIVER_CARD_RU:
                case WORKSHOP_CARD:
                case WORKSHOP_CARD_RU:
                case CONTROL_CARD:
                case CONTROL_CARD_RU:
                case COMPANY_CARD:
                case COMPANY_CARD_RU:
                    String cardNumber = resultSet.getString("CARDNO");
                    String firstName = resultSet.getString("FIRSTNAME");
                    String surname = resultSet.getString("SURENAME");
                    long expiry = resultSet.getLong("EXPIRY");
                    long issue = resultSet.getLong("ISSUE");
                    equipmentInfo = new DriverCardInfo(id, type, timestamp, registrationNation, firstName, surname, cardNumber, expiry, issue);
                    break;
                case SVA_DOWNLOAD:
                case SVA_DOWNLOAD_RU:
                case MASSMEMORY:
                case MASSMEMORY_RU:
                case QUICKCKECK:
                case QUICKCKECK_RU:
                    String vin = resultSet.getString("VIN");
                    String vrn = resultSet.getString("VRN");
                    long l = resultSet.getLong("CONTENT");
                    equipmentInfo = new VehicleInfo(id, type, timestamp, registrationNation, vin, vrn, new ContentMask(l));
                    break;
                case INSP_PDF:
                case INSP_PDF_RU:
                case DL_NON_CERT_PDF:
                case DL_NON_CERT_PDF_RU:
                case REP_PDF:
                case REP_PDF_RU:
                    vin = resultSet.getString("VIN");
                    vrn = resultSet.getString("VRN");
                    // These PDF types are rebuilt without a company name even if one is stored.
                    equipmentInfo = new PdfInfo(id, type, timestamp, vin, vrn);
                    break;
                case DL_CERT_PDF:
                case DL_CERT_PDF_RU:
                    vin = resultSet.getString("VIN");
                    vrn = resultSet.getString("VRN");
                    String cName = resultSet.getString("COMPANYNAME");
                    // Certified PDFs take the stored company name only when it is non-null and
                    // non-empty; otherwise they use the constructor without it.
                    if ((cName != null) && (!cName.isEmpty()))
                    {
                        equipmentInfo = new PdfInfo(id, type, timestamp, vin, vrn, cName);
                    }
                    else
                    {
                        equipmentInfo = new PdfInfo(id, type, timestamp, vin, vrn);
                    }
                    break;
                default:
                    System.out.println("error");
                    break;
            }

            ret.add(equipmentInfo);
        }
        }
        finally
        {
            stmSelect.close();
        }
        return ret;
    }

    public synchronized int countUnsynced() throws SQLException
    {
        Statement stmSelect = m_connection.createStatement();
        try
        {
            ResultSet resultSet = stmSelect.executeQuery(COUNT_UNSYNCED_SQL);
            // A COUNT(*) query returns exactly one row, so the first next() always lands on the
            // count.
            resultSet.next();
            int sync = resultSet.getInt(1);

            return sync;
        }
        finally
        {
            stmSelect.close();
        }
    }
}
