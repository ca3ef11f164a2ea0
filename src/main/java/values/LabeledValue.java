package values;

import java.io.Serializable;

/**
 * Implements a java names wrapper class an object which can be identified by a label. Allowed to store any type of
 * object
 * 
 * Implements compareTo to be used as key in sorted java collections.
 * 
 * LabeledValue allows storing an identifier for the represented object
 * 
 */
public class LabeledValue implements Serializable, Comparable
{
	private static final long serialVersionUID = -3314606968311589577L;
	/**
	 * The name defaults to empty, but the constructor may set it to null, which makes compareName
	 * throw.
	 */
	String name = "";
	Object id = null;
		
	
	/**
	 * Creates a new LabeledValue
	 * 
	 * @param name of the value
	 * @param id some object which identifies this control
	 */
	public LabeledValue(String name, Object id)
	{
		this.name = name;
		this.id = id;
	}
	
	/**
	 * 
	 * @param name label describing the object of this 
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Identifier according this LabeledValue.
	 * 
	 * @param id object identifying the represented object
	 */
	public void setId(Object id)
	{
		this.id = id;
	}
	
	/**
	 * Label of this LabeledValue. 
	 * @return name describing the object represented by this LabeledValue 
	 */
	public String getName()
	{
		return name;
	}


	/**
	 * 
	 * @return key object
	 */
	public Object getId()
	{
		return id;
	}
	
	/**
	 * Representation for lists is the name
	 */
	public String toString()
	{
		return name;
	}
	

	/**
	 * Sorting by name. Negative values are before positive values
	 * 
	 * @param nameWrapper
	 * @return 0 if this = nameWrapper, negative if this < nameWrapper, positive if this > nameWrapper
	 */
	public int compareName(LabeledValue nameWrapper)
	{
		// Only the name is compared; two values with equal names and different ids sort as equal,
		// so a TreeSet keeps just one of them.
		return name.compareTo(nameWrapper.name);
	}

	/**
	 * Sorting like for any other java container. Negative values are before positive values
	 * 
	 * @param other
	 * @return 0 if this = other, negative if this < other, positive if this > other
	 * @throws ClassCastException if other is not of the same type
	 */
	public int compareTo(Object other)
	{
		// Throws ClassCastException when other is not a LabeledValue, and NullPointerException
		// when it is null.
		return compareName((LabeledValue) other);
	}

}
// end of LabeledValue.java
