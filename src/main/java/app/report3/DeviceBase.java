/*
 * Adds the download object, stored once at construction, to the formatting helpers for device
 * reports.
 */
package app.report3;

import downloadapi.Download;
import translation.ResourceTranslator;

public class DeviceBase extends FormattingBase {
  protected Download deviceMaster;

  public DeviceBase(ResourceTranslator translation, Download deviceMaster) {
    super(translation);
    this.deviceMaster = deviceMaster;
  }
}
