/*
 * Field keys for the procedure form that OptionFields builds. Each key string equals the
 * constant's name, so RD_ANALOG_BORDER's visibility is read from "RD_ANALOG_BORDER.isVisible".
 */
package app.workshop2;

public enum ReportProcedure implements FieldKey {

    RD_DIGITAL_BORDER("RD_DIGITAL_BORDER"),
    RD_DIGITAL_INTERVENTION_E1("RD_DIGITAL_INTERVENTION_E1"),
    RD_DIGITAL_INTERVENTION_IP("RD_DIGITAL_INTERVENTION_IP"),
    RD_DIGITAL_INTERVENTION_IPAI("RD_DIGITAL_INTERVENTION_IPAI"),
    RD_DIGITAL_INTERVENTION_IC("RD_DIGITAL_INTERVENTION_IC"),
    RD_DIGITAL_ROCEDURE_INSTRUMENTS("RD_DIGITAL_ROCEDURE_INSTRUMENTS"),

    RD_ANALOG_BORDER("RD_ANALOG_BORDER"),
    RD_ANALOG_INTERVENTION_VP("RD_ANALOG_INTERVENTION_VP"),
    RD_ANALOG_INTERVENTION_ICA("RD_ANALOG_INTERVENTION_ICA");

    private String label;

    public static ReportProcedure[] copyAll() {
        // Returns a copy that callers may reorder or change without affecting later calls.
        return (ReportProcedure[]) ReportProcedure.values().clone();
    }

    ReportProcedure(String prefix) {
        label = prefix;
    }

    @Override
    public String getKey() {
        return label;
    }
}
