/*
 * A driver card record that also carries a company name and address, set at construction and read
 * through getters. File naming, export and comparison come unchanged from the parent, so these two
 * fields take no part in equality or ordering.
 */
package valrotix.download;

public class CompanyCardInfo extends DriverCardInfo{

    protected String companyName;
    protected String companyAddress;

    public CompanyCardInfo(int id, FileType type, long timestamp, String registrationNation, String firstName, String sureName,
            String cardNumber, long expiry, long issue, String companyName, String companyAddress) {
        super(id,type,timestamp,registrationNation,firstName,sureName,cardNumber,expiry,issue);
        this.companyAddress = companyAddress;
        this.companyName = companyName;

    }

    public CompanyCardInfo(FileType type, long timestamp, String registrationNation, String firstName, String sureName,
            String cardNumber, long expiry, long issue, String companyName, String companyAddress) {
        // Without an id the record id is -1, as in the parent's id-less constructor.
        super(-1,type,timestamp,registrationNation,firstName,sureName,cardNumber,expiry,issue);
        this.companyAddress = companyAddress;
        this.companyName = companyName;

    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }
}
