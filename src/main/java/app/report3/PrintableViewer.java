/*
 * Extends the JasperReports Swing viewer so its print button runs a custom print job and its save
 * button is hidden. The job uses a fixed copy count and paper sized to the report. The constructor
 * rewires the toolbar, and a click runs actionPerformed. That method builds a Book whose single
 * entry calls back into print, and print draws each requested page through the Graphics2D
 * exporter.
 */
package app.report3;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRGraphics2DExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporterParameter;
import net.sf.jasperreports.view.JRViewer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrintableViewer extends JRViewer implements ActionListener, Printable {
    private static final long serialVersionUID = -4550712669528834914L;
    private static final Log LOG = LogFactory.getLog(JRViewer.class);

    private JasperPrint jasperPrint;
    /**
     * Added to the page index the print system asks for; it stays 0 here, so page n prints report
     * page n.
     */
    private int pageOffset = 0;
    private int copies = 0;

    public PrintableViewer(JasperReportsContext jasperReportsContext, JasperPrint jrPrint, Locale locale, ResourceBundle resBundle, int noOfCopies) {
        super(jasperReportsContext, jrPrint, locale, resBundle);

        this.jasperPrint = jrPrint;
        copies = noOfCopies;

        setupToolbar();
    }

    private void setupToolbar() {
        hideButton(btnSave);

        // Removes the viewer's own print handlers so that a click reaches only actionPerformed.
        for (ActionListener al : btnPrint.getActionListeners()) {
            btnPrint.removeActionListener(al);
        }
        btnPrint.addActionListener(this);
    }

    private void hideButton(JButton btn) {
        btn.setEnabled(false);
        btn.setVisible(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setCopies(copies);
        try {
            // The button stays disabled while the dialog and the printing run; the finally block
            // enables it again on every path, including errors.
            btnPrint.setEnabled(false);
            printJob.setPrintService(printJob.getPrintService());
            PageFormat pageFormat = printJob.defaultPage();
            Paper paper = pageFormat.getPaper();
            printJob.setJobName("JasperReports - " + jasperPrint.getName());
            // Landscape swaps the report's width and height for the paper size. For example, an
            // 842 by 595 point landscape report gets 595 by 842 paper with landscape orientation.
            // The imageable area always covers the whole sheet.
            switch (jasperPrint.getOrientationValue()) {
                case LANDSCAPE :
                    pageFormat.setOrientation(PageFormat.LANDSCAPE);
                    paper.setSize(jasperPrint.getPageHeight(), jasperPrint.getPageWidth());
                    paper.setImageableArea(0d, 0d, jasperPrint.getPageHeight(), jasperPrint.getPageWidth());
                    break;
                default : //PORTRAIT
                    pageFormat.setOrientation(PageFormat.PORTRAIT);
                    paper.setSize(jasperPrint.getPageWidth(), jasperPrint.getPageHeight());
                    paper.setImageableArea(0d, 0d, jasperPrint.getPageWidth(), jasperPrint.getPageHeight());
                    break;
            }
            pageFormat.setPaper(paper);
            Book book = new Book();
            // One Book entry with this viewer as the Printable covers all report pages, so print
            // is called with indexes from 0 to the page count minus one.
            book.append(this, pageFormat, jasperPrint.getPages().size());
            printJob.setPageable(book);

            try {
                // Printing happens only when the user confirms the system print dialog. Any
                // failure is wrapped in a JRException and then printed by the outer catch.
                if (printJob.printDialog()) {
                    printJob.print();
                }
            } catch (Exception ex) {
                throw new JRException("Error printing report.", ex);
            }

        } catch (JRException | PrinterException e1) {
            e1.printStackTrace();
            return;
        }
        finally  {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            btnPrint.setEnabled(true);
        }
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
    {
        // Checks for interruption before each page, so a cancelled print thread stops with a
        // PrinterException.
        if (Thread.interrupted()) {
            throw new PrinterException("Current thread interrupted.");
        }

        pageIndex += pageOffset;

        // An index outside the report returns NO_SUCH_PAGE, which ends the job.
        if (pageIndex < 0 || pageIndex >= jasperPrint.getPages().size()) {
            return NO_SUCH_PAGE;
        }

        try {
            // A new exporter for each page renders only the requested page onto the Graphics the
            // print system supplies.
            JRGraphics2DExporter exporter = new JRGraphics2DExporter(jasperReportsContext);
            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            exporter.setParameter(JRGraphics2DExporterParameter.GRAPHICS_2D, graphics);
            exporter.setParameter(JRExporterParameter.PAGE_INDEX, Integer.valueOf(pageIndex));
            exporter.exportReport();
        } catch (JRException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Print failed.", e);
            }
            // The JasperReports error becomes a PrinterException that carries only its message;
            // the cause is logged, and only when debug logging is on.
            throw new PrinterException(e.getMessage());
        }

        return PAGE_EXISTS;
    }
}
