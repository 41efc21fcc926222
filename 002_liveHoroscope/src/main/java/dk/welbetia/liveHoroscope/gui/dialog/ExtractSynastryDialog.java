/*
 * A modal Swing dialog that computes a synastry between two charts and exports it. The user loads
 * two radix data files and optionally a horoscope configuration, then picks an orb, a layer and an
 * output format. Loading any input or changing a combo box clears the text area and disables
 * saving, so stale output cannot be saved by that path. Extraction runs on a worker thread that
 * builds one horoscope context per chart (sharing the config and a forecast for today at noon),
 * serializes the synastry to bytes and hands the decoded text back to the event thread. Saving
 * writes those same bytes under a name forced to end with the format's suffix.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.dataExport.Synastry;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.file.FileChooserDialog;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class ExtractSynastryDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final JButton radixDataFile1Btn;
	private final JButton radixDataFile2Btn;
	private final JButton horoscopeConfigBtn;
	private final JTextField orbisTxt;
	private final JComboBox<Layer> layerCmb;
	private final JComboBox<OutputFormat> outputFormatCmb;
	private final JButton calculateBtn;
	private final JButton saveBtn;
	private final JTextArea textArea;

	private RadixData radixData1;
	private RadixData radixData2;
	private HoroscopeConfig horoscopeConfig;
	/**
	 * Serialized synastry from the last successful extraction; shown decoded as UTF-8 and written
	 * verbatim by the save handler.
	 */
	private byte[] outputBytes;
	/**
	 * Blocks a second extraction while one runs; it is set on the event thread and cleared in the
	 * worker thread's finally block.
	 */
	private boolean calculationInProgress;

	/**
	 * Picks both the serializer used by the extraction and the file suffix proposed when saving.
	 */
	private enum OutputFormat { JSON, CSV }

	public ExtractSynastryDialog() {
		radixDataFile1Btn = new JButton("Åben Radix Data #1...");
		radixDataFile2Btn = new JButton("Åben Radix Data #2...");
		horoscopeConfigBtn = new JButton("Åben Konfiguration");
		orbisTxt = new JTextField("1.0");
		layerCmb = new JComboBox<>(Layer.values());
		outputFormatCmb = new JComboBox<>(OutputFormat.values());
		calculateBtn = new JButton("Udtræk");
		saveBtn = new JButton("Gem...");
		calculationInProgress = false;

		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Udtræk Synastri");

		setLayout(new BorderLayout());

		// A default configuration lets extraction work before any configuration file is chosen.
		horoscopeConfig = HoroscopeConfig.defaultConfig();
		horoscopeConfigBtn.setText(horoscopeConfig.getChartConfigName());
		layerCmb.setSelectedItem(Layer.PERSON);
		outputFormatCmb.setSelectedItem(OutputFormat.JSON);
		saveBtn.setEnabled(false);

		JPanel mainPnl = createPanel();
		add(mainPnl, BorderLayout.NORTH);

		textArea = new JTextArea(20, 85);
		textArea.setText("Klik på Udtræk for at udtrække oplysninger");
		textArea.setCaretPosition(0);
		textArea.setEditable(false);
		Font font = textArea.getFont();
		textArea.setFont(new Font("Monospaced", Font.PLAIN, font.getSize()));
		JScrollPane scrollPane = new JScrollPane(textArea);
		add(scrollPane, BorderLayout.CENTER);

		// On success the chart replaces radixData1 and its name becomes the button label; on a
		// load error the previous chart stays in place. The chooser is disposed in both cases.
		radixDataFile1Btn.addActionListener((ev) -> {
			FileChooserDialog fileChooserDlg = new FileChooserDialog(LiveHoroscope.getHoroscopeDir(), ".radixData");
			File file = fileChooserDlg.showOpenDialog();
			if (file != null) {
				try {
					radixData1 = RadixData.ofRadixDataFile(file);
					radixDataFile1Btn.setText(radixData1.getName());
					saveBtn.setEnabled(false);
					textArea.setText("");
				}
				catch (Exception e) {
					JOptionPane.showMessageDialog(fileChooserDlg, "Fejl ved indlæsning: " + e.getMessage(), "Fejl i Radix Data", JOptionPane.ERROR_MESSAGE);
				}
			}
			fileChooserDlg.dispose();
		});

		radixDataFile2Btn.addActionListener((ev) -> {
			FileChooserDialog fileChooserDlg = new FileChooserDialog(LiveHoroscope.getHoroscopeDir(), ".radixData");
			File file = fileChooserDlg.showOpenDialog();
			if (file != null) {
				try {
					radixData2 = RadixData.ofRadixDataFile(file);
					radixDataFile2Btn.setText(radixData2.getName());
					saveBtn.setEnabled(false);
					textArea.setText("");
				}
				catch (Exception e) {
					JOptionPane.showMessageDialog(fileChooserDlg, "Fejl ved indlæsning: " + e.getMessage(), "Fejl i Radix Data", JOptionPane.ERROR_MESSAGE);
				}
			}
			fileChooserDlg.dispose();
		});

		// Configurations are looked up in the Config subfolder of the horoscope directory,
		// filtered by the .json-config suffix.
		horoscopeConfigBtn.addActionListener((ev) -> {
			FileChooserDialog fileChooserDlg = new FileChooserDialog(new File(LiveHoroscope.getHoroscopeDir(), "Config"), ".json-config");
			File file = fileChooserDlg.showOpenDialog();
			if (file != null) {
				try {
					horoscopeConfig = HoroscopeConfig.readJson(file);
					horoscopeConfigBtn.setText(horoscopeConfig.getChartConfigName());
					saveBtn.setEnabled(false);
					textArea.setText("");
				}
				catch (Exception e) {
					JOptionPane.showMessageDialog(fileChooserDlg, "Fejl ved indlæsning: " + e.getMessage(), "Fejl i Horoscope Config", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// A new layer or format makes the shown output stale, so it is cleared and saving
		// disabled.
		layerCmb.addActionListener((ev) -> {
			saveBtn.setEnabled(false);
			textArea.setText("");
		});

		outputFormatCmb.addActionListener((ev) -> {
			saveBtn.setEnabled(false);
			textArea.setText("");
		});

		// Both charts must be loaded first; the configuration always has a value because of the
		// default set above.
		calculateBtn.addActionListener((ev) -> {
			if (radixData1 == null) {
				JOptionPane.showMessageDialog(ExtractSynastryDialog.this, "Vælg Radix Data 1", "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
				return;
			}
			if (radixData2 == null) {
				JOptionPane.showMessageDialog(ExtractSynastryDialog.this, "Vælg Radix Data 2", "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
				return;
			}
			// A click during a running extraction is ignored silently, without a warning.
			if (calculationInProgress) return;
			calculationInProgress = true;
			textArea.setText("Beregner udtræk...");
			saveBtn.setEnabled(false);
			// The calculation runs off the event thread so the dialog stays responsive; all widget
			// updates go back through invokeLater.
			Thread t = new Thread(() -> {
				try {
					final Document<HoroscopeConfig> hcd = Document.of(horoscopeConfig);
					final Document<RadixData> rdd1 = Document.of(radixData1);
					final Document<RadixData> rdd2 = Document.of(radixData2);
					// Both contexts share one forecast document, so the two charts are evaluated
					// against the same moment.
					final ForecastData forecastData = ForecastData.todayAtNoon("Hvad sker der nu?");
					final Document<ForecastData> fdd = Document.of(forecastData);

					final HoroscopeContext hc1 = HoroscopeContext.of(hcd, rdd1, fdd);
					final HoroscopeContext hc2 = HoroscopeContext.of(hcd, rdd2, fdd);

					// The orb is read from the text field at calculation time; "1.0" gives an orb
					// of 1.0, while non-numeric text throws NumberFormatException and ends in the
					// error branch below.
					final Double orbis = Double.parseDouble(orbisTxt.getText());
					final Layer layer = layerCmb.getItemAt(layerCmb.getSelectedIndex());
					final Synastry synastry = Synastry.of(Angle.of(orbis), layer, hc1, hc2);

					final ByteArrayOutputStream os = new ByteArrayOutputStream();
					// Each format passes a different second argument to its serializer; an
					// unmatched format writes nothing, leaving outputBytes empty.
					switch (outputFormatCmb.getItemAt(outputFormatCmb.getSelectedIndex())) {
					case JSON: synastry.toJson(new PrintStream(os), ""); break;
					case CSV: synastry.toCsv(new PrintStream(os), "synastry"); break;
					default:
					}
					// outputBytes is stored before the UI is updated, so the save handler writes
					// exactly what is displayed.
					outputBytes = os.toByteArray();
					final StringBuilder out = new StringBuilder();
					out.append(new String(outputBytes, StandardCharsets.UTF_8));

					// Selection start and end are reset to 0 so the caret sits at the top of the
					// new text; save becomes available only after a successful run.
					SwingUtilities.invokeLater(() -> {
						textArea.setText(out.toString());
						textArea.setSelectionStart(0);
						textArea.setSelectionEnd(0);
						saveBtn.setEnabled(true);
					});
				}
				catch (Exception e) {
					// On failure save stays disabled, since it was disabled before the thread
					// started.
					SwingUtilities.invokeLater(() -> textArea.setText("Fejl ved udtræk: " + e.getMessage()));
				}
				finally {
					calculationInProgress = false;
				}
			}, "Extract Radix Calculation");
			t.start();
		});

		// The file suffix is taken from the current format combo; changing the combo after
		// extraction disables this button, keeping suffix and bytes in step.
		saveBtn.addActionListener((ev) -> {
			JFileChooser fileChooser = new JFileChooser();
			String fileType;
			switch (outputFormatCmb.getItemAt(outputFormatCmb.getSelectedIndex())) {
			case JSON: fileType = "-synastry.json"; break;
			case CSV: fileType = "-synastry.csv"; break;
			default: return;
			}
			// The proposed name joins both chart names, e.g. charts named X and Y in JSON format
			// give X_Y-synastry.json in the horoscope directory.
			File outputFile = new File(LiveHoroscope.getHoroscopeDir(), radixData1.getName() + "_" + radixData2.getName() + fileType);
			fileChooser.setSelectedFile(outputFile);
			if (fileChooser.showSaveDialog(fileChooser) == JFileChooser.APPROVE_OPTION) {
				outputFile = fileChooser.getSelectedFile();
				// make sure the chosen file name ends with the expected file type
				final int index = outputFile.getName().lastIndexOf('.');
				// Example: "out" has no dot and becomes "out-synastry.json"; "out.txt" becomes
				// "out-synastry.json"; a name already ending with "-synastry.json" is kept.
				if (index < 0) {
					outputFile = new File(outputFile.getParentFile(), outputFile.getName() + fileType);
				}
				else if (!outputFile.getName().endsWith(fileType)) {
					outputFile = new File(outputFile.getParentFile(), outputFile.getName().substring(0, index) + fileType);
				}
				// The stream is closed by try-with-resources; a write error is reported in a
				// message dialog and the file may be partly written.
				try (OutputStream os = new FileOutputStream(outputFile)){
					os.write(outputBytes);
				}
				catch (IOException e) {
					JOptionPane.showMessageDialog(fileChooser, "Fejl ved skrivning: " + e.getMessage(), "Fejl ved skrivnning", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// After packing, each dimension is clamped to half the screen and the dialog is centred;
		// e.g. on a 1920x1080 screen a packed height of 700 becomes 540.
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		final int maxWidth = screenSize.width / 2;
		final int maxHeight = screenSize.height / 2;
		pack();
		Dimension size = getSize();
		if (size.height > maxHeight) size.height = maxHeight;
		if (size.width > maxWidth) size.width = maxWidth;
		setSize(size);
		setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
	}

	/**
	 * Adds label and control pairs row by row, counting rows as they are added so the two-column
	 * grid passed to makeCompactGrid always matches the component count.
	 */
	private JPanel createPanel() {
		int rowCount = 0;

		JPanel panel = new JPanel(new SpringLayout());

		rowCount++;
		panel.add(new JLabel("Radix Input File #1: "));
		panel.add(radixDataFile1Btn);

		rowCount++;
		panel.add(new JLabel("Radix Input File #2: "));
		panel.add(radixDataFile2Btn);

		rowCount++;
		panel.add(new JLabel("Horoskop Indstillinger: "));
		panel.add(horoscopeConfigBtn);

		rowCount++;
		panel.add(new JLabel("Orbis: "));
		panel.add(orbisTxt);

		rowCount++;
		panel.add(new JLabel("Horoskoplag: "));
		panel.add(layerCmb);

		rowCount++;
		panel.add(new JLabel("Udtræk Format: "));
		panel.add(outputFormatCmb);

		rowCount++;
		panel.add(new JLabel("Udtræk: "));
		panel.add(calculateBtn);

		rowCount++;
		panel.add(new JLabel("Gem: "));
		panel.add(saveBtn);

		SpringUtilities.makeCompactGrid(panel, rowCount, 2, 6, 6, 6, 6);
		return panel;
	}

	/**
	 * Because the dialog is modal, setVisible(true) blocks the caller until the dialog is closed.
	 */
	public void showDialog() {
		setVisible(true);
	}

}
