package card.securemsg;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Command APDU of four header bytes with optional data and Le; encode() writes it plain or wrapped
 * in secure messaging TLVs with a MAC.
 */
public final class CommandApdu
{
	/**
	 * Order is CLA, INS, P1, P2; the constructors keep only the low byte of each int argument.
	 */
	private byte[] header = { 0x00, 0x00, 0x00, 0x00 };
	private byte[] data = null;
	private Integer le = null;
	
	/**
	 * Command APDU without Data and Le Field.
	 * 
	 * @param cla Class Byte of APDU
	 * @param ins Instruction Byte of APDU
	 * @param p1 Parameter 1 of APDU
	 * @param p2 Parameter 2 of APDU
	 */
	public CommandApdu(int cla, int ins, int p1, int p2)
	{
        header[0] = (byte)cla;
        header[1] = (byte)ins;
        header[2] = (byte)p1;
        header[3] = (byte)p2;
	}

	/**
	 * Command APDU with Data and without Le Field.
	 * 
	 * @param cla Class Byte of APDU
	 * @param ins Instruction Byte of APDU
	 * @param p1 Parameter 1 of APDU
	 * @param p2 Parameter 2 of APDU 
	 * @param data
	 */
	public CommandApdu(int cla, int ins, int p1, int p2, byte[] data)
	{
        header[0] = (byte)cla;
        header[1] = (byte)ins;
        header[2] = (byte)p1;
        header[3] = (byte)p2;
		this.data = data;
	}

	/**
	 * Command APDU with Data and with Le Field.
	 * 
	 * @param cla Class Byte of APDU
	 * @param ins Instruction Byte of APDU
	 * @param p1 Parameter 1 of APDU
	 * @param p2 Parameter 2 of APDU  
	 * @param data
	 * @param ne
	 */
	public CommandApdu(int cla, int ins, int p1, int p2, byte[] data, int ne)
	{
        header[0] = (byte)cla;
        header[1] = (byte)ins;
        header[2] = (byte)p1;
        header[3] = (byte)p2;
		this.data = data;
		// Only the low byte of ne is ever encoded, in both plain and secure form.
		this.le = new Integer(ne);
	}
    
	/**
	 * Command APDU without Data and with Le Field.
	 * 
	 * @param cla Class Byte of APDU
	 * @param ins Instruction Byte of APDU
	 * @param p1 Parameter 1 of APDU
	 * @param p2 Parameter 2 of APDU  
	 * @param ne
	 */
	public CommandApdu(int cla, int ins, int p1, int p2, int ne)
	{
        header[0] = (byte)cla;
        header[1] = (byte)ins;
        header[2] = (byte)p1;
        header[3] = (byte)p2;
		this.le = new Integer(ne);
	}
    
    /**
     * Encode the APDU into a byte array. With secure messaging the data and
     * Le are wrapped into TLV objects and a 4 byte MAC is appended.
     * 
     * @param icc secure messaging session, or null for a plain APDU.
     * @return   a byte array representing the APDU request.
     * @throws CardException 
     * @throws BadPaddingException 
     * @throws IllegalBlockSizeException 
     */
    public final byte[] encode(SecureMessaging icc) throws CardException, IllegalBlockSizeException, BadPaddingException
    {
        byte[] ret = null;
        if(icc != null){
        	//secure Messaging
	        //physical length for the CH (Command Header)
	        int lengthCH = 4;
	
	        //physical length for the LC field
	        int lengthLC = 1;
	
	        //TLV(81) PV (plain value)
	        int lengthTLV_PV = 0;
	        int lengthTLV_LPV = 0;
	
	        //TLV(97) LE, length 3
	        int lengthTLV_LE = 0;
	
	        //TLV MAC, normale length 6
	        int lengthTLV_CC = 6;
	
	        //physical length for the LE field
	        int lengthLE = 1;
	        
	        // Data goes in tag 81 with a BER length: under 128 one length byte, under 256 0x81
	        // plus one byte, else 0x82 plus two bytes. Example: 200 data bytes give 81 81 C8 and
	        // the data, 203 bytes.
	        if(data != null){
	            if(data.length < 128){
	                lengthTLV_PV = 2 + data.length;
	                lengthTLV_LPV = 1;
	            }else if(data.length < 256){
	                lengthTLV_PV = 3 + data.length;
	                lengthTLV_LPV = 2;
	            }else if(data.length < 65536){
	                lengthTLV_PV = 4 + data.length;
	                lengthTLV_LPV = 3;
	            }else{
	            	throw new CardException("Data block to large " + data.length);
	            }
	        }
	        if(le != null){
	            lengthTLV_LE = 3;
	        }
	        		
	        /* calc body length for padding */
	        int pTlvLength = roundUp(lengthCH,8) + 
	                         roundUp(lengthTLV_PV,8) +
	                         roundUp(lengthTLV_LE,8);
	        
	        /* calc iso req length */
	        int requestLength = lengthCH + 
	                            lengthLC +
	                            lengthTLV_PV +
	                            lengthTLV_LE +
	                            lengthTLV_CC + 
	                            lengthLE;
	
	        /* padded block for the MAC calculation */
	        byte[] pTlv = new byte[pTlvLength];
	        for(int i = 0; i < pTlv.length; i++)
	            pTlv[i] = (byte) 0x00;
	
	        int pTlvPos = 0;
	        
	        System.arraycopy(header, 0, pTlv, 0, 4);
	        // The 0x0C bits are set in CLA here and again at the same byte of the request, so the
	        // MAC covers the header as actually sent.
	        pTlv[0x00] |= (byte)0x0C;
	        // 0x80 pads the 4 header bytes to one 8 byte block.
	        pTlv[0x04] =  (byte)0x80;
	        
	        pTlvPos += roundUp(lengthCH,8);
	        
	        if(data != null){
	            pTlv[pTlvPos] = (byte)0x81;
	            if(data.length < 128)
	                pTlv[pTlvPos + 1] = (byte) data.length;
	            else if(data.length < 256){
	                pTlv[pTlvPos + 1] = (byte) 0x81;
	                pTlv[pTlvPos + 2] = (byte) data.length;
	            }else if(data.length < 65536){
	                pTlv[pTlvPos + 1] = (byte) 0x82;
	                pTlv[pTlvPos + 2] = (byte) ((data.length >> 8) & (0xFF >> 0));
	                pTlv[pTlvPos + 3] = (byte) ((data.length >> 0) & (0xFF >> 0));	
	            }
	
	            // Data starts after the tag byte and the lengthTLV_LPV length bytes.
	            System.arraycopy(data, 0, pTlv, pTlvPos + 1 + lengthTLV_LPV, data.length);
	            
	            /* add padding */
	            pTlv[pTlvPos + 1 + lengthTLV_LPV + data.length] = (byte) 0x80;
	            pTlvPos += roundUp(lengthTLV_PV,8);
	        }
	        if(le != null){
	            /* add LE */
	            byte value = le.byteValue();
	            pTlv[pTlvPos] = (byte) 0x97;
	            pTlv[pTlvPos + 1] = (byte) 0x01;
	            pTlv[pTlvPos + 2] = value;
	            pTlv[pTlvPos + 3] = (byte) 0x80;
	        }
	
	        // computeMac advances the session's send counter, so each encode call uses one counter
	        // value; encoding the same APDU twice gives different MACs.
	        byte[] mac = icc.computeMac(pTlv);
	
	        int requestPos = 0;
	        ret = new byte[requestLength];
	        for(int i = 0; i < ret.length; i++)
	            ret[i] = (byte) 0x00;
	
	        System.arraycopy(header, 0, ret, 0, 4);
	        ret[0x00] |= (byte)0x0C;
	        // Lc counts the data TLV, the Le TLV and the 6 byte MAC TLV. Example: 10 data bytes
	        // with Le give 12 + 3 + 6 = 21. The last byte of the request is the Le field and stays
	        // 0x00.
	        ret[0x04] = (byte)(lengthTLV_PV + lengthTLV_LE + lengthTLV_CC);
	        requestPos += 5;
	
	        if(data != null){
	            ret[requestPos] = (byte) 0x81;
	            if(data.length < 128)
	                ret[requestPos + 1] = (byte) data.length;
	            else if(data.length < 256){
	                ret[requestPos + 1] = (byte) 0x81;
	                ret[requestPos + 2] = (byte) data.length;
	            }else if(data.length < 65536){
	            	ret[requestPos + 1] = (byte) 0x82;
                    ret[requestPos + 2] = (byte) ((data.length >> 8) & (0xFF >> 0));
                    ret[requestPos + 3] = (byte) ((data.length >> 0) & (0xFF >> 0));
	            }
	            System.arraycopy(data, 0, ret, requestPos + 1 + lengthTLV_LPV, data.length);
	            requestPos += 1 + lengthTLV_LPV + data.length;
	        }
	        
	        if(le != null){
	            /* add LE */
	            byte value = le.byteValue();
	            ret[requestPos] = (byte) 0x97;
	            ret[requestPos + 1] = (byte) 0x01;
	            ret[requestPos + 2] = value;
	            requestPos += 3;
	        }
	        
	        /* add mac */
	        ret[requestPos] = (byte) 0x8E;
	        ret[requestPos + 1] = (byte) 0x04;
	        System.arraycopy(mac, 0, ret, requestPos + 2, 4);
        }else{
        	//no secure Messaging
        	/*
        	 *  byte array for data length + 4 byte header + le + lc
        	 */
        	int requestLength = 4;
            // Plain form writes Lc as the single low byte of data.length.
            if(data != null)
            	requestLength += 1 + data.length;
            if(le != null)
            	requestLength++;
        	ret = new byte[requestLength];
        	for(int i = 0; i < ret.length; i++)
        		ret[i] = (byte) 0x00;

        	int requestPos = 0;
        	for(int i = 0; i < 4; i++){
        		ret[i] = header[i];
        	}
        	requestPos +=4;
        	
        	if(data != null){
        		ret[requestPos] = (byte)data.length;
        		System.arraycopy(data, 0, ret, requestPos + 1, data.length);
        		requestPos += 1 + data.length;
        	}
        	if(le != null){
        		ret[requestPos] = le.byteValue();
        	}
        }
        return ret;
    }
    
    /**
     * Returns the next integer divisible by k greater than x, or 0 if x is
     * not positive.
     *
     * @param x, the value to round up.
     * @param k
     * @return   the next multiple of k greater than x, or 0.
     */
    private final int roundUp(int x, int k) {
    	// Result is strictly greater than x: 4 -> 8, 8 -> 16, 0 -> 0.
    	if (x > 0)
            return (x/k+1)*k;
        else
            return 0;
    }
}
