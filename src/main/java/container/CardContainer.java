/*
 * Holds a card download's holder names, card number and issue and expiry times, together with the
 * type and timestamp kept in ContainerInfo. It gives these records an order, equality, a hash, a
 * text form and a copy cut to the start of the day. compareCard orders first by container type,
 * then, for two cards, by timestamp, card number, first name, surname, expiry and issue. equals
 * and compareTo both delegate to compareCard, and hashCode mixes the same six fields, so equal
 * cards hash alike. Timestamps are read as seconds since the epoch.
 */
package container;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CardContainer extends ContainerInfo
{
    private String firstName;
    private String surname;
    private String cardNumber;
    private long   expiry;
    private long   issue;
    
    public CardContainer(String firstName,
                         String surname,
                         String cardNumber,
                         long   timestamp,
                         long   expiry,
                         long   issue)
    {
        super(ContainerType.CONTAINER_CARD, timestamp);
        this.firstName = firstName;
        this.surname = surname;
        this.cardNumber = cardNumber;
        this.issue = issue;
        this.expiry = expiry;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getSurname()
    {
        return surname;
    }

    public String getCardNumber()
    {
        return cardNumber;
    }

    public long getExpiry()
    {
        return expiry;
    }

    public long getIssue()
    {
        return issue;
    }
    
    /**
     * Each step runs only while ret is still 0, so the first field that differs decides the
     * result. The cast relies on every CONTAINER_CARD container being a CardContainer. The String
     * fields must be non-null here, whereas hashCode accepts nulls.
     */
    public int compareCard(ContainerInfo other)
    {
        int ret = 0;
        if (other.getType() == type)
        {
            CardContainer info = (CardContainer)other;
            ret = (ret != 0) ? ret : ((Long)timestamp).compareTo(info.timestamp);
            ret = (ret != 0) ? ret : cardNumber.compareTo(info.cardNumber);
            ret = (ret != 0) ? ret : firstName.compareTo(info.firstName);
            ret = (ret != 0) ? ret : surname.compareTo(info.surname);
            ret = (ret != 0) ? ret : ((Long)expiry).compareTo(info.expiry);
            ret = (ret != 0) ? ret : ((Long)issue).compareTo(info.issue);
        }
        else
        {
            // Different types are ordered by enum declaration order, so a card compared against a
            // vehicle gives a negative result.
            ret = type.compareTo(other.getType());
        }
        return ret;
    }
    
    public boolean equals(Object o)
    {
        if ((o != null) && (o instanceof CardContainer))
        {
            return (compareCard((CardContainer)o) == 0);
        }
        return false;
    }
    
    public int hashCode()
    {
        // Each long is folded by XOR-ing its high 32 bits into its low 32 bits, as Long.hashCode
        // does. For example, 0x100000002 becomes 1 ^ 2 = 3. The fields are then combined with the
        // usual factor of 31.
        int h = (int)(timestamp ^ (timestamp >>> 32));
        h = 31 * h + ((cardNumber == null) ? 0 : cardNumber.hashCode());
        h = 31 * h + ((firstName == null) ? 0 : firstName.hashCode());
        h = 31 * h + ((surname == null) ? 0 : surname.hashCode());
        h = 31 * h + (int)(expiry ^ (expiry >>> 32));
        h = 31 * h + (int)(issue ^ (issue >>> 32));
        return h;
    }
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // The times are seconds and Date takes milliseconds, hence the multiplication by 1000. In
        // UTC, timestamp 86400 prints as 1970-01-02 00:00.
        DateFormat   df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        sb.append("TYPE       = CARD \n");
        sb.append("DATE       = " + df.format(new Date(this.timestamp * 1000L)) + "\n");
        sb.append("CARD NO    = " + this.cardNumber + "\n");
        sb.append("FIRST NAME = " + this.firstName + "\n");
        sb.append("SURE NAME  = " + this.surname + "\n");
        sb.append("EXPIRY DATE= " + df.format(new Date(this.expiry * 1000L)) + "\n");
        sb.append("ISSUE DATE  = " + df.format(new Date(this.issue * 1000L)) + "\n");
        return sb.toString();
    }

    public ContainerInfo copyTruncated(boolean dayTime)
    {
        long time = timestamp;
        // With 86400-second days, 90000 % 86400 = 3600, so 90000 becomes 86400. Java's % keeps the
        // sign, so a negative time such as -3600 moves up to 0 rather than down.
        if (dayTime)
        {
            // cut the timestamp (seconds) down to the start of its day
            time -= (time % (24L*3600L));
        }
        return new CardContainer(firstName, surname, cardNumber, time, expiry, issue);
    }

    /**
     * An argument that is not a ContainerInfo throws ClassCastException at the cast.
     */
    @Override
    public int compareTo(Object other)
    {
        return compareCard((ContainerInfo)other);
    }
}
