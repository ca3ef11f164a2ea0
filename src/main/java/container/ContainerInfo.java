/*
 * Abstract base for card and vehicle containers that holds the container type and a timestamp,
 * which subclasses compare, hash and print, and that requires every subclass to produce a copy cut
 * to the start of the day.
 */
package container;

public abstract class ContainerInfo implements Comparable
{
    protected ContainerType type;
    protected long          timestamp;

    public ContainerInfo(ContainerType type, long timestamp)
    {
        this.type = type;
        this.timestamp = timestamp;
    }

    public ContainerType getType()
    {
        return type;
    }

    public long getTimestamp()
    {
        return timestamp;
    }
    
    public abstract ContainerInfo copyTruncated(boolean dayTime);
}
