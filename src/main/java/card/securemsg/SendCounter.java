package card.securemsg;

/**
 * Send Sequence Counter for Secure Messaging.
 */
public final class SendCounter
{
	/* Send Sequence Counter */
	private byte[] counter = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * Initial the Send Sequence Counter with start value.
	 * 
	 * @param data
	 *            start value, size must be 8.
	 * @throws CardException
	 *             if size is not 8.
	 */
	public SendCounter(byte[] data) throws CardException
	{
		// The start value must be exactly 8 bytes; it is copied, not kept.
		if(data.length != 8){
			throw new CardException("Length != 8");
		}
		for (int i = 0; i < 8; i++)
		{
			counter[i] = data[i];
		}
	}

	/**
	 * Increment the Send Sequence Counter.
	 * 
	 * @return the incremented SSC.
	 */
	public final byte[] increment()
	{
		// Big-endian increment with carry from the last byte; all FF wraps to all zero.
		for (int i = 7; i >= 0; i--)
		{
			counter[i]++;
			if (counter[i] != 0)
			{
				break;
			}
		}
		return getValue();
	}

	/**
	 * Read the SSC
	 * 
	 * @return SSC
	 */
	public final byte[] getValue()
	{
		// Returns a copy, so callers cannot change the counter.
		return counter.clone();
	}
}
