/*
 * Builds the license agreement wizard page: an HTML view of a bundled agreement text above a
 * titled panel with an agree checkbox. The checkbox drives navigation: every toggle calls
 * updateButtons, which fires button events that open or block the way forward depending on whether
 * it is ticked. The page shows no left pane items. Its content is built by the wizard through
 * createWizardContent, which creates the checkbox as a side effect.
 */
package license;

import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.PartialGradientLineBorder;
import com.jidesoft.wizard.AbstractWizardPage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLEditorKit;

import app.prideria.ColorScheme;
import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

public class EulaPage extends AbstractWizardPage {

	/**
	 * Translator used for the title, the description, the checkbox label and the border caption
	 * keys.
	 */
	protected ResourceTranslator messages = WorkshopReportBundle.withoutPrefix();
	
	private static final long serialVersionUID = -6093280565706639492L;
	
	/**
	 * Null until createAgreePanel runs; updateButtons checks for this.
	 */
	private JCheckBox agreeBox;
	
	public EulaPage() {
		super("EULA",JideIconsFactory.getImageIcon("jide/jide50.png"));
		
		setTitle(messages.translate("LICENSE.EULA.TITLE"));
		setDescription(messages.translate("LICENSE.EULA.DESCRIPTION"));
	}
	@Override
	public int getLeftPaneItems() {
		return 0;
	}

	@Override
	public JComponent createWizardContent() {
		
		JPanel panel = createEulaPanel();
		panel.setBorder(getContentThinBorder());
		
		return panel;
	}

	@Override
	public void setupWizardButtons() {
		// Fires the same event for BACK and FINISH, then lets the checkbox state decide the NEXT
		// button through updateButtons.
		fireButtonEvent(3302, "BACK");
		fireButtonEvent(3302, "FINISH");
		updateButtons();
	}
	
	public JPanel createEulaPanel() {
		JEditorPane editor = new JEditorPane();
		
		HTMLEditorKit html =new HTMLEditorKit();
		
		editor.setEditorKit(html);
		
		editor.setBackground(Color.white);
		editor.setEditable(false);
		
		// create a scrollpane; modify its attributes as desired
		JScrollPane scroller = new JScrollPane();
		scroller.getViewport().add(editor);

	     try {
			// Reads the agreement from the classpath into the editor document at offset 0; a read
			// error is only printed, leaving whatever was read, and the page is still shown.
			InputStream in = EulaPage.class.getResourceAsStream("/de/vdo/workshopreport/resources/Eula.html");
	         html.read(in, editor.getDocument(), 0);
	      } catch (FileNotFoundException e) {
	         System.out.println("File not found");
	      } catch (IOException e) {
	         System.out.println("I/O error");
	      } catch (BadLocationException e) {
	         // Should not occur
	      }
	     
		JPanel panel = new JPanel(new BorderLayout(4, 4));
		 panel.add(scroller, BorderLayout.CENTER);
		 panel.add(createAgreePanel(), BorderLayout.PAGE_END);
		return panel;
	}
	
	public JPanel createAgreePanel() {
		agreeBox = new JCheckBox();

		agreeBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent event) {
				// Both selection and deselection re-evaluate the buttons, so every toggle of the
				// checkbox is reflected at once.
				if (event.getStateChange() == ItemEvent.SELECTED || event.getStateChange() == ItemEvent.DESELECTED)
					updateButtons();
			}});
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		JTextArea _text = new JTextArea(messages.translate("LICENSE.EULA.AGREE"));
		_text.setOpaque(false);

		JPanel border1 = new JPanel(new BorderLayout());
    
		border1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(new PartialGradientLineBorder(new Color[] { ColorScheme.BORDER_COLOR, ColorScheme.BORDER_COLOR }, 2, 1),
				messages.translate("LICENSE.EULA.TITLE2"), TitledBorder.LEFT, TitledBorder.TOP), BorderFactory.createEmptyBorder(0,0,0,0)));
		
		// Row 0 holds the titled border panel across both columns, stretched horizontally. Row 1
		// puts the checkbox in column 0 and the label text in column 1, which takes the extra
		// width.
		panel.add(border1, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
		
		panel.add(agreeBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		panel.add(_text, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		// Makes the whole agree panel transparent so the page background shows through.
		JideSwingUtilities.setOpaqueRecursively(panel, false);
		return panel;
	}
	
	private void updateButtons() {
		// Calls made before the page content exists do nothing.
		if(agreeBox != null) {
			// When ticked, three events are fired on NEXT; when unticked, one is fired on NEXT and
			// one on BACK.
			if (agreeBox.isSelected()) {
				fireButtonEvent(3301, "NEXT");
				fireButtonEvent(3306, "NEXT");
				fireButtonEvent(3307, "NEXT");
			}
			else {
				fireButtonEvent(3302, "NEXT");
				fireButtonEvent(3307, "BACK");
			}
		}
	}

}
