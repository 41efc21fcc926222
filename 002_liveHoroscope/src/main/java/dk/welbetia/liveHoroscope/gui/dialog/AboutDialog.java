/*
 * Shows a modal information window whose content is an HTML page built in the constructor, listing
 * build details, library credits, license links and two runtime system properties. Links use a
 * 'file:' pseudo-scheme. Activating one keeps only the text after the first colon, loads that name
 * from the licenses resource folder on the classpath and opens it as plain text in a second modal
 * dialog placed slightly offset from this one. The window is packed to its content and then
 * centred on the screen.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.images.PlanetSymbolsTiledImage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class AboutDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the planet-symbol image as its scale; nothing in this class changes it afterwards.
	 */
	private double scale = 2.0;
	private PlanetSymbolsTiledImage planetSymbolsTiledImage;
	private JTextPane textPane;

	public AboutDialog() {
		// DEFAULT_MODALITY_TYPE is application-modal, so whoever makes this dialog visible blocks
		// until it is closed.
		setModalityType(DEFAULT_MODALITY_TYPE);
		setTitle("Om Live Horoscope");

		planetSymbolsTiledImage = new PlanetSymbolsTiledImage(scale);

		StringBuilder sb = new StringBuilder();

		sb.append("<html>");
		sb.append("<style type='text/css'>div { font-family: Verdana; }</style>");
		sb.append("<div>");
		sb.append("<h1>Om Live Horoscope</h1>");
		sb.append("<p>Navn: Live Horoscope</p>");
		sb.append("<p>Hjemmeside: http://astro-app.example/liveHoroscope/</p>");
		sb.append("<p>Udviklet af: Jens Holm Larsen</p>");
		sb.append("<p>Version: v. 2.0 [#424]</p>");
		sb.append("<p>Bygget: " + LiveHoroscope.APP_BUILD_DATE + "</p>");
		sb.append("<p>Benyttede biblioteker og data:</p>");
		sb.append("<ul>");
		sb.append("<li><em>Swiss Ephemeris</em> til beregning af hus- og planetpositioner.</li>");
		sb.append("<li><em>GeoNames</em> til beregning af koordinater og tidszone for geografiske steder.</li>");
		sb.append("<li><em>Batik</em> til konvertering af tegninger til PNG og SVG billedformat.</li>");
		sb.append("</ul>");
		sb.append("<p>Licenser:</p>");
		sb.append("<ul>");
		// Each href has the form 'file:NAME'. The hyperlink handler keeps only NAME and looks it
		// up among the bundled license resources, so each name must match a resource file exactly.
		sb.append("<li>Live Horoscope er beskyttet af <a href='file:LICENSE-LIVE-HOROSCOPE.txt'>GNU Public License v.2</a></li>");
		sb.append("<li>Live Horoscope bruger software der er beskyttet af: <a href='file:LICENSE-ORACLE.txt'>Oracle License</a></li>");
		sb.append("<li>Swiss Ephemeris er beskyttet af <a href='file:LICENSE-SWISS-EPHEMERIS.txt'>GNU Public License v.2</a></li>");
		sb.append("<li>GeoNames er beskyttet af <a href='file:LICENSE-CREATIVE-COMMONS-ATTRIBUTION.txt'>Creative Commons Attribution</a></li>");
		sb.append("<li>Batik er beskyttet af <a href='file:LICENSE-APACHE-SOFTWARE-FOUNDATION.txt'>Apache Software Foundation</a></li>");
		sb.append("<li>Indhold af GNU Licens v.2 <a href='file:LICENSE-GNU-v2.txt'>GNU Public License v.2</a></li>");
		sb.append("</ul>");
		sb.append("<p>Aktuel Konfiguration:</p>");
		sb.append("<ul>");
		// These values are read once, when the dialog is constructed, not each time it is shown.
		sb.append("<li>Java Version: " + System.getProperty("java.version") + "</li>");
		sb.append("<li>Hjemme Mappe: " + System.getProperty("user.home") + "</li>");
		sb.append("</ul>");
		sb.append("</div>");
		sb.append("<html>");

		textPane = new JTextPane();
		textPane.setContentType("text/html");
		// Runs before setText, so whatever it registers on the pane is already in place when the
		// HTML is parsed.
		planetSymbolsTiledImage.populateImageCache(textPane);
		textPane.setText(sb.toString());
		getContentPane().add(textPane);
		// An HTML pane fires hyperlink events only while it is not editable, so the listener below
		// depends on this call.
		textPane.setEditable(false);
		textPane.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only clicks are handled; hover events (ENTERED and EXITED) fall through and do
				// nothing.
				if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
					String licenseName = e.getURL().toString();
					// Example: 'file:LICENSE-GNU-v2.txt' becomes 'LICENSE-GNU-v2.txt'.
					licenseName = licenseName.substring(licenseName.indexOf(":") + 1);
					String resource = "/dk/welbetia/liveHoroscope/resources/licenses/" + licenseName;
					System.out.println("resource: " + resource);
					URL url = getClass().getResource(resource);
					// A name with no matching resource is ignored, and no window opens.
					if (url == null) {
						return;
					}
					String licenseText = null;
					try (InputStream is = url.openStream() ) {
						byte[] data = new byte[40000];
						int len = 0;
						// Fills the buffer until read returns 0 or -1, or until all 40000 bytes
						// are used; at most that many bytes become the license text.
						for (int cc ; (cc = is.read(data, len, data.length - len)) > 0 ; len += cc) ;
						licenseText = new String(data, 0, len, StandardCharsets.US_ASCII);
					}
					catch (IOException ex) {
						ex.printStackTrace();
						return;
					}
					JTextArea textArea = new JTextArea(licenseText);
					JScrollPane scrollPane = new JScrollPane(textArea);
					JDialog dialog = new JDialog();
					dialog.setModalityType(DEFAULT_MODALITY_TYPE);
					dialog.setTitle("Licens " + licenseName);
					dialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
					// The license window copies this dialog's current size and sits 10 pixels
					// right of and below its top-left corner.
					dialog.setSize(getSize());
					Point p = getLocation();
					p.translate(10, 10);
					dialog.setLocation(p);
					// The license dialog is modal, so this call blocks until the user closes it;
					// dispose then releases its resources.
					dialog.setVisible(true);
					dialog.dispose();
				}
			}
		});

		// pack must run before the centering below, so that getWidth and getHeight return the
		// final size. Example: a 1920x1080 screen and a 600x800 window give a location of (660,
		// 140).
		pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
	}
}
