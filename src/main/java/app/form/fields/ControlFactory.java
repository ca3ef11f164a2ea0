package app.form.fields;

/**
 * Maps a type name to a new form element; only wizard pages consume an id.
 */
public class ControlFactory
{
    //The next Id of a new created component
    static int nextId = 1;

    /**
     * Sets the next ID of a Control that will be created.
     */
    static public void setNextId(int number)
    {
        nextId = number;
    }

    /**
     * Creates a simple form element based on the given type string, or null
     * for an unknown type.
     */
    static public FormElement createControl(String type)
    {
        FormElement newElement = null;

        switch (type)
        {
        case "WIZARDPAGE":
            // Ids increase by one per created page and are shared by all callers until setNextId
            // resets them.
            newElement = new WizardPage(nextId++);
            break;
        case "GROUPBOX":
            newElement = new GroupBoxField();
            break;
        case "TEXTFIELD":
            newElement = new TextFieldControl();
            break;
        case "TEXTAREA":
            newElement = new TextAreaField();
            break;
        case "CHECKBOX":
            newElement = new CheckBoxField();
            break;
        case "RADIOBUTTON":
            newElement = new RadioButtonField();

            break;
        // The key spelling must match the type string TrueFalseLabelControl passes to its
        // superclass.
        case "TRUE_FALSE_LABLE":
            newElement = new TrueFalseLabelControl();
            break;
        case "TRUE_FALSE":
            newElement = new TrueFalseControl();
            break;
        case "DOUBLE_CHECKBOX":
            newElement = new DoubleCheckBoxField();
            break;
        }

        return newElement;
    }
}
