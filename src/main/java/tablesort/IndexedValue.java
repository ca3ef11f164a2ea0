package tablesort;

/**
 * Helper class holding a Comparable value together with its row position.
 *
 * Instances of this class are sorted by their value, equal values by their position.
 *
 */

/* The constructor creates a 'holder' object with the value itself and an integer of the position */
/* The 'holder' objects are sorted by value using the TreeSet class */

class IndexedValue implements Comparable
{
	public final Object value;
	public final int position;

	public IndexedValue(Object value, int position)
	{
		this.value = value;
		this.position = position;
	}

	/**
	 * Compares by value; equal values are ordered by position and never reported as equal.
	 * 
	 * @param holder
	 * @return negative if this < holder, positive otherwise
	 * @throws ClassCastException if the value is not Comparable
	 */
	public int compareHolder(IndexedValue holder)
	{
		// A value that is not Comparable throws here during sorting; null values sort first.
		Comparable comp = (Comparable)value;
		int result;
		if(value == null || holder.value == null)
			result = value == null ? (holder.value == null ? 0 : -1) : 1;
		else
			result = comp.compareTo(holder.value);
		if(result == 0)
			result =  position >= holder.position ? 1 : -1;
		return result;
	}
	
	/**
	 * Hash code is the position in the index array.
	 */
	public int hashCode()
	{
		return position;
	}
	/**
	 * Comparing identity only by position in the index array and reference of the value.
	 */
	public boolean equals(Object comp)
	{
		if(comp instanceof IndexedValue)
		{
			IndexedValue other = (IndexedValue)comp;
			if(position == other.position && value == other.value)
				return true;
		}
		return false;
	}
	
	/**
	 * Sorting like for any other java container.
	 * 
	 * @param other
	 * @return result of compareHolder
	 * @throws ClassCastException if other is not of the same type
	 */
	public int compareTo(Object other)
	{
		return  compareHolder((IndexedValue)other);
	}
}
// end of IndexedValue.java
