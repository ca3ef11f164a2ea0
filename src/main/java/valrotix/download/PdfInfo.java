/*
 * Record for a PDF document tied to a vehicle, identified by VIN, VRN and, for download
 * certificates, an owner. Its registration nation is always the fixed text "PDF", and the
 * constructors without an owner set it to an empty string. buildFileName ignores the requested
 * scheme and always uses one layout. Ordering, equality and hashing all use timestamp, VIN, VRN
 * and owner after the file type.
 */
package valrotix.download;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import container.ContainerInfo;
import container.VehicleContainer;

public class PdfInfo extends DownloadInfo {

    private String vin;
    private String vrn;
    private String owner;

    public PdfInfo(int id, FileType type, long timestamp, String vin, String vrn) {
        super(id, type, timestamp, "PDF");
        this.vin = vin;
        this.vrn = vrn;
        this.owner = "";
    }

    public PdfInfo(int id, FileType type, long timestamp, String vin, String vrn, String owner) {
        super(id, type, timestamp, "PDF");
        this.vin = vin;
        this.vrn = vrn;
        this.owner = owner;
    }

    public PdfInfo(FileType type, long timestamp, String vin, String vrn) {
        super(-1, type, timestamp, "PDF");
        this.vin = vin;
        this.vrn = vrn;
        this.owner = "";
    }

    public PdfInfo(FileType type, long timestamp, String vin, String vrn, String owner) {
        super(-1, type, timestamp, "PDF");
        this.vin = vin;
        this.vrn = vrn;
        this.owner = owner;
    }

    public String getVin() {
        return vin;
    }

    public String getVrn() {
        return vrn;
    }

    @Override
    public String buildFileName(FilenameScheme scheme) {
        StringBuffer sb = new StringBuffer();

        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Layout: <prefix><vrn>_<yyyyMMdd_HHmm>_<vin>[_<owner>]<suffix>.PDF in UTC, so INSP_PDF
        // with VRN AB12 and VIN V1 gives INS_AB12_<date>_V1.PDF.
        sb.append(getPrefix());
        sb.append(vrn);
        sb.append("_");
        sb.append(df.format(new Date((long) getTimestamp() * 1000)));
        sb.append("_");
        sb.append(vin);
        // The owner part appears only for the two download-certificate types, and only when the
        // owner is not empty.
        if ((getFileType() == FileType.DL_CERT_PDF || getFileType() == FileType.DL_CERT_PDF_RU) && !owner.isEmpty()) {
            sb.append("_");
            sb.append(owner);
        }
        sb.append(getSuffix());
        sb.append(".PDF");
        // The name is always sanitized as EUR, so reserved characters become '-' whatever scheme
        // was asked for.
        return sanitizeFileName(sb.toString(), FilenameScheme.FILENAME_SCHEME_EUR);
    }

    private String getSuffix() {
        // Only these four Russian PDF types get "_RUS". Any other type gets none.
        switch (getFileType()) {
            case DL_CERT_PDF_RU:
            case INSP_PDF_RU:
            case DL_NON_CERT_PDF_RU:
            case REP_PDF_RU:
                return "_RUS";
            default:
                return "";
        }
    }

    private String getPrefix() {
        switch (getFileType()) {
            case DL_CERT_PDF_RU:
            case DL_CERT_PDF:
                return "DL_CERT_";
            case INSP_PDF_RU:
            case INSP_PDF:
                return "INS_";
            case DL_NON_CERT_PDF_RU:
            case DL_NON_CERT_PDF:
                return "NON_DL_CERT_";
            case REP_PDF_RU:
            case REP_PDF:
                return "RPT_";
            default:
                return "UNKNOWN";
        }
    }

    @Override
    public ContainerInfo toExport(boolean combinePerDay) {
        // Exports only VIN, VRN and time, using UTC midnight of the day when combinePerDay is set.
        return new VehicleContainer(vin, vrn, combinePerDay ? getDayTimestamp() : getTimestamp());
    }

    public boolean matchesVin(String pattern) {
        // Wildcard test against the VIN. See matchesWildcard for the '*' rules.
        return matchesWildcard(pattern, vin);
    }

    public boolean matchesVrn(String pattern) {
        return matchesWildcard(pattern, vrn);
    }

    public String getOwner() {
        return owner;
    }

    public int compareInfo(DownloadInfo o) {
        int ret = 0;
        if (o.getFileType() == fileType) {
            // A matching file type is taken to mean the other record is a PdfInfo. Different types
            // sort by FileType declaration order.
            PdfInfo info = (PdfInfo) o;

            ret = ret != 0 ? ret : Long.compare(timestamp, info.timestamp);
            ret = ret != 0 ? ret : vin.trim().toUpperCase().compareTo(info.vin.trim().toUpperCase());
            ret = ret != 0 ? ret : vrn.trim().toUpperCase().compareTo(info.vrn.trim().toUpperCase());
            // Text fields compare trimmed and case-insensitively, with the owner last.
            ret = ret != 0 ? ret : owner.trim().toUpperCase().compareTo(info.owner.trim().toUpperCase());
        } else {
            ret = fileType.compareTo(o.getFileType());
        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof PdfInfo) {
            return compareInfo((PdfInfo) o) == 0;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same normalized fields that compareInfo uses, so equal records hash alike.
        return Objects.hash(fileType, timestamp, vin.trim().toUpperCase(), vrn.trim().toUpperCase(),
                owner.trim().toUpperCase());
    }

    @Override
    public int compareTo(Object other) {
        return compareInfo((DownloadInfo)other);
    }
}
