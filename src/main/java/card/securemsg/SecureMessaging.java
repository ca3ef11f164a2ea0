package card.securemsg;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Secure Messaging session computing MACs with the session keys.
 */
public final class SecureMessaging
{
	private SendCounter ssc;
	private Cipher encryptCipher, decryptCipher;
	private boolean blocked;
	
	/**
	 * Initialize the session keys for Secure Messaging
	 * @param sk Session key
	 * @param ssc Send Sequence Counter
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws CardException
	 */
    public SecureMessaging(byte[] sk, byte[] ssc) 
            throws NoSuchAlgorithmException, 
            	   NoSuchPaddingException,
            	   InvalidKeyException,
            	   InvalidAlgorithmParameterException, 
            	   CardException
    {
		byte[] initialVector = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		IvParameterSpec iv = new IvParameterSpec(initialVector);
        
		// First 8 bytes of sk encrypt and the last 8 decrypt, as in the ISO 9797-1 retail MAC:
		// DES-CBC with key A, then decrypt with B and encrypt with A.
		byte[] desKeyMacA = new byte[8];
		byte[] desKeyMacB = new byte[8];
		System.arraycopy(sk, 0, desKeyMacA, 0, 8);
		System.arraycopy(sk, 8, desKeyMacB, 0, 8);
		Key kA = new SecretKeySpec(desKeyMacA, "DES");
		Key kB = new SecretKeySpec(desKeyMacB, "DES");
		// Each doFinal processes one block from the zero IV; computeMac does the CBC chaining
		// itself by XOR.
		encryptCipher = Cipher.getInstance("DES/CBC/NoPadding");
		decryptCipher = Cipher.getInstance("DES/CBC/NoPadding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, kA, iv);
		decryptCipher.init(Cipher.DECRYPT_MODE, kB, iv);
		this.ssc = new SendCounter(ssc);
		blocked = false;
    }
	
    /**
     * Compute the MAC and compact it to a 4 byte MAC.
     * 
     * @param data 
     * @return compact MAC value
     * @throws CardException 
     * @throws BadPaddingException 
     * @throws IllegalBlockSizeException 
     */
	public final byte[] computeMac(byte[] data) throws CardException, IllegalBlockSizeException, BadPaddingException
	{
		byte[] mac = new byte[4];

		//check data length
		if(!(data != null && data.length % 8 == 0)){
			throw new CardException("IllegalDatalength for MAC Calculation");
		}
		
		//set start position
		int pos = 0;
		//Prepare first block
		byte[] y = encryptCipher.doFinal(ssc.increment());
		
		while(pos < data.length){
			for(int i = 0; i < y.length; i++, pos++){
				y[i] ^= data[pos];
			}
			y = encryptCipher.doFinal(y);
		}

		y = decryptCipher.doFinal(y);
		y = encryptCipher.doFinal(y);
		// Only the first 4 bytes of the final block form the MAC.
		System.arraycopy(y, 0, mac, 0, 4);
		return mac;
	}
	
	/**
	 * Only sets the flag returned by isBlocked.
	 */
	public final void block()
	{
		blocked = true;
	}
	
	public final boolean isBlocked(){
		return blocked;
	}
}
