/*
 * Shows a modal Swing dialog that names the ephemeris data directory and the oldest modification
 * date among the expected data files. Pressing the button downloads every listed file again on a
 * background thread. The constructor and showDialog build the same HTML from the file timestamps,
 * so reopening the dialog reflects files replaced since it was created. Each download goes to a
 * temporary file and then replaces the existing file, which is kept as a backup until the swap
 * succeeds; the calculator's shared instance is closed once the loop ends.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.install.InstallSwissEphemerisData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.ProgressMonitor;

public class UpdateEphemerisDialog extends JDialog {
   private static final long serialVersionUID = 1L;
   /**
    * Zone used to turn file modification times into calendar dates.
    */
   private static final ZoneId zoneId = ZoneId.of("Europe/Copenhagen");

   private JTextPane textPane;
   private JButton updateButton = new JButton("Opdater");

   public UpdateEphemerisDialog() {
      setModalityType(DEFAULT_MODALITY_TYPE);
      setTitle("Opdater Efemeride Data Filer");
      setLayout(new BorderLayout());

      textPane = new JTextPane();
      textPane.setContentType("text/html");
      textPane.setEditable(false);
      getContentPane().add(textPane, BorderLayout.CENTER);

      File ephemerisDir = InstallSwissEphemerisData.swissEphemerisHomeDir;
      // Starting from the current time means that, when no listed file exists, the reported date
      // is today and no age in years is added.
      long minLastModified = System.currentTimeMillis();
      final StringBuilder sb = new StringBuilder();
      sb.append("<html>");
      sb.append("<style type='text/css'>div { font-family: Verdana; }</style>");
      sb.append("<div>");
      sb.append("<p>Efemeride mappe: " + ephemerisDir.getAbsolutePath() + ".</p>");
      for (String ephemerisHrefName : InstallSwissEphemerisData.ephemerisHrefNames) {
         File file = new File(ephemerisDir, suffix(ephemerisHrefName));
         // Only existing files count; timestamps of 5,000 ms and 1,000 ms give a minimum of 1,000.
         if (file.exists() && file.lastModified() < minLastModified) {
            minLastModified = file.lastModified();
         }
      }
      LocalDate minUpdateDate = Instant.ofEpochMilli(minLastModified).atZone(zoneId).toLocalDate();
      // getYears counts whole years only: a file last changed 25 months ago gives 2 and adds the
      // age suffix, while 11 months gives 0 and omits it.
      Period period = Period.between(minUpdateDate, LocalDate.now());
      sb.append("<p>De ældste data filer er sidst opdateret: " + minUpdateDate + (period.getYears() > 0 ? " (mere end " + period.getYears()+" år siden)" : "")+".</p>");
      sb.append("<p>Klik Opdater nedenfor for at downloade de nyeste Efemeride Data Filer.</p>");
      sb.append("</div>");
      sb.append("<html>");
      textPane.setText(sb.toString());

      JPanel buttonPanel = new JPanel();
      buttonPanel.add(updateButton);
      updateButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ev) { downloadEphemerisFiles(); }
      });
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);

      pack();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      setLocation((screenSize.width  - getWidth()) / 2,
                  (screenSize.height - getHeight()) / 2);
   }

   /**
    * Rebuilds the text before showing so the date covers downloads made since construction;
    * setVisible blocks here because the dialog is application-modal.
    */
   public void showDialog() {
      File ephemerisDir = InstallSwissEphemerisData.swissEphemerisHomeDir;
      long minLastModified = System.currentTimeMillis();
      final StringBuilder sb = new StringBuilder();
      sb.append("<html>");
      sb.append("<style type='text/css'>div { font-family: Verdana; }</style>");
      sb.append("<div>");
      sb.append("<p>Efemeride mappe: " + ephemerisDir.getAbsolutePath() + ".</p>");
      for (String ephemerisHrefName : InstallSwissEphemerisData.ephemerisHrefNames) {
         File file = new File(ephemerisDir, suffix(ephemerisHrefName));
         if (file.exists() && file.lastModified() < minLastModified) {
            minLastModified = file.lastModified();
         }
      }
      LocalDate minUpdateDate = Instant.ofEpochMilli(minLastModified).atZone(zoneId).toLocalDate();
      Period period = Period.between(minUpdateDate, LocalDate.now());
      sb.append("<p>De ældste data filer er sidst opdateret: " + minUpdateDate + (period.getYears() > 0 ? " (mere end " + period.getYears()+" år siden)" : "")+".</p>");
      sb.append("<p>Klik Opdater nedenfor for at downloade de nyeste Efemeride Data Filer.</p>");
      sb.append("</div>");
      sb.append("<html>");
      textPane.setText(sb.toString());
      setVisible(true);
   }

   /**
    * Keeps the text after the last slash, so "a/b/x.se1" gives "x.se1"; a name without a slash is
    * returned unchanged.
    */
   private String suffix(String name) {
      if (name.contains("/")) return name.substring(name.lastIndexOf("/")+1);
      else return name;
   }

   private void downloadEphemerisFiles() {
      // Disabled so a second click cannot start a parallel run using the same temporary file
      // names; nothing here enables it again.
      updateButton.setEnabled(false);
      // The maximum is one more than the file count and progress rises by one per file, so the
      // monitor is closed explicitly after the loop rather than by reaching its maximum.
      ProgressMonitor progressMonitor = new ProgressMonitor(this, "Download Efemeride filer", InstallSwissEphemerisData.ephemerisHrefNames.get(0), 0, InstallSwissEphemerisData.ephemerisHrefNames.size()+1);

      Thread t = new Thread(() -> {
         File ephemerisDir = InstallSwissEphemerisData.swissEphemerisHomeDir;
         String urlPrefix = "https://www.astro.com/ftp/swisseph/";

         int i=0;
         for (String ephemerisHrefName : InstallSwissEphemerisData.ephemerisHrefNames) {
            // Cancellation is checked only between files, so a download already under way runs to
            // its end.
            if (progressMonitor.isCanceled()) break;
            progressMonitor.setNote(ephemerisHrefName);
            File ephemerisFile = new File(ephemerisDir, suffix(ephemerisHrefName));
            File tmpFile = new File(ephemerisDir, "download.tmp");
            File bakFile = new File(ephemerisDir, "backup.tmp");
            try {
               URL url = new URL(urlPrefix + "/" + ephemerisHrefName);
               // Without copy options this throws if the temporary file already exists, which the
               // deletion in the finally block prevents for the next file.
               Files.copy(url.openStream(), tmpFile.toPath());
               if (bakFile.exists()) bakFile.delete();
               // The current file is moved aside first so it can be put back if the new one cannot
               // take its name.
               if (ephemerisFile.exists() && !ephemerisFile.renameTo(bakFile)) throw new IOException("Unable to rename " + ephemerisFile);
               if (!tmpFile.renameTo(ephemerisFile)) {
                  if (bakFile.exists()) bakFile.renameTo(ephemerisFile);
                  throw new IOException("Unable to rename " + tmpFile);
               }
            }
            catch (IOException e) {
               // Inside the lambda, this is the dialog, which parents the message; the loop then
               // continues with the next file.
               JOptionPane.showMessageDialog(this, "Unable to download "+ephemerisHrefName, "Download Error", JOptionPane.WARNING_MESSAGE);
            }
            finally {
               progressMonitor.setProgress(++i);
               tmpFile.delete();
               // The backup is deleted only when a file exists at the target name, so a failed
               // restore leaves it in place.
               if (ephemerisFile.exists()) bakFile.delete();
            }
         }
         progressMonitor.close();
         JOptionPane.showMessageDialog(this, "Download afsluttet.", "Download Status", JOptionPane.INFORMATION_MESSAGE);
         // Closes the Swiss Ephemeris handle held by the shared calculator after all replacements.
         SwissEphemerisCalculator.getInstance().sw.swe_close();
      },
      "Download Ephemeris Files");
      t.start();
   }

}
