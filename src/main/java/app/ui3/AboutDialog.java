package app.ui3;

import app.settings.ComponentId;
import app.settings.Configuration;
import app.settings.RuntimeConfig;
import app.prideria.ColorScheme;
import syvavex.PelreTecDevice;
import translation.ProductVersion;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;
import valnovia.ValnoViaManager;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Provides a dialog which shows general information about this
 * application.
 * In addition it is used to create a zip-file with support data
 * for this application
 */
public class AboutDialog extends StandardDialog implements ActionListener {


	private static final long serialVersionId = -5778672798255298627L;

	// String displayed in the dialog banner.
	private String bannerMessage = "";
	
	// info rows: symbol, description, value
	private String[][] infoRows = new String[][] {};
	/**
	 * infoRows starts empty and nothing shown fills it, so the extra info rows in the content
	 * panel are added only if a subclass or later code sets them.
	 */
	private String title = "";
	
	// Used action commands via NetViewer Button and SupportFiles Button
	private static final String NETVIEWER_COMMAND = "NETVIEWER_CMD";
	private static final String SUPPORTFILES_COMMAND = "SUPPORTFILES_CMD";
	
	private ResourceTranslator translator = WorkshopReportBundle.withoutPrefix();
	Configuration config;
	
	/**
	 * Creates an about dialog instance that presents information
	 * about this application.
	 */
	public AboutDialog() {
		this.setName("AboutDialog");
		// The runtime store supplies the support path used by the NetViewer and support archive
		// actions.
		config = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME);
		this.title = translator
				.translate("ABOUT.ABOUT_TITLE");
		this.bannerMessage = translator
				.translate("ABOUT.ABOUT_MSG");
		this.setBackground(ColorScheme.background);
	}
	
	@Override
	public JComponent createBannerPanel() {
		BannerPanel bannerPanel = new BannerPanel(title, bannerMessage);
		bannerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return bannerPanel;
	}
	
	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = new ButtonPanel();
		JButton buttonOK = new JButton(UIDefaultsLookup.getString(
		"OptionPane.okButtonText"));
		buttonOK.setAction(new AbstractAction("OK") {
			private static final long serialVersionId = 1L;

			public void actionPerformed(ActionEvent e) {
				setDialogResult(RESULT_AFFIRMED);
				setVisible(false);
			}
		});
		buttonPanel.addButton(buttonOK, ButtonPanel.AFFIRMATIVE_BUTTON);
		buttonPanel.setSizeConstraint(1);
		
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getRootPane().setDefaultButton(buttonOK);
		 // Makes Enter and the dialog's default action both close the dialog with RESULT_AFFIRMED.
		 setDefaultAction(buttonOK.getAction());
		 
		 return buttonPanel;
	}
	
	@Override
	public JComponent createContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		// The content panel requires a connected key; the product name, serial and firmware labels
		// are read from it.
		PelreTecDevice key = ValnoViaManager.getInstance().getSerialKey();
		
		JLabel[][] label = new JLabel[2][4];
		JLabel tmpLabel;

		int i;
		// Insert caption labels at column 0
		label[0][0] = new JLabel(
				translator.translate("ABOUT.PRODUCT_NAME")
				+ ":");
		label[0][1] = new JLabel(
				translator.translate("ABOUT.SERIAL_NUMBER")
				+ ":");
		label[0][2] = new JLabel(
				translator.translate("ABOUT.FIRMWARE_VERSION")
				+ ":");
		label[0][3] = new JLabel(
				translator.translate("ABOUT.RELEASE_NUMBER")
				+ ":");
		
		label[1][0] = new JLabel(key.getProductName());
		label[1][0].setName("PRODUCT_NAME");
		label[1][1] = new JLabel(key.getSerialString());
		label[1][1].setName("SERIAL_NUMBER");
		label[1][2] = new JLabel(key.getFwVersion());
		label[1][2].setName("FIRMWARE_VERSION");
		label[1][3] = new JLabel(ProductVersion.getModuleVersion());
		label[1][3].setName("RELEASE_NUMBER");
		
		panel.add(label[0][0], new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(
						2, 4, 12, 4), 0, 0));
		panel.add(label[1][0], new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(
						2, 4, 12, 4), 0, 0));
		
		panel.add(label[0][1], new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(
						2, 4, 12, 4), 0, 0));
		panel.add(label[1][1], new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(
						2, 4, 12, 4), 0, 0));
		
		panel.add(label[0][2], new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(
						2, 4, 12, 4), 0, 0));
		panel.add(label[1][2], new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(
						2, 4, 12, 4), 0, 0));
		
		panel.add(label[0][3], new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(
						2, 4, 12, 4), 0, 0));
		panel.add(label[1][3], new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(
						2, 4, 12, 4), 0, 0));
		
		String iconPath;
		String desc;
		String value;
		// Rows 0 to 3 hold the fixed key labels, so extra info rows start at grid row 4.
		int rowCount = 4;
		for (i = 0; i < this.infoRows.length; i++) {
			// Column 2 is checked on row 0 rather than row i, so a row with an empty value is
			// still shown whenever row 0 has a value.
			if (this.infoRows[i][0].length() > 0 && this.infoRows[i][1].length() > 0 && this.infoRows[0][2].length() > 0) {
				// Create component info row
				iconPath = this.infoRows[i][0];
				desc = this.infoRows[i][1];
				value = this.infoRows[i][2];
				tmpLabel = new JLabel(desc);
				tmpLabel.setIcon(SymbolIcons.getInstance().getCachedIcon(iconPath));
				JLabel desc2 = new JLabel(value);
				panel.add(tmpLabel, new GridBagConstraints(0, rowCount, 1, 1,
						1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(2, 4, 12, 4), 0, 0));
				panel.add(desc2, new GridBagConstraints(1, rowCount, 1, 1, 1.0,
						0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
						new Insets(2, 4, 12, 4), 0, 0));
				rowCount++;
			}
		}
		
		// An empty filler with weighty 1.0 takes up spare vertical space and keeps the rows above
		// pinned to the top.
		panel.add(new JPanel(), new GridBagConstraints(1, rowCount++, 1, 1, 1.0,
				1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(2, 4, 2, 4), 0, 0));
		
		JButton netviewer = createNavButton(
				translator.translate("ABOUT.NETVIEWER"), 
				SymbolIcons.getInstance().getSymbolIcon(IconResource.NETVIEWER, IconSize.ID_ICON_SIZE_XL), 
				NETVIEWER_COMMAND); 

		JButton supportFiles = createNavButton(
				translator.translate("ABOUT.COLLECTING_SUPPORTFILES"), 
				SymbolIcons.getInstance().getSymbolIcon(IconResource.COLLECT_SUPPORTFILES, IconSize.ID_ICON_SIZE_XL),
				SUPPORTFILES_COMMAND); 

		panel.add(netviewer,new GridBagConstraints(0, rowCount++, 2, 1, 1.0,
                        0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 4, 12, 4), 0, 0));
		
		panel.add(supportFiles,new GridBagConstraints(0, rowCount++, 2, 1, 1.0,
                        0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 4, 12, 4), 0, 0));
		
		// The button stays visible but is disabled when the executable is absent from the support
		// folder.
		netviewer.setEnabled(isNetViewerInstalled());
		return panel;
	}
	
	/**
	 * Create a button with icon and action command
	 * 
	 * @param title button title which will be displayed
	 * @param icon icon which will be displayed on the button
	 * @param actionCommand used action command while pressing the button via ActionPerformed
	 * @return button
	 */
	private JButton createNavButton(String title, Icon icon, String actionCommand) {
		// build button		
		JideButton btn = new JideButton(title, icon);
		btn.setOpaque(true);
		// The action command doubles as the component name, so UI tests can find the button by it.
		btn.setName(actionCommand);
		btn.setHorizontalAlignment(JideButton.LEFT);
		
		int width = 205;
		int height = 48;
		// set width and height
		btn.setPreferredSize(new Dimension(width, height));
		btn.setMinimumSize(new Dimension(width, height));
		
		// change font size
		Font f = btn.getFont();
		f = f.deriveFont(12.0f);
		// set style bold
		f = f.deriveFont(Font.BOLD);
		btn.setFont(f);
		
		// add action listener
		btn.addActionListener(this);
		btn.setActionCommand(actionCommand);
		
		return btn;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// dispatch the button actions of this dialog
		switch (e.getActionCommand()) {
			// Cases compare against the string constants, so createNavButton must be given exactly
			// these commands.
			case NETVIEWER_COMMAND:	this.launchNetViewer();
									break;
			case SUPPORTFILES_COMMAND:	this.collectSupportFiles();
										break;
			default: // do nothing
		}
	}
	
	public final static String NETVIEWER_EXE = "NetViewerC.exe";

	/**
	 * Launch the NetViewer.
	 */
	public void launchNetViewer() {
		Path pathToNetViewer = this.config.getPath(RuntimeConfig.SUPPORT_PATH_KEY).resolve(NETVIEWER_EXE);
		
		try {
			// The path is passed as a single argument, so a support path containing a space
			// still starts.
			Runtime.getRuntime().exec(new String[] { pathToNetViewer.toString() });
		} catch (IOException ex) {
			this.showErrorDialog(this,
					translator.translate("ABOUT.ERROR_STARTING_NETVIEWER_TITLE"),
					translator.translate("ABOUT.ERROR_STARTING_NETVIEWER_MESSAGE"),
					"",
					"",
					ex);
		}
	}
	
	/**
	 * Check if the NetViewer executable can be found.
	 * 
	 * @return true in case the NetViewer executable was found.
	 */
	private boolean isNetViewerInstalled() {
		return Files.exists(this.config.getPath(RuntimeConfig.SUPPORT_PATH_KEY).resolve(NETVIEWER_EXE));
	}
	
	/**
	 * Collect the files with runtime data
	 * of this application to a zip file
	 * and open the folder in an OS explorer
	 */
	public void collectSupportFiles() {
		// The folder is opened even when the archive could not be created.
		this.createSupportArchive();
		this.openSupportFolder();
	}
	
	/**
	 * Opens the folder which contains the support zip file.
	 */
	public void openSupportFolder() { 
		try {
			String supportFolder = ValnoViaManager.getInstance()
					.getStore(ComponentId.RUNTIME).getPath(RuntimeConfig.SUPPORT_PATH_KEY).toString();
			// Failures to open the explorer window are ignored silently.
			Runtime.getRuntime().exec(new String[] { "explorer.exe", supportFolder });
		} catch (java.io.IOException ex) {
		}
	}
	
	/**
	 * List of files which belong to the support zip file if they exist.
	 * Files from "DOWNLOAD" will only be considered if the download folder exists
	 */
	private static final String[] SUPPORT_FILE_PATHS = {
			"DOWNLOAD\\config\\stored_2.xml",
			"DOWNLOAD\\config\\download_2.xml", 
			"DOWNLOAD\\config\\Inspection_2.xml", 
			"DOWNLOAD\\config\\inspected_2.xml", 
			"DOWNLOAD\\quarantine",
			"APP\\config\\KeyToolsProp.prop", 
			"APP\\config\\UpdateProp.prop",
			"APP\\config\\ProxyProp.prop", 
			"APP\\config\\OnlineProp.prop", 
			"APP\\support\\log.txt",
			"APP\\derby.log",
			"OUTPUTPATH\\WorkshopReportOut.txt",
			"OUTPUTPATH\\WorkshopReportErr.txt",
			"OUTPUTPATH\\AutoStarterNGOut.txt",
			"OUTPUTPATH\\AutoStarterNGErr.txt"};
	
	
	/**
	 * Create a zip file which contains files/directories
	 * which contain runtime data used by this application.
	 * 
	 * @return Filename of the zip file
	 */
	public String createSupportArchive() {
		Configuration runtimeConfig = ValnoViaManager.getInstance().getStore(ComponentId.RUNTIME);

		Path supportFolder = runtimeConfig.getPath(RuntimeConfig.SUPPORT_PATH_KEY);
		String tempFileName = "";
		Path tempPathName = null;
		
		if(Files.exists(supportFolder) && Files.isDirectory(supportFolder)) {
			// Minute resolution: two archives made within the same minute get the same name and
			// the second replaces entries in the first.
			DateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm");
			
			String supportFile = "support_" + runtimeConfig.getString(RuntimeConfig.SERIAL_KEY) + "_" + df.format(new Date(System.currentTimeMillis())) + ".zip";
			String fileName = supportFolder + java.io.File.separator + supportFile;
			
			try {
				// Put files in file list of instance
	            ArrayList filesToBeZipped = new ArrayList(); // List of all files (with path?) which shall be added to the zip file
	            for(final String SUPPORT_FILE : SUPPORT_FILE_PATHS) {
	            	tempFileName = SUPPORT_FILE.replace('\\', java.io.File.separatorChar);
	            	// Each prefix must sit at index 0; the prefix plus one separator is cut off
	            	// and the rest resolved against the matching base folder, e.g.
	            	// "APP\\derby.log" becomes root/derby.log.
	            	if(tempFileName.indexOf("DOWNLOAD") == 0) {
	            		// A missing download folder leaves tempPathName unchanged, so the previous
	            		// entry's path is added again rather than skipped.
	            		if(runtimeConfig.getPath(RuntimeConfig.DOWNLOAD_PATH_KEY) != null) {
	            			if(Files.exists(runtimeConfig.getPath(RuntimeConfig.DOWNLOAD_PATH_KEY))){
	            				tempPathName = runtimeConfig.getPath(RuntimeConfig.DOWNLOAD_PATH_KEY).resolve(tempFileName.substring("DOWNLOAD".length() +1));
	            			}
	            		}
	            	} else if(tempFileName.indexOf("APP") == 0) {
	            		tempPathName = runtimeConfig.getPath(RuntimeConfig.ROOT_PATH_KEY).resolve(tempFileName.substring("APP".length() +1));
	            	} else if(tempFileName.indexOf("OUTPUTPATH") == 0) {
	            		Path path =  runtimeConfig.getPath("runtime.path.programmdata");
	            		if(path != null) {
	            			tempPathName = path.resolve(tempFileName.substring("OUTPUTPATH".length() +1));
	            		}
	            	}
	            	
	            	// tempPathName is not reset per entry, so duplicate paths are possible;
	            	// zipFiles copies with REPLACE_EXISTING, so duplicates only overwrite
	            	// themselves.
	            	if(tempPathName != null) {
	            		filesToBeZipped.add(tempPathName); // Add to list which will be zipped later
	            	}
	            }
	            
            	zipFiles(fileName, filesToBeZipped); // zip all collected files into fileName
            	
			} catch (Exception ex) {
				ex.printStackTrace();
				this.showErrorDialog(this,
						translator.translate("ABOUT.ERROR_COLLECTING_SUPPORTFILES_TITLE"),
						translator.translate("ABOUT.ERROR_COLLECTING_SUPPORTFILES_MESSAGE"),
						"FILENAME", 
						supportFile, // File could not be created
						ex);
				return "";
			}
			// Escape the dollar signs in the returned file name
			fileName = fileName.replaceAll("\\$", "\\$\\$\\$\\$");
			String msg = translator
					.translate("ABOUT.COLLECTING_SUPPORTFILES_MESSAGE_FINISHED");
			String title = translator
					.translate("ABOUT.COLLECTING_SUPPORTFILES_TITLE_FINISHED");
			// supportFile is used unescaped as a replacement here, so a "$" or backslash in the
			// serial number breaks or alters this message.
			JideOptionPane.showMessageDialog(this,
					msg.replaceAll("FILENAME", supportFile), title,
					JOptionPane.INFORMATION_MESSAGE);
		
			return fileName; 
		}
		
		String title = translator
				.translate("ABOUT.FOLDER_TITLE_CREATING");
		String msg = translator
				.translate("ABOUT.FOLDER_ERROR_CREATING");
		// Reached only when the support folder is missing or not a directory; quoteReplacement
		// keeps backslashes in the path literal.
		JideOptionPane.showMessageDialog(this,	
				msg.replaceAll("FOLDERNAME", Matcher.quoteReplacement(supportFolder.toString())), // Directories could not be created
				title,
				JOptionPane.ERROR_MESSAGE);
		
        return "";
	}
	
	/**
	 * Create a filesystem to access a zip file.
	 * 
	 * @param zipFilename Zip filename (absolute)
	 * @param create True if the zip file shall be created
	 * @return Filesystem to access the zip file
	 */
	private static FileSystem openZipFileSystem(String zipFilename, boolean create) throws IOException {
		final Path path = Paths.get(zipFilename);
		// The "jar:" scheme around the file URI selects the JDK zip file system provider for this path.
		final URI uri = URI.create("jar:" + path.toUri());
	
		final Map env = new HashMap<String, String>();
		if (create) {
			// With "create" set, the provider makes a new zip if none exists; without it, a
			// missing file makes newFileSystem fail.
			env.put("create", "true");
		}
		
		return FileSystems.newFileSystem(uri, env);
	}

	/**
	 * Create a zip file. Copy the files and folders selected to the zip file.
	 * Put the files on different paths: <base>\<Drive_<Drive letter>>\<path>
	 * 
	 * @param zipFilename Zip filename (absolute)
	 * @param filenames ArrayList containing the file names and folder names
	 * which will be added to the zip file
	 */
    public static void zipFiles(String zipFilename, final ArrayList filenames) throws java.io.IOException 
    {
        // Closing the file system at the end of the try block is what writes the zip to disk.
        try (FileSystem zipFileSystem = openZipFileSystem(zipFilename, true)) {
            final Path root = zipFileSystem.getPath("/");
            
            //iterate over the file paths
            for (Path src: (ArrayList<Path>)filenames)
            {            
                if(Files.exists(src)) // exist?
                {
                    if (!Files.isDirectory(src)) // is not a directory?
                    {
                    	// Only the first character of the root is kept, e.g. "C:\\" gives
                    	// "Drive_C", so entries from different drives do not collide.
                    	final String drive = "Drive_" + src.getRoot().toString().substring(0, 1);
                    	// subpath drops the root, so C:\\a\\b.txt is stored as /Drive_C/a/b.txt.
                    	Path dest = zipFileSystem.getPath(root.toString(), drive, src.subpath(0, src.getNameCount()).toString());
                		Path parent = dest.getParent();
                		if (Files.notExists(parent)) {
                			System.out.printf("Creating directory %s\n", parent);
                			Files.createDirectories(parent);
                		}
                		Files.copy(src, dest, StandardCopyOption.REPLACE_EXISTING);
                        // File copied successfully
                    } else { // is a directory
                    	// preVisitDirectory runs before any file inside it, so the target folder
                    	// always exists in the zip before visitFile copies into it.
                    	Files.walkFileTree(src, new SimpleFileVisitor<Path>() {
        					@Override
        					public FileVisitResult visitFile(Path file,
        							BasicFileAttributes attrs) throws IOException {
        						return copyFileToZip(file, attrs);
        					}
        	
        					@Override
        					public FileVisitResult preVisitDirectory(Path dir,
        							BasicFileAttributes attrs) throws IOException {
        						return createDirectoryInZip(dir, attrs);
        					}
        	
        					public FileVisitResult copyFileToZip(Path file,
        							BasicFileAttributes attrs) throws IOException
        					{
                        		final String drive = "Drive_" + file.getRoot().toString().substring(0, 1);
                        		Path dest = zipFileSystem.getPath(root.toString(), drive, file.subpath(0, file.getNameCount()).toString());
        						Files.copy(file, dest, StandardCopyOption.REPLACE_EXISTING);
        						return FileVisitResult.CONTINUE;
        					}
        	
        					public FileVisitResult createDirectoryInZip(Path dir,
        							BasicFileAttributes attrs) throws IOException
        					{
                        		final String drive = "Drive_" + dir.getRoot().toString().substring(0, 1);
                        		Path dirToCreate = zipFileSystem.getPath(root.toString(), drive, dir.subpath(0, dir.getNameCount()).toString());
        						if (Files.notExists(dirToCreate)) {
        							System.out.printf("Creating directory %s\n", dirToCreate);
        							Files.createDirectories(dirToCreate);
        						}
        						return FileVisitResult.CONTINUE;
        					}
        				});
                    }
                } else { // Path does not exist
                    // File not found!
                	System.out.println("Could not find " + src.toString() + " to add to zip file.");
                }
            }
        }
    }
		 
	/**
	 * Show an error dialog via option pane.
	 * The exception message is shown in addition to the user 
	 * friendly error string. Parts of the message might be
	 * replaced by a given string.
	 * 
	 * @param parent Parent component for the dialog
	 * @param title Title or key for i18n
	 * @param message Error message or key for i18n
	 * @param replaceEx Replace this in msg
	 * @param replacement Replace replaceEx with this in msg  
	 * @param ex Exception which shall be printed to the dialog 
	 */
	private void showErrorDialog(Component parent, String title, String message, String replaceEx, String replacement, Exception ex) {
		String msg = translator
				.translate(message);
		
		// The localized message is preferred; the plain message is used only when the localized
		// one is null or empty.
		if (ex != null) {
			String localizedMessage = ex.getLocalizedMessage();
			if (localizedMessage != null && localizedMessage.length() > 0) {
				msg = msg
						+ "\n"
						+ translator.translate("ABOUT.MSG_REASON") + " "
						+ localizedMessage;
			} else {
				if (ex.getMessage() != null && ex.getMessage().length() > 0) {
					msg = msg + "\n"
							+ translator.translate("ABOUT.MSG_REASON") + " "
							+ ex.getMessage();
				}
			}
		}

		// replaceEx is treated as a regex and replacement may interpret "$" and backslashes.
		if (replaceEx.length() > 0) {
			msg = msg.replaceAll(replaceEx, replacement);
		}
		JOptionPane.showMessageDialog(parent,
				msg,
				translator
						.translate(title),
				JOptionPane.ERROR_MESSAGE);
	}
}
