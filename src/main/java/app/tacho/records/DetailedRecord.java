/*
 * Adds nothing to BaseRecord, so it parses the 82-byte base layout unchanged.
 */
package app.tacho.records;

public class DetailedRecord extends BaseRecord {

}
