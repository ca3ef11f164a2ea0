/*
 * Singleton bridge between the card reader layer and the application's license handling. It
 * registers itself once with license.card.LicenseCard as a LicenseCardListener. It answers that
 * layer's queries (card UID, whether an entry may be used, whether a license is present) from the
 * PelreTecDevice taken from ValnoViaManager, and writes new licenses back to that device. Each
 * delivered license option starts a LicenseWizardWorker. Card presence is kept in a static flag
 * and broadcast to statically registered CardStateListener objects; written licenses go to
 * ModuleListener objects.
 */
package license;

import java.util.Vector;

import syvavex.PelreTecDevice;
import syvavex.PelreTecException;
import license.card.CardUid;
import license.card.LicenseCardListener;
import license.card.LicenseEntry;
import license.card.LicenseOption;
import valnovia.ValnoViaManager;

public class LicenseCard implements LicenseCardListener{
	
	/** ModulId für lizenzen */
	public static final int LICENSE_MODULE_ID = 21;

	public static final int CARD_MODULE_ID = 8;
	
	// Statischen Verwaltungsliste für Listeners
	private static Vector moduleListeners = null;
	
	// Statischen Verwaltungsliste für Listeners
	private static Vector cardListeners = null;
	
	private static LicenseCard instance = null;
	
	/**
	 * Holds only the worker created last by setLicenses; onReaderIdle closes its wizard.
	 */
	private LicenseWizardWorker downloadWorker = null;
	
	/**
	 * Resolved once, when the singleton is created.
	 */
	private PelreTecDevice cardReader = ValnoViaManager.getInstance().getSerialKey();
	
	/**
	 * Static, so isCardPresent can be asked without the instance; isLogged sets it and
	 * onReaderIdle clears it.
	 */
	private static boolean cardPresent = false;
	
	/**
	 * Programmabhängige registrierung von Empfängern von ModuleEvents.
	 * Dient zur allgemeinen Information bezüglich der geladenen Module.
	 * 
	 * @param listener
	 */
	public static synchronized void addModuleListener(ModuleListener listener) {
		// The list is created on first registration; a listener added twice is held and notified
		// twice.
		if (moduleListeners == null)
			moduleListeners = new Vector();
		
		moduleListeners.addElement(listener);
	}
	/**
	 * Programmabhängige registrierung von Empfängern von CardStateEvents.
	 * Dient zur allgemeinen Information bezüglich der kartenzustände.
	 * Hier: Karte ist/wahr eingesteckt
	 * 
	 * @param listener
	 */
	public static synchronized void addCardListener(CardStateListener listener) {
		if (cardListeners == null)
			cardListeners = new Vector();
		
		cardListeners.addElement(listener);
	}
	
	public static synchronized void removeModuleListener(ModuleListener listener) {
		if (moduleListeners != null)
			moduleListeners.removeElement(listener);
	}
	
	public static synchronized void removeCardListener(CardStateListener listener) {
		if (cardListeners != null)
			cardListeners.removeElement(listener);
	}
	
	/**
	 * 
	 * Bekannt Machen eines ModuleEvent:
	 * Geladene Lizenz-Informationen
	 * 
	 * @param modulId
	 * @param subModulId
	 */
	@SuppressWarnings("unchecked") 
	protected synchronized void fireModuleEvent(int modulId, int subModulId) {
		if (moduleListeners != null && !moduleListeners.isEmpty()) {
			ModuleEvent event = new ModuleEvent( this, modulId, subModulId );
			Vector targets;
			synchronized (this) {
				// Dispatch works on a copy, so a listener may register or unregister during its
				// callback without disturbing the loop.
				targets = (Vector) moduleListeners.clone();
			}

			for (ModuleListener listener: (Vector<ModuleListener>)targets) {
				listener.onModuleChanged(event);
			}

		}
	}
	
	/**
	 * 
	 * Bekannt Machen eines geänderten Kartenzustands:
	 * Selektierte Karte angemeldet oder abgemeldet
	 * 
	 * @param inserted
	 */
	@SuppressWarnings("unchecked") 
	protected synchronized void fireCardEvent(boolean inserted) {
		if (cardListeners != null && !cardListeners.isEmpty()) {
			Vector targets;
			synchronized (this) {
				targets = (Vector) cardListeners.clone();
			}

			for (CardStateListener listener: (Vector<CardStateListener>)targets) {
				// true calls cardInserted, false calls cardRemoved, on each listener.
				if(inserted)
					listener.cardInserted();
				else
					listener.cardRemoved();
			}

		}
	}

	  public static LicenseCard getInstance() {
		    if (instance == null) {
		      instance = new LicenseCard();
		      
		      // Registers the new instance with the card layer of the same simple name, so the
		      // callbacks below arrive only after the first getInstance call.
		      license.card.LicenseCard.addListener(instance);
		    }
		    return instance;
		  }
	
	private LicenseCard(){
		
	}

	
	@Override
	public void onReaderConnected() {
		System.out.println("LicenseCardInserted");
	}

	@Override
	public void onReaderDisconnected() {
		System.out.println("LicenseCardDownloadStarted");
	}

	@Override
	public void onReaderError(String errorMessage, short errorcode) {
		System.out.println("LicenseCardDownloadFailed " + errorMessage + " " + errorcode);
	}

	@Override
	public void onReaderIdle() {
		// Null until setLicenses has started a worker.
		if(downloadWorker != null)
			downloadWorker.closeWizard();
		
		cardPresent = false;
		fireCardEvent(cardPresent);
		System.out.println("LicenseCardRemoved");
	}

	@Override
	public void setLicenses(Vector licenses) {
		System.out.println("LicenseCardDownloadCompleated ");
		for(LicenseOption license : (Vector<LicenseOption>)licenses) {
			System.out.println("LicenseCard do licnese " + license.toString());
			// Each option gets its own worker and wizard, bound to the current card UID.
			downloadWorker = new LicenseWizardWorker(license, getUid());
			downloadWorker.execute();
		}
	}
	
	@Override
	public CardUid getUid() {
		// Byte 0 gets the low 8 bits of the product type, or 0 if reading it fails. Bytes 1 to 4
		// get the device id, most significant byte first. Byte 5 stays 0 from array
		// initialisation.
		byte [] data = new byte[6];
		
		for(int i = 0; i < 6; i++)
		data[0] = 0;
		
		int serial = cardReader.getDeviceId();
		try {
			data[0] = (byte) cardReader.getProductType();
		} catch (PelreTecException e) {
			e.printStackTrace();
		}
		// Example: device id 0x0A0B0C0D gives bytes 1 to 4 as 0x0A, 0x0B, 0x0C, 0x0D.
		data[1] =  (byte)((serial >> 24) & 0xFF);   
		data[2] =  (byte)((serial >> 16) & 0xFF); 
		data[3] =  (byte)((serial >> 8) & 0xFF); 
		data[4] =  (byte)(serial  & 0xFF);
		
		return new CardUid(data[0], data[1], data[2], data[3], data[4], data[5]);
	}
	
	@Override
	public boolean canUse(LicenseEntry licenseEntry) {
		boolean ret = false;
		// 0x15 equals LICENSE_MODULE_ID (21), so any other module gives false; for this module an
		// entry is usable only while the device does not already hold it.
		if(licenseEntry.getModule() == 0x15) {
			ret = !cardReader.hasLicense(licenseEntry.getModule(), licenseEntry.getSubModule());
		}
		return ret;
	}

	@Override
	public void updateLicense(int modulId, int subModulId, int noLicenses) {
		
		try {
			// Only a missing license is written, so repeating the call changes nothing and fires
			// no event.
			if(!cardReader.hasLicense(modulId, subModulId)) {
				System.out.println(String.format("LicenseCard addLicense 0x%1$02x 0x%2$04x",modulId,subModulId));
				// Reads the module's current mask and ORs the submodule bits in, keeping licenses
				// already present: mask 0x0003 with submodule 0x0004 becomes 0x0007.
				int modulMask = cardReader.getLicense(modulId, -1);
				modulMask |=  subModulId;
				cardReader.writeLicense(modulId, modulMask );
				//Jetzt noch informieren
				fireModuleEvent(modulId, subModulId);
			}
		} catch (PelreTecException e) {
			// On a device error the rest of the block, including the module event, is skipped.
			e.printStackTrace();
		}
	}
	@Override
	public boolean isLogged(int moduleId, int subModuleId) {
		// Each query also marks the card present and fires cardInserted to all card listeners,
		// even when the answer is false.
		cardPresent = true;
		fireCardEvent(cardPresent);
		return cardReader.hasLicense(moduleId, subModuleId);
	}
	
	public static boolean isCardPresent() {
		return cardPresent;
	}

}
