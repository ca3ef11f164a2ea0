package app.module;

import app.activity2.ActivityPanel;
import app.activity2.HeaderPanel;
import app.activity2.ModuleInfo;

/**
 * Vertrag für die Oberflächendarstellung von Reporting Modulen.
 *
 */
public interface ModuleContract extends ModuleInfo {

  /**
   * Erzeugt die Panels für modulspezifische Einstellungen.
   * 
   * @return Panel
   */
  HeaderPanel createSettings();

  /**
   * Erzeugt eine Instanz mit einer eigenen Report Darstellung.
   */
  ActivityPanel createReport();

  /**
   * Prüfung auf Verfügbarkeit des Moduls.
   * 
   * @return true=Verfügbar
   */
  boolean isAvailable();

}
