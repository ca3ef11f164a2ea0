package event;

import app.device.api.ProductInfo;

/**
 * Receives what the devices attached to the workshop PC deliver.
 */
public interface EventListener extends java.util.EventListener {

	/** A reading of the CTC calibration tool arrived. */
	void showCtcData(ProductInfo ctcData);
}
