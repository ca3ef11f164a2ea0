/*
 * Handles card insertion and removal and sends APDUs over the connected channel. On insertion it
 * connects and reads the common files through a CardBase. From the application type it picks the
 * concrete card class once a listener accepts that card type, reads that card's files and hands
 * the serialized result and file name to the listeners. Progress, errors and card-type questions
 * go to a static listener list shared by all instances, and PIN entry goes to one static
 * PinListener. The terminal field holds the terminal of the card being handled and is cleared on
 * any failure or removal.
 */
package app.reader;

import java.util.Vector;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import card.securemsg.CardException;
import card.securemsg.PinException;
import card.securemsg.Transceiver;
import smartcard.CardEvent;
import smartcard.CardEventListener;

/**
 * Structure reflecting Card Reader.
 * 					
 *  
 */

public class CardReader implements CardEventListener, Transceiver
{
    /**
     * Set by cardInserted and used by transmit, so transmit needs a connected card first.
     */
    CardChannel	channel	= null;
    /**
     * Terminal of the last card handled successfully; null after a failure, so a later removal
     * there is ignored.
     */
    CardTerminal	terminal	= null;

    /**
     * card interface impl
     */

    
    @Override
    public boolean cardInserted(CardEvent event)
    { 

        try {
        		CardTerminal temp = event.getTerminal();

            // "*" lets javax.smartcardio connect with any available protocol.
            Card card = temp.connect("*");
            channel   = card.getBasicChannel();
            boolean cardConsumed	= false;
            
            terminal = temp;
            
            // Passes this reader as the Transceiver the ApduCommand sends through.
            CardBase	currentFile	= new CardBase(new ApduCommand(this), this);

            try {
                // Reads the base files first; getAppType then chooses the concrete card class.
                currentFile.readFiles();
                	notifyState(terminal.getName(), ReaderState.STATE_SELECTING_READER);
                	fireSelectionStarted();
                	fireDataReady();
                	// Each branch asks listeners whether the type is supported and throws
                	// CardException if none accepts it; the concrete card is built from the base
                	// one and reads its own files.
                	switch (currentFile.getAppType()) {
                case 1:
                		if(notifyCardType(CardType.DRIVER_CARD_EU)) {
                   currentFile = new DriverCard(currentFile);
                   currentFile.readFiles();
                		} else {
                			throw new CardException("CardType not suppored by Application");
                		}
                			break;
                case 2:
                		
                			// Type 2 splits on isRussianCard: those cards need a PIN from the
                			// provider, and a null PIN counts as cancelled input.
                			if(WorkshopCard.isRussianCard(currentFile)) {
                			
                				if(notifyCardType(CardType.WORKSHOP_CARD_RU)) {
                					char[] cardPin = requestPin(); 
                					if(cardPin != null) {
                					currentFile = new PinCard(currentFile, cardPin);
                					currentFile.readFiles();
                					} else {
                						throw new CardException("Pin Input Canceled");
                					}
                				} else {
                					throw new CardException("CardType not suppored by Application");
                				}
                			} else {
                				if(notifyCardType(CardType.WORKSHOP_CARD_EU)) {
                					currentFile = new WorkshopCard(currentFile);
                					currentFile.readFiles();
                				} else {
                					throw new CardException("CardType not suppored by Application");
                				}
                			}
                        break;
                case 3:
                		if(notifyCardType(CardType.CONTROL_CARD_EU)) {
                			currentFile = new ControlCard(currentFile);
                            currentFile.readFiles();
                		} else {
                			throw new CardException("CardType not suppored by Application");
                		}
                        break;
                case 4:
                		if(notifyCardType(CardType.COMPANY_CARD_EU)) {
                			currentFile = new CompanyCard(currentFile);
                			currentFile.readFiles();
                		} else {
                			throw new CardException("CardType not suppored by Application");
                		}
                        break;
                default:
                		// Any other type, including 0, aborts with an unknown-card error.
                		throw new CardException("Unknown Card");
                	}
                	// Reached only when every step above succeeded; the serialized card and its
                	// name go to listeners through onFileReadAs.
                	notifyFileSaved(currentFile.getAppType(), currentFile.serialize(), currentFile.getDownloadFileName());

                	notifyState(currentFile.getDownloadFileName(), ReaderState.STATE_FILE_WRITTEN_TO_DISK);
                cardConsumed	= true;
            } catch (PinException pinEx) {
            		// The PIN provider hears about a PIN failure as well as the listeners; every
            		// failure path clears terminal and returns false.
            		notifyPinError(pinEx.getMessage(),pinEx.getStatusWord());
                notifyError( pinEx.getMessage(), pinEx.getStatusWord());
                notifyState(pinEx.getMessage(), ReaderState.STATE_FINISHED_NOK);
                cardConsumed	= false;
                terminal = null;
            } catch (CardException cardEx) {
                notifyError( cardEx.getMessage(), cardEx.getStatusWord());
                notifyState(cardEx.getMessage(), ReaderState.STATE_FINISHED_NOK);
                cardConsumed	= false;
                terminal = null;
            } catch( Exception cardEx ) {
                // Exceptions without a card status word are reported with -1.
                notifyError( cardEx.getMessage(), (short)(-1) );
                notifyState(cardEx.getMessage(), ReaderState.STATE_FINISHED_NOK);
                cardConsumed	= false;
                terminal = null;
            }

            return cardConsumed;
        } catch (javax.smartcardio.CardException ex) {
            ex.printStackTrace();
            notifyError( ex.getMessage(), (short) -1 );
            notifyState(ex.getMessage(), ReaderState.STATE_FINISHED_NOK );
            terminal = null;
        }

        return false;
    }

    @Override
    public boolean cardRemoved(CardEvent event)
    {
    	boolean ret = false;
    	// Only removal from the terminal of the last handled card fires onReaderIdle and returns
    	// true; other removals return false.
    	if(event.getTerminal().equals(terminal)) {
    		fireFinished();
    		terminal = null;
    		ret = true;
    	}
    	
    	return ret;
    }

    
    /**
     *   card interface impl
     */
    @Override
    public byte [] transmit(byte [] data) throws CardException
    {
        try {
            ResponseAPDU respApdu = channel.transmit(new CommandAPDU(data));
            // getBytes returns the response data followed by the two status bytes.
            return respApdu.getBytes();
        } catch (javax.smartcardio.CardException ex) {
            // The library exception is wrapped into card.securemsg.CardException.
            throw new CardException(ex);
        }
    }

	/**
	 * Static, so every CardReader instance notifies the same listeners; the list is created on the
	 * first addListener.
	 */
	private static Vector listeners = null;

	/**
	 * One provider for all instances; setting it again replaces the previous one.
	 */
	private static PinListener pinProvider = null;


    public synchronized static void setPinProvider( PinListener pinListener) {
    		pinProvider = pinListener;
    }

	/**
	 * Registers <code> CardListener </code> in the pool.
	 *
	 * @param	listener	<code> CardListener </code>.
	 *
	 */

	public synchronized static  void addListener( CardListener listener )
	{
		if (null ==  listeners ) {
			listeners = new Vector();
		}

		// Duplicates are kept, so a listener added twice is called twice.
		listeners.addElement( listener );
	}

	/**
	 * Removes <code> CardListener </code> from the pool.
	 *
	 * @param	listener	<code> CardListener </code>.
	 *
	 */

	public synchronized static  void removeListener( CardListener listener )
	{
		if (null !=  listeners ) {
			// Vector.removeElement removes only the first occurrence, and the call does nothing
			// before any listener was added.
			listeners.removeElement( listener );
		}
	}


	protected synchronized char[] requestPin() {
		if(pinProvider != null) {
			// A null result makes cardInserted treat the PIN input as cancelled.
			return pinProvider.getPin(this);
		} else {
			return null;
		}
	}
	protected synchronized void notifyPinError(String msg,short error) {
		if(pinProvider != null) {
			pinProvider.onPinRequest(msg, error);
		}
	}


	protected synchronized void fireSelectionStarted() {
		if ((listeners != null) && !listeners.isEmpty()) {
                Vector   targets;

            synchronized (this) {
                // Callbacks iterate over a copy, so listeners added or removed during a callback
                // do not disturb the loop; the other notify methods work the same way.
                targets = (Vector) listeners.clone();
            }

            for( CardListener listener : (Vector<CardListener>) targets) {
            	listener.onReaderConnected();
            }
        }
	}

	protected synchronized void fireDataReady() {
		if ((listeners != null) && !listeners.isEmpty()) {
            Vector   targets;

        synchronized (this) {
            targets = (Vector) listeners.clone();
        }

        for( CardListener listener : (Vector<CardListener>) targets) {
        	listener.onReaderDisconnected();
        }
		}
	}
	/**
	 * Calls listeners when the file had been read
	 * from a card.
	 *
	 * @param	file	Byte array representing file.
	 *
	 */
	protected synchronized void  notifyFileData(int type, byte[] file, int pos)
    {
        if ((listeners != null) && !listeners.isEmpty()) {
            Vector   targets;

            synchronized (this) {
                targets = (Vector) listeners.clone();
            }

            for( CardListener listener : (Vector<CardListener>) targets) {
                listener.onFileReadAt(type, file, pos);
            }
        }
    }


    protected synchronized void  notifyFileChunk(int type, byte[] file)
    {
        if ((listeners != null) && !listeners.isEmpty()) {
            Vector   targets;

            synchronized (this) {
                targets = (Vector) listeners.clone();
            }

            for( CardListener listener : (Vector<CardListener>) targets) {
                listener.onFileRead(type, file);
            }
        }
    }
    protected synchronized void  notifyFileSaved(int type, byte[] file, String filename)
    {
        if ((listeners != null) && !listeners.isEmpty()) {
            Vector   targets;

            synchronized (this) {
                targets = (Vector) listeners.clone();
            }

            for( CardListener listener : (Vector<CardListener>) targets) {
                listener.onFileReadAs(type, file, filename);
            }
        }
    }

	/**
	 * Calls listeners when the error occured while
	 * reading card.
	 *
	 * @param	errorMessage	Error message.
	 *
	 */

	protected synchronized void notifyError( String errorMessage, short errorcode )
	{
	if ((listeners != null) && !listeners.isEmpty()) {
                Vector   targets;

            synchronized (this) {
                targets = (Vector) listeners.clone();
            }

            for( CardListener listener : (Vector<CardListener>) targets) {
            	listener.onReaderError(errorMessage, errorcode);
            }
        }
	}

	protected synchronized void notifyState( String text, ReaderState state ) {
		if ((listeners != null) && !listeners.isEmpty()) {
            Vector   targets;

        synchronized (this) {
            targets = (Vector) listeners.clone();
        }

        for( CardListener listener : (Vector<CardListener>) targets) {
        	listener.onState(text, state);
        }
    }
	}

	protected synchronized void fireFinished() {
		if ((listeners != null) && !listeners.isEmpty()) {
                Vector   targets;

            synchronized (this) {
                targets = (Vector) listeners.clone();
            }

            for( CardListener listener : (Vector<CardListener>) targets) {
            	listener.onReaderIdle();
            }
        }
	}

	protected synchronized boolean notifyCardType(CardType cardType) {
		boolean ret = false;
		if ((listeners != null) && !listeners.isEmpty()) {
            Vector   targets;

        synchronized (this) {
            targets = (Vector) listeners.clone();
        }

        for( CardListener listener : (Vector<CardListener>) targets) {
        	// One accepting listener is enough; once ret is true, later listeners are not asked.
        	// With no listeners the result is false, so every card type is refused.
        	ret = ret || listener.isCardTypeSupported(cardType);
        }
    }
		return ret;
	}
    
}
