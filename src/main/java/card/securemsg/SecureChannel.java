package card.securemsg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Subclasses supply the master key. Until mutualAuthenticate succeeds the session is null and
 * APDUs go out without secure messaging.
 */
public abstract class SecureChannel {
	private Transceiver transceiver = null;
	private SecureMessaging session = null;

	/**
	 * Initialize SecureChannel
	 * 
	 * @param sendRequestIF
	 *            transceiver for sending data to and receiving data from the
	 *            card
	 */
	public SecureChannel(Transceiver sendRequestIF) {
		this.transceiver = sendRequestIF;
	}

	/**
	 * Initialize the session keys for Secure Messaging
	 * 
	 * @throws CardException
	 */
	public final void mutualAuthenticate() throws CardException {
		byte[] rndICC = new byte[8];
		byte[] rndIFD = new byte[8];
		byte[] ssc = new byte[8];
		byte[] k0 = new byte[16];
		byte[] k1 = new byte[16];
		byte[] sk = new byte[16];

		try {
			SecureRandom sr = new SecureRandom();
			byte[] initialVector = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
					0x00 };
			IvParameterSpec iv = new IvParameterSpec(initialVector);

			// Teil 1
			rndICC = getChallenge();
			sr.nextBytes(rndIFD);
			sr.nextBytes(k0);
			// plain is rndIFD, rndICC and k0, 32 bytes or four 3DES blocks, which NoPadding needs.
			byte[] plain = new byte[32];
			System.arraycopy(rndIFD, 0, plain, 0, 8);
			System.arraycopy(rndICC, 0, plain, 8, 8);
			System.arraycopy(k0, 0, plain, 16, 16);

			// Teil 2
			byte[] keyValue = getMasterKey(); // Master Key
			// DESedeKeySpec needs at least 24 key bytes; fewer raise InvalidKeyException, reported
			// as "Invalid master key".
			DESedeKeySpec desKey = new DESedeKeySpec(keyValue);
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
			SecretKey key = keyfactory.generateSecret(desKey);
			Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			// Zero IV; the same key and IV decrypt the card's answer below.
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			byte[] cryptogram = cipher.doFinal(plain);

			// Teil 3
			byte[] keyRef = new byte[] { (byte) 0x80, 0x01, 0x00 };
			// keyRef is appended after the cryptogram. The decrypted answer must carry rndIFD in
			// bytes 8 to 15 and k1 in bytes 16 to 31.
			cryptogram = sendExternalAuth(cryptogram, keyRef, 16);

			// Teil 4
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			plain = cipher.doFinal(cryptogram);

			/* verify rndIFD */
			for (int i = 0; i < 8; i++) {
				// Getting our own random back proves the card holds the same master key.
				if (rndIFD[i] != plain[8 + i]) {
					throw new CardException("Authentication faild");
				}
			}

			/* create session key */
			System.arraycopy(plain, 16 + 00, k1, 0, 16);
			// Session key is k0 XOR k1, so both sides contribute 16 bytes.
			for (int i = 0; i < 16; i++) {
				sk[i] = (byte) (k0[i] ^ k1[i]);
			}

			/* create initial SSC */
			System.arraycopy(rndICC, 4, ssc, 0, 4);
			System.arraycopy(rndIFD, 4, ssc, 4, 4);
			this.session = new SecureMessaging(sk, ssc);

		} catch (InvalidKeyException e) {
			throw new CardException("Invalid master key", e);
		} catch (Exception e) {
			throw new CardException(e);
		}

	}

	/**
	 * Read the master key (3DES) to authenticate and establish session keys.
	 * 
	 * @return master key
	 */
	protected abstract byte[] getMasterKey();

	/**
	 * Transmit an APDU, secured by a MAC if a session is established, verify
	 * the MAC of the response and check the response status.
	 * 
	 * @param request
	 * @return response
	 * @throws CardException
	 */
	protected ResponseApdu transmit(CommandApdu request) throws CardException {
		ResponseApdu ret = null;
		try {
			// Encode runs before parse, so the request and the response each use one counter value
			// in that order.
			byte[] responseData = transceiver.transmit(request
					.encode(this.session));
			ret = ResponseApdu.parse(responseData, this.session);
			// The status is checked only after parse has verified the response MAC.
			ret.checkStatus();
			return ret;
		} catch (IllegalBlockSizeException e) {
			throw new CardException(e);
		} catch (BadPaddingException e) {
			throw new CardException(e);
		}
	}

	/**
	 * Transmit an APDU, secured by a MAC if a session is established, verify
	 * the MAC of the response and check the response status. PIN errors are
	 * reported as PinException.
	 * 
	 * @param request
	 * @return response
	 * @throws CardException
	 * @throws PinException
	 */
	protected ResponseApdu transmitSecure(CommandApdu request)
			throws CardException, PinException {
		ResponseApdu ret = null;
		try {
			byte[] responseData = transceiver.transmit(request
					.encode(this.session));
			ret = ResponseApdu.parse(responseData, this.session);
			// Same as transmit, but a 63Cx status raises PinException.
			ret.checkPinStatus();
			return ret;
		} catch (IllegalBlockSizeException e) {
			throw new CardException(e);
		} catch (BadPaddingException e) {
			throw new CardException(e);
		}
	}

	/**
	 * Request 8 Bytes random data from the card which is used for the
	 * authentication.
	 * 
	 * @return 8 Bytes random data
	 * @throws CardException
	 */

	private final byte[] getChallenge() throws CardException {
		// Le of 8 asks for an 8 byte challenge.
		CommandApdu request = new CommandApdu(0x00, 0x84, 0x00, 0x00, 0x08);
		ResponseApdu response = transmit(request);
		byte[] challenge = response.getData();
		return challenge;
	}

	/**
	 * External Authentification.
	 * 
	 * @param cryptogram
	 *            Authentification data
	 * @param keyRef
	 *            reference information of the key to use
	 * @param k1Length
	 *            length of the expected session key1 (16)
	 * @return response cryptogram of the card
	 * @throws CardException
	 */

	private final byte[] sendExternalAuth(byte[] cryptogram, byte[] keyRef,
			int k1Length) throws CardException {
		byte[] data = new byte[cryptogram.length + keyRef.length];
		System.arraycopy(cryptogram, 0, data, 0, cryptogram.length);
		System.arraycopy(keyRef, 0, data, cryptogram.length, keyRef.length);

		// Le of 0 is encoded together with the cryptogram and key reference.
		CommandApdu request = new CommandApdu(0x00, 0x82, 0x00, 0x00, data, 0);
		ResponseApdu response = transmit(request);
		byte[] ret = response.getData();

		return ret;
	}

	/**
	 * Select a file by its identifier.
	 * 
	 * @param mode
	 *            mode of selection.
	 * @param type
	 *            type of identifier.
	 * @param fileId
	 *            selected file id.
	 * @throws CardException
	 *             if error occurs during transmission.
	 */
	public final void selectFile(byte mode, byte type, int fileId)
			throws CardException {
		byte[] data = new byte[2];

		// File identifier is sent big-endian in two data bytes.
		data[0] = (byte) ((fileId >> 8) & (0xFF >> 0));
		data[1] = (byte) ((fileId >> 0) & (0xFF >> 0));

		selectWithData(mode, type, data);
	}

	/**
	 * Select a file by specifying a data block. This normally specified is
	 * file-id (MF/DF) or AID (DF).
	 * 
	 * @param mode
	 *            mode of selection.
	 * @param type
	 *            type of data provided.
	 * @param data
	 *            selected data.
	 * @throws CardException
	 *             if error occurs during transmission.
	 */
	public final void selectWithData(byte mode, byte type, byte[] data)
			throws CardException {
		CommandApdu request = new CommandApdu(0x00, 0xA4, mode, type, data);
		transmit(request);
	}

	/**
	 * Verify a password code. This is normally a user PIN code. A status
	 * 0x63Cx is reported as PinException.
	 * 
	 * @param mode
	 *            mode of presentation.
	 * @param type
	 *            type of password code.
	 * @param data
	 *            Password code to verify.
	 * @throws CardException
	 *             if error occurs during transmission or verification failed.
	 * @throws PinException
	 *             if the card reports a PIN error.
	 */
	public final void verifyPin(byte mode, byte type, byte[] data)
			throws CardException, PinException {
		CommandApdu request = new CommandApdu(0x00, 0x20, mode, type, data);
		transmitSecure(request);
	}

	/**
	 * The command writes or updates the content of a data object.
	 * 
	 * @param p1
	 *            parameter 1
	 * @param p2
	 *            parameter 2
	 * @param data
	 *            Data
	 */
	public final void putData(byte p1, byte p2, byte[] data)
			throws CardException {
		CommandApdu request = new CommandApdu(0x00, 0x5E, p1, p2, data);
		transmit(request);
	}

	/**
	 * Set Pin Retry Counter
	 * 
	 * @throws CardException
	 */
	public final void setPinRetryCounter() throws CardException {
		CommandApdu request = new CommandApdu(0x00, 0xDA, 0x02, 0x01,
				new byte[] { 0x08 });
		transmit(request);
	}

	/**
	 * This returns the content of an EF in transparent Mode or encoded in TLV
	 * like a Security Object.
	 * 
	 * @param offset
	 *            start position
	 * @param readLength
	 *            length to read
	 * @return read data
	 * @throws CardException
	 */

	public final byte[] readBinary(int offset, int readLength)
			throws CardException {
		// Offset goes in P1 and P2; the limit 0x7FFF keeps the top bit of P1 clear.
		if (offset > 0x7FFF) {
			throw new CardException("Bad offset");
		}

		byte p1 = (byte) ((offset >> 8) & (0xFF >> 0));
		byte p2 = (byte) ((offset >> 0) & (0xFF >> 0));
		CommandApdu request = new CommandApdu(0x00, 0xB0, p1, p2, readLength);
		ResponseApdu response = transmit(request);

		byte[] ret = response.getData();
		return ret;
	}

	/**
	 * This update the content of an EF in transparent Mode or encoded in TLV
	 * like a Security Object.
	 * 
	 * @param offset
	 *            start position
	 * @param data
	 *            data to write, at most 173 bytes
	 * @throws CardException
	 */
	public final void updateBinary(int offset, byte[] data)
			throws CardException {

		if (offset > 0x7FFF) {
			throw new CardException("Bad offset");
		}
		// writeBinary and readBinaryFully split their data into chunks of this size.
		if (data.length > 173) {
			throw new CardException("Data length error");
		}

		byte p1 = (byte) ((offset >> 8) & (0xFF >> 0));
		byte p2 = (byte) ((offset >> 0) & (0xFF >> 0));

		CommandApdu request = new CommandApdu(0x00, 0xD6, p1, p2, data);
		transmit(request);
	}

	/**
	 * 
	 * This update the content of an EF in transparent Mode or encoded in TLV
	 * like a Security Object. The data is written in chunks of at most 173
	 * bytes.
	 * 
	 * @param offset
	 *            start position
	 * @param data
	 *            data to write
	 * @throws CardException
	 */
	public final void writeBinary(int offset, byte[] data)
			throws CardException {
		if (offset > 0x7FFF) {
			throw new CardException("Bad offset");
		}

		int pos = 0;
		do {
			// The do-while sends at least one UPDATE BINARY, even for empty data.
			int len = data.length - pos <= 173 ? data.length - pos
					: 173;
			byte[] temp = new byte[len];
			System.arraycopy(data, pos, temp, 0, len);
			// Each chunk's offset is checked again in updateBinary, so a long write can fail after
			// earlier chunks were already written.
			updateBinary(offset + pos, temp);
			pos += len;
		} while (pos < data.length);
	}

	/**
	 * This returns the content of an EF in transparent Mode or encoded in TLV
	 * like a Security Object. The data is read in chunks of at most 173
	 * bytes.
	 * 
	 * @param offset
	 *            start position
	 * @param readLength
	 *            length to read
	 * @return read data
	 * @throws CardException
	 */
	public final byte[] readBinaryFully(int offset, int readLength)
			throws CardException {

		if (offset > 0x7FFF) {
			throw new CardException("Bad offset");
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		// get Data in more then one if length is to big
		try {
			int pos = 0;
			do {
				// readLength 0 still sends one READ BINARY with Le 0.
				int len = readLength - pos <= 173 ? readLength
						- pos : 173;
				byte[] temp = new byte[len];
				// pos advances by the requested length, whatever the card actually returned.
				temp = readBinary(offset + pos, len);
				bout.write(temp);
				pos += len;
			} while (pos < readLength);
		} catch (IOException e) {
			throw new CardException("Can not Write to byteStream ", e);
		}
		return bout.toByteArray();
	}

	/**
	 * Clear SecureChannel Session
	 */
	public final void clearSession() {
		// After this, APDUs are sent without MAC and responses are parsed plain.
		this.session = null;
	}
}
