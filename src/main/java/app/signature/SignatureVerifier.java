package app.signature;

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

/**
 * This class is used to verify the RSA signature of data.
 */
public class SignatureVerifier {
	// --------------------------------------------------------------------------
	// Constants
	// --------------------------------------------------------------------------

	/** is used to identify the owner of the class in a protocol.*/
	protected final static String LOGGER_NAME =
	        SignatureVerifier.class.getName();

	// --------------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------------

	/** contains the class logger to be used to log the messages of this
	    class.*/
	private Logger logger =
	        Logger.getLogger(app.signature.SignatureVerifier.LOGGER_NAME);

	/** contains the module field of the RSA public key used for verifying
	    the signature.*/
	private byte[] modulus = new byte[128];

	/** contains the exponent field of the RSA public key used for verifying
	    the signature.*/
	private byte[] exponent = new byte[8];

	// --------------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------------

	/**
	 * Creates the verifier from a public key record.
	 */
	public SignatureVerifier(byte[] publicKey)
	{
	        // When the header bytes 0 to 7 match, bytes 8 to 135 become the modulus and 136 to 143
	        // the exponent, so the record needs at least 144 bytes. Otherwise nothing is copied.
	        // The flag returned by splitPublicKey is not used here.
	        logger.entering(LOGGER_NAME, "SignatureMassMemory",
	                        publicKey);
	        modulus = new byte[128];
	        exponent = new byte[8];
	        splitPublicKey(publicKey, modulus, exponent);
	        logger.exiting(LOGGER_NAME, "SignatureMassMemory");
	}

	/**
	 * Creates the verifier from a modulus and an exponent.
	 */
	public SignatureVerifier(byte[] locModulus, byte[] locExponent)
    {
		logger.entering(LOGGER_NAME, "SignatureMassMemory");
		// Copies exactly 128 modulus bytes and 8 exponent bytes. Longer inputs are cut off and
		// shorter ones throw IndexOutOfBoundsException. Both are read below as unsigned big-endian
		// numbers.
		System.arraycopy(locModulus, 0, modulus, 0, modulus.length);
		System.arraycopy(locExponent, 0, exponent, 0, exponent.length);
		logger.exiting(LOGGER_NAME, "SignatureMassMemory");
    }
	// --------------------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------------------
    public boolean verifySignature(byte[] data,
                                   byte[] signature)
    {
        // Applies raw RSA with the public key. The block must then be 00 01, a run of FF bytes,
        // 00, the 15-byte DER prefix and the SHA-1 hash of data. Any exception yields false.
        logger.entering(LOGGER_NAME, "checkSignature");

        // Local variables for this method.
        boolean certCheckedOK = true; // at start the result is "OK"

        // Make the BigInteger representations of the
        // modules and exponent parts.
        BigInteger modulusBigInteger =
                new BigInteger(1, modulus);
        BigInteger exponentBigInteger =
                new BigInteger(1, exponent);

        try {
            // Create the RSA public key object.
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(
                    modulusBigInteger, exponentBigInteger);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(keySpec);

            // Decrypt signature using RSA public key.
            Cipher rsaCipher =
                    Cipher.getInstance("RSA/ECB/NoPadding");
            rsaCipher.init(Cipher.DECRYPT_MODE, pubKey);
            byte[] certificate = rsaCipher.doFinal(signature);

            // See if the decrypted text has an expected beginning.
            int hashStart = findHashOffset(certificate);
            // findHashOffset returns either -1 or at least 3, so this only tests whether the
            // separator was found.
            certCheckedOK = hashStart > 2;
            logger.log(Level.FINE,
                       "Checking the preamble: ",
                       new Boolean(certCheckedOK));

            // Check the hash contained in the signature and the hash we
            // calculate ourselves. (If the first check failed we don't
            // perform one)
            if (certCheckedOK)
            {
                // SHA-1 gives 20 bytes, so with the 15-byte prefix the tail after the separator
                // must be exactly 35 bytes.
                MessageDigest sha1 = MessageDigest.getInstance("SHA1");
                byte[] calculatedHash = sha1.digest(data);

                certCheckedOK =
                        compareHash(calculatedHash, certificate, hashStart);
                logger.log(Level.FINE,
                           "Checking the hash: ",
                           new Boolean(certCheckedOK));
            }

            // Save data to file
            if (logger.isLoggable(Level.FINE)) {
                try {
                DateFormat dateFormat = new java.text.SimpleDateFormat("yyyyMMdd_hhmm");
                FileOutputStream fos = new FileOutputStream(new File("C:\\Signature_" +
                        dateFormat.format(new java.util.Date(System.currentTimeMillis())) +
                        ".bin"));
                fos.write(certificate);
                fos.close();
                } catch (Exception fileEx) {
                    logger.log(Level.FINE, "Could not save data to file", fileEx);
                }
            }
        } catch (Exception ex) {
            certCheckedOK = false;
            ex.printStackTrace();
        }

        // return the result of the check
        logger.exiting(LOGGER_NAME,
                       "checkSignature",
                       new Boolean(certCheckedOK));

        return certCheckedOK;
    }

    /**
     * The tail from hashStart must be exactly the prefix followed by the hash. Example: a 128-byte
     * block with hashStart 93 leaves 35 bytes, with the prefix at 93 to 107 and the hash at 108 to
     * 127.
     */
    private static boolean compareHash(byte[] calculatedHash,
                                       byte[] encryptedSignature,
                                       int hashStart)
    {
        // The DER coding of the hash.
        byte [] derCoding =
            {
            (byte) 0x30, (byte) 0x21, (byte) 0x30, (byte) 0x09,
             (byte) 0x06, (byte) 0x05, (byte) 0x2B, (byte) 0x0E,
             (byte) 0x03, (byte) 0x02, (byte) 0x1A, (byte) 0x05,
             (byte) 0x00, (byte) 0x04, (byte) 0x14 };

        // assume that the result is bad.
        boolean retVal = false;

        // Check the length is correct.
        retVal = calculatedHash.length + derCoding.length ==
                 encryptedSignature.length - hashStart;

        if (retVal)
        {
            // Compares derCoding[i-1] with block[hashStart+i-1], from the last byte backward,
            // stopping at the first mismatch.
            for (int i = derCoding.length, locHashStart = hashStart - 1;
                 retVal == true && i > 0; i--)
            {
                retVal = derCoding[i - 1] == encryptedSignature[locHashStart + i];
            }

            for (int i = calculatedHash.length,
                 locHashStart = hashStart + derCoding.length - 1;
                 retVal == true && i > 0; i--)
            {
                // The hash is compared the same way, starting 15 bytes after hashStart.
                retVal = calculatedHash[i - 1] ==
                        encryptedSignature[locHashStart + i];
            }
        }
        return retVal;
    }

    /**
     * Returns the index after the 00 that ends the FF run, or -1 for any other layout. An empty FF
     * run is accepted and gives 3. A block that is FF to the end reads past it and throws, which
     * verifySignature turns into false.
     */
    private static int findHashOffset(byte[] hash)
    {
        int retVal = -1;

        if ((hash[0] == 0) && (hash[1] == 1))
        {
            int hashStart;

            for (hashStart = 2; hash[hashStart] == (byte) 0xFF; hashStart++);

            if (hash[hashStart] == 0)
            {
                retVal = hashStart + 1;
            } else
            {
                retVal = -1;
            }
        }
        return retVal;
    }

    private static boolean splitPublicKey(byte[] publicKey, byte[] locModulus,
            byte[] locExponent) {
        // The returned flag depends only on bytes 5 and 6 matching the second of the two accepted
        // pairs. It does not control the copy.
        boolean retVal = publicKey[5] == (byte) 'T' && publicKey[6] == (byte) 'K';

        // The copy happens only when all header bytes match. Bytes 5 and 6 may be 0xFF 0xFF or the
        // second pair.
        if (publicKey[0] == (byte) 0xFD
                && publicKey[1] == 'E'
                && publicKey[2] == 'C'
                && publicKey[3] == ' '
                && publicKey[4] == 0x00
                && publicKey[7] == 0x01
                && (publicKey[5] == (byte) 0xFF && publicKey[6] == (byte) 0xFF || (publicKey[5] == 'T'
                        && publicKey[6] == 'K'))) {
            for (int i = 8; i < 136; i++) {
                locModulus[i - 8] = publicKey[i];
            }

            for (int i = 136; i < 144; i++) {
                locExponent[i - 8 - 128] = publicKey[i];
            }
        }

        return retVal;
    }
}
