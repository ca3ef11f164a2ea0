/*
 * Dialog with OK and Cancel buttons that asks for a reporting period through two month pickers.
 * The begin box starts one year back and the end box starts on the current month. The pickers are
 * created in createContentPanel, so getPeriodBegin and getPeriodEnd can only be read after that
 * has run. Both return seconds since the epoch, the unit the statistic table stores dates in.
 */
package app.report.gv212;

import translation.ResourceTranslator;
import translation.WorkshopReportBundle;

import com.jidesoft.combobox.MonthExComboBox;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CalibrationDialog extends StandardDialog {

    private static final long serialVersionUID = 651145043486188602L;

    private MonthExComboBox periodBeginBox;
    private MonthExComboBox periodEndBox;

    private ResourceTranslator translator = WorkshopReportBundle.withoutPrefix();

    public CalibrationDialog() {
        setPreferredSize(new Dimension(500, 230));

        setTitle(translator.translate("WORKSHOP.CALIBRATION.GV212.HEADING"));
    }

    @Override
    public JComponent createBannerPanel() {
        // No banner panel is supplied, so only the content and the buttons are built.
        return null;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        return createOKCancelButtonPanel();
    }

    @Override
    public JComponent createContentPanel() {
        final JPanel content = new JPanel();

        // At first just the area for selecting the period.
        final JPanel periodSelection = new JPanel();

        // Get the month combo boxes
        periodBeginBox = createMonthBox(true);
        periodEndBox = createMonthBox(false);

        JLabel labelPeriodBegin = new JLabel(translator.translate("WORKSHOP.CALIBRATION.GV212.PERIODE_BEGIN"));
        JLabel labelPeriodEnd = new JLabel(translator.translate("WORKSHOP.CALIBRATION.GV212.PERIODE_END"));

        periodSelection.setLayout(new GridBagLayout());

        // Labels go in grid column 0 and boxes in column 1, with begin on row 0 and end on row 1;
        // the 0.2 and 0.3 weights share spare width between the two columns.
        periodSelection.add(labelPeriodBegin, new GridBagConstraints(
                0, 0, 1, 1, 0.2, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(2, 4, 2, 4), 0, 0));
        periodSelection.add(periodBeginBox, new GridBagConstraints(
                1, 0, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(2, 4, 2, 4), 0, 0));
        periodSelection.add(labelPeriodEnd, new GridBagConstraints(
                0, 1, 1, 1, 0.2, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(2, 4, 2, 4), 0, 0));
        periodSelection.add(periodEndBox, new GridBagConstraints(
                1, 1, 1, 1, 0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(2, 4, 2, 4), 0, 0));

        // now put all together
        content.setLayout(new GridBagLayout());
        content.add(periodSelection, new GridBagConstraints(
                0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 4, 2, 4), 0, 0));

        // An empty panel with vertical weight 1.0 takes all spare height, which keeps the period
        // rows at the top.
        content.add(new JPanel(), new GridBagConstraints(
                0, 5, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(2, 4, 2, 4), 0, 0));
        return content;
    }

    private MonthExComboBox createMonthBox(boolean lastYear) {
        Calendar currentDate = Calendar.getInstance();
        MonthExComboBox dateExComboBox = new MonthExComboBox();

        if (lastYear) {
            // Shifts only the year, so the begin box shows the same month as today, one year
            // earlier.
            currentDate.add(Calendar.YEAR, -1);
        }
        dateExComboBox.setCalendar(currentDate);
        // Shows the abbreviated month name and a four-digit year.
        dateExComboBox.setFormat(new SimpleDateFormat("MMM yyyy"));
        dateExComboBox.setLocale(Locale.getDefault());
        dateExComboBox.setShowNoneButton(false);
        dateExComboBox.setShowTodayButton(true);
        return dateExComboBox;
    }

    public long getPeriodBegin() {
        // getDate gives milliseconds, and dividing by 1000 yields seconds. The time within the
        // month is passed on as the box holds it; groupByMonth rounds the begin down to the first
        // of the month itself.
        return periodBeginBox.getDate().getTime() / 1000L;
    }

    public long getPeriodEnd() {
        // The end value goes to queryRows as an inclusive upper bound, also in seconds.
        return periodEndBox.getDate().getTime() / 1000L;
    }

}
