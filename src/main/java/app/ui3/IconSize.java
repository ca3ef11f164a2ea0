package app.ui3;

/**
 * Available icon sizes within the resource folder.
 * Icon sizes will be used while reading the icons by creating
 * the file name.
 * 
 * 
 */
public enum IconSize {
	// Possible icon sizes
	ID_ICON_SIZE_S ("16x16"),
	/**
	 * Each dimension string becomes part of an icon file name, so it must match the suffix of the
	 * files in the resource folder exactly.
	 */
	ID_ICON_SIZE_M ("20x20"),
	ID_ICON_SIZE_L ("24x24"),
	ID_ICON_SIZE_XL ("32x32"),
	ID_ICON_SIZE_XXL ("48x48");
	
	/**
	 * returns a copy of the enum values
	 * @return copy of enum values
	 */
	public static IconSize[] copyValues() {
		// values() already returns a new array on each call; the clone keeps callers from sharing
		// the array they are given.
		return IconSize.values().clone();
	}
	
	// Dimension as String
	private String dimension;
	
	/**
	 * Initializes the enum with its dimension.
	 * 
	 * @param size Dimension as String
	 */
	private IconSize(String size) {
		this.dimension = size;
	}
	
	/**
	 * returns the dimension as String
	 * @return dimension
	 */
	public String getDimension() {
		return dimension;
	}
}
