/*
 * Shows details of one radix chart in a dialog with tabs on the left: data, ports and patterns.
 * The data tab holds the birthplace and the corrected birth time, read from the calculator
 * document once at construction. The ports and patterns panels both receive the two documents
 * unchanged.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.panel.RadixChartInfoPortsPanel;
import dk.welbetia.liveHoroscope.gui.panel.RadixChartsInfoPatternsPanel;
import dk.welbetia.liveHoroscope.script.PresentationScript;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class InfoRadixChartDialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    
    private Document<PresentationScript> presentationScriptDocument;
    private Document<RadixChartCalculator> radixChartCalculatorDocument;

    public InfoRadixChartDialog(Document<PresentationScript> presentationScriptDocument,
                                Document<RadixChartCalculator> radixChartCalculatorDocument)
    {
        this.radixChartCalculatorDocument = radixChartCalculatorDocument;
        this.presentationScriptDocument = presentationScriptDocument;
        // DEFAULT_MODALITY_TYPE is application-modal, so showDialog blocks the caller until this
        // dialog closes, unlike the info dialogs.
        setModalityType(DEFAULT_MODALITY_TYPE);
        // Requires the calculator document to hold content with radix data; a null anywhere along
        // this chain throws NullPointerException during construction.
        setTitle("Information om "+radixChartCalculatorDocument.getContent().getRadixData().getName());
        
        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT);
        add(tabbedPane, BorderLayout.CENTER);
        populateTabs(tabbedPane);
        
        pack();
    }

    private void populateTabs(JTabbedPane tabbedPane)
    {
        tabbedPane.add("data", buildDataPanel());
        tabbedPane.add("porte", buildPortsPanel());
        tabbedPane.add("mønstre", buildPatternsPanel());
    }

    private JPanel buildDataPanel()
    {
        // The grid sits at NORTH of a BorderLayout so the fields stay at the top of the tab
        // instead of being centred in the spare space.
        JPanel bPanel = new JPanel(new BorderLayout());
        JPanel panel = new JPanel(new GridBagLayout());
        bPanel.add(panel, BorderLayout.NORTH);

        // The text is a snapshot taken here; later changes to the document do not update this
        // field.
        JTextField locationTxt = new JTextField(radixChartCalculatorDocument.getContent().getRadixData().getNatiPlaceTime().getGeoLocation().toString());
        locationTxt.setEditable(false);
        locationTxt.setToolTipText("Fødselssted: (Bredde, Længde)");
        
        JTextField dateTimeTxt = new JTextField(radixChartCalculatorDocument.getContent().getRadixData().getNatiPlaceTime().getAzdt().getInstant().toString());
        dateTimeTxt.setEditable(false);
        dateTimeTxt.setToolTipText("Korrigeret fødselstidspunkt: normaliseret til Gregoriansk kalender (NS) og zone UTC+0 (Z)");
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(1, 1, 1, 1);
        // Both fields share column 0, with the location in row 0 and the time in row 1.
        gbc.gridx = 0;
        gbc.gridy = 0;
        panel.add(locationTxt, gbc);
        gbc.gridy++;
        panel.add(dateTimeTxt, gbc);

        return bPanel;
    }
    
    private RadixChartInfoPortsPanel buildPortsPanel()
    {
        RadixChartInfoPortsPanel infoPortsPanel = new RadixChartInfoPortsPanel(presentationScriptDocument, radixChartCalculatorDocument);
        return infoPortsPanel;
    }

    private Component buildPatternsPanel()
    {
        RadixChartsInfoPatternsPanel infoPatternsPanel = new RadixChartsInfoPatternsPanel(presentationScriptDocument, radixChartCalculatorDocument);
        return infoPatternsPanel;
    }
    
    public void showDialog()
    {
        // Packs again before showing so the current preferred sizes of the tabs are used.
        pack();
        setVisible(true);
    }
}
