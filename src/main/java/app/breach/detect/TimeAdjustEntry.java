package app.breach.detect;

/**
 * Used to sort time adjusts in ascending order
 */

class TimeAdjustEntry implements Comparable {
	public int index=0;
	public long time=0;
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + (int) (time ^ (time >>> 32));
		result = PRIME * result + index;
		return result;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final TimeAdjustEntry other = (TimeAdjustEntry) obj;
		if (time != other.time)
			return false;
		if (index != other.index)
			return false;
		return true;
	}	
	
	public int compareTo(Object o) {
		TimeAdjustEntry cal = (TimeAdjustEntry)o;
        // Orders by time, then index.
        if (time != cal.time)
        	return time < cal.time ? -1 : 1;
        return index - cal.index;
	}
}
