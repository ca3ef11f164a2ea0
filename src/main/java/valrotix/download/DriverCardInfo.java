/*
 * Card download record holding the holder's names, the card number, and the expiry and issue
 * times. buildFileName renders it as a file name under one of three schemes, parseTimestamp reads
 * the download time back out of such a name, and toExport turns it into a card container.
 * compareInfo orders records by file type first, then field by field. equals and hashCode are
 * built from the same trimmed, upper-cased fields, so they agree.
 */
package valrotix.download;

import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import container.CardContainer;
import container.ContainerInfo;

public class DriverCardInfo extends DownloadInfo {

    private String firstName;
    private String sureName;
    private String cardNumber;
    private long expiry;
    private long issue;

    public DriverCardInfo(int id, FileType type, long timestamp, String registrationNation, String firstName, String sureName, String cardNumber, long expiry, long issue) {
        super(id, type, timestamp, registrationNation);
        this.firstName = firstName;
        this.sureName = sureName;
        this.cardNumber = cardNumber;
        this.issue = issue;
        this.expiry = expiry;
    }

    public DriverCardInfo(FileType type, long timestamp, String registrationNation, String firstName, String sureName, String cardNumber, long expiry, long issue) {
        // Id-less records get -1 as their record id.
        super(-1, type, timestamp, registrationNation);
        this.firstName = firstName;
        this.sureName = sureName;
        this.cardNumber = cardNumber;
        this.issue = issue;
        this.expiry = expiry;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSureName() {
        return sureName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public long getExpiry() {
        return expiry;
    }

    public long getIssue() {
        return issue;
    }

    @Override
    public String buildFileName(FilenameScheme scheme) {
        StringBuffer sb = new StringBuffer();

        switch (scheme) {

            case FILENAME_SCHEME_SPAIN:
                DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                String cardNo = cardNumber;
                // Card numbers are cut to 14 characters in all three schemes. Here the number is
                // used untrimmed.
                if (cardNo.length() > 14) {
                    cardNo = cardNo.substring(0, 14);
                }
                // Spain: C_<card>_<nation>_<yyyyMMdd_HHmm><suffix>.TGD, all in UTC.
                sb.append("C_");
                sb.append(cardNo);
                sb.append("_");
                sb.append(getRegistrationNation());
                sb.append("_");
                sb.append(df.format(new Date((long) getTimestamp() * 1000)));
                sb.append(getCardSuffix());
                sb.append(".TGD");
                break;

            case FILENAME_SCHEME_FRANCE:
                df = new SimpleDateFormat("yyMMddHHmm");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                cardNo = cardNumber.trim();
                if (cardNo.length() > 14) {
                    cardNo = cardNo.substring(0, 14);
                }
                sb.append(getRegistrationNation().toUpperCase());
                // Padding to fixed widths puts the date at offset 17 when the nation has at most
                // three characters, which parseTimestamp relies on. Nation "F" and card "ABC" give
                // "F__ABC" plus 11 underscores before the date.
                if (getRegistrationNation().length() < 3) {
                    for (int i = 0; i < (3 - getRegistrationNation().length()); i++) {
                        sb.append('_');
                    }
                }
                sb.append(cardNo.toUpperCase());
                if (cardNo.length() < 14) {
                    for (int i = 0; i < (14 - cardNo.length()); i++) {
                        sb.append('_');
                    }
                }
                sb.append(df.format(new Date((long) getTimestamp() * 1000)));
                sb.append(getCardSuffix());
                sb.append(".C1B");
                break;

            case FILENAME_SCHEME_EUR:
                df = new SimpleDateFormat("yyyyMMdd_HHmm");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                cardNo = cardNumber;
                if (cardNo.length() > 14) {
                    cardNo = cardNo.substring(0, 14);
                }
                // EUR: C_<yyyyMMdd_HHmm>_<initial>_<surname>_<card><suffix>.DDD, so the date
                // starts at offset 2 as parseTimestamp expects.
                sb.append("C_");
                sb.append(df.format(new Date((long) getTimestamp() * 1000)));
                sb.append("_");
                sb.append(getShortName());
                sb.append("_");
                sb.append(cardNo);
                sb.append(getCardSuffix());
                sb.append(".DDD");
                break;
        }
        // Any reserved characters from names, nation or card number are replaced here.
        return sanitizeFileName(sb.toString(), scheme);
    }

    private String getCardSuffix() {
        // Only the four Russian card types get the "_RUS" suffix. Every other type, including the
        // plain card types, gets none.
        switch (getFileType()) {
            case COMPANY_CARD_RU:
            case CONTROL_CARD_RU:
            case DRIVER_CARD_RU:
            case WORKSHOP_CARD_RU:
                return "_RUS";
            default:
                return "";
        }
    }

    /**
     * Builds the first-name initial, '_', then the trimmed surname. "Ab" and " Cd " give "A_Cd",
     * an empty name leaves its side out, and two empty names give "_".
     */
    private String getShortName() {
        StringBuffer name = new StringBuffer();
        String firstTrimmed = firstName.trim();
        String sureTrimmed = sureName.trim();

        if (firstTrimmed.length() > 0) {
            name.append(firstTrimmed.charAt(0));
        }
        name.append("_");

        if (sureTrimmed.length() > 0) {
            name.append(sureTrimmed);
        }

        return name.toString();
    }

    /**
     * Returns the download time in seconds encoded in a card file name. It returns 0 when the name
     * fits none of the three patterns or its date fails to parse, in which case the exception is
     * printed. The name is upper-cased first, so extensions match in any case.
     */
    public static long parseTimestamp(Path path) {
        long timestamp = 0;
        String fileName = path.getFileName().toString().toUpperCase();
        try {
            if (fileName.startsWith("C_") && fileName.endsWith(".DDD")) {
                // The thirteen characters after "C_" are the yyyyMMdd_HHmm date.
                String date = fileName.substring(2, 2 + 13);
                DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                timestamp = df.parse(date).getTime() / 1000;
            } else if (fileName.endsWith(".C1B")) {
                // Characters 17 to 26 are the date, after the 3-character nation and 14-character
                // card fields.
                String date = fileName.substring(17, 27);
                DateFormat df = new SimpleDateFormat("yyMMddHHmm");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                timestamp = df.parse(date).getTime() / 1000;
            } else if (fileName.startsWith("C_") && fileName.endsWith(".TGD")) {
                // The date follows card number and nation, before the optional "_RUS" suffix.
                String date = fileName.replaceFirst("^.*_(\\d{8}_\\d{4})(_RUS)?\\.TGD$", "$1");
                DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                timestamp = df.parse(date).getTime() / 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    @Override
    public ContainerInfo toExport(boolean combinePerDay) {
        // With combinePerDay the container gets the UTC midnight of the download day instead of
        // the exact time.
        return new CardContainer(firstName,sureName,cardNumber,combinePerDay?getDayTimestamp():getTimestamp(),expiry,issue);
    }

    public int compareInfo(DownloadInfo o) {
        int ret = 0;
        // The cast below relies on records of the same file type being DriverCardInfo. Records of
        // different types are ordered by FileType declaration order.
        if (o.getFileType() == fileType) {
            DriverCardInfo info = (DriverCardInfo) o;

            ret = ret != 0 ? ret : Long.compare(timestamp, info.timestamp);
            // Names and card number compare trimmed and case-insensitively, so " ab" and "AB" are
            // equal.
            ret = ret != 0 ? ret : firstName.trim().toUpperCase().compareTo(info.firstName.trim().toUpperCase());
            ret = ret != 0 ? ret : sureName.trim().toUpperCase().compareTo(info.sureName.trim().toUpperCase());
            ret = ret != 0 ? ret : cardNumber.trim().toUpperCase().compareTo(info.cardNumber.trim().toUpperCase());
            ret = ret != 0 ? ret : Long.compare(expiry, info.expiry);
            ret = ret != 0 ? ret : Long.compare(issue, info.issue);
        } else {
            ret = fileType.compareTo(o.getFileType());
        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof DriverCardInfo) {
            // Equality means compareInfo returns 0, so it uses the same normalized fields as
            // hashCode.
            return compareInfo((DriverCardInfo)o)==0;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileType, timestamp, firstName.trim().toUpperCase(), sureName.trim().toUpperCase(),
                cardNumber.trim().toUpperCase(), expiry, issue);
    }

    @Override
    public int compareTo(Object other) {
        return compareInfo((DownloadInfo)other);
    }
}
