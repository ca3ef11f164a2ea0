package card.securemsg;

/**
 * Implementations return the full response bytes, which ResponseApdu.parse expects to end with SW1
 * SW2.
 */
public interface Transceiver
{	
    /**
     * transmit APDU to card
     * @param request encoded request APDU
     * @return Response APDU
     * @throws CardException
     */
	public byte[] transmit(byte[] request) throws CardException;
}
