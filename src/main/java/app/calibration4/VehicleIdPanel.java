/*
 * Provides the collapsible pane in which the user picks or types a vehicle registration number and
 * a VIN for an analog report. Both editable combo boxes are filled from vehicles collected by
 * EquipmentManager. Whenever a VRN is typed or chosen, VinVrnTable is searched and the VIN editor
 * is filled with the stored match. CalibrationWizard reads the two editors through getVrn and
 * getVin and reloads the lists on refresh.
 */
package app.calibration4;

import app.autocomplete.AutoCompleter;
import app.workshop3.WorkshopPanel;
import translation.ResourceTranslator;
import ui.FocusDelegateComponent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class VehicleIdPanel extends FocusDelegateComponent implements KeyListener, ActionListener {
	
	private static final long serialVersionUID = 5983024481693768776L;

	private JLabel vrnLabel = new JLabel();
	private JLabel vinLabel = new JLabel();
	private JComboBox vrnBox = new JComboBox();
	private JComboBox vinBox = new JComboBox();
	private VinVrnTable vehicleDataService = VinVrnTable.getInstance();

	public VehicleIdPanel(WorkshopPanel parent, ResourceTranslator translation) {
		super(translation, parent);
		try {
			// Starts collapsed; an exception during layout is printed and leaves the pane partly
			// built.
			super.setCollapsed(true);
			super.setCollapsible(true);		
			initLayout();
			updateLabels();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public String getVrn() {
		// Reads the editor text, so a typed value that is not in the list is returned too.
		return (String) vrnBox.getEditor().getItem();
	}

	public String getVin() {
		return (String) vinBox.getEditor().getItem();
	}
	
	/**
	 * Rebuilds both lists. TreeSets yield values in ascending order, null and empty values are
	 * dropped, and an empty first item leaves the boxes blank by default. Values are trimmed only
	 * when added, after the emptiness check, so a whitespace-only entry shows as another empty
	 * item. Runs from initLayout and again on each CalibrationWizard.refresh, each time attaching
	 * new AutoCompleters with limits 13 and 17.
	 */
	public void loadPresetValues() {
		java.util.TreeSet vin = new java.util.TreeSet();
		java.util.TreeSet vrn = new java.util.TreeSet();
		sync.storage.EquipmentManager.collectVehicles(new filter.ReportTypeFilter(), vin, vrn);
		
		java.util.Vector presetVrn = new java.util.Vector();
		java.util.Vector presetVin = new java.util.Vector();
		
		presetVrn.add(0, "");
		while(!vrn.isEmpty()) {
			String tempVrn = (String) vrn.pollFirst();
			if ((tempVrn != null) && !tempVrn.isEmpty()) {
				presetVrn.add(tempVrn);
			}
		}
		
		presetVin.add(0, "");
		while(!vin.isEmpty()) {
			String tempVin = (String) vin.pollFirst();
			if ((tempVin != null) && !tempVin.isEmpty()) {
				presetVin.add(tempVin);
			}
		}	

		vrnBox.removeAllItems();
		for (Iterator it = presetVrn.iterator(); it.hasNext(); ) {
			vrnBox.addItem(((String) it.next()).trim());
	    }		

		vinBox.removeAllItems();
		for (Iterator it = presetVin.iterator(); it.hasNext(); ) {
			vinBox.addItem(((String) it.next()).trim());
	    }
	    
		new AutoCompleter(vrnBox, 13, true);
		new AutoCompleter(vinBox, 17, true);

	}
	
	private void initLayout() {
		vrnBox.setEditable(true);
		vinBox.setEditable(true);
		((JTextField) vrnBox.getEditor().getEditorComponent()).addKeyListener(this);
		// Only the VRN box gets key and action handling, so typing a VIN triggers no lookup; both
		// editors send focus events to this pane.
		vrnBox.addActionListener(this);
		((JTextField)	vrnBox.getEditor().getEditorComponent()).addFocusListener(this);
		((JTextField)	vinBox.getEditor().getEditorComponent()).addFocusListener(this);

		setTitleLabelComponent(new AnalogCalibrationHeader(translation,
				translation.translate("WORKSHOP.CALIBRATION.TITLE_SELECTION")));
		loadPresetValues();
		setLayout(new GridBagLayout());
		Insets insets = new Insets(2, 4, 2, 4);
		add(vrnLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		add(vrnBox, new GridBagConstraints(1, 0, 1, 1, 0.3, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		add(new JLabel(), new GridBagConstraints(2, 0, 1, 1, 0.7, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));

		add(vinLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		add(vinBox, new GridBagConstraints(1, 1, 1, 1, 0.3, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		add(new JLabel(), new GridBagConstraints(2, 1, 1, 1, 0.7, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
	}

	private void updateLabels() {
		vrnLabel.setText(translation.translate("WORKSHOP.CALIBRATION.LABEL_SELECT_VRN"));
		vinLabel.setText(translation.translate("WORKSHOP.CALIBRATION.LABEL_SELECT_VIN"));		
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		if (e.getSource().equals(((JTextField) vrnBox.getEditor().getEditorComponent()))) {
			// Deferred because keyTyped fires before the typed character reaches the editor, so
			// the lookup sees the full text. Each row is a String array with the VIN at index 0
			// and the VRN at 1; a row whose trimmed VRN equals the typed one, ignoring case, sets
			// the VIN, and a later match overwrites an earlier one.
			SwingUtilities.invokeLater(new Runnable() {
			    @Override
			    public void run() {
					String vrn = getVrn();
					ArrayList vinVrn = vehicleDataService.searchByVrn(vrn);
					for (int i = 0; i < vinVrn.size(); i++) {
						String vrnDb = (String) ((String[]) vinVrn.get(i))[1];
						if ((vrnDb != null) && vrnDb.trim().equalsIgnoreCase(vrn)) {
							vinBox.getEditor().setItem(((String[]) vinVrn.get(i))[0]);
						}
					}
			    }
			});
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(vrnBox)) {
			// Same lookup as in keyTyped, run when a VRN is chosen from the list or confirmed in
			// the editor.
			SwingUtilities.invokeLater(new Runnable() {
			    @Override
			    public void run() {
					String vrn = getVrn();
					ArrayList vinVrn = vehicleDataService.searchByVrn(vrn);
					for (int i = 0; i < vinVrn.size(); i++) {
						String vrnDb = (String) ((String[]) vinVrn.get(i))[1];
						if ((vrnDb != null) && vrnDb.trim().equalsIgnoreCase(vrn)) {
							vinBox.getEditor().setItem(((String[]) vinVrn.get(i))[0]);
						}
					}
			    }
			});
		}
	}
}
