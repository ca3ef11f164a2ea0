package translation;

import java.util.ResourceBundle;

public class ProductVersion {

	/** Bundle containing the product version entries. * */
	public static final ResourceBundle bundle = ResourceBundle
			.getBundle(ProductVersion.class.getPackage().getName()
					+ ".productVersion");

	/** Returnes the main module version string. * */
	public static final String getModuleVersion() {
		return getBundleValue("MODULE_VER_MAIN");
	}

	/** Returns the resource bundle value or "n / a".
	 * @param key the entry to lookup.
	 * @return the associated value, or "n / a", if the value is null.
	 */
	private static String getBundleValue(String key) {
		// ResourceBundle.getString throws for a missing key rather than returning null, so that
		// case never reaches the fallback.
		String retVal = bundle.getString(key);
		if (retVal == null) {
			retVal = "n / a";
		}
		return retVal;
	}
}
