package identification;

import calibration5.CalibrationRecord;

/**
 * EF_Identification of the workshop card in the reader; it is read like the one in a card file.
 */
public class CardIdentification extends CalibrationRecord {
}
