/*
 * Callbacks for reader connect, disconnect, idle and error states; errors carry message and type.
 */
package smartcard;

import java.util.EventListener;

public interface ReaderListener extends EventListener
{
    public void onReaderConnected();

    public void onReaderDisconnected();

    public void onReaderIdle();

    public void onReaderError(String message, short messageType);
}
