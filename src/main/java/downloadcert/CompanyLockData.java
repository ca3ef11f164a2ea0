package downloadcert;

/**
 * A company lock chosen for a download certificate: company name and address and the key of the
 * lock (NO_COMPANY_LOCK for the row without a lock).
 */
public class CompanyLockData {

	private String companyName;
	private String companyAddress;
	private String lockKey;

	/**
	 * All three values are stored exactly as given, null included.
	 */
	public CompanyLockData(String companyName, String companyAddress, String lockKey) {
		this.companyName = companyName;
		this.companyAddress = companyAddress;
		this.lockKey = lockKey;
	}

}
