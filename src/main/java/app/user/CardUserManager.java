/*
 * Singleton that listens to card reader events for workshop cards, supplies the card PIN through a
 * dialog and takes part in database migration as a module. Reader callbacks update the shared
 * static state (downloading, cardReady, cardInfo, identification), drive a status bar progress
 * item and pass each event on to every registered CardDownloadListener. It also keeps a list of
 * user names backed by a one-column table that migrate creates for the download database. A
 * semaphore that starts with no permits makes every name load, insert and delete wait until
 * migrate has checked the table. The constructor creates that semaphore, so getInstance must run
 * before any user-name method.
 */
package app.user;

import translation.WorkshopReportBundle;
import translation.ResourceTranslator;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.status.ProgressStatusBarItem;

import de.vdo.workshopreport.WorkshopReport;

import app.reader.PinListener;
import app.reader.CardListener;
import app.reader.CardReader;
import app.reader.ReaderState;
import app.reader.CardType;

import app.ui3.SymbolIcons;
import app.ui3.IconResource;
import app.ui3.IconSize;

import valnovia.ValnoViaManager;
import valnovia.DatabaseModule;
import app.database.DbType;

import exception.DataException;
import parse.errors.TachoParseException;

import valrotix.download.DriverCardInfo;
import valrotix.download.DownloadInfo;
import valrotix.download.FileType;

import sync.storage.EquipmentManager;

import identification.CardIdentification;

import calibration.CalibrationRecord;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class CardUserManager implements CardListener, PinListener, DatabaseModule {	
    /**
     * Also returned by getName, so the database module is known by the table's name.
     */
    public static final String TABLE_NAME = "TBL_USER_CARD_DATA_AUTOC";
	
    private static final long serialVersionUID = 0L;
    /**
     * Set by migrate and shared by every static SQL helper below; it stays null until migrate runs
     * for the download database.
     */
    private static Connection  dbConnection = null;
    /**
     * Released after the table check in migrate, so user name queries wait for the database.
     */
	private static Semaphore dbLock = null;
	
    /**
     * Raw list of CardDownloadListener objects, guarded by synchronizing on the list itself in
     * add, remove and every notify method.
     */
    static LinkedList listeners = new LinkedList();
    static CardUserManager instance = null;
    /**
     * Cache of stored names, null until the first name method loads it from the table; after that,
     * each add or remove changes both the list and the table.
     */
    static ArrayList userNames = null;
    
	private ProgressStatusBarItem statusItem;
	
    /**
     * Prefixed translator, so keys such as "INFO_TEXT_DO_NOT_UNPLUG" resolve under EQUIPMENT.USER.
     */
    private ResourceTranslator translation = WorkshopReportBundle.withPrefix("EQUIPMENT.USER");


    /**
     * True if a card is inserted and the driver card info are downloading.
     */
    static boolean downloading = false;

    /**
     * true if a card are inserted and download of the driver card info are completed.
     */
    static boolean cardReady = false;
    
    /**
     * Driver card info
     */
    static DriverCardInfo cardInfo = null;
    
    /**
     * card identification 
     */
    static CardIdentification identification = null;

    private CardUserManager() {
        // Zero permits: the first acquire in a name helper blocks until migrate releases one, and
        // from then on each helper's acquire and release pair lets only one statement use the
        // shared connection at a time.
        dbLock = new Semaphore(0);

    	// Registering as a module is what later brings the migrate call that stores the connection
    	// and frees the semaphore.
    	ValnoViaManager.getInstance().addModule(this);

    	statusItem = new ProgressStatusBarItem();
    	statusItem.setProgress(0);
    	statusItem.setIndeterminate(false);
    	// Starts determinate at zero; the reader callbacks switch it to indeterminate while a
    	// download runs and back when it ends.
    	statusItem.setMinimumSize(new Dimension(350, 10));    	    	
    	
        SymbolIcons iconHandling = SymbolIcons.getInstance();
        ImageIcon user = iconHandling.getSymbolIcon(IconResource.WORKSHOPCARD, IconSize.ID_ICON_SIZE_S);
    	statusItem.setStatusIcon(user);
    	statusItem.setProgressIcon(user);

    	statusItem.setToolTipText("Insert Workshop Card");
    	
    	// From here on, reader callbacks and PIN requests may arrive on this instance.
    	CardReader.addListener(this);
    	CardReader.setPinProvider(this);  
    }
    
    /**
     * The first call creates the instance and with it the reader and database registrations.
     */
    public static CardUserManager getInstance() {
    	if (instance == null)
    		instance = new CardUserManager();
    	
    	return instance; 	  
    }
    
    /**
     * True if a card is inserted and the driver card info are downloading.
     */
    public static boolean isDownloading() {
		return downloading;
	}

    /**
     * true if the card identification has been read.
     */
    public static boolean hasIdentification() {
		return identification != null;
	}
    
    /**
     * true if a card are inserted and download of the driver card info are completed.
     */
	public static boolean isCardReady() {
		return cardReady;
	}
	
    /**
     * Driver card info
     */
	public static DriverCardInfo getCardInfo() {
		return cardInfo;
	}
	
    /**
     * card identification 
     */
	public static CardIdentification getIdentification() {
		return identification;
	}

	public ProgressStatusBarItem getStatusItem() {
		return statusItem;
	}

	/**
	 * Trims the name and skips it when it is empty or already present ignoring case; for example,
	 * with "Smith" stored, " smith " trims to "smith", matches, and nothing is added.
	 */
	public static void addUserName(String name) {
		if (userNames == null)
			userNames = loadUserNames();
			
		// name must not be null; trim runs before any check.
		String text = name.trim();
		boolean contains = false;
		for (int i = 0; i < userNames.size(); i++) 
			if (((String)userNames.get(i)).toLowerCase().equals(text.toLowerCase())) {
				contains = true;
				break;
			}
		
		// The in-memory list is updated first, then the table row is inserted.
		if (!contains && !text.isEmpty()) {
			userNames.add(text);
			insertUserName(text);
		}
	}
	
	/**
	 * Returns true only when a case-insensitive match exists and the user confirms the warning
	 * dialog; a name not found or a declined dialog returns false and changes nothing.
	 */
	public static boolean removeUserName(String name) {
		boolean result = false;
		if (userNames == null)
			userNames = loadUserNames();
			
		String text = name.trim();
		boolean contains = false;
		for (int i = 0; i < userNames.size(); i++) 
			if (((String)userNames.get(i)).toLowerCase().equals(text.toLowerCase())) {
				contains = true;
				// the stored entry, which may differ in case, is the one removed
				text = (String) userNames.get(i);
				break;
			}
		
		if (contains && !text.isEmpty()) {
	        ResourceTranslator trans = WorkshopReportBundle.withPrefix("EQUIPMENT.USER");
			if (JideOptionPane.showConfirmDialog(WorkshopReport.getMainFrame(), 
					trans.translate("REMOVE_USER_MSG"),
					trans.translate("REMOVE_USER_TITLE"), 
					JideOptionPane.YES_NO_OPTION,
					JideOptionPane.WARNING_MESSAGE) == JideOptionPane.YES_OPTION) {
				// Removes the stored spelling found in the loop, so the list entry and the table
				// key match exactly.
				userNames.remove(text);
				deleteUserName(text);
				result = true;
			}
		}
		
		return result;
	}
		
	/**
	 * Returns the cached list itself, so changes made by a caller also change the cache without
	 * touching the table.
	 */
	public static ArrayList getUserNames() {
		if (userNames == null)
			userNames = loadUserNames();
			
		return userNames;		
	}

	public static void addDownloadListener(CardDownloadListener downloadInformer) {
    	synchronized(listeners) {
    		listeners.add(downloadInformer);
        }    	
    }
	
	public static void removeDownloadListener(CardDownloadListener downloadInformer) {
    	synchronized(listeners) {
    		listeners.remove(downloadInformer);
        }    	
    }	
	
    /**
     * Each listener call has its own try block, so one listener that throws does not keep the
     * others from being notified; all calls run while the list lock is held.
     */
    private void notifyReaderReset() {
    	synchronized(listeners) {    		
    		for (int i = 0; i < listeners.size(); i++) {
    			try {
    				((CardDownloadListener)listeners.get(i)).onReaderReset();
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	} 
    }
    
    private void notifyDownloadStarted() {
    	synchronized(listeners) {    		
    		for (int i = 0; i < listeners.size(); i++) {
    			try {
    				((CardDownloadListener)listeners.get(i)).onDownloadStarted();
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}    	
    }

    private void notifyCardInfoLoaded(DriverCardInfo cardInfo) {
    	synchronized(listeners) {    		
    		for (int i = 0; i < listeners.size(); i++) {
    			try {
    				((CardDownloadListener)listeners.get(i)).onCardInfoLoaded(cardInfo);
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	} 
    }
    
    private void notifyIdentificationLoaded(CardIdentification identification) {
    	synchronized(listeners) {    		
    		for (int i = 0; i < listeners.size(); i++) {
    			try {
    				((CardDownloadListener)listeners.get(i)).onIdentificationLoaded(identification);
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}  
    }    
    
    private void notifyCalibrationLoaded(CalibrationRecord calibrationRecord, int pos) {
    	synchronized(listeners) {    		
    		for (int i = 0; i < listeners.size(); i++) {
    			try {
    				((CardDownloadListener)listeners.get(i)).onCalibrationLoaded(calibrationRecord, pos);
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	} 
    }
    
    /**
     * Only the message reaches the listeners; errorcode is not passed on.
     */
    private void notifyError(String message, short errorcode) {
    	synchronized(listeners) {    		
    		for (int i = 0; i < listeners.size(); i++) {
    			try {
    				((CardDownloadListener)listeners.get(i)).onError(message);
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }
    
    private void notifyCardRemoved() {
    	synchronized(listeners) {    		
    		for (int i = 0; i < listeners.size(); i++) {
    			try {
    				((CardDownloadListener)listeners.get(i)).onCardRemoved();
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }    
    
    @Override
    public void onReaderConnected() {
    	// A connected reader only resets listeners; the card state flags are left as they are.
    	notifyReaderReset();  
	}    
    
	@Override
	public void onReaderDisconnected() {
		// The download state starts here: identification is cleared, downloading is set, the
		// progress bar turns indeterminate and the tooltip warns not to unplug.
		identification = null;
		downloading = true;
		cardReady = false;
		
		statusItem.setToolTipText(translation.translate("INFO_TEXT_DO_NOT_UNPLUG"));
		statusItem.setIndeterminate(true);
		notifyDownloadStarted();
	}

	@Override
	public void onReaderError(String errorMessage, short errorcode) {
		// Clears all four state fields and returns the status item to its idle look before
		// listeners get onError.
		identification = null;
		downloading = false;
		cardReady = false;
		cardInfo = null;
		
		statusItem.setProgress(0);
		statusItem.setIndeterminate(false);
		statusItem.setToolTipText(translation.translate("INFO_TEXT_CHOOSE_ANALOG_USER"));
		notifyError(errorMessage, errorcode);
	}	
	
	@Override
	public void onReaderIdle() {
		// Same reset as onReaderError, but listeners are told the card was removed.
		identification = null;
		downloading = false;
		cardReady = false;
		cardInfo = null;
		
		statusItem.setProgress(0);
		statusItem.setIndeterminate(false);
		statusItem.setToolTipText(translation.translate("INFO_TEXT_CHOOSE_ANALOG_USER"));
		
		notifyCardRemoved();
	}

	@Override
	public void onFileReadAs(int equipmentType, byte[] data, String filename) {
		// Writes the card bytes to a temporary file because createEquipmentChecked reads from a
		// path, then stores the result as the current cardInfo.
		Path filePath = null;
		try {
			System.out.println("downloadCompleated " + filename + " " + data.length);
	         
	        filePath = Files.createTempFile(filename, null);
	        Files.write(filePath, data);		
			
	        int cardType = equipmentType;
			FileType type = FileType.fromCode(cardType);
	        // The download time is passed in seconds, since currentTimeMillis divided by 1000
	        // drops the milliseconds.
	        DownloadInfo downloadInfo = EquipmentManager.createEquipmentChecked(type, filePath, System.currentTimeMillis() / 1000, true);
							
			downloading = false;
			cardReady = true;
			// cardReady and cardInfo are set before listeners are notified, so isCardReady and
			// getCardInfo already hold the new values during onCardInfoLoaded.
			cardInfo = (DriverCardInfo)downloadInfo; 
			statusItem.setIndeterminate(false);
			// The status text reads surname, comma, first name.
			statusItem.setStatus(cardInfo.getSureName() + ", " + cardInfo.getFirstName());
			statusItem.showStatus();
			
			notifyCardInfoLoaded(cardInfo);
		} catch (IOException | DataException | SQLException e) {
			e.printStackTrace();
			downloading = false;
			statusItem.setProgress(0);
			statusItem.setIndeterminate(false);
			statusItem.setToolTipText(translation.translate("INFO_TEXT_CHOOSE_ANALOG_USER"));
			notifyError(e.toString(), (short) 0);
		} 
		
		// Runs after both the success and the failure path; filePath is still null when creating
		// the temp file failed, so there is nothing to delete.
		try {
			if (filePath != null)
				Files.deleteIfExists(filePath);
		}  catch (IOException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onState(String text, ReaderState state) {
		// Reader state changes are only logged here.
		System.out.println("CardState=" + state.name() + " Text=\"" + text + "\"");
	}

	@Override
	public void onFileRead(int equipmentType, byte[] data) {
		// Parses from offset 0 and stores the record before notifying, so hasIdentification is
		// already true inside onIdentificationLoaded.
		CardIdentification record = new CardIdentification();
		record.parse(data, 0);
		identification = record;
		System.out.println(record.getHolderFirstName() + " " + record.getHolderSurName());
		notifyIdentificationLoaded(identification);		
	}

	@Override
	public void onFileReadAt(int equipmentType, byte[] data, int pos) {		
		System.out.println("downloadEFCalibrationRecord complete " + pos);
    	CalibrationRecord calibrationRecord = new CalibrationRecord();
    	try {
			// Parses a fixed 105 bytes from offset 0; pos is passed on unchanged so listeners can
			// place the record, and a parse failure is only logged, with no listener call.
			calibrationRecord.parseData(data, 0, 105);
			notifyCalibrationLoaded(calibrationRecord, pos);
		} catch (TachoParseException e) {
			e.printStackTrace();
		}			
	}

	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	public long getVersion() {
		// Version 0, passed to the migration framework along with the name.
		return 0;
	}

	@Override
	public void migrate(Connection dbConnection, long version, DbType dbTypeId) throws SQLException {
        // Other database types return at once without releasing the semaphore, so name helpers
        // keep waiting until a migrate call for the download database.
        if (dbTypeId != DbType.DB_TYPE_DOWNLOAD)
            return;
        try {
        	CardUserManager.dbConnection = dbConnection;
		   
		   // Looks the table up in the SYS.SYSTABLES catalog by its upper-case name and creates it
		   // when no row comes back.
		   String sql = "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '" + TABLE_NAME +"'";
		   
            Statement statement = CardUserManager.dbConnection.createStatement();
            ResultSet resultSet = statement.executeQuery(sql);		   
		   if (!resultSet.next()) {
			   createUserTable();
		   }
		   statement.close();
           resultSet.close();
		   // The permit is released on both the success and the exception path, so waiting name
		   // helpers continue even when the check fails.
		   dbLock.release();
       } catch (Exception e) {
    	   dbLock.release();
           e.printStackTrace();
       }

	}

	private boolean createUserTable() throws SQLException {
		// USER_NAME is the primary key and is compared case-sensitively by the database, while
		// addUserName already rejects case-insensitive duplicates in the list.
		String sql = "CREATE TABLE " + TABLE_NAME + "(USER_NAME VARCHAR(72) NOT NULL, PRIMARY KEY (USER_NAME))";
		
		Statement statement = dbConnection.createStatement();
		boolean ret = statement.execute(sql);
		statement.close();
		
		// Statement.execute returns true only when the first result is a result set, so a
		// successful CREATE TABLE returns false.
		return ret;
	}

	/**
	 * Waits for a permit, reads every USER_NAME row and returns the list; on an exception it
	 * returns whatever rows were read before the failure, possibly none.
	 */
	private static ArrayList loadUserNames() {
		ArrayList userNames = new ArrayList();
		
		try {
			dbLock.acquire();
			
			String sql = "SELECT * FROM " + TABLE_NAME;
			     
			Statement statement = dbConnection.createStatement();
	        ResultSet resultSet = statement.executeQuery(sql);

            while (resultSet.next()) {
            	userNames.add(resultSet.getString("USER_NAME"));
            }
            
	        statement.close();
	        resultSet.close();
			dbLock.release();
		} catch (Exception e) {
			dbLock.release();
			e.printStackTrace();
		}
		
		return userNames;
	}

	private static void insertUserName(String name) {
		try {
			dbLock.acquire();
 
			// The name is bound as a parameter, so quotes or other special characters in it go
			// into the table as plain text.
			String sql2 = "INSERT INTO " + TABLE_NAME + " (USER_NAME)  VALUES ( ? )";
			
			PreparedStatement pstmt = null;
			pstmt = dbConnection.prepareStatement(sql2);
			pstmt.setString(1, name);
            pstmt.execute();
            pstmt.close();
			dbLock.release();
		} catch (Exception e) {
			// Failures here are dropped without a log; the permit is still returned so later
			// helpers do not block.
			dbLock.release();
		}		
	}
	
	
	private static void deleteUserName(String name) {
		try {
			dbLock.acquire();
 
			// Deletes by exact key, which removeUserName supplies from the stored spelling.
			String sql2 = "DELETE FROM " + TABLE_NAME + " WHERE USER_NAME = ? ";
			
			PreparedStatement pstmt = null;
			pstmt = dbConnection.prepareStatement(sql2);
			pstmt.setString(1, name);
            pstmt.execute();
            pstmt.close();
			dbLock.release();
		} catch (Exception e) {
			dbLock.release();
		}		
	}	
	
	@Override
	public char[] getPin(CardReader card) {
        ResourceTranslator translation = WorkshopReportBundle.withoutPrefix();

		JPanel contentPanel = new JPanel(new GridBagLayout());
		JLabel label = new JLabel(translation.translate("EQUIPMENT.USER.ENTER_PASSWORD"));
		// 8 is the display width in columns, not a limit on PIN length.
		JPasswordField pass = new JPasswordField(8);
			
    	Insets insets = new Insets(2, 10, 2, 10);
		contentPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0d, 1.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		contentPanel.add(pass, new GridBagConstraints(1, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));		
			
		StandardDialog standardDialog = new StandardDialog() {
			private static final long serialVersionUID = 2438368441333009730L;
	
			@Override
			public JComponent createBannerPanel() {
		        ResourceTranslator translation = WorkshopReportBundle.withoutPrefix();
			
				String title = translation.translate("EQUIPMENT.USER.INPUT_PIN_TITLE");
				String msg = translation.translate("EQUIPMENT.USER.INPUT_PIN_MSG");
				BannerPanel bannerPanel = new BannerPanel(title, msg);
					
				return bannerPanel;
			}
				
			@Override
			public ButtonPanel createButtonPanel() {
				ButtonPanel buttonPanel = new ButtonPanel();
				JButton okButton = new JButton();
				JButton cancelButton = new JButton();
					
				okButton.setName("OK");
				cancelButton.setName("CANCEL");
					
				buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
				buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
					
				okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
					private static final long serialVersionUID = -2180591672876725127L;
						
					@Override
					public void actionPerformed(ActionEvent e) {
						// The result is set before the dialog is hidden and disposed, and the
						// password field can still be read afterwards.
						setDialogResult(RESULT_AFFIRMED);
						setVisible(false);
					  	dispose();
					}
				});
					
				cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
					private static final long serialVersionUID = 3580179069322553762L;
							
					@Override
					public void actionPerformed(ActionEvent e) {
						setDialogResult(RESULT_CANCELLED);
						setVisible(false);
						dispose();
					}
				});
					
				// These bindings make Enter trigger OK and tie the dialog's cancel behavior to the
				// cancel button's action.
				setDefaultCancelAction(cancelButton.getAction());
				setDefaultAction(okButton.getAction());
				getRootPane().setDefaultButton(okButton);
					
				buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
					
				return buttonPanel;
			}
				
			@Override
			public JComponent createContentPanel() {		    
				return contentPanel;
			}
		};
			
		standardDialog.setPreferredSize(new Dimension(300, 170));
		standardDialog.pack();
		standardDialog.setLocationRelativeTo(contentPanel);
		standardDialog.setVisible(true);
		
		int result = standardDialog.getDialogResult();
		if (result == StandardDialog.RESULT_AFFIRMED)
			return pass.getPassword();
		
		return null;
	}
	
	@Override
	public void onPinRequest(String msg, short errorcode) {
		ResourceTranslator translation = WorkshopReportBundle.withoutPrefix();
	
		String title = translation.translate("EQUIPMENT.USER.PIN_INPUT_FAILED_TITLE");
		// Appends only the low four bits of errorcode; for example, 0x63 shows as 3.
		String msg1 = translation.translate("EQUIPMENT.USER.PIN_INPUT_FAILED_MSG") + " " + (errorcode & 0x0F);		
		
    	JideOptionPane.showMessageDialog(null, msg1, title, JideOptionPane.ERROR_MESSAGE);
	}


	@Override
	public boolean isCardTypeSupported(CardType cardType) {
    	// Only EU and Russian workshop cards can be accepted, each one only when EquipmentManager
    	// reports that region as supported; every other card type returns false.
    	boolean ret = false;
    	
    	if (EquipmentManager.isEuSupported() && cardType == CardType.WORKSHOP_CARD_EU)
    		ret = true;
    	
    	if (EquipmentManager.isRussiaSupported() && cardType == CardType.WORKSHOP_CARD_RU)
    		ret = true;
    	
    	return ret;
	}

}
