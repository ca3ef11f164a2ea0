/*
 * Builds the procedure options form: two titled groups, digital and analog, each followed by text
 * fields for its settings. Every row is registered under a ReportProcedure key, and registration
 * order sets row order.
 */
package app.workshop2;

import java.awt.Component;

import app.settings.Configuration;

public class OptionFields extends FieldControl {

	public OptionFields(Component owner, Configuration config) {
		super(owner, config);
	}

	@Override
	protected void loadConfig(final Configuration config) {
		// Every row starts visible by default, subject to the bundle override in addField.
		addField(ReportProcedure.RD_DIGITAL_BORDER, new TitledBorderPanel(this, true,
				"OPTION.BORDER_DIGITAL"));
		// The five-argument TextField has no length limit and is not refreshed by load. It is
		// filled from config once and written back by save.
		addField(ReportProcedure.RD_DIGITAL_INTERVENTION_E1, new TextField(this,
				"workshop.refference.procedure.intervention.E1", config, true,
				"OPTION.DIGITAL_INTERVENTION_E1"));
		addField(ReportProcedure.RD_DIGITAL_INTERVENTION_IP, new TextField(this,
				"workshop.refference.procedure.intervention.IP", config, true,
				"OPTION.DIGITAL_INTERVENTION_IP"));
		addField(ReportProcedure.RD_DIGITAL_INTERVENTION_IPAI, new TextField(this,
				"workshop.refference.procedure.intervention.IPAI", config, true,
				"OPTION.DIGITAL_INTERVENTION_IPAI"));
		addField(ReportProcedure.RD_DIGITAL_INTERVENTION_IC, new TextField(this,
				"workshop.refference.procedure.intervention.IC", config, true,
				"OPTION.DIGITAL_INTERVENTION_IC"));
		addField(ReportProcedure.RD_DIGITAL_ROCEDURE_INSTRUMENTS, new TextField(this,
				"workshop.refference.procedure.instrument", config, true,
				"OPTION.DIGITAL_ROCEDURE_INSTRUMENTS"));

		addField(ReportProcedure.RD_ANALOG_BORDER, new TitledBorderPanel(this, true,
				"OPTION.BORDER_ANALOG"));
		addField(ReportProcedure.RD_ANALOG_INTERVENTION_VP, new TextField(this,
				"workshop.refference.procedure.intervention.VP", config, true,
				"OPTION.ANALOG_INTERVENTION_VP"));
		addField(ReportProcedure.RD_ANALOG_INTERVENTION_ICA, new TextField(this,
				"workshop.refference.procedure.intervention.ICA", config, true,
				"OPTION.ANALOG_INTERVENTION_ICA")); 
	}

}
