/*
 * Builds a collapsible panel that reads data from the CTC tool over a serial or Bluetooth port and
 * shows the result in eleven read-only fields below a header row. The header row holds the read
 * button, port label, port combo and Bluetooth checkbox. Construction lays out the grid, fills the
 * combo from the PortSettings singleton and selects the saved port, which reaches itemStateChanged
 * and opens that port in the CtcConnection singleton. The combo and checkbox handlers close the
 * open port, store the choice in PortSettings and reopen the port in the matching mode, disabling
 * the read button for the empty entry or Bluetooth. setCtcData pushes a ProductInfo into the
 * fields and swaps the title for one that carries the VIN and VRN.
 */
package app.calibration4;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.ctc.CtcConnection;
import app.device.api.ProductInfo;
import app.widgets.PortSettings;
import app.workshop3.WorkshopPanel;
import translation.ResourceTranslator;
import ui.FocusDelegateComponent;

/**
 * Acts as its own listener for the read button, the Bluetooth checkbox and the port combo; the two
 * action sources are told apart only by their action command strings.
 */
class CalibrationPanel2 extends FocusDelegateComponent
implements ActionListener, ItemListener {
	private static final long serialVersionUID = 5983024481693768776L;
        /**
         * Action commands set on the read button and the checkbox in buildLayout and matched in
         * actionPerformed, so each constant must be used in both places.
         */
        private static final String READ_DATA_COMMAND = "CMD_READ_DATA";
        private static final String BLUETOOTH_SELECTED_COMMAND = "CMD_BLUETOOTH_SELECTD";
        private WorkshopPanel parent	= null;
        private CtcConnection comm;
        private ProductInfo ctcData = null;
        private PortSettings settings;
        /**
         * Port names last fetched from PortSettings; selectSavedPort restores a saved port only if
         * it appears in this list.
         */
        private ArrayList portNames	= new ArrayList();
        private JPanel topPanel	= new JPanel();
        /**
         * Refers to the same panel as topPanel, so the header controls in row 0 and the data rows
         * 1 to 10 share one GridBagLayout grid and one set of columns.
         */
        private JPanel formPanel	= topPanel;
        private JLabel comPortLabel	= new JLabel();
        private JLabel kAndKOldLabel	= new JLabel();
        private JLabel wLabel	= new JLabel();
        private JLabel lLabel	= new JLabel();
        private JLabel vinLabel	= new JLabel();
        private JLabel vuSerialLabel	= new JLabel();
        private JLabel tyreSizeLabel	= new JLabel();
        private JLabel clockDeviationLabel	= new JLabel();
        private JLabel odometerLabel	= new JLabel();
        private JLabel vuPartLabel	= new JLabel();
        private JLabel vrnLabel	= new JLabel();
        private JTextField kAndKOldField	= new JTextField();
        private JTextField wField	= new JTextField();
        private JTextField lField	= new JTextField();
        private JTextField vinField	= new JTextField();
        private JTextField vuSerialField	= new JTextField();
        private JTextField tyreSizeField	= new JTextField();
        private JTextField kAndKOldSuffixField	= new JTextField();
        private JTextField clockDeviationField	= new JTextField();
        private JTextField odometerField	= new JTextField();
        private JTextField vuPartField	= new JTextField();
        private JTextField vrnField	= new JTextField();
        private JButton readDataButton	= new JButton();
        private JComboBox comPortCombo	= new JComboBox();
        private JCheckBox bluetoothCheck	= new JCheckBox();
        /**
         * True while reloadComPorts rebuilds the combo, so itemStateChanged ignores the item
         * events fired by removeAllItems and addItem and opens or closes no port.
         */
        private boolean updatingPorts	= false;

        public CalibrationPanel2(WorkshopPanel parent,
                ResourceTranslator translation) {
            super(translation, parent);
            this.parent = parent;
            this.settings = PortSettings.getInstance();
            this.comm = CtcConnection.getInstance();
            buildLayout();
            setLabelTexts();
            makeTransparent();
            setCollapsedPercentage(10);
            // The panel starts collapsed; an exception from either collapse setter is printed and
            // construction still completes.
            try {
                super.setCollapsed(true);
                super.setCollapsible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        /**
         * Anchor 18 is GridBagConstraints.NORTHWEST and fill 0 is NONE, so each of the four header
         * controls keeps its preferred size at the top left of its equally weighted cell.
         */
        private void buildLayout() {
            this.topPanel.setLayout(new GridBagLayout());
            setTitleLabelComponent(new CtcTitlePanel(translation));
            Insets insets = new Insets(2, 4, 2, 4);
            this.topPanel.add(this.readDataButton, new GridBagConstraints(
                    0, 0, 1, 1, 1.0D, 1.0D, 18, 0, insets, 0, 0));
            this.topPanel.add(this.comPortLabel, new GridBagConstraints(
                    1, 0, 1, 1, 1.0D, 1.0D, 18, 0, insets, 0, 0));
            this.topPanel.add(this.comPortCombo, new GridBagConstraints(
                    2, 0, 1, 1, 1.0D, 1.0D, 18, 0, insets, 0, 0));
            this.topPanel.add(this.bluetoothCheck, new GridBagConstraints(
                    3, 0, 1, 1, 1.0D, 1.0D, 18, 0, insets, 0, 0));
            layoutFields();
            setContentPane(JideSwingUtilities.createTopPanel(this.topPanel));
            setEmphasized(true);
            this.comPortCombo.addItemListener(this);
            this.readDataButton.addActionListener(this);
            this.readDataButton.setActionCommand(READ_DATA_COMMAND);
            // The read button starts disabled; only selectSavedPort or a port choice in the combo
            // enables it.
            this.readDataButton.setEnabled(false);
            // Hidden, so the user cannot toggle it, while its action listener stays registered.
            this.bluetoothCheck.setVisible(false);
            this.bluetoothCheck.setActionCommand(BLUETOOTH_SELECTED_COMMAND);
            this.bluetoothCheck.addActionListener(this);
            // Must follow the listener registration above, because the selection made by
            // selectSavedPort has to reach itemStateChanged to open the saved port.
            reloadComPorts();
        }
        
        private void setLabelTexts() {
            this.comPortLabel.setText(this.translation
                    .translate("WORKSHOP.CALIBRATION.LABEL_COM_PORT"));
            this.bluetoothCheck.setText(this.translation
                    .translate("WORKSHOP.CALIBRATION.BLUETOOTH"));
            this.kAndKOldLabel.setText(this.translation
                    .translate("WORKSHOP.CALIBRATION.K_AND_K_OLD"));
            this.wLabel.setText(this.translation.translate("WORKSHOP.CALIBRATION.W"));
            this.lLabel.setText(this.translation.translate("WORKSHOP.CALIBRATION.L"));
            this.vinLabel.setText(this.translation
                    .translate("WORKSHOP.CALIBRATION.VEHICLE_IDENT_NUMBER"));
            this.vuSerialLabel.setText(this.translation
                    .translate("WORKSHOP.CALIBRATION.VU_SERIAL_NUMBER_CTC"));
            this.tyreSizeLabel.setText(this.translation
                    .translate("WORKSHOP.CALIBRATION.TYRE_SIZE"));
            this.clockDeviationLabel.setText(this.translation
                    .translate("WORKSHOP.CALIBRATION.CLOCK_DEVIATION"));
            this.odometerLabel.setText(this.translation
                    .translate("WORKSHOP.CALIBRATION.ODOMETER_CHECK"));
            this.vuPartLabel.setText(this.translation
                    .translate("WORKSHOP.CALIBRATION.VU_PART_NUMBER_CTC"));
            this.vrnLabel.setText(this.translation
                    .translate("WORKSHOP.CALIBRATION.VEHICLE_REG_NUMBER"));
            this.readDataButton.setText(this.translation
                    .translate("WORKSHOP.CALIBRATION.BUTTON_CTC_READ_DATA"));
        }

        private void reloadComPorts(){
            // When the empty entry is added to the cleared combo it becomes the selection and
            // fires a SELECTED event, which itemStateChanged would otherwise treat as a request to
            // close the port.
            this.updatingPorts = true;
            this.portNames = this.settings.getComPorts();
            this.comPortCombo.removeAllItems();
            // An empty first entry lets the user choose no port; itemStateChanged handles it by
            // closing the port and disabling reading.
            this.comPortCombo.addItem("");
            for (int i = 0; i < this.portNames.size(); i++) {
                this.comPortCombo.addItem(this.portNames.get(i));
            }
            this.updatingPorts = false;
            // Runs after the flag is cleared, so restoring the saved port does fire
            // itemStateChanged and opens it.
            selectSavedPort();
        }
        
        private void selectSavedPort() {
            String port = this.settings.getComPort();
            // A saved port absent from the current list is not selected; with ports COM1 and COM3
            // and a saved COM2, the combo stays on the empty entry and no port is opened.
            if (this.portNames.contains(port)){
                this.comPortCombo.setSelectedItem(port);
            }
            // The setting is a string compared with "true"; any other value counts as Bluetooth
            // off, unchecks the box and enables the read button whether or not a port was selected
            // above.
            if (!this.settings.isBluetoothActivated().equals("true")) {
                this.bluetoothCheck.setSelected(false);
                this.readDataButton.setEnabled(true);
            }
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            if (event.getActionCommand().equals(READ_DATA_COMMAND)) {
                try {
                	// readDataTimedOut is the only call made for a read; when it returns true the
                	// receive time-out text is shown with message type 0, the error type among the
                	// JOptionPane constants.
                	if (this.comm.readDataTimedOut())
                	{
                        JideOptionPane.showMessageDialog(this.parent.getFrame(),
                                this.translation.translate("WORKSHOP.CALIBRATION.RECEIVE_TIME_OUT"), "", 0);
                	}
                } catch (Exception e) {
                    // Exceptions during the read are only printed and the user sees no dialog for
                    // them.
                    e.printStackTrace();
                }
            } else if (event.getActionCommand()
                    .equals(BLUETOOTH_SELECTED_COMMAND)) {
                if (this.bluetoothCheck.isSelected()){
                    //release the usb port
                    this.readDataButton.setEnabled(false);
                    this.comm.closePort();
                    this.settings.setComPort(this.settings.getComPort());
                    // The flag is stored before the port is reopened in Bluetooth mode; the read
                    // button was disabled first, so no read can start while the port is being
                    // switched.
                    this.settings.setBluetoothActivated(true);
                    // The second argument true matches the mode itemStateChanged uses when a port
                    // is picked while Bluetooth is checked.
                    this.comm.openPort(this.settings.getComPort(),true);
                }else if  (! this.bluetoothCheck.isSelected()){
                    // Leaving Bluetooth with no stored port only clears the flag; no port is
                    // reopened and the read button stays disabled.
                    if   (! this.settings.getComPort().equals("")) {
                        this.readDataButton.setEnabled(true);
                        //release the bluetooth port
                        this.comm.closePort();
                        this.settings.setComPort(this.settings.getComPort());
                        this.settings.setBluetoothActivated(false);
                        this.comm.openPort(this.settings.getComPort(), false);
                    }else {
                        this.settings.setBluetoothActivated(false);
                    }    
                }
                
            }
        }

        @Override
        public void itemStateChanged(ItemEvent event) {
            // State change 1 is ItemEvent.SELECTED; the DESELECTED event that precedes each new
            // selection is dropped, so one user choice causes one close-and-reopen.
            if ((event.getStateChange() != 1) || (this.updatingPorts)) {
                return;
            }
          // The item is the combo entry itself, so the empty first entry yields "" here.
          String selectedComPort = event.getItem().toString();
            if (selectedComPort.equals("")) {
                //release the com port when the button is enabled / selected
                this.comm.closePort();
                this.settings.setComPort(selectedComPort);
                
                // Choosing the empty entry leaves no port open, and disabling the button keeps a
                // read from starting against it.
                this.readDataButton.setEnabled(false);
                
            }else if (!selectedComPort.equals("") && (!bluetoothCheck.isSelected())) {
                //release the com port when the button is enabled / selected
                this.comm.closePort();
                this.settings.setComPort(selectedComPort);
                // A port picked without Bluetooth is reopened in serial mode and reading becomes
                // possible at once.
                this.comm.openPort(selectedComPort,false);
                this.readDataButton.setEnabled(true);
            } else if (!selectedComPort.equals("") && (bluetoothCheck.isSelected())) {
                this.comm.closePort();
                this.settings.setComPort(selectedComPort);
                this.comm.openPort(selectedComPort,true);
                // With Bluetooth checked the port is opened in Bluetooth mode but the read button
                // stays disabled.
                this.readDataButton.setEnabled(false);
            }                
        }
        
        /**
         * Shows a reading of the tool. A null ctcData throws before anything is shown.
         */
        public void setCtcData(ProductInfo ctcData) {
            this.ctcData = ctcData;
            String vrn = ctcData.getVrn();
            String vin = ctcData.getVin();
            // The old title component is removed before the new one is set, so only one title is
            // attached; the new title adds the VRN and VIN beside the tool label.
            remove(getTitleLabelComponent());
            setTitleLabelComponent(new CtcTitlePanel(this.translation, vin, vrn));
            // Values go through text(), so a null becomes an empty field and a value whose
            // toString() gives 123456 is shown as 123456.
            setKAndKOld(text(ctcData.getKValue()));
            setW(text(ctcData.getWValue()));
            setL(text(ctcData.getLValue()));
            setVin(vin);
            setTyreSize(ctcData.getTyreSize());
            setKAndKOldSuffix(text(ctcData.getKOldValue()));
            setClockDeviation(text(ctcData.getClockDeviation()));
            setOdometer(text(ctcData.getOdometer()));
            setVuPartNumber(ctcData.getPartNumber());
            setVuSerialNumber(ctcData.getSerialNumber());
            setVrn(vrn);
            // A relayout is needed because the title component was replaced.
            revalidate();
        }

        /**
         * Keeps null as null instead of the string "null", leaving setFieldText to turn it into an
         * empty field.
         */
        private static String text(Object value) {
            return value == null ? null : value.toString();
        }

        private void setFieldText(JTextField textField, String value) {
            if (value != null) {
                textField.setText(value);
            } else {
                textField.setText("");
            }
            // Moves the caret to the start so a value longer than the field shows its beginning
            // rather than its end.
            textField.setCaretPosition(0);
        }

        /**
         * Returns the last ProductInfo passed to setCtcData, or null before the first call.
         */
        public ProductInfo getCtcData() {
            return this.ctcData;
        }

        /**
         * Each public setter writes one read-only field through setFieldText, so a null argument
         * clears the field.
         */
        public void setKAndKOld(String text) {
            setFieldText(this.kAndKOldField, text);
        }

        public void setW(String text) {
            setFieldText(this.wField, text);
        }

        public void setL(String text) {
            setFieldText(this.lField, text);
        }

        public void setVin(String text) {
            setFieldText(this.vinField, text);
        }

        public void setVuSerialNumber(String text) {
            setFieldText(this.vuSerialField, text);
        }

        public void setTyreSize(String text) {
            setFieldText(this.tyreSizeField, text);
        }

        /**
         * Fills kAndKOldSuffixField, the one-column cell beside kAndKOldField in row 4.
         */
        public void setKAndKOldSuffix(String text) {
            setFieldText(this.kAndKOldSuffixField, text);
        }

        public void setClockDeviation(String text) {
            setFieldText(this.clockDeviationField, text);
        }

        public void setOdometer(String text) {
            setFieldText(this.odometerField, text);
        }

        public void setVuPartNumber(String text) {
            setFieldText(this.vuPartField, text);
        }

        public void setVrn(String text) {
            setFieldText(this.vrnField, text);
        }

        /**
         * Rows 1 to 10 below the header: labels in column 0 with no horizontal weight, values
         * spanning columns 1 to 3 with weight 1 and fill 1 (BOTH), so spare width goes to the
         * values.
         */
        private void layoutFields() {
            Insets insets = new Insets(2, 4, 2, 4);
            this.formPanel.add(this.vrnLabel, new GridBagConstraints(
                    0, 1, 1, 1, 0.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.vrnField, new GridBagConstraints(
                    1, 1, 3, 1, 1.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.vinLabel, new GridBagConstraints(
                    0, 2, 3, 1, 0.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.vinField, new GridBagConstraints(
                    1, 2, 3, 1, 1.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.wLabel, new GridBagConstraints(
                    0, 3, 1, 1, 0.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.wField, new GridBagConstraints(
                    1, 3, 3, 1, 1.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.kAndKOldLabel, new GridBagConstraints(
                    0, 4, 1, 1, 0.0D, 0.0D, 18, 1, insets, 0, 0));
            // Row 4 splits the value area: kAndKOldField spans columns 1 and 2 and
            // kAndKOldSuffixField takes column 3, both with weight 1.
            this.formPanel.add(this.kAndKOldField, new GridBagConstraints(
                    1, 4, 2, 1, 1.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.kAndKOldSuffixField, new GridBagConstraints(
                    3, 4, 1, 1, 1.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.lLabel, new GridBagConstraints(
                    0, 5, 1, 1, 0.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.lField, new GridBagConstraints(
                    1, 5, 3, 1, 1.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.tyreSizeLabel, new GridBagConstraints(
                    0, 6, 1, 1, 0.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.tyreSizeField, new GridBagConstraints(
                    1, 6, 3, 1, 1.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.vuPartLabel, new GridBagConstraints(
                    0, 7, 1, 1, 0.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.vuPartField, new GridBagConstraints(
                    1, 7, 3, 1, 1.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.vuSerialLabel, new GridBagConstraints(
                    0, 8, 1, 1, 0.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.vuSerialField, new GridBagConstraints(
                    1, 8, 3, 1, 1.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.odometerLabel, new GridBagConstraints(
                    0, 9, 1, 1, 0.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.odometerField, new GridBagConstraints(
                    1, 9, 3, 1, 1.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.clockDeviationLabel, new GridBagConstraints(
                    0, 10, 1, 1, 0.0D, 0.0D, 18, 1, insets, 0, 0));
            this.formPanel.add(this.clockDeviationField, new GridBagConstraints(
                    1, 10, 3, 1, 1.0D, 0.0D, 18, 1, insets, 0, 0));
            // The value fields are display-only: neither editable nor focusable, so keyboard focus
            // skips them and only setFieldText changes their text.
            this.kAndKOldField.setEditable(false);
            this.wField.setEditable(false);
            this.lField.setEditable(false);
            this.vinField.setEditable(false);
            this.vuSerialField.setEditable(false);
            this.tyreSizeField.setEditable(false);
            this.kAndKOldSuffixField.setEditable(false);
            this.clockDeviationField.setEditable(false);
            this.odometerField.setEditable(false);
            this.vuPartField.setEditable(false);
            this.vrnField.setEditable(false);
            this.kAndKOldField.setFocusable(false);
            this.wField.setFocusable(false);
            this.lField.setFocusable(false);
            this.vinField.setFocusable(false);
            this.vuSerialField.setFocusable(false);
            this.tyreSizeField.setFocusable(false);
            this.kAndKOldSuffixField.setFocusable(false);
            this.clockDeviationField.setFocusable(false);
            this.odometerField.setFocusable(false);
            this.vuPartField.setFocusable(false);
            this.vrnField.setFocusable(false);
        }
        
        /**
         * Makes the panel, the labels, the value fields and the checkbox non-opaque so the
         * container behind them shows through.
         */
        private void makeTransparent() {
            this.topPanel.setOpaque(false);
            this.formPanel.setOpaque(false);
            this.kAndKOldLabel.setOpaque(false);
            this.wLabel.setOpaque(false);
            this.lLabel.setOpaque(false);
            this.vinLabel.setOpaque(false);
            this.vuSerialLabel.setOpaque(false);
            this.tyreSizeLabel.setOpaque(false);
            this.clockDeviationLabel.setOpaque(false);
            this.odometerLabel.setOpaque(false);
            this.vrnLabel.setOpaque(false);
            this.kAndKOldField.setOpaque(false);
            this.wField.setOpaque(false);
            this.lField.setOpaque(false);
            this.vinField.setOpaque(false);
            this.vuSerialField.setOpaque(false);
            this.tyreSizeField.setOpaque(false);
            this.kAndKOldSuffixField.setOpaque(false);
            this.clockDeviationField.setOpaque(false);
            this.odometerField.setOpaque(false);
            this.vuPartField.setOpaque(false);
            this.vrnField.setOpaque(false);
            this.bluetoothCheck.setOpaque(false);
        }
    }
