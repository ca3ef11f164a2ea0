/*
 * Reads a cyclic record file exactly as RecordFile does, adding no behaviour of its own.
 */
package app.file;

public class CyclicCalibrationFile extends RecordFile {

	public CyclicCalibrationFile(int fid, String fileName, boolean calcHash) {
		super(fid, fileName, calcHash);
	}
}
