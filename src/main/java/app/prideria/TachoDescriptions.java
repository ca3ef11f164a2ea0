/*
 * Turns numeric codes from records into display text. Static helpers map nation and region numbers
 * to short codes and manufacturer codes to fixed names. The singleton from getInstance turns other
 * codes into resource-bundle keys through fixed arrays or the eventDescriptions map, then looks up
 * the localized text. Most instance getters call bundle.getString directly, which throws
 * MissingResourceException when a key is absent, while getText returns the key instead. setLocale
 * reloads the bundle, so text read afterwards follows the new locale.
 */
package app.prideria;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class TachoDescriptions {



	/**
	 * Indexed by nation number, so each code's position is its numeric value. Index 0 is the empty
	 * string, which getNationName returns without a bundle lookup.
	 */
	public static final String[] NATIONS = {"", // 0
											"A", "AL", "AND", "ARM", "AZ", "B", "BG", "BIH", "BY", "CH", // 1..10
      		  		  						"CY", "CZ", "D", "DK", "E", "EST", "F", "FIN", "FL", "FR",  // 11..20
      		  		  						"UK", "GE", "GR", "H", "HR", "I", "IRL", "IS", "KZ", "L", // 21..30
      		  		  						"LT", "LV", "M", "MC", "MD", "MK", "N", "NL", "P", "PL",  // 31..40
      		  		  						"RO", "RSM", "RUS", "S", "SK", "SLO", "TM", "TR", "UA", "V", // 41..50
      		  		  						"YU", "MNE", "SRB", "UZ"}; // 51..54


	/**
	 * getRegionCode reads only positions 1 to 17; index 0 and anything out of range give an empty
	 * string.
	 */
	private static final String[] REGIONS = {"", // 0
										  "AN", "AR", "AST", "C", "CAT", "CL", "CM", "CV", "EXT", "G", // 1..10
										  "IB", "IC", "LR", "M", "MU", "NA", "PV"};  // 11..17


	/**
	 * Numbers 0 to 54 come from NATIONS, 0xFD, 0xFE and 0xFF give fixed group codes, and any other
	 * number gives "NA". Example: 13 gives "D", 254 (0xFE) gives "EUR", and 100 gives "NA".
	 */
	public static String getNationCode(int nationNumeric) {
		String retVal = "NA";
		if(nationNumeric < NATIONS.length) {
			retVal = NATIONS[nationNumeric];
		} else if(nationNumeric == 0xFD) {
			retVal = "EC";
		} else if(nationNumeric == 0xFE) {
			retVal = "EUR";
		} else if(nationNumeric == 0xFF) {
			retVal = "WLD";
		}
		return retVal;
	}

	/**
	 * Example: 5 gives "CAT", while 0 and 18 give the empty string.
	 */
	public static String getRegionCode(int regionId) {
		String retVal = "";
		if((regionId > 0) && (regionId < REGIONS.length)){
			retVal = REGIONS[regionId];
		}
		return retVal;
	}


	/**
	 * Created by the first getInstance call.
	 */
	private static TachoDescriptions instance = null;

	/**
	 * Changing this field directly leaves bundle as it is; only setLocale reloads the bundle.
	 */
	public Locale locale =  Locale.getDefault();
	/**
	 * Field initializers run in order, so locale is already set when this bundle is loaded during
	 * construction.
	 */
	protected ResourceBundle bundle = ResourceBundle.getBundle(
		  "de.vdo.workshopreport.resources.annex1B.annex1BValueDescriptions", locale);
    /**
     * Indexed by equipment type number 0 to 7; the strings are bundle keys, not display text.
     */
    private static final String[] EQUIPMENT_TYPES =    { "RESERVED",
    													 "DRIVER_CARD",
    													 "WOKSHOP_CARD",
    													 "CONTROL_CARD",
    										    		 "COMPANY_CARD",
    										    		 "MANUFACTURING_CARD",
    										    		 "VEHICLE_UNIT",
    										    		 "MOTION_SENSOR" };

    private static final String[] CALIBRATION_PURPOSES = { "RESERVED", 
    														"ACTIVATION",
    														"INITIAL_INSTALLATION",
    														"INSTALLATION",
    														"CALIBRATION",
    														"VRN_ENTRY" };
    /**
     * Starts at index 0 with no reserved entry, unlike CALIBRATION_PURPOSES and
     * SPECIFIC_CONDITIONS.
     */
    private static final String[] PLACE_ENTRY_TYPES = { "PLACE_BEGIN_INSERTION",
    													"PLACE_END_WITHDRAWAL",
    													"PLACE_BEGIN_MANUALLY",
    													"PLACE_END_MANUALLY",
    													"PLACE_BEGIN_TIME_VU",
    													"PLACE_END_TIME_VU"};
    
    private static final String[] SPECIFIC_CONDITIONS = { "RESERVED", 
														"VU_NOT_NECESSARY_START",
														"VU_NOT_NECESSARY_END",
														"FERRY_TRAIN"};
    private static final String[] ACTIVITY_TYPES = { "BREAK_REST", 
    												"AVAILABILITY",
    												"WORK",
    												"DRIVING"};


	public static final String[] CARD_STATES = { "INSERTED",
    										   "NOT_INSERTED"
	};

	/**
	 * getDrivingStatus reads this only when cardState is 0; otherwise the same number indexes
	 * MANUAL_ENTRY_TYPES.
	 */
	public static final String[] DRIVING_STATUSES = { "SINGLE",        // 0x0
													"CREW"        // 0x01
	};

	public static final String[] MANUAL_ENTRY_TYPES = { "UNKNOWN",         // 0x0
														"MANUAL_ENTRY"
	};
	
	/**
	 * Seven keys for purpose ids 0 to 6; getEventPurpose uses "RFU" above that.
	 */
	private static final String[] EVENT_PURPOSES = { "EVENT_PURPOSE_01",        // 0x0
														"EVENT_PURPOSE_02",
														"EVENT_PURPOSE_03",
														"EVENT_PURPOSE_04",
														"EVENT_PURPOSE_05",
														"EVENT_PURPOSE_06",
														"EVENT_PURPOSE_07",
	};
	

	/**
	 * Maps event type numbers, boxed as Integer, to bundle keys. The constructor fills it once and
	 * it is only read afterwards.
	 */
	private Hashtable eventDescriptions;


  /**
   * Created on the first call and reused afterwards.
   */
  public static final TachoDescriptions getInstance() {
    if( instance == null )
      instance = new TachoDescriptions();

    return instance;
  }

  private TachoDescriptions() {
    super();

    this.eventDescriptions = new Hashtable();

    populateEventDescriptions();
  }

  /**
   * Several codes share a key: 0x00, 0x10, 0x20, 0x30 and 0x40 all map to
   * EVENT_NO_ADD_INFORMATION, and 0x16 and 0x23 share one key too. Codes not put here, such as
   * 0x0B, make getEventType return an empty string.
   */
  private void populateEventDescriptions() {
    eventDescriptions.put(new Integer(0x00), "EVENT_COMMON");
    // Replaces the entry from the line above, since both use key 0x00.
    eventDescriptions.put(new Integer(0x00), "EVENT_NO_ADD_INFORMATION");   //0x00
    eventDescriptions.put(new Integer(0x01), "EVENT_INVALID_CARD"); //0x01
    eventDescriptions.put(new Integer(0x02), "EVENT_CARD_CONFLICT");//0x02
    eventDescriptions.put(new Integer(0x03), "EVENT_TIME_OVERLAP");//0x03
    eventDescriptions.put(new Integer(0x04), "EVENT_DRIVING_WITHOUT_CARD");//0x04
    eventDescriptions.put(new Integer(0x05), "EVENT_INSERTING_CARD_WHILE_DRIVING");//0x05
    eventDescriptions.put(new Integer(0x06), "EVENT_LAST_STEP_NOT_FINISHED");//0x06
    eventDescriptions.put(new Integer(0x07), "EVENT_OVERSPEEDING");  //0x07
    eventDescriptions.put(new Integer(0x08), "EVENT_POWER_INTERRUPTION");  //0x08
    eventDescriptions.put(new Integer(0x09), "EVENT_DATA_ERROR");  //0x09
    eventDescriptions.put(new Integer(0x0A), "EVENT_VEHICLE_MOTION_CONFLICT");  //0x0A
    eventDescriptions.put(new Integer(0x10), "EVENT_NO_ADD_INFORMATION");  //0x10
    eventDescriptions.put(new Integer(0x11), "EVENT_AUTH_FAILED_SENSOR");  //0x11
    eventDescriptions.put(new Integer(0x12), "EVENT_AUTH_FAILED_CONTROLL_CARD");  //0x12
    eventDescriptions.put(new Integer(0x13), "EVENT_CHANGES_SENSOR");  //0x13
    eventDescriptions.put(new Integer(0x14), "EVENT_INTEGRITY_ERROR_CARD");  //0x14
    eventDescriptions.put(new Integer(0x15), "EVENT_INTEGRITY_ERROR_USERDATA");  //0x15
    eventDescriptions.put(new Integer(0x16), "EVENT_INTERNAL_DATATRANSMISSIN_ERROR");  //0x16
    eventDescriptions.put(new Integer(0x17), "EVENT_CASE_OPENED");  //0x17
    eventDescriptions.put(new Integer(0x18), "EVENT_HARDWARE_MANIPULATI0N");  //0x18
    eventDescriptions.put(new Integer(0x20), "EVENT_NO_ADD_INFORMATION");  //0x20
    eventDescriptions.put(new Integer(0x21), "EVENT_AUTH_FAILED");  //0x21
    eventDescriptions.put(new Integer(0x22), "EVENT_INTEGRITY_MEMORY_DATA");  //0x22
    eventDescriptions.put(new Integer(0x23), "EVENT_INTERNAL_DATATRANSMISSIN_ERROR");  //0x23
    eventDescriptions.put(new Integer(0x24), "EVENT_CASE_OPENED");  //0x24
    eventDescriptions.put(new Integer(0x25), "EVENT_HARDWARE_MANIPULATION");  //0x25
    eventDescriptions.put(new Integer(0x30), "EVENT_NO_ADD_INFORMATION");  //0x30
    eventDescriptions.put(new Integer(0x31), "EVENT_INTERNAL_VU_ERROR");  //0x31
    eventDescriptions.put(new Integer(0x32), "EVENT_PRINTER_ERROR");  //0x32
    eventDescriptions.put(new Integer(0x33), "EVENT_DISPLAY_ERROR");  //0x33
    eventDescriptions.put(new Integer(0x34), "EVENT_ERROR_DOWNLOADING");  //0x34
    eventDescriptions.put(new Integer(0x35), "EVENT_SENSOR_FAULT");  //0x35
    eventDescriptions.put(new Integer(0x40), "EVENT_NO_ADD_INFORMATION");  //0x40
    eventDescriptions.put(new Integer(0x85), "EVENT_IMS_ERROR");  //0x85
  }

  /**
   * Unlike the other getters, any lookup failure returns the key itself, so a missing translation
   * shows the raw key.
   */
  public String getText(String key) {
    try {
      return bundle.getString(key);
    } catch(Exception ex) {
      return key;
    }
  }

  /**
   * Replaces both the field and the bundle, so every getter called afterwards uses the new
   * language.
   */
  public void setLocale(Locale locale) {
    this.locale = locale;
    bundle = ResourceBundle.getBundle(
                           "de.vdo.workshopreport.resources.annex1B.annex1BValueDescriptions", this.locale);
  }


	/**
	 * An empty code skips the lookup and returns the empty string. Otherwise the key is "REGION_"
	 * plus the code, so 5 looks up REGION_CAT.
	 */
	public String getRegionName(int regionId) {
		String retVal = getRegionCode(regionId);
		if(retVal.length() > 0) {
			retVal = bundle.getString("REGION_" + retVal);
		}
		return retVal;
	}

	/**
	 * The key is "NATION_" plus the code, so 13 looks up NATION_D, 0xFF looks up NATION_WLD and an
	 * unlisted number looks up NATION_NA. Only number 0 gives an empty code and skips the lookup.
	 */
	public String getNationName(int nationNumeric) {
		String retVal = getNationCode(nationNumeric);
		if(retVal.length() > 0) {
			retVal = bundle.getString("NATION_" + retVal);
		}
		return retVal;
	}



  /**
   * Numbers 0 to 7 use EQUIPMENT_TYPES, and 8 or more look up the key "RFU". The result always
   * goes through the bundle.
   */
  public String getEquipmentType(int equipmentType) {
    String retVal = "RFU";
    if (equipmentType < EQUIPMENT_TYPES.length)
    	retVal = EQUIPMENT_TYPES[equipmentType];
    retVal = bundle.getString(retVal);
    return retVal;
  }
	/**
	 * Uses the same table as getEquipmentType, but 0 counts as no card: 0 and numbers of 8 or more
	 * look up "NO_CARD".
	 */
	public String getCardType(int cardType) {
	    String retVal = "NO_CARD";
	    if ((cardType < EQUIPMENT_TYPES.length) && (cardType > 0))
	    	retVal = EQUIPMENT_TYPES[cardType];
	    retVal = bundle.getString(retVal);
	    return retVal;
	  }

  /**
   * Static and not localized. Listed codes give fixed names, and any other code gives its decimal
   * number, so 0x99 gives "153".
   */
  public static String getManufacturerName(int manufacturerCode) {
    String retVal = "";
    if(manufacturerCode == 0x00) {
      retVal = "No information available";
    } else if(manufacturerCode == 0x01) {
      retVal = "Reserved value";
    }else if(manufacturerCode == 0x10) {
      retVal = "Actia S.A.";
    }else if(manufacturerCode == 0x12) {
      retVal = "Austria Card Plastikkarten und Ausweissysteme GmbH";
    }else if(manufacturerCode == 0x13) {
      retVal = "Agencija za komercijalnu djelatnost d.o.o (AKD)";
    }else if(manufacturerCode == 0x20) {
      retVal = "CETIS d.d.";
    }else if(manufacturerCode == 0x21) {
      retVal = "certSIGN";
    }else if(manufacturerCode == 0x30) {
      retVal = "Sdu Identification B.V.(formerly Enschedé/Sdu B.V.)";
    }else if(manufacturerCode == 0x32) {
      retVal = "EFKON AG.";
    }else if(manufacturerCode == 0x38) {
      retVal = "Fábrica Nacional de Moneda y Timbre";
    }else if(manufacturerCode == 0x40) {
      retVal = "Giesecke & Devrient GmbH";
    }else if(manufacturerCode == 0x43) {
      retVal = "Giesecke & Devrient GB Ltd.";
    }else if(manufacturerCode == 0x44) {
      retVal = "Giesecke & Devrient sa/nv";
    }else if(manufacturerCode == 0x48) {
      retVal = "Hungarian Banknote Printing Co. Ltd.";
    }else if(manufacturerCode == 0x50) {
      retVal = "Imprimerie Nationale";
    }else if(manufacturerCode == 0x51) {
      retVal = "Imprensa Nacional-Casa da Moeda, SA";
    }else if(manufacturerCode == 0x52) {
      retVal = "InfoCamere S.C.p.A";
    }else if(manufacturerCode == 0x81) {
      retVal = "Morpho e-documents(formerly Sagem Orga formerly ORGA Kartensysteme GmbH)";
    }else if(manufacturerCode == 0x82) {
      retVal = "ORGA Zelenograd ZAO";
    }else if(manufacturerCode == 0x88) {
      retVal = "Asseco Czech Republic a.s.(formerly PVT a.s.)";
    }else if(manufacturerCode == 0x89) {
      retVal = "Polska Wytwórnia Papierów Wartosciowych S.A.-PWPWS.A.";
    }else if(manufacturerCode == 0xA1) {
      retVal = "Continental Automotive GmbH";
    }else if(manufacturerCode == 0xA2) {
      retVal = "Stoneridge Electronics AB";
    }else if(manufacturerCode == 0xA3) {
      retVal = "Gemalto (formerly Schlumberger SEMA, Axalto)";
    }else if(manufacturerCode == 0xA4) {
      retVal = "3M Security Printing and Systems Ltd.";
    }else if(manufacturerCode == 0xD8) {
      retVal = "Union of Chambers and Commodity Exchanges of Turkey - TOBB";
    }else if(manufacturerCode == 0xAB) {
      retVal = "T-Systems International GmbH";
    }else if(manufacturerCode == 0xAC) {
      retVal = "Trüb AG";
    }else if(manufacturerCode == 0xAD) {
      retVal = "Trüb Baltic AS";
    }else if(manufacturerCode == 0xAE) {
      retVal = "TEMPEST a.s.";
    }else if(manufacturerCode == 0xAF) {
      retVal = "Trueb - DEMAX PLC";
    } else {
      retVal = Integer.toString(manufacturerCode);
    }
    return retVal;
  }

  public String getCalibrationPurpose(int calibrationPurpose) {
    return lookup(CALIBRATION_PURPOSES, calibrationPurpose);
  }

  /**
   * 0 and 1 pick the two slot keys and any other number uses the UNKNOWN key; every result goes
   * through the bundle.
   */
  public String getSlotName(int slot) {
	  String retVal =  "";
	  if (slot == 0)
		  retVal= "DRIVER";
	  else	if (slot == 1)
		  retVal= "CODRIVER";
	  else
		  retVal= "UNKNOWN";
	  retVal = bundle.getString(retVal);
	  return retVal;
  }
  /**
   * Only 0 and 1 are localized. Other values come back as their decimal number, so 2 gives "2".
   */
  public String getManualEntryText(int manualEntry) {
	  String retVal =  "";
	  if ( manualEntry == 0)
		  retVal = bundle.getString("NO_ENTRY");
	  else	if ( manualEntry == 1)
		  retVal = bundle.getString("MANUAL_ENTRIES");
	  else
		  retVal = Integer.toString(manualEntry);
	  return retVal;
  }

  public String getPlaceEntryType(int placeEntryType) {
    return lookup(PLACE_ENTRY_TYPES, placeEntryType);
  }

  public String getSpecificCondition(int condType) {
    return lookup(SPECIFIC_CONDITIONS, condType);
  }

  public String getActivityType(int activityType) {
    return lookup(ACTIVITY_TYPES, activityType);
  }

  public String getCardState(int cardState) {
    return lookup(CARD_STATES, cardState);
  }

	/**
	 * The meaning of drivingStatus depends on cardState. With cardState 0, status 1 gives the CREW
	 * key; with any other cardState, status 1 gives MANUAL_ENTRY.
	 */
	public String getDrivingStatus(int drivingStatus, int cardState) {
		if(cardState == 0x0) {
			return lookup(DRIVING_STATUSES, drivingStatus);
		}
		else {
			return lookup(MANUAL_ENTRY_TYPES, drivingStatus);
		}
	}

  /**
   * Looks the number up in eventDescriptions, and an unmapped number returns an empty string
   * without using the bundle. Example: 0x07 looks up EVENT_OVERSPEEDING.
   */
  public String getEventType(int eventType) {
	  String retVal = (String)eventDescriptions.get(new Integer(eventType));
	  if (retVal != null && retVal.length()>0)
		  retVal = bundle.getString(retVal);
	  else
		  retVal = "";
	  return retVal;
  }

	/**
	 * Purpose ids 0 to 6 map to their keys, and 7 or more use "RFU".
	 */
	public String getEventPurpose(int purposeId) {
	    String retVal = "RFU";
	    if (purposeId < EVENT_PURPOSES.length)
	    	retVal = EVENT_PURPOSES[purposeId];
	    retVal = bundle.getString(retVal);
	    return retVal;
	  }


  /**
   * Shared by the array-backed getters. An index past the end returns an empty string without a
   * bundle lookup, so activity type 4 gives "". An index in range returns the localized text for
   * the key at that position.
   */
  private String lookup(String[] keyArray, int index) {
    String retVal = "";
    if(index < keyArray.length) {
      retVal = bundle.getString(keyArray[index]);
    }
    return retVal;
  }
}
