/*
 * Declares read-only accessors for one record's generic fields, from timestamp, name and code to
 * size, value, flag and offset, with no setters.
 */
package valrotix.api;

public interface RecordFields {

    public long getTimestamp();
    
    public String getName();

    public int getCount();

    public String getCode();

    public String getLabel();

    public int getIndex();

    public long getSize();

    public String getDescription();

    public int getLevel();

    public int getType();

    public String getValue();

    public char getFlag();

    public char getKind();

    public long getOffset();

}
