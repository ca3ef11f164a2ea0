package app.device.api;

/**
 * Provides information on a product.
 */

public interface ProductInfo {

	/**
	 * Every getter returns a wrapper type, so an implementation may return null for a value the
	 * product does not supply; callers must check before unboxing.
	 */
	public Float getFirmwareVersion();

	public String getProductModel();

	public Integer getType();

	public String getSerialNumber();

	public Integer getSubType();

	public String getNewestVersion();

	public Integer getRevision();

	public String getManufacturer();

	public String getYear();

	public String getGroup();

	public Integer getIndex();

	public String getLabel();

	public Float getScaleFactor();

	public String getName();

	public Float getThreshold();

	public String getLongName();

	public Integer getHardwareRevision();

	public String getDisplayName();

	public Integer getVersion();

	public String getDescription();

	public Integer getLevel();

	public String getOwner();

	public Integer getKeyCount();

	public String getNote();

	public String getCode();

	public Integer getStepCount();

	public String getDocumentName();

	public String getHostName();

}
