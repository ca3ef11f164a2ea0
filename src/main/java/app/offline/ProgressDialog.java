/*
 * Shows a modal option pane holding a percentage label, a progress bar and a single cancel button,
 * with texts from the workshop report bundle. showDialog creates and shows the dialog. Because the
 * dialog is application-modal, that call blocks its thread until hideDialog hides it or the user
 * closes it, so progress updates and hideDialog must come from another thread. Afterwards,
 * getResult tells a cancel press apart from any other way of closing.
 */
package app.offline;

import com.jidesoft.dialog.JideOptionPane;

import java.awt.Component;
import java.awt.Dialog;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

class ProgressDialog 
{
	/**
	 * Has the range 0..0 until setMaximum is called.
	 */
	private JProgressBar progressBar = new JProgressBar(0, 0);

	private JPanel panel = new JPanel();
	private JideOptionPane optionPane;
	private JDialog dialog;
	
	private JLabel percentLabel = new JLabel();
	private String title;
	private String message;
	private ResourceTranslator texts = WorkshopReportBundle.withoutPrefix();
	private Component owner;
	
	public ProgressDialog(Component owner) 
	{
		progressBar.setValue(0);

		message = texts.translate("WORKSHOP.KIPASIMPORT.PERCENT_MSG");
		title = texts.translate("WORKSHOP.KIPASIMPORT.TITLE");
		this.owner = owner;

		percentLabel.setText(message + "0%");

		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(percentLabel);
		panel.add(Box.createVerticalStrut(3));
		panel.add(progressBar);
		panel.add(Box.createVerticalStrut(3));

		Object[] options = { UIManager.getString("OptionPane.cancelButtonText") };

		optionPane = new JideOptionPane(panel, JideOptionPane.INFORMATION_MESSAGE, JideOptionPane.YES_NO_OPTION, null, options);
	}
	
	public void showDialog()
	{
		dialog = optionPane.createDialog(owner, title);
		dialog.setResizable(true);
		dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		dialog.pack();
		dialog.setVisible(true);
	}

	/**
	 * Requires showDialog to have run first, because the dialog is created there.
	 */
	public synchronized void hideDialog() 
	{
		dialog.setVisible(false);
	}
	
	/**
	 * Returns CANCEL_OPTION only when the chosen value equals the look-and-feel's cancel text; no
	 * choice, or any other value, gives CLOSED_OPTION.
	 */
	public int getResult()
	{
		Object selectedValue = optionPane.getValue();

		if (selectedValue == null) 
			return JideOptionPane.CLOSED_OPTION;

		if (selectedValue instanceof String)
		{
			if (((String) selectedValue).equalsIgnoreCase(UIManager.getString("OptionPane.cancelButtonText")))
			{
				return JideOptionPane.CANCEL_OPTION;
			}
		}
		
		return JideOptionPane.CLOSED_OPTION;
	}

	public synchronized void setMinimum(int min) 
	{
		progressBar.setMinimum(min);
	}

	public synchronized void setMaximum(int max)	
	{
		progressBar.setMaximum(max);
	}

	/**
	 * The percentage is the value divided by one hundredth of the maximum, so it needs a positive
	 * maximum. With maximum 250 and value 50, 50 / 2.5 = 20 and the label shows 20%; the cast
	 * truncates, so 99.9 shows as 99.
	 */
	public synchronized void setProgress(int value) 
	{
		progressBar.setValue(value);

		float percent = value / (progressBar.getMaximum() / 100.0f);
		percentLabel.setText(message + (int)percent + "%");
	}
	
}
