package card;

import app.error.DataException;
import app.card2.ControlActivityFile;
import valrotix.api.CardFileAccess;
import drivercard.DriverCardFile;
import valrotix.file.DownloadedCardFile;
import obbeto.CardFile;

/**
 * Helper class for creation of the right dataclass for the correct card type
 *
 */
public class CardFactory {
    public static final int TYPE_DRIVER = 1;
    public static final int TYPE_WORKSHOP = 2;
    public static final int TYPE_CONTROL = 3;
    public static final int TYPE_COMPANY = 4;

    private CardFactory() {super();}

    /**
     * Maps TYPE_* constants to the card class; any other value detects the type from the file.
     */
    public static final CardFileAccess createCardData(
    		String fileName, int downloadType, long utcDownloadDate
	) throws DataException {
        CardFileAccess cardDataInterface;

        switch(downloadType) {
            case TYPE_DRIVER:
                cardDataInterface=new DriverCardFile(fileName, utcDownloadDate);
                break;
            case TYPE_WORKSHOP:
            	cardDataInterface=new CardFile(fileName, utcDownloadDate);
                break;
            case TYPE_CONTROL:
                cardDataInterface=new ControlActivityFile(fileName, utcDownloadDate);
                break;
            case TYPE_COMPANY:
                cardDataInterface=new DownloadedCardFile(fileName, utcDownloadDate);
                break;
            default:
                cardDataInterface = detectCardData(fileName, utcDownloadDate);
                break;
        }

        return cardDataInterface;
    }

    /**
     * The card type is read from byte 5 of the IccData, which is loaded (unparsed) with a
     * temporary driver card object. When IccData is under 6 bytes or holds an unknown type, a
     * driver card is used.
     */
    public static final CardFileAccess detectCardData(
    		String fileName, long utcDownloadDate
	) throws DataException {
        // Read IccData for detection!
        DriverCardFile driverCard = new DriverCardFile(fileName, utcDownloadDate);
        // Only the raw slices are loaded; nothing is parsed yet.
        driverCard.load(false);
        byte[] data = driverCard.getEfIccData();
        CardFileAccess cardDataInterface;

        if(data.length >= 6) {
            switch (data[5]) {
                case 1:
                    // Driver card
                    cardDataInterface = new DriverCardFile(fileName, utcDownloadDate);
                    break;
                case 2:
                    // Workshop card
                	cardDataInterface = new CardFile(fileName, utcDownloadDate);
                    break;
                case 3:
                    // Control card
                    cardDataInterface = new ControlActivityFile(fileName, utcDownloadDate);
                    break;
                case 4:
                    // Company card
                    cardDataInterface = new DownloadedCardFile(fileName, utcDownloadDate);
                    break;
                default:
                	// Fall back to driver card
                	cardDataInterface = new DriverCardFile(fileName, utcDownloadDate);
                    break;
            }
        }
        else {
        	// Cardtype not known!
        	System.out.println("Cardtype not known! Using driver card type for filename " + fileName);
        	cardDataInterface = new DriverCardFile(fileName, utcDownloadDate);
        }

        return cardDataInterface;
    }
}
