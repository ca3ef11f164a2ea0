/*
 * Keeps the inspection settings as string pairs in the inherited Properties and loads them when a
 * RUNTIME component event supplies the download path. onEvent reads config/Inspection_2.xml under
 * that path through InspectionXmlHandler.loadConfig. On any nonzero result it moves the file aside
 * as a read-only .bak, resets the values with setDefaults and writes them back with saveConfig.
 * setProfile is shared with the XML handler, which calls it on each inspection start tag so parsed
 * element values overwrite a full set of defaults. The key constants double as XML element names
 * and Properties keys.
 */
package inspection;

import app.settings.BaseConfig;
import app.settings.ComponentEvent;
import app.settings.ComponentId;
import app.settings.ComponentListener;
import app.settings.RuntimeConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class InspectionProfile extends BaseConfig implements ComponentListener {

    /**
     * Defaults are strings because Properties stores strings. buildXml writes them verbatim as
     * element text, and on reload every element except use_swiss_mode and the container elements
     * must parse as a long, so a new numeric default has to be a plain decimal integer string such
     * as "120".
     */
    public static final String DEFAULT_VERSION = "1" ;
    public static final String DEFAULT_UNNORMAL_ACCELERATION = "10" ;
    public static final String DEFAULT_ACTIVITY_TYPE = "3"; 
    public static final String DEFAULT_DISTANCE_CHECKING = "500";
    public static final String DEFAULT_DURATION_CHECKING = "120";
    public static final String DEFAULT_CONTINOUS_TIME = "300";
    public static final String DEFAULT_CONTINOUS_REST_TIME = "300";
    public static final String DEFAULT_DAILY_DRIVING_TIME = "900";
    public static final String DEFAULT_DAILY_REST_TIME = "300";
    public static final String DEFAULT_SECURITY_BREACH = "0" ;
    public static final String DEFAULT_WEEKLY_REST_TIME = "7200";
    public static final String DEFAULT_DELTAK = "6";
    public static final String DEFAULT_DELTAL = "2";
    public static final String DEFAULT_POWER_SUPPLY = "0";
    public static final String DEFAULT_DATA_INTEGRITY = "0";
    public static final String DEFAULT_THRESHOLD_OVERSPEEDING = "90";
    public static final String DEFAULT_NO_OF_OVERSPEEDINGS = "1";
    public static final String DEFAULT_DISTANCE_ACTIVITY = "500";
    public static final String DEFAULT_DURATION_ACTIVITY = "120";
    public static final String DEFAULT_PERIOD_OF_TIMEADJUSTMENTS = "7";
    public static final String DEFAULT_PERIOD_EVENTS_FAULTS_REG = "63072000";
    public static final String DEFAULT_PERIOD_EVENTS_FAULTS_VDO = "63072000";
    public static final String DEFAULT_PERIOD_TYPE_REG = "1";
    public static final String DEFAULT_PERIOD_TYPE_VDO = "1";
    public static final String DEFAULT_PERIOD_OF_CALIBRATIONS = "180";
    public static final String DEFAULT_MOTION_DATA_ERROR = "0";
    public static final String DEFAULT_NO_OF_TIMEADJUSTMENTS = "2";
    public static final String DEFAULT_REPLACEMENT_ACTIVITY = "4";
    public static final String DEFAULT_HANDLE_OUT_OF_SCOPE = "0";
    public static final String DEFAULT_NO_OF_VEHICLE_MOTION = "0";
    public static final String DEFAULT_USE_SWISS_MODE = "FALSE";
    public static final String DEFAULT_NO_OF_CALIBRATIONS = "2";
    public static final String DEFAULT_NO_OF_IMS_ERROR = "0";
    public static final String DEFAULT_NO_OF_INTERNAL_FAULT = "0";
    public static final String DEFAULT_PERIODE_EVENT_EIGHT = "0";
    public static final String DEFAULT_WEEKLY_DRIVING_TIME = "3600";
    public static final String DEFAULT_DOUBLE_WEEKLY_DRIVING_TIME = "7200";
    public static final String DEFAULT_PROFILE_NAME = "default";
    public static final String DEFAULT_IS_DEFAULT = "FALSE";
    public static final String DEFAULT_FIVE = "5";

    /**
     * Each key is both a Properties key and an XML element name, and the handler's characters()
     * switch uses them as case labels, so they must stay compile-time constants. Renaming one
     * makes existing files' elements with the old name fall into the switch default and be
     * dropped.
     */
    public static final String KEY_UNNORMAL_ACCELERATION = "unnormal_acceleration";
    public static final String KEY_ACTIVITY_TYPE = "activity_type";
    public static final String KEY_DISTANCE_ACTIVITY_TYPE_CHECKING = "distance_activity_type_checking";
    public static final String KEY_DURATION_ACTIVITY_TYPE_CHECKING = "duration_activity_type_checking";
    public static final String KEY_CONTINOUS_DRIVING_TIME = "continous_driving_time";
    public static final String KEY_CONTINOUS_REST_TIME = "continous_rest_time";
    public static final String KEY_DAILY_DRIVING_TIME = "daily_driving_time";
    public static final String KEY_DAILY_REST_TIME = "daily_rest_time";
    public static final String KEY_DATA_INTEGRITY_ERROR = "data_integrity_error";
    public static final String KEY_DOUBLE_WEEKLY_DRIVING_TIME = "double_weekly_driving_time";
    public static final String KEY_DELTAK = "deltak";
    public static final String KEY_DELTAL = "deltal";
    public static final String KEY_EVENT_THRESHOLDS = "event_thresholds";
    public static final String KEY_INSPECTION = "inspection";
    public static final String KEY_INSPECTIONS = "inspections";
    public static final String KEY_MOTION_DATA_ERROR = "motion_data_error";
    public static final String KEY_THRESHOLD_OVERSPEEDING = "threshold_overspeeding";
    public static final String KEY_NO_OF_OVERSPEEDINGS = "no_of_overspeedings";
    public static final String KEY_DISTANCE_OVERSPEED_CHECKING = "distance_overspeed_checking";
    public static final String KEY_DURATION_OVERSPEED_CHECKING = "duration_overspeed_checking";
    public static final String KEY_PERIOD_EVENTS_FAULTS_REG = "period_events_faults_reg";
    public static final String KEY_PERIOD_TYPE_EVENTS_FAULTS_REG = "period_type_events_faults_reg";
    public static final String KEY_PERIOD_EVENTS_FAULTS_VDO = "period_events_faults_vdo";
    public static final String KEY_PERIOD_TYPE_EVENTS_FAULTS_VDO = "period_type_events_faults_vdo";
    public static final String KEY_PERIOD_OF_TIMEADJUSTMENTS = "period_of_timeadjustments";
    public static final String KEY_PERIOD_OF_CALIBRATIONS = "period_of_calibrations";
    public static final String KEY_POWER_SUPPLY_INTERRUPTION = "power_supply_interruption";
    public static final String KEY_NO_OF_CALIBRATIONS = "no_of_calibrations"; 
    public static final String KEY_REPLACEMENT_ACTIVITY = "replacement_activity";
    public static final String KEY_HANDLE_OUT_OF_SCOPE = "handle_out_of_scope";
    public static final String KEY_SECURITY_BREACH = "security_breach";
    public static final String KEY_USE_SWISS_MODE = "use_swiss_mode";
    public static final String KEY_NO_OF_TIMEADJUSTMENTS = "no_of_timeadjustments";
    public static final String KEY_NO_OF_INTERNAL_FAULT = "no_of_internal_fault";
    public static final String KEY_TOLERANCES = "tolerances";
    public static final String KEY_WEEKLY_DRIVING_TIME = "weekly_driving_time";
    public static final String KEY_WEEKLY_REST_TIME = "weekly_rest_time";
    public static final String KEY_PERIODE_EVENT_EIGHT = "periode_event_eight";
    public static final String KEY_NO_OF_VEHICLE_MOTION = "no_of_vehicle_motion";
    public static final String KEY_NO_OF_IMS_ERROR = "no_of_ims_error";

    /**
     * These three travel as attributes rather than elements: version on the inspections tag, name
     * and isDefault on the inspection tag. loadConfig reports a version mismatch unless
     * KEY_VERSION ends up equal to "1".
     */
    public static final String KEY_VERSION = "version";
    public static final String KEY_NAME = "name";
    public static final String KEY_IS_DEFAULT = "isDefault";

    /**
     * Download path from the last RUNTIME event that carried one; null until then.
     */
    private Path dataDirectory = null;

    public InspectionProfile() {
        super(ComponentId.INSPECTION);
    }

    @Override
    public void apply() {
    }

    /**
     * Only RUNTIME events matter here. Once a path is present, the loaded or default values land
     * in the shared properties and markLoaded follows, whatever the load result was.
     */
    @Override
    public void onEvent(ComponentEvent event) {
        if (event.getComponentId() == ComponentId.RUNTIME) {
            // The event source is cast to BaseConfig, so a RUNTIME event from any other source
            // type ends in a ClassCastException.
            final Path path = ((BaseConfig)event.getSource()).getPath(RuntimeConfig.DOWNLOAD_PATH_KEY);
            // With no download path nothing is read and markLoaded is not called.
            if (path != null) {
                dataDirectory = path;

                //Load/load + migrate the inspection settings. Start..
                final Path inspectionXml = dataDirectory.resolve("config").resolve("Inspection_2.xml");
                // loadConfig returns 0 on success, -3 when the file is absent, -2 on a version
                // other than "1" and -1 on any read or parse failure; every nonzero code leads to
                // the backup-plus-defaults path.
                if (InspectionXmlHandler.loadConfig(inspectionXml, properties) != 0){
                    try{
                        final Path inspectionXmlBackup = dataDirectory.resolve("config").resolve("Inspection_2.xml.bak");
                        // A previous backup was made read-only below, so it has to be made
                        // writable before it can be deleted and replaced.
                        if (Files.exists(inspectionXmlBackup) && !Files.isWritable(inspectionXmlBackup)){
                            inspectionXmlBackup.toFile().setWritable(true);
                            Files.deleteIfExists(inspectionXmlBackup);
                        }
                        //Create a backup
                        Files.move(inspectionXml, inspectionXmlBackup);
                        // The backup is set read-only, which is why later runs must unlock it
                        // before they can remove it.
                        if (Files.exists(inspectionXmlBackup)){
                            inspectionXmlBackup.toFile().setWritable(false);
                        }
                    }
                    catch(IOException ex){
                        // A failed move, for instance when the config file does not exist (-3), is
                        // only printed; the defaults below are still applied and saved.
                        ex.printStackTrace();
                    }

                    // setProfile overwrites the keys it names but leaves use_swiss_mode,
                    // no_of_internal_fault, periode_event_eight, no_of_vehicle_motion and
                    // no_of_ims_error untouched. Any value a partial parse stored for those five
                    // survives; otherwise buildXml writes its own fallbacks for them.
                    setDefaults(properties);
                    // Writes the default set under the original file name; writeEncrypted clears
                    // the read-only flag first if the file exists and is locked.
                    InspectionXmlHandler.saveConfig(inspectionXml, properties);
                }

                //Load/load +migrate inspection settings. End...

                markLoaded();
            }
        }
    }

    /**
     * Name "default", isDefault "FALSE", version "1", plus every threshold default that setProfile
     * sets.
     */
    static void setDefaults(Properties profileValues) {
        setProfile(profileValues, DEFAULT_PROFILE_NAME, DEFAULT_IS_DEFAULT, DEFAULT_VERSION);
    }

    /**
     * Called by InspectionXmlHandler at each inspection start tag. Values met before that tag are
     * therefore overwritten, and when there are several inspection elements the last one's values
     * remain.
     */
    static void setProfile(Properties profileValues, String profileName, String isDefault, String version) {


        // profileName comes straight from the name attribute, so a file needs that attribute to
        // load: when it is missing the value is null, setProperty throws a NullPointerException,
        // and loadConfig returns -1.
        profileValues.setProperty(KEY_NAME, profileName);
        // version is whatever the preceding inspections tag supplied. With no such tag it is the
        // handler's initial empty string, which fails the version check.
        profileValues.setProperty(KEY_VERSION, version);
        profileValues.setProperty(KEY_IS_DEFAULT, isDefault);

        profileValues.setProperty(KEY_CONTINOUS_DRIVING_TIME, DEFAULT_CONTINOUS_TIME);
        profileValues.setProperty(KEY_CONTINOUS_REST_TIME, DEFAULT_CONTINOUS_REST_TIME);
        profileValues.setProperty(KEY_DAILY_DRIVING_TIME, DEFAULT_DAILY_DRIVING_TIME);
        profileValues.setProperty(KEY_DAILY_REST_TIME, DEFAULT_DAILY_REST_TIME);
        profileValues.setProperty(KEY_WEEKLY_DRIVING_TIME, DEFAULT_WEEKLY_DRIVING_TIME);
        profileValues.setProperty(KEY_DOUBLE_WEEKLY_DRIVING_TIME, DEFAULT_DOUBLE_WEEKLY_DRIVING_TIME);
        profileValues.setProperty(KEY_WEEKLY_REST_TIME, DEFAULT_WEEKLY_REST_TIME);

        profileValues.setProperty(KEY_SECURITY_BREACH, DEFAULT_SECURITY_BREACH);
        profileValues.setProperty(KEY_POWER_SUPPLY_INTERRUPTION, DEFAULT_POWER_SUPPLY);
        profileValues.setProperty(KEY_DATA_INTEGRITY_ERROR, DEFAULT_DATA_INTEGRITY);
        profileValues.setProperty(KEY_MOTION_DATA_ERROR, DEFAULT_MOTION_DATA_ERROR);
        profileValues.setProperty(KEY_NO_OF_TIMEADJUSTMENTS, DEFAULT_NO_OF_TIMEADJUSTMENTS);
        profileValues.setProperty(KEY_PERIOD_OF_TIMEADJUSTMENTS, DEFAULT_PERIOD_OF_TIMEADJUSTMENTS);
        profileValues.setProperty(KEY_NO_OF_CALIBRATIONS, DEFAULT_NO_OF_CALIBRATIONS);
        profileValues.setProperty(KEY_PERIOD_OF_CALIBRATIONS, DEFAULT_PERIOD_OF_CALIBRATIONS);

        profileValues.setProperty(KEY_UNNORMAL_ACCELERATION, DEFAULT_UNNORMAL_ACCELERATION);
        profileValues.setProperty(KEY_THRESHOLD_OVERSPEEDING, DEFAULT_THRESHOLD_OVERSPEEDING);
        // Both overspeed checking keys are set, but buildXml writes duration whenever it is
        // non-empty. After saving and reloading the defaults, only duration_overspeed_checking
        // ("120") remains.
        profileValues.setProperty(KEY_DURATION_OVERSPEED_CHECKING, DEFAULT_DURATION_CHECKING);
        profileValues.setProperty(KEY_DISTANCE_OVERSPEED_CHECKING, DEFAULT_DISTANCE_CHECKING);
        profileValues.setProperty(KEY_ACTIVITY_TYPE, DEFAULT_ACTIVITY_TYPE);
        // The activity-type checking pair behaves the same way: duration wins on save whenever it
        // is non-empty.
        profileValues.setProperty(KEY_DURATION_ACTIVITY_TYPE_CHECKING, DEFAULT_DURATION_ACTIVITY);
        profileValues.setProperty(KEY_DISTANCE_ACTIVITY_TYPE_CHECKING, DEFAULT_DISTANCE_ACTIVITY);
        profileValues.setProperty(KEY_REPLACEMENT_ACTIVITY, DEFAULT_REPLACEMENT_ACTIVITY);
        profileValues.setProperty(KEY_HANDLE_OUT_OF_SCOPE, DEFAULT_HANDLE_OUT_OF_SCOPE);

        profileValues.setProperty(KEY_DELTAK, DEFAULT_DELTAK);
        profileValues.setProperty(KEY_DELTAL, DEFAULT_DELTAL);

        profileValues.setProperty(KEY_NO_OF_OVERSPEEDINGS, DEFAULT_NO_OF_OVERSPEEDINGS);    

        profileValues.setProperty(KEY_PERIOD_EVENTS_FAULTS_REG, DEFAULT_PERIOD_EVENTS_FAULTS_REG);    
        profileValues.setProperty(KEY_PERIOD_TYPE_EVENTS_FAULTS_REG, DEFAULT_PERIOD_TYPE_REG);    

        profileValues.setProperty(KEY_PERIOD_EVENTS_FAULTS_VDO, DEFAULT_PERIOD_EVENTS_FAULTS_VDO);    
        profileValues.setProperty(KEY_PERIOD_TYPE_EVENTS_FAULTS_VDO, DEFAULT_PERIOD_TYPE_VDO);    

    }

}
