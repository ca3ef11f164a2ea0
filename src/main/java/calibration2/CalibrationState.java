/*
 * Aggregate calibration record: two timestamps in epoch seconds, a reason code, analog and seal
 * flags, a statistic ID, nine sub-state objects and a wildcard field store. The constructor builds
 * each part with the analog flag, and clone copies the scalar fields and replaces each part with
 * its own clone. toPropertyString writes the scalar fields as key=value lines followed by each
 * part's own text; loadFromProperties reads that text back into the scalar fields and then hands
 * the whole string to each part. toMap merges everything into one key/value map, with dates
 * formatted in UTC.
 */
package calibration2;

import app.wildcard.WildcardFieldStore;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class CalibrationState implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    /**
     * Both timestamps are whole seconds since the epoch, defaulting to creation time; toMap
     * multiplies them by 1000 to get milliseconds.
     */
    long oldTimeValue = System.currentTimeMillis() / 1000;
    long nextCalibrationDateUTS = System.currentTimeMillis() / 1000;
    boolean isAnalog = false;
    boolean sealNumberOK = false;
    /**
     * Only clone, toPropertyString and loadFromProperties read or write reason.
     */
    int reason = 0;
    
    //Contains data and respective setter and getter methods
    private Vehicle counterState;
    private CustomerData pageState;
    private TechnicianCard textState;
    private DeviceSettings dataState;
    private ManipulationInfo timeState;
    private TyreData2 logState;
    private ImsData flagState;
    private M1n1 rangeState;
    private SensorData2 sealState;
    private WildcardFieldStore wildcardFieldStore;
    /**
     * Stays -1 until set through setStatisticID or loaded from properties.
     */
    private int statisticID = -1;
    
    public CalibrationState()
    {
        this(false);
    }
    
    public CalibrationState(boolean isAnalog)
    {
        this.isAnalog= isAnalog;
        
        counterState = new Vehicle(isAnalog);
        pageState = new CustomerData(isAnalog);
        textState = new TechnicianCard(isAnalog);
        dataState = new DeviceSettings(isAnalog);
        timeState = new ManipulationInfo(isAnalog);
        // logState is the only part built without the analog flag, and loadFromProperties does not
        // call setAnalog on it.
        logState = new TyreData2();
        flagState = new ImsData(isAnalog);
        rangeState = new M1n1(isAnalog);
        sealState = new SensorData2(isAnalog);
        wildcardFieldStore = new WildcardFieldStore(isAnalog);
    }
    
    public WildcardFieldStore getWildcardFieldStore()
    {
        return wildcardFieldStore;
    }
    
    public ArrayList getPanels()
    {
        return wildcardFieldStore.getPanels();
    }
    
    public boolean isSealed()
    {
        // True when the wildcard store reports panels; neither sealState nor sealNumberOK is
        // consulted.
        return wildcardFieldStore.hasPanels();
    }
    
    public TechnicianCard getTextState()
    {
        return textState;
    }
    
    public CustomerData getPageState()
    {
        return pageState;
    }
    
    public DeviceSettings getDataState()
    {
        return dataState;
    }
    
    public Vehicle getCounterState()
    {
        return counterState;
    }
    
    public TyreData2 getLogState()
    {
        return logState;
    }
    
    public ManipulationInfo getTimeState()
    {
        return timeState;
    }
    
    
    public ImsData getFlagState()
    {
        return flagState;
    }
    
    public M1n1 getRangeState()
    {
        return rangeState;
    }
    
    public SensorData2 getSealState()
    {
        return sealState;
    }
    
    public boolean isAnalog()
    {
        return isAnalog;
    }
    
    public boolean isSealNumberOK()
    {
        return sealNumberOK;
    }
    
    public void setSealNumberOK(boolean sealNumberOK)
    {
        this.sealNumberOK = sealNumberOK;
    }
    
    public void setOldTimeValue(long uts)
    {
        oldTimeValue = uts;
    }
    
    public long getOldTimeValue()
    {
        return oldTimeValue;
    }
    
    public void setNextCalibrationDateUTS(long uts)
    {
        nextCalibrationDateUTS = uts;
    }
    
    public long getNextCalibrationDateUTS()
    {
        return nextCalibrationDateUTS;
    }
    
    /**
     Creates a clone of this object.
     **/
    public Object clone()
    {
        // The constructor builds a full set of parts, which are then replaced one by one with
        // clones of this object's parts.
        CalibrationState retVal = new CalibrationState(isAnalog);
        
        retVal.textState = (TechnicianCard)textState.clone();
        retVal.pageState = (CustomerData)pageState.clone();
        retVal.dataState = (DeviceSettings)dataState.clone();
        retVal.timeState = (ManipulationInfo)timeState.clone();
        retVal.logState = (TyreData2)logState.clone();
        retVal.counterState = (Vehicle)counterState.clone();
        retVal.flagState = (ImsData)flagState.clone();
        retVal.rangeState = (M1n1)rangeState.clone();
        retVal.sealState = (SensorData2)sealState.clone();
        
        
        retVal.oldTimeValue = oldTimeValue;
        retVal.nextCalibrationDateUTS = nextCalibrationDateUTS;
        retVal.reason = reason;
        retVal.isAnalog= isAnalog;
        retVal.sealNumberOK= sealNumberOK;
        retVal.wildcardFieldStore = wildcardFieldStore.clone();
        retVal.statisticID = statisticID;
        return retVal;
    }
    
    public String toPropertyString()
    {
        // Output is key=value lines with the parts' sections appended in a fixed order; if a part
        // also wrote one of these six keys, the later line would win when the text is loaded.
        String property = "";
        property += "oldTimeValue=" + Long.toString(oldTimeValue) + "\n";
        property += "nextCalibrationDateUTS=" + Long.toString(nextCalibrationDateUTS) + "\n";
        property += "reason=" + Integer.toString(reason) + "\n";
        property += "isAnalog=" + Boolean.toString(isAnalog) + "\n";
        property += "sealNumberOK=" + Boolean.toString(sealNumberOK) + "\n";
        property += "statisticID="+ Integer.toString(statisticID) + "\n";

        property += textState.toProperties() + "\n";
        property += pageState.toPropertiesString() + "\n";
        property += dataState.toProperties() + "\n";
        property += timeState.toProperties() + "\n";
        property += logState.describe() + "\n";
        property += counterState.toProperties() + "\n";
        property += flagState.toPropertyString() + "\n";
        property += rangeState.toProperties() + "\n";
        property += sealState.toProperties() + "\n";
        // The wildcard text comes last and gets no trailing newline.
        property += wildcardFieldStore.toText();
        
        return property;
    }

    public void loadFromProperties(String property)
    {
        try
        {
            // Doubling every backslash makes Properties.load keep a single backslash in a value
            // instead of starting an escape sequence; the parts also receive this doubled text.
            property = property.replace("\\", "\\\\");
            
            Properties properties = new Properties();
            StringReader reader = new StringReader(property);
            properties.load(reader);
            
            // A missing oldTimeValue, reason or statisticID makes the parse throw
            // NumberFormatException, which is printed and ends loading, so fields read before it
            // keep their new values and later ones stay unchanged; only nextCalibrationDateUTS
            // falls back to 0.
            oldTimeValue = Long.parseLong(properties.getProperty("oldTimeValue"));
            nextCalibrationDateUTS = Long.parseLong(properties.getProperty("nextCalibrationDateUTS", "0"));
            reason = Integer.parseInt(properties.getProperty("reason"));
            // A missing isAnalog or sealNumberOK reads as false.
            isAnalog = Boolean.parseBoolean(properties.getProperty("isAnalog"));
            sealNumberOK = Boolean.parseBoolean(properties.getProperty("sealNumberOK"));
            
            // Each part receives the whole escaped text rather than the parsed Properties.
            textState.fromProperties(property);
            pageState.fromPropertiesString(property);
            dataState.fromProperties(property);
            timeState.fromProperties(property);
            logState.fromProperties(property);
            counterState.fromProperties(property);
            flagState.fromPropertyString(property);
            rangeState.fromProperties(property);
            sealState.fromProperties(property);
            
            // Pushes the loaded analog flag into each part after its values are read; logState
            // gets none.
            textState.setAnalog(isAnalog);
            pageState.setAnalog(isAnalog);
            dataState.setAnalog(isAnalog);
            timeState.setAnalog(isAnalog);
            counterState.setAnalog(isAnalog);
            flagState.setAnalog(isAnalog);
            rangeState.setAnalog(isAnalog);
            sealState.setAnalog(isAnalog);
            // The wildcard store is rebuilt for the loaded analog flag before its values are read
            // from the parsed Properties.
            wildcardFieldStore = new WildcardFieldStore(isAnalog);
            wildcardFieldStore.loadValues(properties);
            // statisticID is read last, so a failure here comes after every other field and part
            // has loaded.
            statisticID = Integer.parseInt(properties.getProperty("statisticID"));
            

        } catch (IOException | NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    public Map toMap()
    {
        // put all translations into map
         Map map = new HashMap();
        
        // Dates are formatted at medium length in the default locale but in UTC, so the day shown
        // does not depend on the machine's time zone.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        map.put("IsAnalog", Boolean.toString(isAnalog).toUpperCase());        
        Date currentDate = new Date(System.currentTimeMillis());
        Date calDate = new Date(oldTimeValue * 1000);
        Date nextCalDate = new Date(nextCalibrationDateUTS * 1000);
        
        map.put("NEXT_CAL_DATE", df.format(nextCalDate));
        map.put("CALIBRATION_DATE", df.format(calDate));
        // The _LONG entries are Long milliseconds, not strings, e.g. oldTimeValue 86400 gives
        // 86400000.
        map.put("CALIBRATION_DATE_LONG", calDate.getTime());
        map.put("CURRENT_DATE", df.format(currentDate));
        map.put("CURRENT_DATE_LONG", currentDate.getTime());
        // Parts are merged in this order with the wildcard values last; a key present in several
        // maps keeps the later value, including over the date keys above.
        map.putAll(textState.toMap());
        map.putAll(pageState.toMap());
        map.putAll(dataState.toMap());
        map.putAll(timeState.toMap());
        map.putAll(logState.toMap());
        map.putAll(counterState.toMap());
        map.putAll(flagState.toMap());
        map.putAll(rangeState.toMap());
        map.putAll(sealState.toMap());
        map.putAll(wildcardFieldStore.getValues());
        
        return map;
    }

    public int getStatisticID()
    {
        return statisticID;
    }

    public void setStatisticID(int id)
    {
        this.statisticID = id;
        
    }


}
