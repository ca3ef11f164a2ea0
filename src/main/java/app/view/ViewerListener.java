/*
 * Routes toolbar commands to Viewer by action command string and forwards tab selection changes so
 * the print, export and signature buttons follow the selected tab. Commands with no matching case
 * are ignored.
 */
package app.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ViewerListener implements ActionListener, ChangeListener
{
	Viewer viewer;
	
	public ViewerListener(Viewer viewer)
	{
		this.viewer = viewer;
    }
	
	public void actionPerformed(ActionEvent event)
	{
		String cmd = event.getActionCommand();
		
		// A switch on a null command string throws NullPointerException before any case is tested.
		switch(cmd)
		{
		case Viewer.PRINT_ACTION:
			viewer.printCurrent();
			break;
		case Viewer.OPTION_ACTION:
    		viewer.showOptions();
    		break;
		case Viewer.EXPORT_ACTION:
			viewer.exportCurrent();
			break;
		case Viewer.SIGNATURE_CHECKING_ACTION:
			// The toolbar always passes true, so the dialog appears whether or not the check
			// passed.
			viewer.checkSignature(true);
			break;
		default:
			break;
		}
	}

	public void stateChanged(ChangeEvent e) 
	{
 	    if(e.getSource() instanceof JTabbedPane)
 	    {
 	    	JTabbedPane tabSource = (JTabbedPane)e.getSource();
 	    	// Index -1 means no tab is selected, which disables print, export and
 	    	// the signature check.
 	    	viewer.updateFunctionButtons(tabSource.getSelectedIndex());
 	    }

	}
}
