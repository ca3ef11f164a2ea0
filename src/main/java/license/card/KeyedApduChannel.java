package license.card;

import card.securemsg.SecureChannel;
import card.securemsg.Transceiver;

public class KeyedApduChannel extends SecureChannel {

    public KeyedApduChannel(Transceiver sendRequestIF) {
        super(sendRequestIF);
    }

    @Override
    protected byte[] getMasterKey() {
        //Todo: gehört das nicht evtl. in ein Secret
        final byte[] keyValue = new byte[24]; // placeholder for the 24-byte master key

        return keyValue;
    }
}
