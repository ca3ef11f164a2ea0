package certificate;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

import keys.Keys;

/**
 * This class encapsulates a certificate and does the certificate checking
 * with the known public keys.
 */
public class Certificate {

	protected static final String className = Certificate.class.getName();

	private Logger logger = Logger.getLogger(Certificate.className);

	private byte[] signature = new byte[128];

	private byte[] cn = new byte[58];

	private byte[] car = new byte[8];

	/**
	 * Stays empty until verifySignature gets past the header check, so verify successfully before
	 * calling getRsaPublicKeyCertificate.
	 */
	private byte[] certificateData = new byte[0];

	/**
	 * Constructor for the Certificate object
	 * 
	 * @param certificate
	 *            The actual Certificate.
	 */
	public Certificate(byte[] certificate) {
		this.logger.entering(Certificate.className, "Certificate",
				certificate);

		// The input must hold at least 194 bytes: 128 signature bytes, then 58 CN bytes, then 8
		// CAR bytes. Shorter input throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < this.signature.length; i++) {
			this.signature[i] = certificate[i];
		}

		for (int i = 0; i < this.cn.length; i++) {
			this.cn[i] = certificate[i + 128];
		}

		for (int i = 0; i < this.car.length; i++) {
			// CAR starts after signature and CN, at offset 128 + 58 = 186.
			this.car[i] = certificate[i + 128 + 58];
		}

		this.logger.exiting(Certificate.className, "Certificate");
	}

	/**
	 * Return the signature of the certificate
	 * 
	 * @return byte array containing the signature.
	 */
	public byte[] getSignature() {
		this.logger.entering(Certificate.className, "getSignature");
		this.logger.exiting(Certificate.className, "getSignature",
				this.signature);
		return this.signature;
	}

	/**
	 * Returns the Certificate Content.
	 * 
	 * @return byte array containing the cn value.
	 */
	public byte[] getCn() {
		this.logger.entering(Certificate.className, "getCn");
		this.logger.exiting(Certificate.className, "getCn", this.cn);
		return this.cn;
	}

	/**
	 * Returns the Certificate Authority Reference.
	 * 
	 * @return byte array containing the car.
	 */
	public byte[] getCar() {
		this.logger.entering(Certificate.className, "getCAR");
		this.logger.exiting(Certificate.className, "getCAR", this.car);
		return this.car;
	}

	/**
	 * Check if the certificate was created by a known CA.
	 * 
	 * @return true if OK and false otherwise.
	 */
	public boolean verifyWithKnownKeys() {
		this.logger.entering(Certificate.className, "checkCertificate");
		boolean retVal = false;

		if (this.car.length == 8) {
			// CAR bytes 5 and 6 only choose which key is tried first. The other key is always
			// tried as a fallback, so the result is true if either key verifies.
			int val1 = toUnsigned(this.car[5]);
			int val2 = toUnsigned(this.car[6]);

			/*
			 * use the TEST KEY if the CAR contains "TH"
			 */
			if (val1 == 0x54 && val2 == 0x48) {
				this.logger.log(Level.FINE, "Using test key!");
				retVal = verifyWithKey(Keys.testKey);
				if (retVal == false) {
					this.logger
							.log(
									Level.FINE,
									"Checking failed with test key! Using armed key!");
					retVal = verifyWithKey(Keys.armedKey);
				}
			} else {
				this.logger.log(Level.FINE, "Using armed key!");
				retVal = verifyWithKey(Keys.armedKey);
				if (retVal == false) {
					this.logger
							.log(
									Level.FINE,
									"Checking failed with armed key! Using test key!");
					retVal = verifyWithKey(Keys.testKey);
				}
			}
		} else {
			this.logger.log(Level.FINE, "Using armed key!");
			retVal = verifyWithKey(Keys.armedKey);
			if (retVal == false) {
				this.logger.log(Level.FINE,
						"Checking failed with armed key! Using test key!");
				retVal = verifyWithKey(Keys.testKey);
			}
		}
		this.logger
				.exiting(Certificate.className, "checkCertificate", new Boolean(retVal));
		return retVal;
	}

	/**
	 * Verifies the certificate content by using the given RSA public key.
	 * 
	 * @return true if the public key is the key, who signed the certificate and
	 *         false otherwise.
	 */
	public boolean verifyWithKey(byte[] publicKey) {
		this.logger.entering(Certificate.className, "checkCertificate",
				publicKey);
		// The key buffer is an 8-byte header, then the modulus at bytes 8..135 and the exponent at
		// 136..143, so at least 144 bytes.
		byte[] localeModulus = new byte[128];
		byte[] localeExponent = new byte[8];
		boolean retVal = false;

		extractPublicKeyParts(publicKey, localeModulus, localeExponent);
		retVal = verifySignature(localeModulus, localeExponent);

		this.logger
				.exiting(Certificate.className, "checkCertificate", new Boolean(retVal));
		return retVal;
	}

	public boolean verifySignature(byte[] modulus, byte[] exponent) {
		this.logger.entering(Certificate.className, "checkCertificate",
				modulus);
		boolean certCheckedOK = true;
		// Signum 1 reads the bytes as an unsigned big-endian value, so a leading byte of 0x80 or
		// above does not make it negative.
		BigInteger modulusBigInteger = new BigInteger(1, modulus);
		BigInteger exponentBigInteger = new BigInteger(1, exponent);

		try {
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulusBigInteger,
					exponentBigInteger);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pubKey = keyFactory.generatePublic(keySpec);

			/*
			 * 2. decrypt certificate with known RSA public key.
			 */
			Cipher rsaCipher = Cipher.getInstance("RSA/ECB/NoPadding");
			rsaCipher.init(Cipher.DECRYPT_MODE, pubKey);

			byte[] certificate = rsaCipher.doFinal(this.signature);

			// check if first byte is 6A and last is BC
			certCheckedOK = certificate[0] == 0x6A
					&& certificate[certificate.length - 1] == (byte) 0xBC;

			// 3. compare hash and calculated hash
			if (certCheckedOK) {
				// Recovered 128-byte block: byte 0 header, 1..106 content (106 bytes), 107..126
				// SHA-1 hash (20 bytes), 127 trailer.
				byte[] cr = new byte[106];
				byte[] hash = new byte[20];
				extractCertHash(certificate, cr, hash);

				synchronized ("Certificate") {
					// Hashed data is the 106 recovered bytes followed by the 58 CN bytes, 164
					// bytes in total. This is exactly the length RsaPublicKeyCertificate parses.
					this.certificateData = new byte[cr.length
							+ this.cn.length];
					System.arraycopy(cr, 0, this.certificateData, 0, cr.length);
					System.arraycopy(this.cn, 0, this.certificateData,
							cr.length, this.cn.length);
				}

				MessageDigest sha1 = MessageDigest.getInstance("SHA1");

				byte[] calculatedHash = sha1.digest(this.certificateData);

				int i = 0;
				for (i = 0; i < calculatedHash.length; i++) {
					if (calculatedHash[i] != hash[i]) {
						break;
					}
				}

				// True only if all 20 bytes matched and the loop ran to the end.
				certCheckedOK = !(i < calculatedHash.length);
			}

			// The dump is written only at FINE level. A failed write is logged and does not change
			// the result.
			if (this.logger.isLoggable(Level.FINE)) {
				try {
					DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_hhmm");
					FileOutputStream fos = new FileOutputStream(new File(
							"C:\\Certificate_"
									+ dateFormat
											.format(new Date(System
													.currentTimeMillis())) + ".bin"));
					fos.write(this.certificateData);
					fos.close();
				} catch (Exception dumpEx) {
					this.logger.log(Level.FINE,
							"Could not write certificate data dump!", dumpEx);
				}
			}
		} catch (Exception ex) {
			// Any exception, such as an unusable key or a block shorter than 128 bytes, makes the
			// check fail.
			this.logger.log(Level.FINE,
					"Exception while checking certificate catched!", ex);
			ex.printStackTrace();
			certCheckedOK = false;
		}

		this.logger
				.exiting(Certificate.className, "checkCertificate", new Boolean(certCheckedOK));
		return certCheckedOK;
	}

	/**
	 * Splits the decrypted certificate into its content part and its SHA-1
	 * hash.
	 */
	private void extractCertHash(byte[] certificate, byte[] cr, byte[] hash) {
		this.logger.entering(Certificate.className, "extractCertHash");
		for (int i = 1; i < 107; i++) {
			cr[i - 1] = certificate[i];
		}
		for (int i = 107; i < 127; i++) {
			// Maps bytes 107..126 to hash indexes 0..19.
			hash[i - 1 - 106] = certificate[i];
		}
		this.logger.exiting(Certificate.className, "extractCertHash");
	}

	private boolean extractPublicKeyParts(byte[] publicKey, byte[] modulus,
			byte[] exponent) {
		this.logger.entering(Certificate.className, "extractPublicKeyParts");
		boolean retVal = publicKey[5] == 0x54 && publicKey[6] == 0x4B;
		// The buffers are filled only when the header matches and bytes 5 and 6 are one of the two
		// accepted pairs. Otherwise they keep their prior content.
		if (publicKey[0] == (byte) 0xFD && publicKey[1] == 0x45
				&& publicKey[2] == 0x43 && publicKey[3] == 0x20
				&& publicKey[4] == 0x00 && publicKey[7] == 0x01) {
			if ((publicKey[5] == (byte) 0xFF && publicKey[6] == (byte) 0xFF)
					|| (publicKey[5] == 0x54 && publicKey[6] == 0x4B)) {
				for (int i = 8; i < 136; i++) {
					modulus[i - 8] = publicKey[i];
				}
				for (int i = 136; i < 144; i++) {
					// Maps bytes 136..143 to exponent indexes 0..7.
					exponent[i - 8 - 128] = publicKey[i];
				}
			}
		}
		this.logger
				.exiting(Certificate.className, "extractPublicKeyParts", new Boolean(retVal));
		return retVal;
	}

	public RsaPublicKeyCertificate getRsaPublicKeyCertificate() {
		this.logger.entering(Certificate.className,
				"getRSAPublicKeyCertificate");
		RsaPublicKeyCertificate retVal = new RsaPublicKeyCertificate(
				this.certificateData);
		this.logger.exiting(Certificate.className,
				"getRSAPublicKeyCertificate", retVal);
		return retVal;
	}

	/**
	 * Returns the unsigned value of a byte.
	 * 
	 * @param data
	 *            the byte value, which should converted.
	 * @return the unsigned value.
	 */
	public final static int toUnsigned(byte data) {
		// Negative bytes map to 128..255. For example, -1 gives 255 + (-1) + 1 = 255, and -128
		// gives 128.
		int retVal = data;

		if (retVal < 0) {
			retVal = (255 + (data) + 1);
		}

		return retVal;
	}

}
