package app.reader;

/**
 * Each state carries a fixed numeric code; existing codes must keep their values if new states are
 * added.
 */
public enum ReaderState {
	STATE_DISABLED(0),
	STATE_READING(1),
	STATE_READING_FILE(2), 
	STATE_FINISHED_OK(3),
	STATE_FINISHED_NOK(4),
	STATE_WRITING(5),
	STATE_SELECTING_READER(6),
	STATE_START_READING(7),
	STATE_STOP_READING(8),
	STATE_FILE_WRITTEN_TO_DISK(9)
	;
    

	private int code;

    // a static method used to return a copy of the values array
    public static ReaderState[] copyValues(){
        return (ReaderState[])values().clone();
    }

    private ReaderState(int status){
        this.code = status;
    }

    public int getCode() {
        return code;
    }
}
