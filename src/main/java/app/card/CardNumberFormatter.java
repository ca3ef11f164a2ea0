/*
 * Builds printable card numbers. The overloads first append the replacement and renewal index
 * characters to the number, then formatCardNumber inserts " - " before the last two of the first
 * sixteen characters. The display variants ask a Download object for a label first and fall back
 * to that formatting, or to an empty string, only when the label equals the number itself.
 */
package app.card;

import parsers.EfCalibration;

import calibration5.CalibrationRecord;

import downloadapi.Download;

public class CardNumberFormatter {
    
    public static final String formatIdentification(EfCalibration efIdentification){
        // Only the card identifier is passed, without either index, so a 14-character identifier
        // comes back unchanged.
        return formatCardNumber(efIdentification.getCardIdentifier());
    }
    
    public static final String formatIdentification(CalibrationRecord efIdentification){
        return formatCardNumber(efIdentification.getCardIdentifier(), efIdentification.getReplacementIndex(), efIdentification.getRenewalIndex());
    }
    
    public static final String formatCardNumber(String cardNumber, char replacementIndex, char renewalIndex){
        // The left operand is a String, so the chars are appended as text rather than added as
        // numbers: "12345678901234" + '0' + '1' gives "1234567890123401".
        return formatCardNumber(cardNumber + replacementIndex + renewalIndex);
    }
    
    public static final String formatCardNumber(String cardNumber, String replacementIndex, String renewalIndex){
        return formatCardNumber(cardNumber + replacementIndex + renewalIndex);
    }
    
    public static final String formatCardNumber(String cardNumber){
        // Lengths up to 15 are returned unchanged. From 16 on, the result is the first 14
        // characters, " - ", then characters 14 and 15, and anything past the sixteenth is
        // dropped; "1234567890123401" becomes "12345678901234 - 01".
        if(cardNumber.length() > 14){
            if(cardNumber.length() >= 16){
                return cardNumber.substring(0, 14) + " - " + cardNumber.substring(14, 16);
            }
        } else
            return cardNumber;
        return cardNumber;
    }
    
    public static final String formatCardNumberForDisplay(String cardNumber, char replacementIndex, char renewalIndex, Download deviceMaster, boolean returnEmpty){
        return formatCardNumberForDisplay(cardNumber + replacementIndex + renewalIndex, deviceMaster, returnEmpty);
    }
    
    public static final String formatCardNumberForDisplay(String cardNumber, String replacementIndex, String renewalIndex, Download deviceMaster, boolean returnEmpty){
        return formatCardNumberForDisplay(cardNumber + replacementIndex + renewalIndex, deviceMaster, returnEmpty);
    }
    
    public static final String formatCardNumberForDisplay(String cardNumber, Download deviceMaster, boolean returnEmpty){
        String cardOwner = deviceMaster.getFormattedLabel(cardNumber, true);
        // A result equal to the input means no separate label came back, and returnEmpty then
        // chooses "" over the formatted number.
        if(cardOwner.equals(cardNumber)){
            if(returnEmpty){
                cardOwner = "";
            } else {
                cardOwner = formatCardNumber(cardNumber);
            }
        }
        return cardOwner;
    }
    
}
