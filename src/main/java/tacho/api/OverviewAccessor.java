package tacho.api;

import parse.errors.TachoParseException;

/**
 * Serves as interface for OverviewBlocks. Contains all the relevant fields of
 * a DTCO OverviewBlock.
 */
public interface OverviewAccessor {
    ///////////////////////////////
    // Tacho Identification
    ///////////////////////////////

    /**
     * The associated vin number
     */
    public String getVin();

    /**
     * The codepage identifier for this card
     */
    public int getVrnCodepage();


    /**
     * The countryCode character
     */
    public char getNationCode();

    /**
     * The vrnType character
     */
    public char getVrnType();

    /**
     * The slot index for this card
     */
    public int getSlotIndex();

    /**
     * The registration number of this vehicle
     */
    public String getRegistrationNumber();

    /**
     * Number of companyLocks for this card
     */
    public int getCompanyLockCount();

    /**
     * The country code
     */
    public String getCountryCode();

    ///////////////////////////////
    // VIN management
    ///////////////////////////////

    /**
     * The name of the vehicle.
     */
    public String getVehicleName();

    ///////////////////////////////
    // Registration Text and Company
    ///////////////////////////////

    /**
     * The registered text identifier
     */
    public String getRegistrationText();

    /**
     * Returns the amount of control activities performed in the overview page.
     * @return amount of entries in control activity
     */
    public int getControlActivityCount();

    ///////////////////////////////
    // Downloading Metadata
    ///////////////////////////////

    /**
     * The beginning time of a card download
     */
    public long getDownloadStart();

    /**
     * The ending time of a card download
     */
    public long getDownloadEnd();

    ///////////////////////////////
    // Parsing Routine
    ///////////////////////////////

	/**
	 * Parse an OverviewBlock for a DTCO.
	 * 
	 * @param data byte array containing data to parse
	 * @param start first byte to parse
	 * @return parsing position in byte array data
	 */
	public int parse(byte[] data, int start) throws TachoParseException;

}
