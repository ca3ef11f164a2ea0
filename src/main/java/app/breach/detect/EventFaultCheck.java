/*
 * Turns the event and fault records of a download into breach items grouped by numeric type.
 * addBreach files each record into a per-type set and increments that type's counter. runChecks
 * then copies a type's whole set into the shared list only if its counter exceeds the configured
 * maximum. The constructor reads the limits, loads the records and gathers card numbers from the
 * calibration records into validCardNumbers.
 */
package app.breach.detect;

import app.breach.BreachItem;
import app.card.CardNumberFormatter;
import app.report.ValrotixSettings;
import app.tacho.records.DetailedRecord;
import app.tacho.records.EventRecord;
import app.tacho.records.FaultRecord;
import app.valrotix.model.WorkshopCardRecord;
import downloadapi.Download;
import translation.ResourceTranslator;

import java.util.Hashtable;
import java.util.TreeSet;

public class EventFaultCheck {
	
	private Download massMemory;
	private TreeSet type12Breaches = new TreeSet();	// control device activation
	private TreeSet type2Breaches = new TreeSet(); 	// power supply interruption
	private TreeSet type3Breaches = new TreeSet();	// data integrity error
	private TreeSet type11Breaches = new TreeSet();	// vehicle motion data integrity error
	private TreeSet type1Breaches = new TreeSet();	// security breach
	private TreeSet type10Breaches = new TreeSet();	// internal faults
	private TreeSet type4Breaches = new TreeSet();	// hardware failures
	private TreeSet type13Breaches = new TreeSet();	// time overlap
	private TreeSet breachList;

	private int count12=0; // control device activation
	private int count2=0;	// power supply interruption
	private int count3=0;	// data integrity error
	private int count11=0; // vehicle motion data integrity error
	private int count1=0;	// security breach
	private int count10=0;	// internal faults
	private int count4=0;	// hardware failures
	private int count13=0;	// time overlap

	private EventRecord[] eventRecords;
	private DetailedRecord[] faultRecords;	 
	private FaultRecord[] extraRecords;

	private int maxType12Count=0; // control device activation
	private int maxType2Count=0;	// power supply interruption
	private int maxType3Count=0;	// data integrity error
	private int maxType11Count=0; // vehicle motion data integrity error
	private int maxType1Count=0;	// security breach
	private int maxType10Count=0;	// internal faults
	private int maxType4Count=0;	// hardware failures
	private int	maxType13Count=0; // time overlap
	
	private long minBreachTime=0xFFFFFFFFL;
	
	private final static long offsetItaly=1471228928L;
	private final static long offsetDefault=-1352509440L;
	Hashtable validCardNumbers=new Hashtable();

	/**
	 * A type 8 record counts only if its end minus begin time reaches this value, which the
	 * constructor replaces with the configured event 8 period.
	 */
	long minBreachDuration = 300;
	ResourceTranslator translation;
	
    public EventFaultCheck(ResourceTranslator translation, Download massMemory, TreeSet breachList, TreeSet breachListOverspeeding, ValrotixSettings inspectionConfig)
    {
		this.translation=translation;
		this.massMemory=massMemory;
		this.breachList=breachList;
		
		maxType12Count = 0;
		maxType2Count = inspectionConfig.getPowerSupplyInterruptions();
		maxType3Count = inspectionConfig.getDataIntegrityErrors();
		maxType11Count = inspectionConfig.getVehicleMotionErrors();
		maxType10Count = inspectionConfig.getInternalFaults();
		maxType4Count = inspectionConfig.getMotionDataErrors();
		maxType13Count = inspectionConfig.getImsErrors();
		maxType1Count = inspectionConfig.getSecurityBreaches();
		// With a minimum of 0, addBreach drops a record only when both its begin and end times are
		// negative.
		minBreachTime=0;
		minBreachDuration=inspectionConfig.getEvent8Period();
		
        // Without events and faults data the event and detailed arrays are empty, and runChecks
        // finds nothing in them.
        if (massMemory.isEventsAndFaultsLoaded()) {
	        eventRecords= massMemory.getEventsAndFaults().getEventRecords();
	        faultRecords= massMemory.getEventsAndFaults().getDetailedRecords();
	        extraRecords = massMemory.getEventsAndFaults().getFaultRecords();
        } else {
			eventRecords = new EventRecord[0];
			faultRecords = new DetailedRecord[0];
        }
        
        collectCardNumbers();
    }
    
    private void collectCardNumbers() {
    	if (!massMemory.isTechnicalDataLoaded()) return;
        WorkshopCardRecord calibrations[]=
        	massMemory.getTechnicalData().getCalibrationRecords();
        long calDate=0;
        String cardNumber="";
        for (int i = 0; i < calibrations.length; ++i) {
	        // The date comes from the first valid value among the old time, the next calibration
	        // date and the new time. Only the new time gets the offset, which depends on whether
	        // the default locale's country is IT.
	        if (isValidDate(calibrations[i].getOldTimeValue().longValue()))
	        	calDate=calibrations[i].getOldTimeValue().longValue();
	        else if (isValidDate(calibrations[i].getNextCalibrationDate().longValue()))
	        	calDate=calibrations[i].getNextCalibrationDate().longValue();
	        else
	        if (isValidDate(calibrations[i].getNewTimeValue().longValue())) {
	        	calDate=calibrations[i].getNewTimeValue().longValue();
	        	if ( java.util.Locale.getDefault().getCountry().equals("IT"))
	        		calDate -= offsetItaly;
	        	else
	        		calDate -= offsetDefault;
	        }
        	// Milliseconds become seconds before the comparison with minBreachTime.
        	calDate=calDate/1000;
        	if (calDate>=minBreachTime) {
        		cardNumber=calibrations[i].getDriverIdentification();
        		// Keys and values are the same string, so repeated card numbers collapse into one
        		// entry.
        		if (isValidCardNumber(cardNumber))
        			validCardNumbers.put(cardNumber, cardNumber);
        	}
        }
	}

	private boolean isValidCardNumber (String cardNumber) {
		// Length is tested before trimming, so a string of spaces passes because the loop never
		// runs. Any char 255 or U+FFFD in the trimmed text makes it fail.
		boolean retVal = cardNumber.length() > 0;
		String tempCardNumber = cardNumber.trim();

		for (int i = 0; retVal && (i < tempCardNumber.length()); i++) {
			retVal = (tempCardNumber.charAt(i) != (char)255) && (tempCardNumber.charAt(i) != (char)65533);
		}
		return retVal;
	}


	private boolean isValidDate(long date) {
	    // A valid date is above 0 and below 0xFFFFFFFF seconds expressed in milliseconds.
	    return date>0 && date<4294967295000L;
    }

	/**
     * Checks the event and fault records and collects the breaches beyond the configured limits.
     */
    public void runChecks() {
    	int namingConvention = 0;
    	for (int i=0; i<eventRecords.length; i++) {
    		// Events and detailed records are both indexed from 0, so the idx stored in breach
    		// items repeats across the two arrays. The fifth argument, which addBreach treats as a
    		// card number, comes from each record's description.
    		addBreach(i, eventRecords[i].getEventCounter(), eventRecords[i].getEventTimeStamp(), eventRecords[i].getEventDistance(), eventRecords[i].getEventDescription());
    	}
    	for (int i=0; i<faultRecords.length; i++) {
    		addBreach(i, faultRecords[i].getEventCounter(), faultRecords[i].getEventTimeStamp(), faultRecords[i].getEventDistance(), faultRecords[i].getEventDescription());
    	}
		// The limits are strict: with a limit of 2, three power interruptions add all three
		// breaches and two add none. This runs after both loops because the counts are only final
		// then.
		if (count2 > maxType2Count) breachList.addAll(type2Breaches);
		if (count3 > maxType3Count) breachList.addAll(type3Breaches);
		if (count11 > maxType11Count) breachList.addAll(type11Breaches);
		if (count10 > maxType10Count) breachList.addAll(type10Breaches);
		if (count4 > maxType4Count) breachList.addAll(type4Breaches);
		if (count13 > maxType13Count) breachList.addAll(type13Breaches);
		if (count1 > maxType1Count) breachList.addAll(type1Breaches);
		if (namingConvention == 2) {
			for (int i=0; i<extraRecords.length; i++) {
	    		addBreach(i, extraRecords[i].getFaultType(), extraRecords[i].getFaultStart(), extraRecords[i].getFaultEnd(), extraRecords[i].getFaultDescription());
	    	}
			if (count12 > maxType12Count) breachList.addAll(type12Breaches);
		}
    }

    public TreeSet getBreaches() {
		return breachList;
	}

    private void addBreach(int  idx, int eventFaultType, long eventFaultBeginTime, long eventFaultEndTime, String cardNumber) {
		String  title="";
		String  shortDescr="";
		String  descr="";
		String  replacement="";
		String breachType = "";
		// The display form is computed before any filtering. It is later compared with the raw
		// value to choose the description text.
		String cardOwner=CardNumberFormatter.formatCardNumberForDisplay(cardNumber, massMemory, true);
		
		// This starts as the shared list, but every matching branch reassigns it to a per-type
		// set. A type that matches no branch leaves breachType empty, so nothing is added.
		TreeSet breachList = this.breachList;
		
		if (eventFaultBeginTime < minBreachTime && eventFaultEndTime < minBreachTime) {
			return;
		}

		if (eventFaultType == 7) {
			count12++;
			breachList = type12Breaches;
			breachType = "12";
		} else if (eventFaultType == 8 && eventFaultEndTime-eventFaultBeginTime >= minBreachDuration) {
			count2++;
			breachList = type2Breaches;
			breachType = "2";
		} else if (eventFaultType == 9) {
			count3++;
			breachList = type3Breaches;
			breachType = "3";
		} else if (eventFaultType == 10) {
			count11++;
			breachList = type11Breaches;
			breachType = "11";
		} else if (eventFaultType == 49) {
			count10++;
			breachList = type10Breaches;
			breachType = "10";
		} else if (eventFaultType == 53) {
			count4++;
			breachList = type4Breaches;
			breachType = "4";
		} else if (eventFaultType == 133) {
			count13++;
			breachList = type13Breaches;
			breachType = "13";
		} else if (eventFaultType >= 16 && eventFaultType <= 47) {
			breachList = type1Breaches;
			if (eventFaultType >= 25 && eventFaultType <= 31) {
				count1++;
				breachType = "1";
				replacement = translation.translate("WORKSHOP.CALIBRATION.EVT_1X_DESCR");
			} else if (eventFaultType >= 38 && eventFaultType <= 47) {
				count1++;
				breachType = "1";
				replacement = translation.translate("WORKSHOP.CALIBRATION.EVT_2X_DESCR");
			} else {
				count1++;
				breachType = "1";
				replacement = translation.translate("WORKSHOP.CALIBRATION.EVT_"+Integer.toHexString(eventFaultType)+"_DESCR");
			}
		}
		if (breachType.length() > 0) {
			shortDescr = translation.translate("WORKSHOP.CALIBRATION.BREACH_"+breachType+"_SHORT");
			title = translation.translate("WORKSHOP.CALIBRATION.BREACH_"+breachType+"_TITLE");
			descr = translation.translate("WORKSHOP.CALIBRATION.BREACH_"+breachType+"_DESCR");
			// An end time of 0xFFFFFFFF selects the second description variant, and any other end
			// time selects the first.
			if (eventFaultEndTime != 0xFFFFFFFFL) {
				descr += " "+ translation.translate("WORKSHOP.CALIBRATION.BREACH_"+breachType+"_DESCR1");
			} else {
				descr += " "+ translation.translate("WORKSHOP.CALIBRATION.BREACH_"+breachType+"_DESCR2");
			}
			if (cardNumber.length() > 0) {
				// A card made only of 0xFF padding adds no card text. Otherwise DESCR5 is used
				// when the formatter returned the value unchanged, and DESCR4 when it changed it.
				if (isNonEmptyCard(cardNumber)) {
					if (cardNumber.equals(cardOwner)) {
						descr += " "+translation.translate("WORKSHOP.CALIBRATION.BREACH_"+breachType+"_DESCR5");
					} else {
						descr += " "+translation.translate("WORKSHOP.CALIBRATION.BREACH_"+breachType+"_DESCR4");
					}				
				}
			}
			// If the formatted owner is not a valid card number, the owner is blanked and the card
			// is shown as n / a, both in the texts and in the stored item.
			if (!isValidCardNumber(cardOwner)) {
				cardOwner="";
				cardNumber="n / a";
			}
			shortDescr = BreachItem.format(shortDescr, 0L, eventFaultBeginTime, eventFaultEndTime,	cardOwner, replacement, cardNumber);
			descr = BreachItem.format(descr, 0L, eventFaultBeginTime, eventFaultEndTime,	cardOwner, replacement, cardNumber);
			BreachItem breachItem = new BreachItem(idx, eventFaultBeginTime, eventFaultEndTime, "BR"+breachType, title, shortDescr, descr, eventFaultType, cardNumber);
			breachList.add(breachItem);
		}
	}

	/**
	 * @param value card number, possibly padded with leading 0xFF characters
	 * @return true if the value holds more than the 0xFF padding
	 */
	protected boolean isNonEmptyCard(String value) {
		int i=0;
		if (value.length() > 0) {
			// Only leading 0xFF characters are skipped, and the result is true when anything
			// follows them. Example: two 0xFF chars give false, an empty string gives false, and
			// 123 gives true with i still 0.
			if (value.charAt(0) == (char)255) {
				while (i < value.length()) {
					if (value.charAt(i) != (char)255) {
						break;
					} else ++i;
				}
			}
		}
		return i<value.length();
	}
 
	
}
