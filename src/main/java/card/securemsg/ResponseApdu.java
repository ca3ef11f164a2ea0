package card.securemsg;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Response with status bytes SW1, SW2 and optional data; getData hands out a copy.
 */
public final class ResponseApdu
{
	private byte sw1, sw2;
	private byte[] data = null;
	
	private ResponseApdu(byte sw1, byte sw2, byte[] data)
	{
		this.data = data;
		this.sw1 = sw1;
		this.sw2 = sw2;
	}
	
    /**
     * Returns the status byte SW1.
     *  
     * @return   the status byte SW1.
     */
	public final byte getSw1() { return sw1; }
    /**
     * Returns the status byte SW2.
     * 
     * @return   the status byte SW2.
     */
	public final byte getSw2() { return sw2; }
	
	public final byte[] getData()
	{
		if(data != null)
			return data.clone();
		else
			return null;
	}
	
    /**
     * Parse a Response APDU byte array. With secure messaging the response
     * data is read from its TLV object and the 4 byte MAC of the response is
     * verified.
     *
     * @param response return data from the card.
     * @param icc secure messaging session, or null for plain responses.
     * @return   an instance of ResponseApdu with the response data.
     * @throws CardException 
     * @throws BadPaddingException 
     * @throws IllegalBlockSizeException 
     */
    public static ResponseApdu parse(byte[] response, SecureMessaging icc) throws CardException, IllegalBlockSizeException, BadPaddingException
    {
        //state variables
        ResponseApdu ret=null;

        if(icc != null){
        	//secure Messaging
	        if(response.length < 10)
	            throw new CardException("Response Length");
	        
	        // Secure responses end with 8E 04, a 4 byte MAC and SW1 SW2. The status-only form is
	        // 99 02 SW1 SW2 before that, 12 bytes in all.
	        if(response[0] == (byte)0x99){
	            //status bytes only
	            if(response.length != 12)
	                throw new CardException("Response Length");
	            
	            ret = new ResponseApdu(response[2],response[3], null);
	        }else if(response[0] == (byte)0x81){
	            if(response.length < 10 + response[1])
	                throw new CardException("Response Length");
	
	            // Data length and offset follow the same BER length rules used by CommandApdu for
	            // tag 81.
	            int dataLength = response[1] & 0xFF;
	            int dataOffset = 2;
	            if(response[1] == (byte)0x81){
	                //second length byte of the response
	                dataLength = response[2] & 0xFF;
	                dataOffset = 3;
	            }else if(response[1] == (byte)0x82){
	                //second and third length byte of the response
	            	dataLength = ((response[2] << 8) & 0xFF00) |
	            	             ((response[3] & 0xFF)       );
	                dataOffset = 4;
	            }

	            //else encoded in one length byte
	
	            byte temp[] = new byte[dataLength];
	            System.arraycopy(response, dataOffset, temp, 0, dataLength);
	
	            // In the data form the status word is taken from the trailing plain SW1 SW2.
	            ret = new ResponseApdu(response[response.length-2],response[response.length-1], temp);
	        }else{
	            throw new CardException("Illegal Response Tag ");
	        }
	                
            //compute the mac value
            byte[] data = response.clone();
            // The last 8 bytes are 8E 04, the MAC and SW1 SW2, and everything before them is MAC
            // input. roundUp is strictly greater, so the 0x80 pad fits: tlvLength 4 gives 8 bytes.
            int tlvLength = data.length - 8;
            byte[] temp = new byte[roundUp(tlvLength, 8)];
            System.arraycopy(data, 0, temp, 0, tlvLength);
            temp[tlvLength] = (byte)0x80;
            			
	        //verify the MAC
	        byte[] mac = icc.computeMac(temp);
	        
	        for(int i = 0; i < 4; i++){
	            if(mac[i] != data[tlvLength + 2 + i ]){
	                //block the SC 
	                icc.block();
	                throw new CardException("Authentification error");
	            }
	        }
        }else{
        	//no secure Messaging
        	if(response.length < 2)
	            throw new CardException("Response Length");
        	
        	byte[] temp = null;
        	// Plain form: the last two bytes are the status word; data stays null when only the
        	// status came back.
        	if(response.length > 2)
        	{
        		temp = new byte[response.length - 2];
        		System.arraycopy(response, 0, temp, 0, temp.length);
        	}
        	ret = new ResponseApdu(response[response.length-2],response[response.length-1], temp);
        }

        return ret;
    }
    
    /**
     * Returns the next integer divisible by k greater than x.
     *
     * @param x, the value to round up.
     * @param k
     * @return   the next multiple of k greater than x.
     */
    private static int roundUp(int x, int k) {
        // Strictly greater than x: 8 -> 16, 4 -> 8, and 0 -> 8.
        return ((x+k)/k)*k;
    }
    
    public void checkStatus() throws CardException
	{
		short sw = (short) ((((short)sw1 << 8) & (short)0xFF00) | (((short)sw2) & (short)0x00FF));

        // Accepted are 9000, any 63Cx and any 61xx; everything else raises CardException carrying
        // the status word.
        if (sw != (short)0x9000 && (sw&0xFFF0) != (short)0x63C0 && (sw&0xFF00) != (short)0x6100)
       	{
        	throw new CardException("Response Error ", sw);
        }
	}
    
    public void checkPinStatus() throws CardException, PinException
	{
		short sw = (short) ((((short)sw1 << 8) & (short)0xFF00) | (((short)sw2) & (short)0x00FF));

        if (sw != (short)0x9000 && (sw&0xFFF0) != (short)0x63C0 && (sw&0xFF00) != (short)0x6100)
        {
           	throw new CardException("Response Error ", sw);
        }
        
        // 63Cx passes checkStatus but is reported here as PinException with the status word.
        if ((sw&0xFFF0) == (short)0x63C0)
        {
         	throw new PinException("Pin Error ", sw);
        }
	}

}
