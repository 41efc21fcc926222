/*
 * A modal Swing dialog that loads a radix data file and a horoscope configuration, extracts a
 * Radix for the chosen layer as JSON or CSV, shows the text read-only and lets the user save it.
 * Extraction runs on a background thread. That thread builds a HoroscopeContext from the config,
 * the radix data and a forecast for noon today, then passes the text back to the event thread. The
 * rendered bytes are kept in a field, so saving writes exactly what was shown. Changing the input,
 * layer or format clears the text and disables saving until the next extraction finishes.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.dataExport.Radix;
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
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class ExtractRadixDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final JButton radixDataFileBtn = new JButton("Åben Radix Data...");
	private final JButton horoscopeConfigBtn = new JButton("Åben Konfiguration");
	private final JComboBox<Layer> layerCmb = new JComboBox<>(Layer.values());
	private final JComboBox<OutputFormat> outputFormatCmb = new JComboBox<>(OutputFormat.values());
	private final JButton calculateBtn = new JButton("Udtræk");
	private final JButton saveBtn = new JButton("Gem...");
	private final JTextArea textArea;

	/**
	 * Stays null until a radix file loads successfully; extraction refuses to start while it is
	 * null.
	 */
	private RadixData radixData;
	private HoroscopeConfig horoscopeConfig;
	/**
	 * Written by the worker thread and read by the save handler, which is only enabled after the
	 * worker has stored it.
	 */
	private byte[] outputBytes; 
	/**
	 * Set on the event thread before the worker starts and cleared by the worker, so repeated
	 * clicks start no second extraction.
	 */
	private boolean calculationInProgress = false;

	public ExtractRadixDialog() {
		setModal(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Udtræk Radix");
		setLayout(new BorderLayout());

		// The default config lets an extraction run without the user opening a config file first.
		horoscopeConfig = HoroscopeConfig.defaultConfig();
		horoscopeConfigBtn.setText(horoscopeConfig.getChartConfigName());
		layerCmb.setSelectedItem(Layer.PERSON);
		outputFormatCmb.setSelectedItem(OutputFormat.JSON);
		saveBtn.setEnabled(false);
		final JPanel mainPnl = createPanel();
		add(mainPnl, BorderLayout.NORTH);

		textArea = new JTextArea(20, 85);
		textArea.setText("Klik på Udtræk for at udtrække oplysninger");
		textArea.setCaretPosition(0);
		textArea.setEditable(false);
		final Font font = textArea.getFont();
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, font.getSize()));
		final JScrollPane scrollPane = new JScrollPane(textArea);
		add(scrollPane, BorderLayout.CENTER);

		radixDataFileBtn.addActionListener(ev -> {
				// If loading fails, the previously loaded radixData and its button label are kept.
				final FileChooserDialog fileChooserDlg = new FileChooserDialog(LiveHoroscope.getHoroscopeDir(), ".radixData");
				final File file = fileChooserDlg.showOpenDialog();
				if (file != null) {
					try {
						radixData = RadixData.ofRadixDataFile(file);
						radixDataFileBtn.setText(radixData.getName());
						saveBtn.setEnabled(false);
						textArea.setText("");
					} catch (Exception e) {
						JOptionPane.showMessageDialog(fileChooserDlg,
													  "Fejl ved indlæsning: "+e.getMessage(),
													  "Fejl i Radix Data", JOptionPane.ERROR_MESSAGE);
					}
				}
	    		// Disposed on every path, whether the user cancelled, the load succeeded or it
	    		// failed.
	    		fileChooserDlg.dispose();
			});

		horoscopeConfigBtn.addActionListener(ev -> {
				// Config files are looked for in the "Config" subfolder of the horoscope
				// directory.
				final FileChooserDialog fileChooserDlg = new FileChooserDialog(new File(LiveHoroscope.getHoroscopeDir(), "Config"), ".json-config");
				final File file = fileChooserDlg.showOpenDialog();
				if (file != null) {
					try {
						horoscopeConfig = HoroscopeConfig.readJson(file);
						horoscopeConfigBtn.setText(horoscopeConfig.getChartConfigName());
						saveBtn.setEnabled(false);
						textArea.setText("");
					} catch (Exception e) {
						JOptionPane.showMessageDialog(fileChooserDlg,
													  "Fejl ved indlæsning: "+e.getMessage(),
													  "Fejl i Horoscope Config", JOptionPane.ERROR_MESSAGE);
					}
				}
				fileChooserDlg.dispose();
			});

		// A shown result no longer matches the new selection, so it is cleared and saving is
		// blocked.
		layerCmb.addActionListener(ev -> {
				saveBtn.setEnabled(false);
				textArea.setText("");
			});

		outputFormatCmb.addActionListener(ev -> {
				saveBtn.setEnabled(false);
				textArea.setText("");
			});

		calculateBtn.addActionListener(ev -> {
				if (radixData == null) {
					JOptionPane.showMessageDialog(this, "Vælg Radix Data", "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
					return;
				}
				// The null check comes first, so a missing file still warns even while an
				// extraction is running.
				if (calculationInProgress) return;
				calculationInProgress = true;
				textArea.setText("Beregner udtræk...");
				saveBtn.setEnabled(false);
				final Thread t = new Thread(() -> {
						try {
							final Document<HoroscopeConfig> hcd = Document.of(horoscopeConfig);
							final Document<RadixData> rdd = Document.of(radixData);
							// The context needs a forecast document; this extraction always uses
							// today at noon.
							final ForecastData forecastData = ForecastData.todayAtNoon("Hvad sker der nu?");
							final Document<ForecastData> fdd = Document.of(forecastData);
							final HoroscopeContext hc = HoroscopeContext.of(hcd, rdd, fdd);
							final Layer layer = layerCmb.getItemAt(layerCmb.getSelectedIndex());
							final Radix radix = Radix.of(layer, hc);
							final ByteArrayOutputStream os = new ByteArrayOutputStream();
							// The switch has no default, so an unhandled format would leave the
							// stream empty and produce an empty result.
							switch (outputFormatCmb.getItemAt(outputFormatCmb.getSelectedIndex())) {
							case JSON:
								radix.toJson(new PrintStream(os), "");
								break;
							case CSV:
								radix.toCsv(new PrintStream(os), "radix");
								break;
							}
							// Stored before the event-thread update is queued, so the bytes exist
							// by the time saving is enabled.
							outputBytes = os.toByteArray();
							final StringBuilder out = new StringBuilder();
							out.append(new String(outputBytes, StandardCharsets.UTF_8));
							// Swing components are updated only on the event thread; resetting the
							// selection to 0 leaves the view at the top.
							SwingUtilities.invokeLater(() -> {
									textArea.setText(out.toString());
									textArea.setSelectionStart(0);
									textArea.setSelectionEnd(0);
									saveBtn.setEnabled(true);
								});
						} catch (Exception e) {
							// On failure the message replaces the text and saving stays disabled,
							// since it was disabled before the thread started.
							SwingUtilities.invokeLater(() -> textArea.setText("Fejl ved udtræk: " + e.getMessage()));
						} finally {
							// Cleared on success and failure alike, so a failed extraction does
							// not block later ones.
							calculationInProgress = false;
						}
					}, "Extract Radix Calculation");
				t.start();				
			});

		saveBtn.addActionListener(ev -> {
				final JFileChooser fileChooser = new JFileChooser();
				final String fileType;
				switch (outputFormatCmb.getItemAt(outputFormatCmb.getSelectedIndex())) {
				case JSON:
					fileType = "-radix.json";
					break;
				case CSV:
					fileType = "-radix.csv";
					break;
				// For a format with no known suffix, nothing is saved.
				default:
					return;
				}
				// The suggested name is the radix name plus the suffix, e.g. "X" becomes
				// "X-radix.json" in the horoscope directory.
				File outputFile = new File(LiveHoroscope.getHoroscopeDir(), radixData.getName()+fileType);
				fileChooser.setSelectedFile(outputFile);
				if (fileChooser.showSaveDialog(fileChooser) == JFileChooser.APPROVE_OPTION) {
					outputFile = fileChooser.getSelectedFile();
					// The suffix is enforced: "chart" becomes "chart-radix.json", "chart.txt"
					// becomes "chart-radix.json", and "chart-radix.json" is kept as is.
					final int index = outputFile.getName().lastIndexOf('.');
					if (index < 0) {
						outputFile = new File(outputFile.getParentFile(), outputFile.getName()+fileType);
					} else if (!outputFile.getName().endsWith(fileType)) {
						outputFile = new File(outputFile.getParentFile(), outputFile.getName().substring(0, index)+fileType);
					}
					// The stream is closed by try-with-resources; an existing file of that name is
					// overwritten.
					try (OutputStream os = new FileOutputStream(outputFile)) {
						os.write(outputBytes);
					} catch (IOException e) {
						JOptionPane.showMessageDialog(fileChooser,
													  "Fejl ved skrivning: "+e.getMessage(),
													  "Fejl ved skrivnning", JOptionPane.ERROR_MESSAGE);
					}
				}
			});

		final Toolkit toolkit = Toolkit.getDefaultToolkit();
		final Dimension screenSize = toolkit.getScreenSize();
		// The packed size is capped at half the screen, e.g. 960 by 540 on a 1920 by 1080 screen,
		// and the dialog is then centred.
		final int maxWidth = screenSize.width / 2;
		final int maxHeight= screenSize.height/ 2;
		pack();
		final Dimension size = getSize();
		if (size.height > maxHeight) size.height = maxHeight;
		if (size.width > maxWidth) size.width = maxWidth;
		setSize(size);
		setLocation((screenSize.width - getWidth()) / 2,
					(screenSize.height - getHeight()) / 2);
	}

	/**
	 * Builds a two-column grid of labels and controls. rowCount counts the rows as they are added,
	 * so the grid size stays correct when a row is added or removed.
	 */
	private JPanel createPanel() {
		final JPanel panel = new JPanel(new SpringLayout());
		int rowCount = 0;
		rowCount++; panel.add(new JLabel("Radix Input File: "));      panel.add(radixDataFileBtn);
		rowCount++; panel.add(new JLabel("Horoskop Indstillinger: ")); panel.add(horoscopeConfigBtn);
		rowCount++; panel.add(new JLabel("Horoskoplag: "));           panel.add(layerCmb);
		rowCount++; panel.add(new JLabel("Udtræk Format: "));      panel.add(outputFormatCmb);
		rowCount++; panel.add(new JLabel("Udtræk: "));                 panel.add(calculateBtn);
		rowCount++; panel.add(new JLabel("Gem: "));                   panel.add(saveBtn);
		SpringUtilities.makeCompactGrid(panel,
										rowCount, 2,
										6, 6,
										6, 6);
		return panel;
	}

	/**
	 * Because the dialog is modal, this call blocks until the dialog is closed.
	 */
	public void showDialog() {
		setVisible(true);
	}

	/**
	 * The order of the constants is the order shown in the format combo box.
	 */
	private enum OutputFormat {
		JSON, CSV;
	}
 }
