package app.speed.api;

/**
 *  Interface to provide valrotix related Information
 */
public interface SpeedBlockInfo {

	/**
	 * @return start date of the speedblock
	 */
	public long getBeginDate();

	/**
	 * The 60 speeds as text, separated by ';'.
	 */
	public String toSpeedString();
	
	public int[] getSpeeds();
}
