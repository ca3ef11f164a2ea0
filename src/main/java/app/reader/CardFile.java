/*
 * Holds one card file's data and optional hash, plus the position it was given when first
 * requested. It can turn them into a byte block. The block is a 5-byte header and the data, then,
 * only when a hash is set, a second header and the hash.
 */
package app.reader;

public class CardFile {
	
	private int fileId;
	private int filePos;
	private byte[] data = new byte[0];
	private byte[] hash = null;

	public CardFile(int fileID, int filePos) {
		fileId = fileID;
		this.filePos = filePos;
	}

	public void setData(byte[] data) {
		byte[] temp = new byte[data.length];
		System.arraycopy(data, 0, temp, 0, data.length);
		this.data = temp;
	}

	public void appendData(byte[] data, int offset) {
		// The result has length offset + new length. Old bytes are copied first, then the new
		// bytes at offset overwrite any overlap. For example, 4 old bytes with offset 4 and 3 new
		// bytes give 7 bytes.
		byte[] temp = new byte[data.length + offset];
		System.arraycopy(this.data, 0, temp, 0, this.data.length);
		System.arraycopy(data, 0, temp, offset, data.length);
		this.data = temp;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public void setHash(byte[] hash) {
		byte[] temp = new byte[hash.length];
		System.arraycopy(hash, 0, temp, 0, hash.length);
		this.hash = temp;
	}
	
	public byte[] getHash() {
		return hash;
	}
	
	public byte[] toBytes(byte dataFid, byte hashFid) {
		byte[] ret;
		if(hash != null) {
			ret = new byte[10 + data.length + hash.length];
		}
		else {
			ret = new byte[5 + data.length];
		}
		
		// Header layout is file ID high byte, file ID low byte, type byte, length high byte,
		// length low byte. For example, ID 0x0520 with 3 data bytes gives 05 20 type 00 03.
		writeHeader(fileId, ret, 0, data.length, dataFid);
		System.arraycopy(data, 0, ret, 5, data.length);
		
		if(hash != null) {
			writeHeader(fileId, ret, 5 + data.length, hash.length, hashFid);
			System.arraycopy(hash, 0, ret, 5 + data.length + 5, hash.length);
		}
		
		return ret;
	}

	protected void writeHeader(int fid, byte[] data, int position, int len, byte fileType) {
		try {
			data[position + 0] = (byte) ((fid & 0xFF00) >> 8);
			data[position + 1] = (byte) (fid & 0xFF);
			data[position + 2] = fileType;
			// Only the low 16 bits of the length are kept, so a length above 65535 is written
			// truncated.
			data[position + 3] = (byte) ((len & 0xFF00) >> 8);
			data[position + 4] = (byte) (len & 0xFF);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public int getLength() {
		// Equals the array length built by toBytes, which serialize relies on when sizing and
		// copying.
		return 5 + data.length + (hash != null ? (5 + hash.length) : 0);
	}
	
	public int getFilePos() {
		return filePos;
	}
}
