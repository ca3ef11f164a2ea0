package certificate;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class encapsulates the main information of an certificate.
 */
public class RsaPublicKeyCertificate {

	protected static final String className = RsaPublicKeyCertificate.class
			.getName();

	private Logger logger = Logger.getLogger(RsaPublicKeyCertificate.className);

	private int cpi = 0;

	private long validUntil = 0;

	private byte[] car = new byte[8];

	private byte[] cha = new byte[7];

	private byte[] chr = new byte[8];

	private byte[] modulus = new byte[128];

	private byte[] exponent = new byte[8];

	/**
	 * Constructor Initializes directly the variables by filling the data into
	 * the data structure.
	 * 
	 * @param decryptedCert
	 *            The RSA decrypted certificate.
	 * @see #parseCertificate
	 */
	protected RsaPublicKeyCertificate(byte[] decryptedCert) {
		this.logger.entering(RsaPublicKeyCertificate.className,
				"RSAPublicKeyCertificate");
		parseCertificate(decryptedCert);
		this.logger.exiting(RsaPublicKeyCertificate.className,
				"RSAPublicKeyCertificate");
	}

	/**
	 * Initializes the variables taken from the certificate structure.
	 * 
	 * @param certificate
	 *            decrypted certificate from the token.
	 */
	private void parseCertificate(byte[] certificate) {
		// Expects at least 164 bytes: byte 0 CPI, 1..8 CAR, 9..15 CHA, 16..19 validity, 20..27
		// CHR, 28..155 modulus, 156..163 exponent. Shorter input throws IndexOutOfBoundsException.
		this.logger.entering(RsaPublicKeyCertificate.className,
				"initVariables");

		/*
		 * CAR/CHA/CHR are in in this order byte by byte in the arrays.
		 */
		System.arraycopy(certificate, 1, this.car, 0, this.car.length);
		System.arraycopy(certificate, 9, this.cha, 0, this.cha.length);
		synchronized ("RSAPublicKeyCertificate") {
			// Read as a signed byte, so 0x80..0xFF become -128..-1.
			this.cpi = certificate[0];
			// Four big-endian bytes read unsigned, giving seconds in the range 0..4294967295.
			this.validUntil = readLong(certificate, 16, 4);
		}
		System.arraycopy(certificate, 20, this.chr, 0, this.chr.length);
		System.arraycopy(certificate, 28, this.modulus, 0, this.modulus.length);
		System.arraycopy(certificate, 156, this.exponent, 0,
				this.exponent.length);

		this.logger.exiting(RsaPublicKeyCertificate.className, "initVariables");
	}

	/**
	 * Returns the CPI value of this certificate.
	 * 
	 * @return Returns the cpi.
	 */
	public int getCpi() {
		return this.cpi;
	}

	/**
	 * Returns the Certificate Authority Reference.
	 * 
	 * @return Returns the car.
	 */
	public byte[] getCar() {
		return this.car;
	}

	/**
	 * Returns the Certificate Holder Authentication.
	 * 
	 * @return Returns the cha.
	 */
	public byte[] getCha() {
		return this.cha;
	}

	/**
	 * Returns the expiration date of this certificate.
	 * 
	 * @return Returns the validUntil.
	 */
	public Date getValidUntil() {
		// Seconds are converted to milliseconds in long arithmetic, so 4294967295 * 1000 does not
		// overflow.
		return new Date(this.validUntil * 1000);
	}

	/**
	 * Returns the CHR value.
	 * 
	 * @return Returns the chr.
	 */
	public byte[] getChr() {
		return this.chr;
	}

	/**
	 * Returns the RSA public key modulus.
	 * 
	 * @return Returns the modulus.
	 */
	public byte[] getModulus() {
		return this.modulus;
	}

	/**
	 * Returns the RSA public key exponent.
	 * 
	 * @return Returns the exponent.
	 */
	public byte[] getExponent() {
		return this.exponent;
	}

	/**
	 * Method for reading an unsigned long from a byte array.
	 * 
	 * @param data
	 *            the buffer to read from
	 * @param offset
	 *            the buffer offset
	 * @param len
	 *            Length of the bytes, which shall be read.
	 * @return the read long value
	 */
	public final static long readLong(byte[] data, int offset, int len) {
		// The shift start is based on len clamped to 0..8. With len 4, bytes 12 34 56 78 are
		// shifted by 24, 16, 8 and 0, giving 0x12345678.
		int maxLen = (len < 0 ? 0 : len);
		maxLen = maxLen > 8 ? 8 : maxLen;

		int shifter = (maxLen - 1) * 8;
		long retVal = 0;

		for (int i = 0; i < len; i++) {
			retVal |= toUnsignedLong(data[offset + i]) << shifter;
			shifter -= 8;
		}

		return retVal;
	}

	/**
	 * Returns the unsigned value of a byte.
	 * 
	 * @param data
	 *            the byte value, which should converted.
	 * @return the unsigned value.
	 */
	public final static long toUnsignedLong(byte data) {
		long retVal = data;

		if (retVal < 0) {
			// Same mapping as Certificate.toUnsigned, so -1 becomes 255.
			retVal = (255 + (data) + 1);
		}

		return retVal;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer retVal = new StringBuffer();
		String dummy = "";

		// Field values appear only at FINE level. Otherwise the default Object string is returned.
		if (this.logger.isLoggable(Level.FINE)) {
			retVal.append("CPI=");
			retVal.append(Integer.toString(this.cpi) + ";");
			retVal.append("EOV=" + Long.toString(this.validUntil) + ";");

			for (int i = 0; i < this.car.length; i++) {
				dummy = dummy + toHex(this.car[i]);
			}
			retVal.append("CAR=" + dummy + ";");
			dummy = "";

			for (int i = 0; i < this.cha.length; i++) {
				dummy = dummy + toHex(this.cha[i]);
			}
			retVal.append("CHA=" + dummy + ";");
			dummy = "";

			for (int i = 0; i < this.chr.length; i++) {
				dummy = dummy + toHex(this.chr[i]);
			}
			retVal.append("CHR=" + dummy + ";");
			dummy = "";

			for (int i = 0; i < this.modulus.length; i++) {
				dummy = dummy + toHex(this.modulus[i]);
			}
			retVal.append("MODULUS=" + dummy + ";");
			dummy = "";

			for (int i = 0; i < this.exponent.length; i++) {
				dummy = dummy + toHex(this.exponent[i]);
			}
			retVal.append("EXPONENT=" + dummy + ";");
		} else {
			retVal.append(super.toString());
		}
		return retVal.toString();
	}

	private static String toHex(byte value) {
		String retVal = "";
		char hexChar[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };

		// Masking after sign extension keeps the index in 0..15. For example, -1 gives 0xF0 >> 4 =
		// 15, and 0xAB yields "AB".
		retVal += hexChar[(value & 0xF0) >> 4];
		retVal += hexChar[(value & 0x0F)];

		return retVal;
	}
}
