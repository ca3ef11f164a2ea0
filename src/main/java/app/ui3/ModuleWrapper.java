package app.ui3;

import app.module.ModuleContract;

/**
 * Class used to sort and "weight" the view modules
 */
class ModuleWrapper implements Comparable {

    // module
    private ModuleContract module;

    // default module?
    private boolean defaultFlag = false;

    // module will be shown in this order
    private int orderId = -1;

    /**
     * Create wrapper for view module.
     * @param module
     * @param orderId
     * @param isDefault
     */
    public ModuleWrapper(ModuleContract module, int orderId, boolean isDefault) {
        this.module = module;
        this.defaultFlag = isDefault;
        this.orderId = orderId;
    }

    /**
	 * accessor of module
	 * @return module
	 */
	public ModuleContract getModule() {
		return module;
	}

	/**
     * to decide whether the module is the default
     * 
     * @return true if default
     */
    public boolean isDefault() {
        return this.defaultFlag;
    }

    /**
     * Return the order id of the module wrapper.
     * 
     * @return order id
     */
    public int getOrderId() {
        return this.orderId;
    }

    /**
     * Compare this with another ModuleWrapper. In case this
     * is "bigger" than moduleWrapper the returned number is > 0;
     * 
     * @param moduleWrapper
     * @return
     */
    public int compareWith(ModuleWrapper moduleWrapper) {
        int retVal = 0;

        // compare when retVal is not set
        // order is module name, orderId, default
        retVal = (retVal == 0 ? module.getName().compareTo(moduleWrapper.module.getName()) : retVal);
        retVal = (retVal == 0 ? Integer.compare(this.orderId, moduleWrapper.orderId) : retVal);
        // false sorts before true, so a default module comes after a non-default one with equal
        // name and order.
        retVal = (retVal == 0 ? Boolean.compare(this.defaultFlag, moduleWrapper.defaultFlag) : retVal);
        
        return retVal;
    }

    @Override
    public String toString() {
        return this.module.getName();
    }

    @Override
    public int compareTo(Object other) {
        // Casts without checks; comparing with anything but a ModuleWrapper throws
        // ClassCastException.
        return this.compareWith((ModuleWrapper) other);
    }
}
