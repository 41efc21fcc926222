package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.time.LocalDateTime;

import javax.swing.JDialog;
import javax.swing.JTextPane;

/**
 * Modal dialog showing a snapshot of JVM heap figures; refresh() rebuilds the text and resizes the
 * dialog to fit it.
 */
public class MemoryUsageDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private JTextPane textPane;
	
	public MemoryUsageDialog() {
		setModalityType(JDialog.DEFAULT_MODALITY_TYPE);
		setTitle("Memory Forbrug");
		
		textPane = new JTextPane();
		textPane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textPane.getFont().getSize()));
		getContentPane().add(textPane);
		
		// Ensure content cannot be changed by the user
		textPane.setEditable(false);

		// Must run before the centring below, because refresh() calls pack(), which sets the size
		// the centring uses.
		refresh();
		
		// Position dialog in center of screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
	}

	public void refresh() {
		try {
			// Garbage collect first
			Runtime.getRuntime().gc();

			RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
			MemoryUsage memoryUsage = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();

			StringBuilder sb = new StringBuilder();
			sb.append(String.format("Memory Forbrug (JVM: %s)%n", runtimeMxBean.getVmVersion()));
			sb.append(String.format("  for %s%n", LocalDateTime.now().withNano(0)));
			sb.append(String.format("%n"));
			// Grouped to 14 chars per the default locale, so 268435456 prints as "   268,435,456";
			// MemoryUsage reports -1 for an undefined init or max.
			sb.append(String.format("start:    %,14d%n", memoryUsage.getInit()));
			sb.append(String.format("brugt:    %,14d%n", memoryUsage.getUsed()));
			sb.append(String.format("allokeret:%,14d%n", memoryUsage.getCommitted()));
			sb.append(String.format("maksimum: %,14d%n", memoryUsage.getMax()));
			sb.append(String.format("%n"));
			
			textPane.setText(sb.toString());
			// Resizes the dialog to the new text.
			pack();
		}
		catch (Exception e) {
			// On failure the text from the previous refresh stays in place.
			ExceptionReporter.report(e);
			repaint();
		}
	}

}
