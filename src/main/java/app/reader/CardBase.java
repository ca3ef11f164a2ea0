/*
 * Base card model that runs an ordered list of file operations against a card and collects what
 * they produce. Every constructor calls defineFiles, which fills the list. readFiles then passes
 * this card to each operation in turn and finally calls the onFilesRead hook. Files are numbered
 * in the order they are first requested, and serialize emits them in that order as header-prefixed
 * blocks. The copy constructors share, not copy, the file maps, factors and counter, so files
 * gathered by a generic card stay in the output of the specific card built from it.
 */
package app.reader;

import app.file.FileOperation;
import app.file.TachoAidSelect;
import app.file.TransferFile;
import card.securemsg.CardException;
import card.securemsg.PinException;
import codec.ByteUtil;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

public class CardBase implements CardInterface {
	
	/**
	 * Operation list run by readFiles. Each instance starts with its own empty list, because the
	 * copy constructors do not take it from the source card.
	 */
	protected Vector files = new Vector();
	/**
	 * Maps each file ID to its CardFile. fileIndex maps every position 0..fileCount-1 back to an
	 * ID, which fixes the order used by serialize.
	 */
	protected HashMap fileMap = new HashMap();
	protected HashMap fileIndex = new HashMap();
	/**
	 * Factor ID to integer value, filled from file 0x0501 by the subclasses.
	 */
	protected HashMap factors = new HashMap();
	protected int fileCount = 0;
	protected ApduCommand apdu;
	/**
	 * Set from the first byte of file 0x0501, sign-extended from byte to int, and passed to the
	 * reader with every output write.
	 */
	protected int appType = 0;
	protected String holderFirstName = "";
	protected String holderSurname = "";
	protected String cardNumber = "";
	protected CardReader card;
	/**
	 * Static, so a listener added once is shared by every card instance.
	 */
	protected static Vector pinListeners = new Vector();
	
	public CardBase(ApduCommand apdu, CardReader card) {
		this.apdu = apdu;
		this.card = card;
		// defineFiles is overridable, so a subclass version runs here, before the subclass
		// constructor body.
		defineFiles();
	}
	
	public CardBase(CardBase card) {
		apdu = card.apdu;
		// These are the same map objects as the source card's, so later getFile calls on either
		// card add to both.
		fileMap = card.fileMap;
		fileIndex = card.fileIndex;
		factors = card.factors;
		fileCount = card.fileCount;
		appType = card.appType;
		cardNumber = card.cardNumber;
		holderFirstName = card.holderFirstName;
		holderSurname = card.holderSurname;
		this.card = card.card;
		defineFiles();
	}
	
	public CardBase(CardBase card, ApduCommand apdu) {
		// Differs from the plain copy constructor only in using the given command channel instead
		// of the source card's.
		this.apdu = apdu;
		fileMap = card.fileMap;
		fileIndex = card.fileIndex;
		factors = card.factors;
		fileCount = card.fileCount;
		appType = card.appType;
		cardNumber = card.cardNumber;
		holderFirstName = card.holderFirstName;
		holderSurname = card.holderSurname;
		this.card = card.card;
		defineFiles();
	}

	public static void addPinListener(PinListener pinListener) {
		pinListeners.add(pinListener);
	}
	
	public CardFile getFile(int fileID) {
		CardFile ret = null;
		if(fileMap.containsKey(fileID)) {
			ret = (CardFile) fileMap.get(fileID);
		} else {
			// An unknown ID gets the next position. For example, with fileCount 2, a first request
			// for 0x0520 gets position 2, fileIndex maps 2 to 0x0520, and fileCount becomes 3.
			ret = new CardFile(fileID, fileCount);
			fileIndex.put(fileCount, fileID);
			fileMap.put(fileID, ret);
			fileCount++;
		}
		return ret;
	}
	
	public CardReader getCard() {
		return card;
	}

	public ApduCommand getApdu() {
		return apdu;
	}

	public int getFactor(int factorId) {
		if(factors.containsKey(factorId)) {
			return ((Integer) factors.get(factorId)).intValue();
		}
		// An ID that was never set reads as 0.
		return 0;
	}
	
	protected void setFactor(int factorId, int factor) {
		factors.put(factorId, factor);
	}
	
	protected void defineFiles() {
		files.add(new TransferFile(0x0002, "ANNEX1B_ICC", 25, 0, 0, 0, false));
		files.add(new TransferFile(0x0005, "ANNEX1B_IC", 8, 0, 0, 0, false));
		files.add(new TachoAidSelect());
		files.add(new TransferFile(0x0501, null, 1, 0, 0, 0, false));
	}

	public void readFiles() throws CardException, PinException {
		// Operations run in insertion order. A CardException or PinException ends the loop, and
		// onFilesRead is then skipped.
		for(Enumeration e = files.elements(); e.hasMoreElements();) {
			FileOperation file = (FileOperation) e.nextElement();
			file.execute(this);
		}
		
		onFilesRead();
	}
	
	protected void onFilesRead() {
	}
	
	public int getAppType() {
		return appType;
	}
	
	public void handleFile(int fileId, byte[] data) {
		switch(fileId) {
		case 0x0002:
			// The card number is the hex rendering of a byte range that starts after the first
			// byte.
			setCardNumber(ByteUtil.bytesToHexRange(data, 1, 8));
			break;

		case 0x0501:
			appType = data[0];
			break;
		}
	}
	
	public byte[] serialize() {
		// The first pass sums the block lengths so the second pass can fill an exact-size array in
		// position order.
		int len = 0;
		for(int i = 0; i < fileCount; i++) {
			CardFile fileData = (CardFile) fileMap.get(fileIndex.get(i));
			len += fileData.getLength();
		}
		
		byte[] ret = new byte[len];
		int pos = 0;
		for(int i = 0; i < fileCount; i++) {
			CardFile fileData = (CardFile) fileMap.get(fileIndex.get(i));
			// Data blocks are tagged with getDataFid and hash blocks with getHashFid, so
			// subclasses that override them change the type byte of every header.
			System.arraycopy(fileData.toBytes(getDataFid(), getHashFid()), 0, ret, pos, fileData.getLength());
			pos += fileData.getLength();
		}

		return ret;
	}
	
	public String getDownloadFileName() {
		DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
		// The timestamp is formatted in UTC, so the name does not depend on the local time zone.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String retVal = "C_";
		retVal += df.format(new Date(System.currentTimeMillis())) + "_";
		if(holderFirstName.length() >= 1) {
			retVal += holderFirstName.charAt(0);
		}
		// Name layout is C_ + timestamp + _ + first initial + trimmed surname + _ + the first 14
		// characters of the card number, trimmed, + .ddd. substring throws if the card number has
		// fewer than 14 characters.
		retVal += holderSurname.trim() + "_" + cardNumber.substring(0, 14).trim() + ".ddd";
		return retVal;
	}
	
	protected void setHolderFirstName(String cardHolderFirstname) {
		holderFirstName = cardHolderFirstname;
	}

	protected void setHolderSurname(String cardHolderSurename) {
		holderSurname = cardHolderSurename;
	}
	
	protected void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void showState(String text, ReaderState state) {
		card.notifyState(text, state);
	}
	
	public void writeFile(byte[] data) {
		// Each output write is tagged with the current appType, so it reflects file 0x0501 only
		// once that file has been handled.
		card.notifyFileChunk(appType, data);
	}
	
	public void writeFileAt(byte[] data, int pos) {
		card.notifyFileData(appType, data, pos);
	}
	
	public byte getDataFid() {
		return 0;
	}
	
	public byte getHashFid() {
		return 1;
	}
}
