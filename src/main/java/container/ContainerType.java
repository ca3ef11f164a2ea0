/*
 * Declares the two container kinds, and their declaration order decides how cards sort against
 * vehicles.
 */
package container;

public enum ContainerType
{
    CONTAINER_CARD,
    CONTAINER_VEHICLE;
    
    public static ContainerType[] copyValues()
    {
        return values().clone();
    }
};
