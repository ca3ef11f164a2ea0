/*
 * Checks a remote server for a newer application version and, if the user agrees, downloads and
 * launches an updater and then exits the application. The static checkForUpdate builds an instance
 * and calls loadConfig, which fills in URLs, the version file name and timeouts from a properties
 * file. checkAndPrompt then downloads the version file, compares its last line with the running
 * version, shows release notes in a modal dialog and hands the updater download to a background
 * thread. The field baseUrl is the shared state: checkAndPrompt picks the localized or the default
 * host once, and each later download, including the one in the thread, is resolved against it.
 */
package update.workshop;

import translation.ResourceTranslator;
import translation.WorkshopReportBundle;
import valnovia.ValnoViaManager;
import downloader.FileDownloader;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.Proxy;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class WorkshopUpdater
{
	private String configPath = "";
	/**
	 * Host prefix for downloads. checkAndPrompt sets it to localizedBaseUrl, or to defaultBaseUrl
	 * if that fetch fails, and it stays that way for the release notes and the updater.
	 */
	private String baseUrl = "";
	private String localizedBaseUrl = "";
	private String defaultBaseUrl = "";
	
	private int connectTimeout = 0;
	private int readTimeout = 0;
	private String versionFileName = "";
	private String currentVersion = "";

	/**
	 * Supplies all dialog titles and messages, looked up by keys such as NO_UPDATE_MSG.
	 */
	private ResourceTranslator messages = WorkshopReportBundle.withPrefix("UPDATE");

	
	public static final String DEFAULT_BASE_URL = "http://ftp2.vendor.example";
	public static final String DEFAULT_VERSION_FILE = "ver_valnovia";
	public static final String DEFAULT_REMOTE_PATH = "WorkshopReportRussia";
	
	JComponent parentComponent;
	String iconUrl = "";
	private Proxy proxy;
	
	public WorkshopUpdater(JComponent parent, String configFile, String actVersion, String iconUrl, Proxy proxy)
	{
		configPath = configFile;
		currentVersion = actVersion;

		parentComponent = parent;
		this.iconUrl = iconUrl;
		this.proxy = proxy;
	}
	
	/**
	 * Returns true only when the user accepted an update and the updater thread was started; the
	 * download is still running at that point. loadConfig must run before checkAndPrompt, because
	 * without it both URLs are empty and both timeouts are 0.
	 */
	public static final boolean checkForUpdate(JComponent parent, String configFile, String actVersion, String iconUrl, Proxy proxy, boolean displayNoUpdateMessage)
	{
	
		boolean ret = false;
		WorkshopUpdater updateKey = new WorkshopUpdater(parent,configFile, actVersion,iconUrl, proxy);
		updateKey.loadConfig();
		ret = updateKey.checkAndPrompt(displayNoUpdateMessage);
	
		return ret;
	}
	private void loadConfig()
	{
		java.util.Properties prop = new Properties();
		
		try
		{
			// load config file
			FileInputStream in = new FileInputStream(configPath);
			// A missing or unreadable config file is ignored, so every value below falls back to
			// its default.
			prop.load(in);
	
		} catch (IOException e)
		{
		}
		Locale locale = Locale.getDefault();

		// The localized URL appends the default locale's country code and a slash, e.g. host/ +
		// "DE" + "/", while defaultBaseUrl is the same host without it.
		this.localizedBaseUrl = prop.getProperty("update.host", this.DEFAULT_BASE_URL + "/" + this.DEFAULT_REMOTE_PATH +"/")+locale.getCountry()+"/";
		this.defaultBaseUrl = prop.getProperty("update.host", this.DEFAULT_BASE_URL + "/" + this.DEFAULT_REMOTE_PATH +"/");

		versionFileName = prop.getProperty("update.version_file", this.DEFAULT_VERSION_FILE );
		// A non-numeric timeout value throws NumberFormatException, which is not caught here and
		// propagates out of checkForUpdate.
		this.connectTimeout = Integer.parseInt(prop.getProperty("update.connectTimeout", "1000"));
		this.readTimeout = Integer.parseInt(prop.getProperty("update.readTimeout", "10000"));
	}

	private void downloadFile(String url,String tempFilename, int size) throws IOException
	{
		FileDownloader fileRequest= new FileDownloader(parentComponent, this.proxy);
		fileRequest.download(this.baseUrl +url, tempFilename, size, connectTimeout, readTimeout);
	}

	private boolean checkAndPrompt(boolean displayNoUpdateMsg)
	{
		boolean ret = false;
		boolean noUpdateAvail = false;
		
		// The name is fixed inside the temp directory, so each check overwrites the previous
		// version file.
		String versionFilename = new File(System.getProperty("java.io.tmpdir"), "Ver_ValnoVia.txt").getPath();
		
		try{
			try
			{
				// The country-specific folder is tried first. Any exception there triggers one
				// retry from the default folder, and a second IOException reaches the outer catch.
				baseUrl = localizedBaseUrl;
				downloadFile(versionFileName, versionFilename,-1);
				
			}
			catch (Exception e)
			{
				baseUrl = defaultBaseUrl;

				downloadFile(versionFileName, versionFilename,-1);
				
			}			
			BufferedReader fis = new BufferedReader(new FileReader(versionFilename));
			
			String dummy="";
			String verLine = ""; // At the end catch last line with version information
			do{
				dummy = fis.readLine();
				if(dummy!=null) 
				{// not end of file
					// Blank lines are skipped, so trailing empty lines don't replace the last real
					// version line.
					if(dummy.length()>0)
					{
						verLine = dummy;
					}
				}
			}while(dummy!=null);

			fis.close();
			if(verLine!=null && verLine.length()>0)
			{
				// An update is offered unless the line starts with currentVersion. With the line
				// "2.1;notes.html;setup.exe;1048576", running version "2.1" counts as current,
				// while "2.0" is offered the update.
				if(verLine.indexOf(currentVersion)!=0)
				{// Version in verfile differs from current version
	
					String fileVersionHint = "";
					String fileUpdaterName = "";
					int size = 0;
					
					// Update is available, show notes first then prompt for download
					StringTokenizer strTokenizer = new StringTokenizer(verLine,";");
					
					// The line needs at least three ';'-separated fields. With fewer, nextToken
					// throws NoSuchElementException, which the IOException handler below does not
					// catch.
					strTokenizer.nextToken();//Skip latest version
					fileVersionHint = strTokenizer.nextToken();
					fileUpdaterName = strTokenizer.nextToken();
					try{
						// A missing or non-numeric fourth field falls back to a fixed size instead
						// of aborting the update.
						size = Integer.parseInt(strTokenizer.nextToken());
					}catch(Exception ex)
					{
						ex.printStackTrace();
						size = 15728640;
					}

					// 0 is StandardDialog.RESULT_AFFIRMED, set by the OK action. Any other result
					// skips the download, and ret stays false.
					if(showReleaseNotes(fileVersionHint) ==0){

						downloadAndRunUpdater(fileUpdaterName, size);
						ret = true;

					}

				}else{ // version up to date
					noUpdateAvail = true;
				}

			}else{ // EMPTY line
				noUpdateAvail = true;
			}
			
			
			if(noUpdateAvail && displayNoUpdateMsg)
			{
				// RESULT:No update available.
				JideOptionPane.showMessageDialog(parentComponent, messages.translate("NO_UPDATE_MSG"), messages.translate("NO_UPDATE_TITLE"), JOptionPane.INFORMATION_MESSAGE);
			}  
			
			
		}
		catch (IOException e) 
		{
			
			// Network and file errors show a message only when the caller asked for feedback;
			// silent checks just print the stack trace.
			if(displayNoUpdateMsg)
			{
				// ERROR:Can not read update info data!
				JideOptionPane.showMessageDialog(parentComponent, messages.translate("NO_SERVER_GOT")+":\n"+e.getMessage(), messages.translate("NO_SERVER_GOT_TITLE"), JOptionPane.INFORMATION_MESSAGE);
			}

			e.printStackTrace();
		} 

		return ret;
	
	}

	private void downloadAndRunUpdater(String updateFile, int size)
	{
		
		// Only the last path element of the updater name is kept, so the local copy lands directly
		// in the temp directory.
		final String tempUpdateFile = new File(System.getProperty("java.io.tmpdir"), new File(updateFile).getName()).getPath();

		try
		{
			final String updateFileCopy = updateFile;
			final int sizeCopy = size;
			// The download runs off the calling thread. Either way the thread ends the
			// application: with status 0 after launching the updater, or -1 after any failure.
			Thread th = new Thread()
			{
				@Override
				public void run()
				{
					FileDownloader fileRequest= new FileDownloader(parentComponent, proxy);
					
			
					try
					{
					fileRequest.downloadWithMessage(baseUrl +"/"+updateFileCopy, tempUpdateFile, sizeCopy, connectTimeout, readTimeout,updateFileCopy);

						
					// RESULT:Update will be started. Application will shut down now.
					JideOptionPane.showMessageDialog(parentComponent, messages.translate("START_MSG"), messages.translate("START_TITLE"), JOptionPane.INFORMATION_MESSAGE);
					Runtime.getRuntime().exec(new String[] {tempUpdateFile});					
					
					ValnoViaManager.getInstance().shutdown();
					
					System.exit(0);
					
					}
					catch (Exception e)
					{
						// RESULT:Update was not successfull. 
						JideOptionPane.showMessageDialog(parentComponent, messages.translate("FAILED_MSG"), messages.translate("FAILED_TITLE")+e.getMessage(), JOptionPane.ERROR_MESSAGE);
						ValnoViaManager.getInstance().shutdown();
						System.exit(-1);
					}

				}

			};

			// start thread
			th.start();
			
			
		} catch (Exception ex) {
			// RESULT:Update was not successfull. 
			JideOptionPane.showMessageDialog(parentComponent, messages.translate("FAILED_MSG"), messages.translate("FAILED_TITLE")+ex.getMessage(), JOptionPane.ERROR_MESSAGE);
			// Failure to create or start the thread also shuts the manager down and exits with
			// status -1.
			ValnoViaManager.getInstance().shutdown();
			System.exit(-1);

		}
	}
	
	private int showReleaseNotes(String fileVersionHint)
	{
		// read version hint file
		
		String tempFileVersionHint = new File(System.getProperty("java.io.tmpdir"), "fileVersionHint").getPath();
		StringBuffer buffer = new StringBuffer();
		
		final String iconUrl = this.iconUrl;
		
		try{
			
			// Notes are fetched relative to the base URL chosen in checkAndPrompt, so they come
			// from the same folder as the version file.
			downloadFile("/"+fileVersionHint,tempFileVersionHint, -1);
			BufferedReader bis = new BufferedReader(new FileReader(tempFileVersionHint));
			
			String dummy="";
			do{
				dummy = bis.readLine();
				// Lines are joined without separators, so the file's HTML markup, not its line
				// breaks, decides the layout in the editor pane.
				if(dummy!=null) 
					buffer.append(dummy);
			}while(dummy!=null);
			
		}
		catch(Exception ex)
		{
			// A failed notes download still shows the dialog with this fallback text, so the user
			// can accept the update anyway.
			buffer.append("Could not determine data!");
		}

		StandardDialog dialogUpdateData = new StandardDialog()
		{
			private static final long serialVersionUID = -5590531943518304449L;

			@Override
			public JComponent createBannerPanel()
			{
				BannerPanel bannerPanel = new BannerPanel(messages.translate("TITLE"), messages.translate("MSG"), JideIconsFactory.getImageIcon(iconUrl));

				return bannerPanel;
			}
			@Override
			public ButtonPanel createButtonPanel()
			{
				ButtonPanel buttonPanel = new ButtonPanel();

				JButton buttonOK = new JButton("OK");
				JButton buttonCancel = new JButton(UIDefaultsLookup.getString("OptionPane.okButtonText"));
				
				buttonOK.setAction(new AbstractAction("OK") {
					private static final long serialVersionUID = -3806936683139251230L;

					public void actionPerformed(ActionEvent e) {
						setDialogResult(RESULT_AFFIRMED);
						setVisible(false);
						dispose();
					}
				});
				buttonCancel.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
					private static final long serialVersionUID = -6312785851206471909L;

					public void actionPerformed(ActionEvent e) {
						setDialogResult(RESULT_CANCELLED);
						setVisible(false);
						dispose();
					}
				});

				// Cancel goes in the alternative slot and OK in the affirmative one. The dialog
				// result each action sets is what showReleaseNotes returns.
				buttonPanel.addButton(buttonCancel, "ALTERNATIVE");
				buttonPanel.addButton(buttonOK, ButtonPanel.AFFIRMATIVE_BUTTON);
				buttonPanel.setSizeConstraint(0);
				buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

				
				getRootPane().setDefaultButton(buttonOK);

				// Ties the dialog's default and cancel key handling to the same actions as the
				// buttons, so the keyboard yields the same results.
				setDefaultAction(buttonOK.getAction());
				setDefaultCancelAction(buttonCancel.getAction());

				setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

				return buttonPanel;
			}

			@Override
			public JComponent createContentPanel() {
			
				// The joined notes are rendered as HTML. The caret is moved to 0 so the scroll
				// view starts at the top.
				JEditorPane textArea = new JEditorPane("text/html", buffer.toString());
				textArea.setEditable(false);
				textArea.setText(buffer.toString());
				textArea.setCaretPosition(0);
				JScrollPane scrollPane = new JScrollPane(textArea); 
			
				return scrollPane;
			}
		};
	
		dialogUpdateData.setPreferredSize(new Dimension(400, 600));
		dialogUpdateData.pack();
		// Because the dialog is modal, setVisible blocks until a button or the close box ends it,
		// and getDialogResult then holds the choice.
		dialogUpdateData.setModal(true);
		JideSwingUtilities.centerWindow(dialogUpdateData);
		dialogUpdateData.setVisible(true);
	
		return dialogUpdateData.getDialogResult(); 

	}
	public static void doNothing(){}

}
