/*
 * Shows the version details held in the settings store for ComponentId.DTCO3283UPDATE and lets the
 * user import a new encrypted update package. buildContent adds the panel from buildPanel, and
 * loadSettings fills its read-only fields from the shared Configuration. The import button opens a
 * file chooser and decrypts the chosen file into a temporary folder beside the configured target
 * folder. That folder then replaces the target, the settings are applied and the fields are
 * reloaded. Any failure in this chain is printed and shown to the user in an error dialog.
 */
package app.options;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.PartialGradientLineBorder;

import app.crypto.CryptoUtil;
import app.settings.ComponentId;
import app.settings.Configuration;
import app.prideria.ColorScheme;
import valnovia.ValnoViaManager;
import update.dtco.DtcoUpdater;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

public class UpdatePage extends OptionPage implements ActionListener {

	private static final long serialVersionUID = -4936116613462048258L;

	private static final String IMPORT_ACTION = "ACTION_IMPORT";
  
    private JButton importButton;
    private JLabel versionLabel, baseVersionLabel;
    private JTextField versionField;
    private JTextArea infoArea;

	/**
	 * The store is fetched once, when the page is constructed. loadSettings reads from it, the
	 * import takes its target folder from it, and the import calls apply on it afterwards.
	 */
	protected Configuration settings = ValnoViaManager.getInstance()
			.getStore(ComponentId.DTCO3283UPDATE);

    public UpdatePage(String name, Icon icon) {
		super(name, icon);
    }
    
	@Override
	public void buildContent() {
		// put the shared content
		super.buildContent();
		// then the specific content
		add(buildPanel(this), BorderLayout.CENTER);
	}

	/**
	 * Labels sit in column 0 and the value fields in column 1. The info area spans rows 2 to 4 and
	 * is the only cell with vertical weight (0.3), so it takes any extra height. The button sits
	 * at column 2, row 4, across two columns.
	 */
	private JPanel buildPanel(AbstractDialogPage page) {
    	versionLabel = new JLabel(texts.translate("OPTION.DTCO3283_UPDATE_THIS_VERSION"));
    	baseVersionLabel = new JLabel(texts.translate("OPTION.DTCO3283_UPDATE_BASE_VERSION"));
    	versionField = new JTextField();
    	infoArea = new JTextArea();
    	// The info area borrows the text field's border and background, so both read-only values
    	// look alike.
    	infoArea.setBorder(versionField.getBorder());
    	versionField.setEditable(false);
    	infoArea.setEditable(false);
    	infoArea.setBackground(versionField.getBackground());
    	
    	importButton = new JButton(texts.translate("OPTION.DTCO3283_UPDATE_IMPORT"));
    	importButton.setActionCommand(IMPORT_ACTION);
    	importButton.addActionListener(this);
    	 
    	JPanel panel1 = new JPanel(new BorderLayout());
    	panel1.setBorder(BorderFactory.createCompoundBorder(
    			BorderFactory.createTitledBorder(
    					new PartialGradientLineBorder(new Color[]{ColorScheme.accentColor, UIDefaultsLookup.getColor("control")}, 3, 1), 
    					texts.translate("OPTION.DTCO3283_UPDATE_BORDER"), 
    					TitledBorder.LEFT, TitledBorder.ABOVE_TOP),
    				BorderFactory.createEmptyBorder(0, 0, 0, 0)));

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

        JPanel panel2 = new JPanel();
        panel2.setLayout(new GridBagLayout());
    
        panel2.add(panel1, new GridBagConstraints(0, 0, 4, 1, 0.0f, 0.0f, 
        		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
        		new Insets(10, 0, 0, 0), 0, 0));
        panel2.add(versionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0f, 0.0f, 
        		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
        		new Insets(2, 4, 2, 4), 0, 0));
        panel2.add(baseVersionLabel, new GridBagConstraints(0, 2, 1, 1, 0.0f, 0.0f, 
        		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
        		new Insets(2, 4, 2, 4), 0, 0));
        panel2.add(versionField, new GridBagConstraints(1, 1, 1, 1, 0.5f, 0.0f, 
        		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
        		new Insets(2, 4, 2, 4), 0, 0));
        panel2.add(infoArea, new GridBagConstraints(1, 2, 1, 3, 0.5f, 0.3, 
        		GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
        		new Insets(2, 4, 2, 4), 0, 0));
        panel2.add(importButton, new GridBagConstraints(2, 4, 2, 1, 0.5f, 0.0f, 
        		GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, 
        		new Insets(2, 4, 2, 4), 0, 0));

        panel.add(Box.createVerticalStrut(6));
        panel.add(panel2);

        // The 600-pixel strut adds fixed space below the grid in the vertical BoxLayout, which
        // keeps the grid at the top of the page.
        panel.add(Box.createVerticalStrut(600));

    	// This must run after the fields above exist, because loadSettings calls setText on them.
    	loadSettings();
    	return panel;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
    	// Only the import command does anything; every other action command is ignored.
    	switch(e.getActionCommand()) {
    	case IMPORT_ACTION:
    	    JFileChooser chooser = new JFileChooser();
    	    int approvedButton = JFileChooser.ERROR_OPTION;
    	    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    	    chooser.setMultiSelectionEnabled(false);
    	    chooser.setDialogTitle(texts.translate("OPTION.DTCO3283_UPDATE_IMPORT_SELECT_TITLE"));
    	    chooser.setFileFilter(new FileFilter() {
	    	    @Override
    	        public String getDescription() {
        	    	return texts.translate("OPTION.DTCO3283_UPDATE_IMPORT_SELECT_FILE_DESCRIPTION");
    	        }
	    	    @Override
    	        public boolean accept(File f) {
        	    	// Directories are accepted so the user can browse into them. A file is
        	    	// accepted when its upper-cased name ends with DtcoUpdater.FOLDER_SUFFIX.
        	    	boolean ret = false;
        	    	if (f.getName().toString().toUpperCase()
        	    			.endsWith(DtcoUpdater.FOLDER_SUFFIX)) {
        	    		ret = true;
        	    	}
        	    	if (f.isDirectory()) {
        	    		ret = true;
        	    	}
        	    	return ret;
    	        }
    	    });
    	    // Anything other than APPROVE_OPTION, such as cancelling or a dialog error, skips the
    	    // import.
    	    approvedButton = chooser.showDialog(this, texts.translate("OPTION.DTCO3283_UPDATE_IMPORT_SELECT_BUTTON"));

    	    if (approvedButton == JFileChooser.APPROVE_OPTION) {
    	        String exportName = chooser.getSelectedFile().getAbsolutePath();
    	        Path exportFile = Paths.get(exportName);

        	    try {
        	    	
        	    	InputStream publicKey = UpdatePage.class.getResourceAsStream("public.key");
        	    	Path exportFolder = settings.getPath(DtcoUpdater.FOLDER_KEY);

        	    	// decrypt into a sibling folder first, so a failed import leaves the earlier
        	    	// content in place
        	    	Path parentFolder = exportFolder.toAbsolutePath().getParent();
        	    	Files.createDirectories(parentFolder);
        	    	// The temporary folder gets an "import" prefix and is created under the
        	    	// target's parent, so the later move stays within that parent directory.
        	    	Path tempFolder = Files.createTempDirectory(parentFolder, "import");
        	    	try {
        	    		CryptoUtil.decryptFiles2(exportFile, tempFolder, publicKey);
        	    	} catch (Exception e2) {
        	    		// On a decryption failure the partly filled temporary folder is removed
        	    		// first. The exception is then rethrown to the outer catch, which reports
        	    		// it.
        	    		deleteDirectory(tempFolder);
        	    		throw e2;
        	    	}

        	    	// replace any previously imported content
        			if (Files.exists(exportFolder)) {
        				deleteDirectory(exportFolder);
        			}
        			// deleteDirectory only prints a stack trace when it fails, so the folder can
        			// still exist here; the move then fails and the error is shown.
        			Files.move(tempFolder, exportFolder);
        			// Apply runs only after the move succeeds. loadSettings then refreshes the
        			// fields, but only while VALID_KEY reads true.
        			settings.apply();
        			
        			loadSettings();
        		} catch (Exception e1) {
        			// Every exception from the import steps ends here, whether from folder
        			// creation, decryption or the move. Its message, which may be null, becomes
        			// the dialog text.
        			e1.printStackTrace();
        			JideOptionPane.showMessageDialog(this, 
        					e1.getMessage(), 
        					texts.translate("OPTION.DTCO3283_UPDATE_IMPORT_ERROR"), 
        					JOptionPane.ERROR_MESSAGE);
        		}
    	    }
    	    break;
    	default:
    	    break;
    	}
		
	}

	/**
	 * The walk goes depth-first: files are deleted as they are visited, and each directory is
	 * deleted after its contents. The first IOException stops the walk and is printed but not
	 * passed on, so the caller cannot tell whether anything was left behind.
	 */
	private void deleteDirectory(Path dir) {
		try {
			Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file,
						BasicFileAttributes attrs) throws IOException {
					System.out.println("Deleting file: " + file);
					Files.delete(file);
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir,
						IOException exc) throws IOException {
					System.out.println("Deleting dir: " + dir);
					// A non-null exc means listing this directory failed. Rethrowing it ends the
					// walk instead of attempting to delete a directory that may not be empty.
					if (exc == null) {
						Files.delete(dir);
						return FileVisitResult.CONTINUE;
					} else {
						throw exc;
					}
				}

			});
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	private void loadSettings() {
		// VALID_KEY defaults to false when it is absent. If it is not true, both fields keep
		// whatever text they already had.
		if (settings.getBoolean(DtcoUpdater.VALID_KEY, false)) {
			String str = settings.getString(DtcoUpdater.THIS_VERSION_KEY);
    		versionField.setText(str);
    		
			str = settings.getString(DtcoUpdater.BASE_VERSION_ALL_KEY);
    		infoArea.setText(str);
		}

		
	}

}
