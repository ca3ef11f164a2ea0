package app.pelretec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Key Cipher.
 * 
 */
public class KeyCipher {
   /**
    * Internal state value.
    */
   public int state=0;

   /**
    * Creates a new simple cipher based on a secret key.
    * 
    * @param pcKey
    *           PC part of the key
    * @param downloadKey
    *           Dongle part of the key
    * @throws HidException
    *            thrown on error
    */
   public KeyCipher(byte[] pcKey,
                    byte[] downloadKey) throws HidException {
      // Uses the first 8 bytes of each key, so both arrays need at least 8. The MD5 of the 16
      // combined bytes becomes a 16-bit state in which bit i is the lowest bit of digest byte i.
      // For example, if only bytes 0 and 3 are odd, the state is 9.
      byte[] connectionKey=new byte[16];
      for(int i=0;i<8;i++) {
         connectionKey[i]=pcKey[i];
         connectionKey[i+8]=downloadKey[i];
      }
      MessageDigest digest;
      try {
         digest=MessageDigest.getInstance("MD5");
         digest.update(connectionKey);
         byte[] md5=digest.digest();
         state=0;
         for(int i=0;i<md5.length;i++) {
            state|=((md5[i])&1)<<i;
         }
      } catch(NoSuchAlgorithmException e1) {
         throw new HidException(HidException.ERROR_FLUSH,
                                 "no md5 algorithm available");
      }
   }

   /**
    * Creates a new simple cipher based on a start value.
    * 
    * @param startValue
    *           4 byte start value
    */
   public KeyCipher(byte[] startValue) {
      // Example: start {0x12,0x34,0x56,0x78} gives (0x56^0x12)<<8 | (0x34^0x78) = 0x444C.
      state=(startValue[2]^startValue[0])<<8;
      state|=(startValue[1]^startValue[3]);
   }

   /**
    * Get next key byte.
    * 
    * @return byte byte to be xor'd with plain text char
    */
   private int nextKeyByte() {
      // Returns the low byte before advancing. It then shifts 8 times, feeding the XOR of bits 0,
      // 1, 4, 6 and 12 into bit 15. From state 1: key 0x01, new state 0x1100, next key 0x00.
      int key=state&0xFF;
      // shift state by 8 bits
      for(int i=0;i<8;i++) {
         int newbit=0;
         if((((((state&1)==1)
                 ^((state&2)==2))
                 ^((state&0x10)==0x10))
                 ^((state&0x40)==0x40))
                 ^((state&0x1000)==0x1000)) {
            newbit=0x8000;
         }
         state>>=1;
         state|=newbit;
      }
      return key;
   }

   /**
    * Transforms an array of bytes to a stream of bytes based on this cipher.
    * 
    * @param input
    *           array of bytes
    * @return byte[] transformed array of bytes
    */
   public byte[] transform(byte[] input) {
      byte[] result=new byte[input.length];
      for(int i=0;i<input.length;i++) {
         // Each call advances the shared state, so both sides must transform the same byte counts
         // in the same order. Because of the XOR, the same call both encrypts and decrypts.
         result[i]=(byte)(input[i]^nextKeyByte());
      }
      return result;
   }

}
