package valrotix.api;

/**
 * Card number, holder, issuing nation and dates (milliseconds) of a card's EF_Identification;
 * company name and address are those of a workshop card and empty otherwise.
 */
public class CardHolderIdentification {
    private final String cardNumber;
    private final String firstName;
    private final String surname;
    /**
     * The issuing nation is kept as a plain number; no name is resolved here.
     */
    private final int issuingNation;
    private final long expiryDate;
    private final long issueDate;
    private final String companyName;
    private final String companyAddress;

    /**
     * Arguments are stored as given, with no null replaced, and no setter exists, so an instance
     * never changes after construction.
     */
    public CardHolderIdentification(String cardNumber, String firstName, String surname,
            int issuingNation, long expiryDate, long issueDate, String companyName,
            String companyAddress) {
        this.cardNumber = cardNumber;
        this.firstName = firstName;
        this.surname = surname;
        this.issuingNation = issuingNation;
        this.expiryDate = expiryDate;
        this.issueDate = issueDate;
        this.companyName = companyName;
        this.companyAddress = companyAddress;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSurname() {
        return surname;
    }

    public int getIssuingNation() {
        return issuingNation;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public long getIssueDate() {
        return issueDate;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }
}
