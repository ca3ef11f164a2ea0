/*
 * Plain stand-in for a PC/SC card reader, i.e. for the JDK's SunPCSC provider of
 * javax.smartcardio with a reader attached. This machine has no PC/SC service and no
 * reader, so TerminalFactory.getDefault() finds none and the card polling fails.
 * stubs/pcsc/standin.security puts this provider in SunPCSC's place, so that its one
 * reader, empty at first, is the default (java -Djava.security.properties=stubs/pcsc/standin.security).
 * A test may put a simulated card into the reader with insertCard; nothing else does.
 */
package pcsc;

import java.nio.ByteBuffer;
import java.security.Provider;
import java.util.List;
import java.util.function.UnaryOperator;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

/** Offers TerminalFactory type "PC/SC": one reader, empty until a test inserts a card. */
public final class StandInProvider extends Provider {

    private static final long serialVersionUID = 1L;

    public static final String TYPE = "PC/SC";

    private static final Reader READER = new Reader();
    private static final Terminals TERMINALS = new Terminals();

    public StandInProvider() {
        super("StandInPCSC", "1.0", "Stand-in PC/SC reader");
        put("TerminalFactory." + TYPE, Factory.class.getName());
    }

    /** Puts a card into the reader: it gets each command APDU and returns the response APDU. */
    public static void insertCard(UnaryOperator<byte[]> card) {
        setCard(card);
    }

    public static void removeCard() {
        setCard(null);
    }

    private static void setCard(UnaryOperator<byte[]> card) {
        synchronized (TERMINALS) {
            READER.card = card;
            TERMINALS.notifyAll();
        }
    }

    public static final class Factory extends TerminalFactorySpi {
        public Factory(Object params) {
        }

        @Override
        protected CardTerminals engineTerminals() {
            return TERMINALS;
        }
    }

    /** Insertion and removal are told relative to the previous waitForChange, as PC/SC does. */
    private static final class Terminals extends CardTerminals {
        private boolean seen, before;

        @Override
        public synchronized List<CardTerminal> list(State state) {
            boolean present = READER.card != null;
            boolean listed;
            switch (state) {
                case CARD_PRESENT: listed = present; break;
                case CARD_ABSENT: listed = !present; break;
                case CARD_INSERTION: listed = seen && !before; break;
                case CARD_REMOVAL: listed = !seen && before; break;
                default: listed = true;
            }
            return listed ? List.of(READER) : List.of();
        }

        @Override
        public synchronized boolean waitForChange(long timeout) throws CardException {
            boolean changed = awaitCard(!seen, timeout);
            before = seen;
            seen = READER.card != null;
            return changed;
        }

        /** Waits (0 = for ever) until a card is present or absent as asked. */
        synchronized boolean awaitCard(boolean present, long timeout) throws CardException {
            if (timeout < 0) {
                throw new IllegalArgumentException("timeout must not be negative");
            }
            long end = System.currentTimeMillis() + timeout;
            try {
                while ((READER.card != null) != present) {
                    long left = timeout == 0 ? 0 : end - System.currentTimeMillis();
                    if (timeout != 0 && left <= 0) {
                        return false;
                    }
                    wait(left);
                }
            } catch (InterruptedException e) {
                throw new CardException("interrupted", e);
            }
            return true;
        }
    }

    private static final class Reader extends CardTerminal {
        volatile UnaryOperator<byte[]> card;

        @Override
        public String getName() {
            return "Stand-in reader 0";
        }

        /**
         * The protocol is ignored and T=1 is always reported, whereas the JDK's terminal rejects
         * any protocol other than "T=0", "T=1", "T=CL" or "*" with IllegalArgumentException.
         */
        @Override
        public Card connect(String protocol) throws CardException {
            UnaryOperator<byte[]> c = card;
            if (c == null) {
                throw new CardNotPresentException("No card present");
            }
            return new InsertedCard(c);
        }

        @Override
        public boolean isCardPresent() {
            return card != null;
        }

        @Override
        public boolean waitForCardPresent(long timeout) throws CardException {
            return TERMINALS.awaitCard(true, timeout);
        }

        @Override
        public boolean waitForCardAbsent(long timeout) throws CardException {
            return TERMINALS.awaitCard(false, timeout);
        }
    }

    /** A connection to the inserted card; it fails once that card has left the reader. */
    private static final class InsertedCard extends Card {
        private final UnaryOperator<byte[]> card;
        private final CardChannel basic = new CardChannel() {
            @Override
            public Card getCard() {
                return InsertedCard.this;
            }

            @Override
            public int getChannelNumber() {
                return 0;
            }

            @Override
            public ResponseAPDU transmit(CommandAPDU command) throws CardException {
                if (READER.card != card) {
                    throw new CardException("card removed");
                }
                return new ResponseAPDU(card.apply(command.getBytes()));
            }

            @Override
            public int transmit(ByteBuffer command, ByteBuffer response) throws CardException {
                byte[] c = new byte[command.remaining()];
                command.get(c);
                byte[] r = transmit(new CommandAPDU(c)).getBytes();
                response.put(r);
                return r.length;
            }

            @Override
            public void close() throws CardException {
                throw new IllegalStateException("the basic channel cannot be closed");
            }
        };

        InsertedCard(UnaryOperator<byte[]> card) {
            this.card = card;
        }

        @Override
        public ATR getATR() {
            return new ATR(new byte[] {0x3B, 0x00});
        }

        @Override
        public String getProtocol() {
            return "T=1";
        }

        @Override
        public CardChannel getBasicChannel() {
            return basic;
        }

        /**
         * This always fails, whereas the JDK's card opens a logical channel by sending MANAGE
         * CHANNEL.
         */
        @Override
        public CardChannel openLogicalChannel() throws CardException {
            throw new CardException("no logical channels");
        }

        /**
         * Does nothing here, whereas the JDK's card gives this caller exclusive access until
         * endExclusive.
         */
        @Override
        public void beginExclusive() {
        }

        @Override
        public void endExclusive() {
        }

        @Override
        public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
            throw new CardException("no control commands");
        }

        /**
         * The reset flag is ignored and the connection stays usable, whereas after disconnect the
         * JDK's card throws IllegalStateException on further use.
         */
        @Override
        public void disconnect(boolean reset) {
        }
    }
}
