/*
 * Loads valrotix analysis limits from the INSPECTION configuration store or from a Properties
 * object, parsing each key with a literal fallback. toProperties writes them back under the same
 * keys, so the Properties constructor can read its output. Overspeeding and activity-type checks
 * each keep a duration and a distance, and a boolean flag picks which one is set on load and which
 * one is exported. resetParts applies hard-coded literals per part. clone and defaultProperties go
 * through the no-argument constructor and so read the configuration store on every call. Getters
 * and setters read and assign the fields without checks.
 */
package app.report;

import app.settings.ComponentId;
import app.settings.Configuration;

import java.util.Properties;

/**
 * Holds valrotix analysis limits loaded from configuration or from Properties. Each value can
 * also be restored to its built-in default by resetParts, whose groups are selected with the
 * PART_* bit flags.
 */
public class ValrotixSettings {
	/** Part flag for {@link #resetParts(int)}: activity, error and calibration settings. */
	public final static int PART_ACTIVITY = 0x1;
	/** Part flag for {@link #resetParts(int)}: overspeeding settings. */
	public final static int PART_OVERSPEED = 0x2;
	/** Part flag for {@link #resetParts(int)}: driving and rest times. */
	public final static int PART_DRIVING_TIMES = 0x4;

	private int unnormalAcceleration;/*  for reset value: 10*/

	/**
	 * A constructor sets this only when activityTimeCheck ends up false; otherwise it stays 0
	 * until its setter or resetParts assigns it, and toProperties exports it only while the flag
	 * is false.
	 */
	private int distanceActivityTypeChecking;/*  for reset value: 500*/

	private long durationActivityTypeChecking;/* for reset value: 120*/

	private int activityType;/*  for reset values: 3*/

	private int dataIntegrityErrors;/*  for reset values: 0*/

	private int motionDataErrors;/*  for reset values: 0*/

	private int internalFaults;/*  for reset values: 0*/

	private int powerSupplyInterruptions;/*   for reset values: 0*/

	private int securityBreaches;/*   for reset values: 0*/

	private int timeAdjustments;// for reset values: 2

	/**
	 * No resetParts part touches this field, and the same holds for imsErrors, overspeedings,
	 * deltaK, deltaL and useSwissMode; only the constructors, the setter and clone assign them.
	 */
	private int vehicleMotionErrors;

	private int imsErrors;

	private long continuousDrivingTime;/*  for reset values: 300*/

	private long continuousRestTime;/*  for reset values: 300*/

	private long dailyDrivingTime;/*  for reset values: 900*/

	private long dailyRestTime;/*  for reset values: 300*/

	private long doubleWeeklyDrivingTime;/*  for reset values: 7200*/

	/**
	 * Both constructors assign this on each of their three branches, so loading always replaces
	 * the initializer.
	 */
	private boolean activityTimeCheck=true;/* true: activity type is checked by duration, false: by distance*/

	private boolean overspeedTimeCheck=true;/* true: overspeeding is checked by duration, false: by distance*/

	private int overspeedingThreshold;/*   for reset values: 90*/

	/**
	 * A constructor sets this only when overspeedTimeCheck ends up false; in the duration case it
	 * stays 0, and toProperties omits it while the flag is true.
	 */
	private int overspeedingDistance;   /*  for reset values: 500*/

	private int overspeedings;

	private long overspeedingDuration;/* for reset values: 120*/

	private long calibrationPeriod;/* for reset values: 180*/

	private long timeAdjustmentPeriod;/* for reset values: 7*/

	private long eventsFaultsRegPeriod;/* for reset values: 60*24*60*365*2*/

	private long eventsFaultsVdoPeriod;/* for reset values: 60*24*60*365*2*/

	private long eventTypeFaultsRegPeriod;/* for reset values: 1*/

	private long eventTypeFaultsVdoPeriod;/* for reset values: 1*/

	private int calibrations;/* for reset values: 2*/

	private long weeklyDrivingTime;/* for reset values: 3600*/

	private long weeklyRestTime;/* for reset values: 7200*/

	private int replacementActivity;/* for reset values: 4*/

	private int handleOutOfScope;/* for reset values: 0*/

	private long event8Period;/* for reset values: 5*/

	private int deltaK;/* default: 6*/

	private int deltaL;/* default: 2*/

	private boolean useSwissMode = false;

	public ValrotixSettings () {
		// A non-numeric entry for any key makes a parse throw NumberFormatException out of this
		// constructor, and so also out of clone and defaultProperties, which call it.
		Configuration config = valnovia.ValnoViaManager.getInstance().getStore(ComponentId.INSPECTION);
		// Each fallback literal here equals the literal resetParts assigns to the same field, so a
		// missing key and a reset agree; keep them in step when changing either. The key spellings
		// must also match the Properties constructor and toProperties, or a saved value is read
		// back as the fallback.
		this.continuousDrivingTime = Long.parseLong(config.getStringOrDefault("continous_driving_time", "300"));
		this.continuousRestTime = Long.parseLong(config.getStringOrDefault("continous_rest_time", "300"));
		this.dailyDrivingTime= Long.parseLong(config.getStringOrDefault("daily_driving_time", "900"));
		this.dailyRestTime= Long.parseLong(config.getStringOrDefault("daily_rest_time", "300"));
		this.weeklyDrivingTime = Long.parseLong(config.getStringOrDefault("weekly_driving_time", "3600"));
		this.doubleWeeklyDrivingTime = Long.parseLong(config.getStringOrDefault("double_weekly_driving_time", "7200"));
		this.weeklyRestTime = Long.parseLong(config.getStringOrDefault("weekly_rest_time", "7200"));

		this.securityBreaches = Integer.parseInt(config.getStringOrDefault("security_breach", "0"));
		this.powerSupplyInterruptions = Integer.parseInt(config.getStringOrDefault("power_supply_interruption", "0"));
		this.dataIntegrityErrors = Integer.parseInt(config.getStringOrDefault("data_integrity_error", "0"));
		this.motionDataErrors = Integer.parseInt(config.getStringOrDefault("motion_data_error", "0"));
		this.internalFaults =  Integer.parseInt(config.getStringOrDefault("no_of_internal_fault", "0"));
		this.timeAdjustments = Integer.parseInt(config.getStringOrDefault("no_of_timeadjustments", "2"));
		this.timeAdjustmentPeriod= Long.parseLong(config.getStringOrDefault("period_of_timeadjustments", "7"));
		// 63072000 is the product 60*24*60*365*2 given on the field.
		this.eventsFaultsRegPeriod= Long.parseLong(config.getStringOrDefault("period_events_faults_reg", "63072000"));
		this.eventsFaultsVdoPeriod= Long.parseLong(config.getStringOrDefault("period_events_faults_vdo", "63072000"));
		this.eventTypeFaultsRegPeriod = Long.parseLong(config.getStringOrDefault("period_type_events_faults_reg", "1"));
		this.eventTypeFaultsVdoPeriod = Long.parseLong(config.getStringOrDefault("period_type_events_faults_vdo", "1"));
		this.calibrations = Integer.parseInt(config.getStringOrDefault("no_of_calibrations", "2"));
		this.calibrationPeriod= Long.parseLong(config.getStringOrDefault("period_of_calibrations", "180"));
		this.unnormalAcceleration= Integer.parseInt(config.getStringOrDefault("unnormal_acceleration", "10"));

		this.overspeedingThreshold = Integer.parseInt(config.getStringOrDefault("threshold_overspeeding", "90"));
		// This count has no reset literal, so after resetParts(PART_OVERSPEED) it keeps whatever
		// was loaded or set.
		this.overspeedings = Integer.parseInt(config.getStringOrDefault("no_of_overspeedings", "1"));
		this.deltaK=  Integer.parseInt(config.getStringOrDefault("deltak", "6"));
		this.deltaL=  Integer.parseInt(config.getStringOrDefault("deltal", "2"));
		this.event8Period = Long.parseLong(config.getStringOrDefault("periode_event_eight", "5"));
		this.replacementActivity = Integer.parseInt(config.getStringOrDefault("replacement_activity", "4"));
		this.handleOutOfScope = Integer.parseInt(config.getStringOrDefault("handle_out_of_scope", "0"));
		this.vehicleMotionErrors  = Integer.parseInt(config.getStringOrDefault("no_of_vehicle_motion", "0"));
		this.imsErrors = Integer.parseInt(config.getStringOrDefault("no_of_ims_error", "0"));
		// an empty duration or distance entry falls back to the default duration check
 		String dummyTime = config.getString("duration_overspeed_checking");
		String dummyDistance = config.getString("distance_overspeed_checking");
 		// Case table: when both entries are non-null and either is empty, the duration is 120 with
 		// the time check. Otherwise a non-empty duration wins even if a distance is also set:
 		// duration "60" with distance "800" gives duration 60, the time check, and distance 0.
 		// Otherwise the distance is used, with fallback 500, under the distance check.
 		if (dummyTime != null && dummyDistance != null && (dummyTime.length() == 0 || dummyDistance.length() == 0)){
			this.overspeedingDuration = Long.parseLong("120");
			this.overspeedTimeCheck=true;
		} else if (dummyTime != null && dummyTime.length() != 0){
			this.overspeedingDuration = Long.parseLong(config.getStringOrDefault("duration_overspeed_checking", "120"));
			this.overspeedTimeCheck=true;
		} else {
			// Reached when the duration entry is null, or when it is empty while the distance
			// entry is null; overspeedingDuration then stays 0.
			this.overspeedingDistance = Integer.parseInt(config.getStringOrDefault("distance_overspeed_checking", "500"));
			this.overspeedTimeCheck=false;
		}
		this.activityType =  Integer.parseInt(config.getStringOrDefault("activity_type", "3"));
		dummyTime =  config.getString("duration_activity_type_checking");
		dummyDistance = config.getString("distance_activity_type_checking");
		// The same three-way choice as for overspeeding, applied to the activity-type measures;
		// the measure not chosen keeps its 0 default.
		if (dummyTime != null && dummyDistance != null && (dummyTime.length() == 0 || dummyDistance.length() == 0)){
			this.durationActivityTypeChecking = Long.parseLong("120");
			this.activityTimeCheck=true;
		} else if (dummyTime != null && dummyTime.length() != 0){
			this.durationActivityTypeChecking = Long.parseLong(config.getStringOrDefault("duration_activity_type_checking", "120"));
			this.activityTimeCheck=true;
		} else {
			this.distanceActivityTypeChecking = Integer.parseInt(config.getStringOrDefault("distance_activity_type_checking", "500"));
			this.activityTimeCheck=false;
		}
		// parseBoolean ignores case, so "TRUE", "True" and "true" all enable the mode, and any
		// other text, including the "FALSE" fallback, disables it.
		useSwissMode = Boolean.parseBoolean(config.getStringOrDefault("use_swiss_mode", "FALSE"));
	}

	public ValrotixSettings (Properties values) {

		// Properties.getProperty returns the fallback only when the key is absent; a key present
		// with an empty value yields "", and the parse then throws NumberFormatException.
		this.continuousDrivingTime = Long.parseLong(values.getProperty("continous_driving_time", "300"));
		this.continuousRestTime = Long.parseLong(values.getProperty("continous_rest_time", "300"));
		this.dailyDrivingTime= Long.parseLong(values.getProperty("daily_driving_time", "900"));
		this.dailyRestTime= Long.parseLong(values.getProperty("daily_rest_time", "300"));
		this.weeklyDrivingTime = Long.parseLong(values.getProperty("weekly_driving_time", "3600"));
		this.doubleWeeklyDrivingTime = Long.parseLong(values.getProperty("double_weekly_driving_time", "7200"));
		this.weeklyRestTime = Long.parseLong(values.getProperty("weekly_rest_time", "7200"));

		this.securityBreaches = Integer.parseInt(values.getProperty("security_breach", "0"));
		this.powerSupplyInterruptions = Integer.parseInt(values.getProperty("power_supply_interruption", "0"));
		this.dataIntegrityErrors = Integer.parseInt(values.getProperty("data_integrity_error", "0"));
		this.motionDataErrors = Integer.parseInt(values.getProperty("motion_data_error", "0"));
		this.internalFaults =  Integer.parseInt(values.getProperty("no_of_internal_fault", "0"));
		this.timeAdjustments = Integer.parseInt(values.getProperty("no_of_timeadjustments", "2"));
		this.timeAdjustmentPeriod= Long.parseLong(values.getProperty("period_of_timeadjustments", "7"));
		this.eventsFaultsRegPeriod= Long.parseLong(values.getProperty("period_events_faults_reg", "63072000"));
		this.eventsFaultsVdoPeriod= Long.parseLong(values.getProperty("period_events_faults_vdo", "63072000"));
		this.eventTypeFaultsRegPeriod = Long.parseLong(values.getProperty("period_type_events_faults_reg", "1"));
		this.eventTypeFaultsVdoPeriod = Long.parseLong(values.getProperty("period_type_events_faults_vdo", "1"));
		this.calibrations = Integer.parseInt(values.getProperty("no_of_calibrations", "2"));
		this.calibrationPeriod= Long.parseLong(values.getProperty("period_of_calibrations", "180"));
		this.unnormalAcceleration= Integer.parseInt(values.getProperty("unnormal_acceleration", "10"));

		this.overspeedingThreshold = Integer.parseInt(values.getProperty("threshold_overspeeding", "90"));
		this.overspeedings = Integer.parseInt(values.getProperty("no_of_overspeedings", "1"));
		this.deltaK=  Integer.parseInt(values.getProperty("deltak", "6"));
		this.deltaL=  Integer.parseInt(values.getProperty("deltal", "2"));
		this.event8Period = Long.parseLong(values.getProperty("periode_event_eight", "5"));
		this.replacementActivity = Integer.parseInt(values.getProperty("replacement_activity", "4"));
		this.handleOutOfScope = Integer.parseInt(values.getProperty("handle_out_of_scope", "0"));
		this.vehicleMotionErrors  = Integer.parseInt(values.getProperty("no_of_vehicle_motion", "0"));
		this.imsErrors = Integer.parseInt(values.getProperty("no_of_ims_error", "0"));
		// an empty duration or distance entry falls back to the default duration check
		String dummyTime = values.getProperty("duration_overspeed_checking");
		String dummyDistance = values.getProperty("distance_overspeed_checking");
		// This test differs from the configuration constructor, because an empty distance entry
		// alone is enough. Distance "" with duration absent gives duration 120 and the time check.
		// Duration "" with distance absent falls through to distance 500 and the distance check.
		if ((dummyDistance != null && dummyDistance.length() == 0) || (dummyTime != null && dummyDistance != null && dummyTime.length() == 0)){
			this.overspeedingDuration = Long.parseLong("120");
			this.overspeedTimeCheck=true;
		} else if (dummyTime != null && dummyTime.length() != 0){
			// Output of toProperties with overspeedTimeCheck true has only the duration key and
			// lands here: the first test fails because the distance is null, and the duration is
			// non-empty.
			this.overspeedingDuration = Long.parseLong(values.getProperty("duration_overspeed_checking", "120"));
			this.overspeedTimeCheck=true;
		} else {
			this.overspeedingDistance = Integer.parseInt(values.getProperty("distance_overspeed_checking", "500"));
			this.overspeedTimeCheck=false;
		}
		this.activityType =  Integer.parseInt(values.getProperty("activity_type", "3"));
		dummyTime =  values.getProperty("duration_activity_type_checking");
		dummyDistance = values.getProperty("distance_activity_type_checking");
		// Unlike the overspeeding test above, this one matches the configuration constructor and
		// needs both entries present before an empty one selects the 120 fallback.
		if (dummyTime != null && dummyDistance != null && (dummyTime.length() == 0 || dummyDistance.length() == 0)){
			this.durationActivityTypeChecking = Long.parseLong("120");
			this.activityTimeCheck=true;
		} else if (dummyTime != null && dummyTime.length() != 0){
			// The key is known to exist here, so the fallback is never used and the value equals
			// dummyTime.
			this.durationActivityTypeChecking = Long.parseLong(values.getProperty("duration_activity_type_checking", "120"));
			this.activityTimeCheck=true;
		} else {
			// Reached when the duration is absent, or when it is empty with the distance absent;
			// in the latter case the 500 fallback applies.
			this.distanceActivityTypeChecking = Integer.parseInt(values.getProperty("distance_activity_type_checking", "500"));
			this.activityTimeCheck=false;
		}
		// toProperties writes this with Boolean.toString, which gives "true" or "false", so the
		// value survives a round trip.
		useSwissMode = Boolean.parseBoolean(values.getProperty("use_swiss_mode", "FALSE"));
	}

	public int getUnnormalAcceleration () {
		return this.unnormalAcceleration;
	}

	public int getDistanceActivityTypeChecking () {
		return this.distanceActivityTypeChecking;
	}

	public long getDurationActivityTypeChecking () {
		return this.durationActivityTypeChecking;
	}

	public int getActivityType()
	{
		return this.activityType;
	}

	public int getDataIntegrityErrors () {
		return this.dataIntegrityErrors;
	}

	public int getInternalFaults () {
		return this.internalFaults;
	}

	public int getMotionDataErrors () {
		return this.motionDataErrors;
	}

	public int getPowerSupplyInterruptions () {
		return this.powerSupplyInterruptions;
	}

	public int getSecurityBreaches () {
		return this.securityBreaches;
	}

	public int getTimeAdjustments(){
		return this.timeAdjustments;
	}

	public int getVehicleMotionErrors () {
		return this.vehicleMotionErrors;
	}

	public int getImsErrors () {
		return this.imsErrors;
	}

	public long getContinuousDrivingTime() {
		return this.continuousDrivingTime;
	}

	public long getContinuousRestTime() {
		return this.continuousRestTime;
	}

	public long getDailyDrivingTime() {
		return this.dailyDrivingTime;
	}

	public long getDailyRestTime() {
		return this.dailyRestTime;
	}

	public long getDoubleWeeklyDrivingTime() {
		return this.doubleWeeklyDrivingTime;
	}

	public int getOverspeedingThreshold() {
		return this.overspeedingThreshold;
	}
	public int getOverspeedings(){
		return this.overspeedings;
	}

	public  void setOverspeedings ( int cntOverspeedingBreaches) {
		this.overspeedings = cntOverspeedingBreaches;
	}

	public int getOverspeedingDistance () {
		return this.overspeedingDistance;
	}

	public long  getOverspeedingDuration () {
		return this.overspeedingDuration;
	}

	public long getCalibrationPeriod () {
		return this.calibrationPeriod;
	}

	public long getTimeAdjustmentPeriod () {
		return this.timeAdjustmentPeriod;
	}
	public  int getCalibrations () {
		return this.calibrations;
	}

	public int getDeltaK () {
		return this.deltaK;
	}

	public void setDeltaK ( int deltaK) {
		this.deltaK = deltaK;
	}

	public int getDeltaL () {
		return this.deltaL;
	}

	public void setDeltaL ( int deltaL ) {
		this.deltaL = deltaL;
	}

	public long getWeeklyDrivingTime () {
		return this.weeklyDrivingTime;
	}

	public long getWeeklyRestTime () {
		return this.weeklyRestTime;
	}

	public boolean isActivityTimeCheck () {
		return this.activityTimeCheck;
	}

	public boolean isOverspeedTimeCheck () {
		return this.overspeedTimeCheck;
	}

	public void setUnnormalAcceleration ( int acceleration ) {
		this.unnormalAcceleration= acceleration;
	}

	public void setDistanceActivityTypeChecking (int activityDistance  ) {
		this.distanceActivityTypeChecking = activityDistance;
	}

	public void setDurationActivityTypeChecking (long activityPeriod) {
		this.durationActivityTypeChecking = activityPeriod;
	}

	/**
	 * Only selects which activity measure toProperties exports; neither
	 * durationActivityTypeChecking nor distanceActivityTypeChecking changes.
	 */
	public void setActivityTimeCheck (boolean activityTimeCheck ) {
		this.activityTimeCheck = activityTimeCheck;
	}

	public void setActivityType(int activityType)
	{
		this.activityType= activityType;
	}

	public void setInternalFaults ( int cntInternalError ) {
		this.internalFaults = cntInternalError;
	}

	public void setDataIntegrityErrors ( int cntDataIntegrityError) {
		this.dataIntegrityErrors = cntDataIntegrityError;
	}

	public void setMotionDataErrors ( int cntMotionDataError ) {
		this.motionDataErrors = cntMotionDataError;
	}

	public void setPowerSupplyInterruptions ( int cntPowerSupplyBreaches) {
		this.powerSupplyInterruptions = cntPowerSupplyBreaches;
	}

	public void setSecurityBreaches ( int cntSecurityBreaches ) {
		this.securityBreaches = cntSecurityBreaches;
	}

	public void setTimeAdjustments(int cntTimeAdjustments){
		this.timeAdjustments=cntTimeAdjustments;
	}

	public void setVehicleMotionErrors ( int cntVehicleMotionError ) {
		this.vehicleMotionErrors = cntVehicleMotionError;
	}

	public void setImsErrors ( int cntImsError ) {
		this.imsErrors = cntImsError;
	}

	public void setContinuousDrivingTime (long continousDrivingTime) {
		this.continuousDrivingTime = continousDrivingTime;
	}

	public void setContinuousRestTime ( long continousRestTime) {
		this.continuousRestTime = continousRestTime;
	}

	public void setDailyDrivingTime ( long dailyDrivingTime) {
		this.dailyDrivingTime = dailyDrivingTime;
	}

	public void setDailyRestTime (long dailyRestTime) {
		this.dailyRestTime = dailyRestTime;
	}

	public void setDoubleWeeklyDrivingTime (long dblWeeklyDrivingTime) {
		this.doubleWeeklyDrivingTime = dblWeeklyDrivingTime;
	}

	public void setOverspeedingThreshold(int overspeeding) {
		this.overspeedingThreshold = overspeeding;
	}

		/**
		 * Does not switch overspeedTimeCheck; a new distance is exported only after
		 * setOverspeedTimeCheck(false).
		 */
		public void setOverspeedingDistance (int overspeedingDistance ) {
		this.overspeedingDistance = overspeedingDistance;
		 }

			public void setOverspeedingDuration ( long overspeedingPeriod) {
				this.overspeedingDuration = overspeedingPeriod;
			}


		/**
		 * Selects which of overspeedingDuration and overspeedingDistance toProperties writes; the
		 * other value stays in memory and in clones but is not saved.
		 */
		public void setOverspeedTimeCheck (boolean isOverspeedingTimeCheck ) {
			this.overspeedTimeCheck = isOverspeedingTimeCheck;
		}

		public void setCalibrationPeriod ( long periodOfRecalibrations ) {
			this.calibrationPeriod = periodOfRecalibrations;
		}

		public void setTimeAdjustmentPeriod ( long periodOfTimeAdjustments ) {
			this.timeAdjustmentPeriod = periodOfTimeAdjustments;
		}
		public  void setCalibrations ( int recalibrations ) {
			this.calibrations = recalibrations;
		}

		public void setWeeklyDrivingTime ( long weeklyDrivingTime) {
		      this.weeklyDrivingTime = weeklyDrivingTime;
		}

		public void setWeeklyRestTime ( long weeklyRestTime) {
			this.weeklyRestTime = weeklyRestTime;
		}

		public void setReplacementActivity ( int replacement) {
			this.replacementActivity = replacement;
		}

		public void setHandleOutOfScope ( int replacement) {
			this.handleOutOfScope = replacement;
		}

		public int getReplacementActivity () {
			return this.replacementActivity;
		}
		public int getHandleOutOfScope() {
			return this.handleOutOfScope;
		}

		public boolean isSwissMode() {
			return useSwissMode;
		}
		public long getEventsFaultsRegPeriod() {
			return this.eventsFaultsRegPeriod;
		}
		public long getEventsFaultsVdoPeriod() {
			return this.eventsFaultsVdoPeriod;
		}
		public long getEventTypeFaultsRegPeriod() {
			return this.eventTypeFaultsRegPeriod;
		}
		public long getEventTypeFaultsVdoPeriod() {
			return this.eventTypeFaultsVdoPeriod;
		}
		public void setEventsFaultsRegPeriod ( long periodOfEventsFaultsReg ) {
			this.eventsFaultsRegPeriod = periodOfEventsFaultsReg;
		}
		public void setEventsFaultsVdoPeriod ( long periodOfEventsFaultsVDO ) {
			this.eventsFaultsVdoPeriod = periodOfEventsFaultsVDO;
		}
		public  void setEventTypeFaultsRegPeriod ( long periodTypeOfEventsFaultsReg ) {
			this.eventTypeFaultsRegPeriod = periodTypeOfEventsFaultsReg;
		}
		public void setEventTypeFaultsVdoPeriod ( long periodTypeOfEventsFaultsVDO ) {
			this.eventTypeFaultsVdoPeriod = periodTypeOfEventsFaultsVDO;
		}

	public long getEvent8Period() {
		return event8Period;
	}

	public void setEvent8Period(long event8Period) {
		this.event8Period = event8Period;
	}

	public void resetParts ( int valuePart ) {
		// Each PART_ flag is tested on its own, so flags can be ORed. resetParts(PART_ACTIVITY |
		// PART_OVERSPEED), value 3, resets those two groups and leaves the driving times. A value
		// of 0 changes nothing, and bits outside 0x7 are ignored.
		if ((valuePart & PART_DRIVING_TIMES) != 0) {
			// This part also covers replacementActivity, handleOutOfScope and the two VDO event
			// periods, besides driving and rest times; the values are literals, so a configured
			// value is not restored.
			this.continuousDrivingTime = Long.parseLong("300");
			this.continuousRestTime =  Long.parseLong("300");
			this.dailyDrivingTime =  Long.parseLong("900");
			this.dailyRestTime = Long.parseLong("300");
			this.doubleWeeklyDrivingTime =  Long.parseLong("7200");
			this.weeklyDrivingTime =  Long.parseLong("3600");
			this.weeklyRestTime =  Long.parseLong("7200");
			this.replacementActivity = Integer.parseInt("4");
			this.handleOutOfScope = Integer.parseInt("0");
			this.eventsFaultsVdoPeriod =  Long.parseLong("63072000");
			this.eventTypeFaultsVdoPeriod =  Long.parseLong("1");
		}

		if ((valuePart & PART_ACTIVITY) != 0) {
			this.dataIntegrityErrors =  Integer.parseInt("0");
			this.motionDataErrors =  Integer.parseInt("0");
			// The chained assignment zeroes internalFaults as well as powerSupplyInterruptions.
			this.powerSupplyInterruptions =  this.internalFaults = Integer.parseInt("0");
			this.securityBreaches =  Integer.parseInt("0");
			this.timeAdjustments =  Integer.parseInt("2");
			this.calibrationPeriod =  Long.parseLong("180");
			this.timeAdjustmentPeriod =  Long.parseLong("7");
			this.calibrations =  Integer.parseInt("2");
			this.activityType =  Integer.parseInt("3");
			// Both activity measures are reset, while a constructor sets only the one its flag
			// selects; the flag below returns to the duration check.
			this.durationActivityTypeChecking =  Long.parseLong("120");
			this.unnormalAcceleration =  Integer.parseInt("10");
			this.distanceActivityTypeChecking =  Integer.parseInt("500");
			// The REG event periods are reset here, while their VDO counterparts belong to
			// PART_DRIVING_TIMES.
			this.eventsFaultsRegPeriod =  Long.parseLong("63072000");
			this.eventTypeFaultsRegPeriod =  Long.parseLong("1");
			this.event8Period =  Long.parseLong("5");
			this.activityTimeCheck=true;
		}

		if ((valuePart & PART_OVERSPEED) != 0) {
			// Restores both overspeeding measures and selects the duration; the overspeedings
			// count is left unchanged.
			this.overspeedTimeCheck=true;
		    this.overspeedingThreshold =  Integer.parseInt("90");
			this.overspeedingDistance =  Integer.parseInt("500");
			this.overspeedingDuration =  Long.parseLong("120");
		}
	}

	@Override
	public Object clone() {
		// Built through the no-argument constructor, so cloning reads and parses the INSPECTION
		// store before every field is overwritten below; Object.clone is not called, so Cloneable
		// is not needed.
		ValrotixSettings copy = new ValrotixSettings ();
		// All 38 fields are copied here; a new field must be copied too, or the clone keeps the
		// value read from configuration instead of this object's value.
		copy.unnormalAcceleration = this.unnormalAcceleration;
		copy.distanceActivityTypeChecking = this.distanceActivityTypeChecking;
		copy.durationActivityTypeChecking = this.durationActivityTypeChecking;
		copy.activityType = this.activityType;
		copy.replacementActivity = this.replacementActivity;
		copy.handleOutOfScope = this.handleOutOfScope;
		copy.dataIntegrityErrors = this.dataIntegrityErrors;
		copy.motionDataErrors = this.motionDataErrors;
		copy.internalFaults = this.internalFaults;
		copy.powerSupplyInterruptions = this.powerSupplyInterruptions;
		copy.securityBreaches = this.securityBreaches;
		copy.timeAdjustments = this.timeAdjustments;
		copy.continuousDrivingTime = this.continuousDrivingTime;
		copy.continuousRestTime = this.continuousRestTime;
		copy.dailyDrivingTime = this.dailyDrivingTime;
		copy.dailyRestTime = this.dailyRestTime;
		copy.doubleWeeklyDrivingTime = this.doubleWeeklyDrivingTime;
		copy.activityTimeCheck = this.activityTimeCheck;
		copy.overspeedTimeCheck = this.overspeedTimeCheck;
		copy.overspeedingThreshold = this.overspeedingThreshold;
		copy.overspeedingDistance = this.overspeedingDistance;
		copy.overspeedingDuration = this.overspeedingDuration;
		copy.calibrationPeriod = this.calibrationPeriod;
		copy.timeAdjustmentPeriod = this.timeAdjustmentPeriod;
		copy.eventsFaultsRegPeriod = this.eventsFaultsRegPeriod;
		copy.eventsFaultsVdoPeriod = this.eventsFaultsVdoPeriod;
		copy.eventTypeFaultsRegPeriod = this.eventTypeFaultsRegPeriod;
		copy.eventTypeFaultsVdoPeriod = this.eventTypeFaultsVdoPeriod;
		copy.event8Period = this.event8Period;
		copy.calibrations = this.calibrations;
		copy.weeklyDrivingTime = this.weeklyDrivingTime;
		copy.weeklyRestTime = this.weeklyRestTime;
		copy.useSwissMode = this.useSwissMode;
		copy.deltaK = this.deltaK;
		copy.deltaL = this.deltaL;
		copy.overspeedings = this.overspeedings;
		copy.vehicleMotionErrors = this.vehicleMotionErrors;
		copy.imsErrors = this.imsErrors;
		// Every field is a primitive, so later changes to either object do not affect the other.
		return copy;
	}

	public final static Properties defaultProperties () {
		  // This uses the configuring constructor, so the result reflects the INSPECTION store
		  // with its literal fallbacks rather than the resetParts literals; the two differ
		  // wherever the store overrides a value.
		  ValrotixSettings ts = new ValrotixSettings ();
		  // For each measure pair, the configured entries decide which single key appears.
		  return ts.toProperties();
	}

	public Properties toProperties () {
		// Starts from an empty Properties, so the result holds only the keys set below, with
		// numbers in plain decimal that the constructors parse back.
		Properties values = new Properties ();
		values.setProperty ("continous_driving_time",Long.toString (this.continuousDrivingTime));
		values.setProperty ("continous_rest_time",Long.toString (this.continuousRestTime));
		values.setProperty ("daily_driving_time",Long.toString (this.dailyDrivingTime));
		values.setProperty ("daily_rest_time",Long.toString (this.dailyRestTime));
		values.setProperty ("weekly_driving_time",Long.toString (this.weeklyDrivingTime));
		values.setProperty ("double_weekly_driving_time",Long.toString (this.doubleWeeklyDrivingTime));
		values.setProperty ("weekly_rest_time",Long.toString (this.weeklyRestTime));
		values.setProperty ("security_breach",Integer.toString (this.securityBreaches));
		values.setProperty ("power_supply_interruption",Integer.toString (this.powerSupplyInterruptions));
		values.setProperty ("data_integrity_error",Integer.toString (this.dataIntegrityErrors));
		values.setProperty ("motion_data_error",Integer.toString (this.motionDataErrors));
		values.setProperty ("no_of_internal_fault",Integer.toString (this.internalFaults));
		values.setProperty ("no_of_timeadjustments",Integer.toString (this.timeAdjustments));
		values.setProperty ("period_of_timeadjustments",Long.toString (this.timeAdjustmentPeriod));
		values.setProperty ("period_events_faults_vdo",Long.toString (this.eventsFaultsVdoPeriod));
		values.setProperty ("period_type_events_faults_vdo",Long.toString (this.eventTypeFaultsVdoPeriod));
		values.setProperty ("period_events_faults_reg",Long.toString (this.eventsFaultsRegPeriod));
		values.setProperty ("period_type_events_faults_reg",Long.toString (this.eventTypeFaultsRegPeriod));
		values.setProperty ("no_of_calibrations",Integer.toString (this.calibrations));
		values.setProperty ("period_of_calibrations",Long.toString (this.calibrationPeriod));
		values.setProperty ("unnormal_acceleration",Integer.toString (this.unnormalAcceleration));
		values.setProperty ("threshold_overspeeding",Integer.toString (this.overspeedingThreshold));
		values.setProperty ("no_of_overspeedings",Integer.toString (this.overspeedings));
		values.setProperty ("deltak",Integer.toString ( this.deltaK) );
		values.setProperty ("deltal",Integer.toString ( this.deltaL) );
		values.setProperty ("periode_event_eight",Long.toString ((this.event8Period ) ));
		values.setProperty("no_of_vehicle_motion", Integer.toString(vehicleMotionErrors));
		values.setProperty("no_of_ims_error", Integer.toString(imsErrors));
		values.setProperty("activity_type", Integer.toString(activityType));
		values.setProperty("replacement_activity", Integer.toString(this.replacementActivity));
		// The int widens to long here, which gives the same digits that the constructors read back
		// with Integer.parseInt.
		values.setProperty("handle_out_of_scope", Long.toString((this.handleOutOfScope)));
		values.setProperty("use_swiss_mode", Boolean.toString(useSwissMode));
		// Exactly one key of each measure pair is written, so reading the result back picks the
		// mode from whichever key exists; the unused measure is not saved and comes back as 0.
		if ( overspeedTimeCheck ) {
			values.setProperty("duration_overspeed_checking", Long.toString((this.overspeedingDuration)));
			values.remove("distance_overspeed_checking");
		}
		else {
			values.setProperty("distance_overspeed_checking", Integer.toString(this.overspeedingDistance));
			values.remove("duration_overspeed_checking");
		}
		if(activityTimeCheck) {
			values.setProperty("duration_activity_type_checking", Long.toString((this.durationActivityTypeChecking)));
			values.remove("distance_activity_type_checking");
		}
		else {
			values.setProperty("distance_activity_type_checking", Integer.toString((this.distanceActivityTypeChecking)));
			values.remove("duration_activity_type_checking");
		}
		return values;
	}

}
