/*
 * Lets the user choose a rules text file and a reading template file, then writes a generated
 * radix reading for the main chart next to the template. Both file buttons share one JFileChooser.
 * Each sets its own default file and extension filter before opening it and keeps the choice in a
 * field. The generate button checks both fields and builds ChartAttributes from the main horoscope
 * context and radix data. It loads the rules into an AttributeTextsRegistry and picks a
 * ReadingGenerator method by the template's extension. Exceptions from generation are reported and
 * shown in a message dialog.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.util.SpringUtilities;
import dk.welbetia.liveHoroscope.reading.radix.AttributeTextsRegistry;
import dk.welbetia.liveHoroscope.reading.radix.ChartAttributes;
import dk.welbetia.liveHoroscope.reading.radix.ReadingGenerator;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.filechooser.FileFilter;

public class RadixReadingGeneratorDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final JFileChooser fileChooser = new JFileChooser();
	private final JButton openTemplateTextsBtn = new JButton("Vælg Tydningsregler Tekst fil");
	private final JButton openReadingTemplateBtn = new JButton("Vælg Tydning Skabelon fil");
	private final JButton generateReadingBtn = new JButton("Tyd...");
	private final JButton closeBtn = new JButton("Luk");
	/**
	 * Null until chosen with its button; the generate button refuses to run while either file is
	 * null.
	 */
	private File templateTextsFile;
	private File readingTemplateFile;

	public RadixReadingGeneratorDialog() {
		this.setModal(true);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setTitle("Radix Tydning");
		this.setLayout(new BorderLayout());

		// Create and insert button panel

		JPanel buttonPnl = createButtonPanel();
		add(buttonPnl, BorderLayout.NORTH);

		// When an import file button is pressed, display a file chooser:

		openTemplateTextsBtn.addActionListener(ev -> {
			// The first time, suggests a default file name in the application home directory;
			// afterwards it re-selects the last chosen file.
			if (templateTextsFile == null) {
				fileChooser.setSelectedFile(new File(LiveHoroscope.getLiveHoroscopeHomeDir(), "Tydning Regler.txt"));
			}
			else {
				fileChooser.setSelectedFile(templateTextsFile);
			}
			fileChooser.setFileFilter(new FileFilter() {
				@Override
				public String getDescription() {
					return "Text File";
				}
				@Override
				public boolean accept(File f) {
					// Directories stay visible so the user can navigate. Files must end with .txt,
					// and the comparison is case-sensitive.
					if(!f.isDirectory() && ! f.getName().endsWith(".txt")){
						return false;
					}
					return true;
				}
			});
			// On cancel the previous choice and the button text are kept.
			if(fileChooser.showOpenDialog(RadixReadingGeneratorDialog.this) == JFileChooser.APPROVE_OPTION) {
				templateTextsFile = fileChooser.getSelectedFile();
				openTemplateTextsBtn.setText(templateTextsFile.getName());
				// pack resizes the dialog to fit the new button text, which is the chosen file
				// name.
				pack();
			}
		});

		// When an import file button is pressed, display a file chooser:

		openReadingTemplateBtn.addActionListener(ev -> {
			if (readingTemplateFile == null) {
				fileChooser.setSelectedFile(new File(LiveHoroscope.getLiveHoroscopeHomeDir(), "Tydning Skabelon.docx"));
			}
			else {
				fileChooser.setSelectedFile(readingTemplateFile);
			}
			fileChooser.setFileFilter(new FileFilter() {
				@Override
				public String getDescription() {
					return "MS Word (docx) | Open Office Text (odt) | Plain Text (txt) | HTML (html)";
				}
				@Override
				public boolean accept(File f) {
					// Lists directories plus only the four extensions the generate button handles.
					if(!f.isDirectory()
					 && !f.getName().endsWith(".docx")
					 && !f.getName().endsWith(".odt")
					 && !f.getName().endsWith(".txt")
					 && !f.getName().endsWith(".html")
					){
						return false;
					}
					return true;
				}
			});
			if(fileChooser.showOpenDialog(RadixReadingGeneratorDialog.this) == JFileChooser.APPROVE_OPTION) {
				readingTemplateFile = fileChooser.getSelectedFile();
				openReadingTemplateBtn.setText(readingTemplateFile.getName());
				pack();
			}
		});

		generateReadingBtn.addActionListener(ev -> {
			if(templateTextsFile == null){
				JOptionPane.showMessageDialog(RadixReadingGeneratorDialog.this,
						"Ingen Skabelon Tekster fil valgt.",
						"Fejl ved tydning",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			if(readingTemplateFile == null){
				JOptionPane.showMessageDialog(RadixReadingGeneratorDialog.this,
						"Ingen Tydning Skabelon fil valgt.",
						"Fejl ved tydning",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			// The extension keeps its dot, so 'Tydning Skabelon.docx' gives '.docx'. A name
			// without a dot gives an empty string, which falls to the unknown-type message.
			String fileName = readingTemplateFile.getName();
			int dotIndex = fileName.lastIndexOf(".");
			String fileType = dotIndex < 0 ? "" : fileName.substring(dotIndex);
			try {
				RadixData radixData = (RadixData)LiveHoroscope.getInstance().getMainRadixDataDocument().getContent();
				HoroscopeContext horoscopeContext = LiveHoroscope.getInstance().getMainHoroscopeContext();

				ChartAttributes attributes = new ChartAttributes(horoscopeContext, radixData);
				AttributeTextsRegistry registry = new AttributeTextsRegistry(templateTextsFile);
				ReadingGenerator readingGenerator = new ReadingGenerator(attributes, registry);

				// The output takes the template's extension and the chart's name attribute. For
				// example, name X with an .odt template gives 'Tydning af X.odt' in the template's
				// folder.
				String outputFileName = "Tydning af " + attributes.get("name") + fileType;
				File outputFile = new File(readingTemplateFile.getParent(), outputFileName);

				if (fileType.equals(".odt")) {
					readingGenerator.generateOdtFileReading(readingTemplateFile, outputFile);
				}
				else if (fileType.equals(".docx")) {
					readingGenerator.generateDocxFileReading(readingTemplateFile, outputFile);
				}
				else if (fileType.equals(".txt")) {
					readingGenerator.generateTextFileReading(readingTemplateFile, outputFile);
				}
				else if (fileType.equals(".html")) {
					readingGenerator.generateHtmlFileReading(readingTemplateFile, outputFile);
				}
				else {
					JOptionPane.showMessageDialog(RadixReadingGeneratorDialog.this,
							"Ukendt type af Tydning Skabelon fil: "+fileType,
							"Fejl ved tydning",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				JOptionPane.showMessageDialog(RadixReadingGeneratorDialog.this,
						"Tynding gemt i "+outputFile+".",
						"Tydning udført",
						JOptionPane.INFORMATION_MESSAGE);

			} catch (Exception e) {
				// Any exception from loading chart data, reading the rules or writing the output
				// ends here. It is passed to ExceptionReporter and then shown to the user.
				ExceptionReporter.report(e);
				JOptionPane.showMessageDialog(RadixReadingGeneratorDialog.this,
						"Tydning fejl: "+e,
						"Fejl ved tydning",
						JOptionPane.ERROR_MESSAGE);
			}
		});

		closeBtn.addActionListener(ev -> {
			// Hides rather than disposes. Since the dialog is modal, this returns control to the
			// showDialog caller, and the chosen files stay in the fields if the instance is shown
			// again.
			this.setVisible(false);
		});
		pack();
	}

	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new SpringLayout());
		// Counts the label/button rows added below. makeCompactGrid expects rowCount times 2
		// components, so a new row must add exactly two components and increment this counter.
		int rowCount = 0;

		// The import buttons
		rowCount++;
		panel.add(new JLabel("Vælg Tydnings Regler: "));
		panel.add(openTemplateTextsBtn);

		rowCount++;
		panel.add(new JLabel("Vælg Tydning Skabelon: "));
		panel.add(openReadingTemplateBtn);

		// Generate Reading
		rowCount++;
		panel.add(new JLabel("Start Tydning: "));
		panel.add(generateReadingBtn);

		// Done
		rowCount++;
		panel.add(new JLabel("Afslut: "));
		panel.add(closeBtn);

		// Layout the buttons in a grid
		SpringUtilities.makeCompactGrid(panel, rowCount, 2, 6, 6, 6, 6);
		return panel;
	}

	/**
	 * Blocks the caller until the dialog is hidden, because the dialog is modal.
	 */
	public void showDialog() {
		setVisible(true);
	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
