/*
 * Decodes one fixed-size 31-byte control activity record into fields and returns them through the
 * DetailAccessor getters. parse runs a state machine in which each state before stateNinth reads
 * one field at position, and the loop then advances position by that state's entry in
 * stateLengths, so field order and widths live in that array. OverviewBlock calls parse once per
 * control activity and requires exactly 31 bytes to be consumed.
 */
package app.tacho;

import tacho.api.DetailAccessor;
import bytes.ByteUtils;
import parse.errors.TachoParseException;

/**
 * Parses a single control activity record
 */
public class DetailBlock implements DetailAccessor {

    /**
     * Equals the sum of the nine field widths (1+4+1+1+14+1+1+4+4 = 31); it is compared with the
     * whole array length, not with the bytes left after start.
     */
    private static final int minDataLength = 0x1F;
    private static final int stateStart     = 0x00;
    public static final int stateFirst     = 0x01;
    private static final int stateSecond    = 0x02;
    private static final int stateThird     = 0x03;
    private static final int stateFourth    = 0x04;
    private static final int stateFifth     = 0x05;
    private static final int stateSixth     = 0x06;
    private static final int stateSeventh   = 0x07;
    private static final int stateEighth    = 0x08;
    private static final int stateNinth     = 0x09;

    /**
     * Width of the field read in the state of the same index; the final 0 belongs to stateNinth,
     * which reads nothing. Offsets from start: type 0, date 1, activity type 5, count 6,
     * description 7, type code 21, flag 22, start time 23, end time 27.
     */
    private static final int[] stateLengths =   {
            0x01,
            0x04,
            0x01,
            0x01,
            0x0e,
            0x01,
            0x01,
            0x04,
            0x04,
            0x00
    };

    private int recordType = 0;
    private long dateTime = 0;
    private int activityType = 0;
    private int activityCount = 0;
    private String description = "";

    private char typeCode = 0x20;
    private char flag = 0x20;

    private long startTime = 0;
    private long endTime = 0;


	/**
	 * Parse a single DetailBlock
	 * @param data byte array containing data to parse
	 * @param start first byte to parses
	 * @return parsing position in byte array data
	 */
	public int parse(byte[] data, int start) throws TachoParseException {

        int state = stateStart;

        // Holds the state that just ran, so the advance at the end of the loop uses its width
        // after state has moved on.
        int exState = state;
        int position = start;

        if(data == null || data.length < minDataLength) {
            throw new TachoParseException("DATASIZE_MISMATCH");
        }

        // state machine loop
        while((state != stateNinth) && (position < data.length)) {
            exState= state;
            switch (state) {
                case stateStart:
                    recordType = ByteUtils.unsignedByte(data[position]);
                    state = stateFirst;
                    break;

                case stateFirst:
                    dateTime = ByteUtils.readLong(data, position, stateLengths[exState]);
                    state = stateSecond;
                    break;

                case stateSecond:
                    activityType = ByteUtils.unsignedByte(data[position]);
                    state = stateThird;
                    break;

                case stateThird:
                    activityCount = ByteUtils.unsignedByte(data[position]);
                    state = stateFourth;
                    break;

                case stateFourth:
                    // Decodes 14 bytes with the platform default charset; trim strips leading and
                    // trailing spaces and control characters, so a blank-padded field can come
                    // back empty.
                    description = new String(data, position, stateLengths[exState]).trim();
                    state = stateFifth;
                    break;

                case stateFifth:
                    // The byte-to-char cast sign-extends, so bytes above 0x7F become chars from
                    // 0xFF80 to 0xFFFF.
                    typeCode = (char) data[position];
                    state = stateSixth;
                    break;

                case stateSixth:
                    flag = (char) data[position];
                    state = stateSeventh;
                    break;

                case stateSeventh:
                    startTime = ByteUtils.readLong(data, position, stateLengths[exState]);
                    state = stateEighth;
                    break;

                case stateEighth:
                    endTime = ByteUtils.readLong(data, position, stateLengths[exState]);
                    state = stateNinth;
                    break;
            }

            // If the array ends before stateNinth, the loop stops early and the returned position
            // is below start + 31, which the caller sees as a wrong consumed length.
            position += stateLengths[exState];
        }

        // total length of parsed data
        return position;
    }


    /**
     * Activites Type einer Aktivitaet
     */
    @Override
    public int getControlCardType(){
        // Returns the byte at offset 5, stored as activityType.
        return activityType;
    }

    /**
     * Anzahl dieser Aktivitaeten
     */
    @Override
    public int getControlCardIssuingMemberState() {
        // Returns the byte at offset 6, stored as activityCount.
        return activityCount;
    }

    /**
     * Beschreibung dieser Aktivitaet
     */
    @Override
    public String getControlCardNumber() {
        // Returns the trimmed 14-byte text from offset 7.
        return description;
    }

    /**
     * Typcode dieser Karte/Sache
     */
    @Override
    public char getControlCardReplacementIndex() {
        return typeCode;
    }

    /**
     * Flag -- nicht weiter bekannt
     */
    @Override
    public char getControlCardRenewalIndex() {
        return flag;
    }

    /**
     * Key
     */
    @Override
    public int getControlType(){
        // Returns the first byte of the record, stored as recordType.
        return recordType;
    }

    ///////////////////////////////
    // Timestamps
    ///////////////////////////////

    /**
     * Zeitstempel dieser Aktivitaet
     */
    @Override
    public long getControlTime() {
        // Four-byte value read from offset 1.
        return dateTime;
    }

    @Override
    public long getDownloadPeriodBegin() {
        return startTime;
    }
    
    @Override
    public long getDownloadPeriodEnd() {
        return endTime;
    }
}
