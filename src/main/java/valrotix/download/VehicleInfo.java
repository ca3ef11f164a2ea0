/*
 * Vehicle download record holding VIN, VRN and a ContentMask of what was downloaded. buildFileName
 * renders it under the Spanish, French or EUR scheme, and toExport turns it into a vehicle
 * container. compareInfo, equals and hashCode use only file type, timestamp, VIN and VRN, so the
 * content mask never affects ordering or equality.
 */
package valrotix.download;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import container.ContainerInfo;
import container.VehicleContainer;

public class VehicleInfo extends DownloadInfo {

    private String vin;
    private String vrn;
    private ContentMask content;

    public VehicleInfo(int id, FileType type, long timestamp, String registrationNation,
            String vin, String vrn, ContentMask content) {

        super(id, type, timestamp, registrationNation);
        this.vin = vin;
        this.vrn = vrn;
        this.content = content;
    }

    public VehicleInfo(FileType type, long timestamp, String registrationNation,
            String vin, String vrn, ContentMask content) {

        // Id-less records get -1 as their record id.
        super(-1, type, timestamp, registrationNation);
        this.vin = vin;
        this.vrn = vrn;
        this.content = content;
    }

    public boolean matchesVin(String pattern) {
        // Wildcard test against the VIN. Parts between '*' must appear in order anywhere in it.
        return matchesWildcard(pattern, vin);
    }

    public boolean matchesVrn(String pattern) {
        return matchesWildcard(pattern, vrn);
    }

    public String getVin() {
        return vin;
    }

    public String getVrn() {
        return vrn;
    }

    public ContentMask getContent() {
        return content;
    }

    @Override
    public String buildFileName(FilenameScheme scheme) {
        StringBuffer sb = new StringBuffer();

        switch (scheme) {

            case FILENAME_SCHEME_SPAIN:

                DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));

                // Spain: V_ only for MASSMEMORY and S_ for every other type, including
                // MASSMEMORY_RU, then <vrn>_<nation>_<yyyyMMdd_HHmm><suffix>.TGD.
                sb.append(getFileType() == FileType.MASSMEMORY ? "V_" : "S_");
                sb.append(vrn);
                sb.append("_");
                sb.append(getRegistrationNation());
                sb.append("_");
                sb.append(df.format(new Date((long) getTimestamp() * 1000)));
                sb.append(getSuffix());
                sb.append(".TGD");
                break;

            case FILENAME_SCHEME_FRANCE:
                df = new SimpleDateFormat("yyMMddHHmm");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                // France has no prefix for MASSMEMORY and S_ for the rest. The extension below
                // follows the same split, .V1B versus .A1B.
                sb.append(getFileType() == FileType.MASSMEMORY ? "" : "S_");
                sb.append(getRegistrationNation());
                // The nation is padded with '_' to three characters and the trimmed VRN to
                // thirteen, and longer values are kept whole. Nation "D" and VRN "AB1" give
                // "D__AB1" plus 10 underscores before the yyMMddHHmm date.
                if (getRegistrationNation().length() < 3) {
                    for (int i = 0; i < (3 - getRegistrationNation().length()); i++) {
                        sb.append('_');
                    }
                }
                sb.append(vrn.trim());
                if (vrn.trim().length() < 13) {
                    for (int i = 0; i < (13 - vrn.trim().length()); i++) {
                        sb.append('_');
                    }
                }
                sb.append(df.format(new Date((long) getTimestamp() * 1000)));
                sb.append(getSuffix());
                sb.append(getFileType() == FileType.MASSMEMORY ? ".V1B" : ".A1B");
                break;

            case FILENAME_SCHEME_EUR:
                df = new SimpleDateFormat("yyyyMMdd_HHmm");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));

                // EUR: S_ only for SVA_DOWNLOAD and M_ for every other type, then
                // <yyyyMMdd_HHmm>_<vrn>_<vin><suffix>.DDD with both identifiers trimmed.
                sb.append(getFileType() == FileType.SVA_DOWNLOAD ? "S_" : "M_");
                sb.append(df.format(new Date((long) getTimestamp() * 1000)));
                sb.append("_");
                sb.append(vrn.trim());
                sb.append("_");
                sb.append(vin.trim());
                sb.append(getSuffix());
                sb.append(".DDD");
                break;
        }
        return sanitizeFileName(sb.toString(), scheme);
    }

    private String getSuffix() {
        // Only the three Russian vehicle download types get "_RUS".
        switch (getFileType()) {

            case MASSMEMORY_RU:
            case QUICKCKECK_RU:
            case SVA_DOWNLOAD_RU:
                return "_RUS";
            default:
                return "";
        }
    }

    @Override
    public ContainerInfo toExport(boolean combinePerDay) {
        // With combinePerDay the container gets UTC midnight of the download day instead of the
        // exact time.
        return new VehicleContainer(vin, vrn, combinePerDay ? getDayTimestamp() : getTimestamp());
    }

    public int compareInfo(DownloadInfo o) {
        int ret = 0;
        if (o.getFileType() == fileType) {
            // A matching file type is taken to mean the other record is a VehicleInfo. Different
            // types sort by FileType declaration order.
            VehicleInfo info = (VehicleInfo) o;

            ret = ret != 0 ? ret : Long.compare(timestamp, info.timestamp);
            // After the timestamp, VIN and then VRN compare trimmed and case-insensitively.
            ret = ret != 0 ? ret : vin.trim().toUpperCase().compareTo(info.vin.trim().toUpperCase());
            ret = ret != 0 ? ret : vrn.trim().toUpperCase().compareTo(info.vrn.trim().toUpperCase());
        } else {
            ret = fileType.compareTo(o.getFileType());
        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof VehicleInfo) {
            return compareInfo((VehicleInfo)o)==0;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same normalized fields that compareInfo uses, so records equal under equals
        // hash alike.
        return Objects.hash(fileType, timestamp, vin.trim().toUpperCase(), vrn.trim().toUpperCase());
    }

    @Override
    public int compareTo(Object other) {
        return compareInfo((DownloadInfo)other);
    }

}
