/*
 * Shows a modal place finder that lets the user pick one entry of a GeonameFinder, using a text
 * field above a six-column table. showDialog stores the finder, preselects the row for the given
 * name, then blocks in setVisible until Enter, Escape, OK or a window close hides the dialog; it
 * then records the chosen row in selectedIndex, which getCityName and getGeoname read afterwards.
 * Typing in the field selects the row that finder.indexOf returns and scrolls to it. Selecting a
 * row while the field lacks focus copies that row's name into the field. The table model keeps no
 * data and reads every cell from the shared finder field.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Latitude;
import dk.welbetia.liveHoroscope.astro.calc.Longitude;
import dk.welbetia.liveHoroscope.geonames.Admin1Info;
import dk.welbetia.liveHoroscope.geonames.Admin2Info;
import dk.welbetia.liveHoroscope.geonames.finder.Geoname;
import dk.welbetia.liveHoroscope.geonames.finder.GeonameFinder;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class CityChooser extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Taken from the global settings and used to scale the dialog size and the row height; a
     * factor of 2 gives a 1600x600 dialog.
     */
    private final int screenScaleFactor;
    private JTextField nameTxt;
    private JButton okBtn;
    private GeonameFinder finder;
    private AbstractTableModel tableModel;
    private JTable table;
    private JScrollPane scrollPane;
    /**
     * The order of these headings must match the column cases 0 to 5 in getValueAt.
     */
    private String[] columnNames = new String[] {
            "Navn","Bredde","Længde","Kommune","Region","Befolkning"
        };

    /**
     * showDialog sets this true before showing. Enter and OK set it false and Escape sets it true,
     * so closing the window leaves it true.
     */
    private boolean cancelled;
    /**
     * Row chosen by the last showDialog, or -1 after a cancel; it is 0 before the first call.
     */
    private int selectedIndex;

    public CityChooser() {
        // Requires the LiveHoroscope instance and its settings to exist before the dialog is
        // built.
        screenScaleFactor = LiveHoroscope.getInstance().getSettingsDocument().get().screenSettings.scaleFactor;

        setModal(true);
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        // The dialog is centred on the screen; on a 1920x1080 screen with factor 1 it is placed at
        // x=(1920-800)/2=560 and y=(1080-300)/2=390.
        int w = 800 * screenScaleFactor, h = 300 * screenScaleFactor;
        setBounds((size.width - w) / 2, (size.height - h) / 2, w, h);
        setTitle("Find sted");

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(new JLabel("Sted: "), BorderLayout.WEST);

        nameTxt = new JTextField("");
        // All three callbacks run the same lookup. Clearing the field does nothing, so the current
        // selection stays.
        nameTxt.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent ev) {
                final String name = nameTxt.getText();
                if (name != null && name.length() > 0) {
                    final int tableIndex = table.getSelectionModel().getMinSelectionIndex();
                    final String tableName = finder.getName(tableIndex);
                    // Text equal to the selected row's name, for example text written by the table
                    // listener below, causes no new lookup.
                    if (!name.equals(tableName)) {
                        final int finderIndex = finder.indexOf(name);
                        // setIndex ignores a negative index, so text with no match keeps the
                        // previous selection.
                        setIndex(finderIndex);
                    }
                }
            }
            @Override
            public void insertUpdate(DocumentEvent ev) {
                final String name = nameTxt.getText();
                if (name != null && name.length() > 0) {
                    final int tableIndex = table.getSelectionModel().getMinSelectionIndex();
                    final String tableName = finder.getName(tableIndex);
                    if (!name.equals(tableName)) {
                        final int finderIndex = finder.indexOf(name);
                        setIndex(finderIndex);
                    }
                }
            }
            @Override
            public void changedUpdate(DocumentEvent ev) {
                final String name = nameTxt.getText();
                if (name != null && name.length() > 0) {
                    final int tableIndex = table.getSelectionModel().getMinSelectionIndex();
                    final String tableName = finder.getName(tableIndex);
                    if (!name.equals(tableName)) {
                        final int finderIndex = finder.indexOf(name);
                        setIndex(finderIndex);
                    }
                }
            }
        });
        // Enter accepts and Escape cancels. Both hide the dialog, which makes the modal
        // setVisible(true) in showDialog return.
        nameTxt.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent ev) {
                if (ev.getKeyChar() == '\n') {
                    cancelled = false;
                    setVisible(false);
                } else if (ev.getKeyChar() == KeyEvent.VK_ESCAPE) {
                    cancelled = true;
                    setVisible(false);
                }
            }

        });
        topPanel.add(nameTxt, BorderLayout.CENTER);
        getContentPane().add(topPanel, BorderLayout.NORTH);

        tableModel = new AbstractTableModel() {
            private static final long serialVersionUID = 1L;

            @Override
            public int getRowCount() {
                // The table has zero rows while finder is null, that is, before the first
                // showDialog.
                return finder == null ? 0 : finder.size();
            }

            @Override
            public int getColumnCount() {
                return columnNames.length;
            }

            @Override
            public String getColumnName(int columnIndex) {
                return columnNames[columnIndex];
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return String.class;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                String value = "";
                if (finder != null) {
                    switch (columnIndex) {
                    case 0:
                        String name = finder.getName(rowIndex);
                        String officialName = finder.getGeoname(rowIndex).name;
                        // When the finder's name differs from the official name, both are shown;
                        // name A with official name B shows as "A (B)".
                        if (name.equals(officialName)) {
                            value = name;
                        } else {
                            value = name + " (" + officialName + ")";
                        }
                        break;
                    case 1:
                        value = Latitude.of(finder.getGeoname(rowIndex).latitude).toString();
                        break;
                    case 2:
                        value = Longitude.of(finder.getGeoname(rowIndex).longitude).toString();
                        break;
                    case 3:
                        // The municipality (admin2) and region (admin1) columns are looked up by
                        // the entry's countryAdmin code. They stay blank when no info is found.
                        Admin2Info admin2Info = Admin2Info.get(finder.getGeoname(rowIndex).countryAdmin);
                        value = admin2Info == null ? "" : admin2Info.name;
                        break;
                    case 4:
                        Admin1Info admin1Info = Admin1Info.get(finder.getGeoname(rowIndex).countryAdmin);
                        value = admin1Info == null ? "" : admin1Info.name;
                        break;
                    case 5:
                        long population = finder.getGeoname(rowIndex).population;
                        // A population of zero is shown blank instead of "0".
                        value = population == 0 ? "" : formatPopulation(population);
                        break;
                    }
                }
                return value;
            }

        };
        table = new JTable(tableModel);
        table.setRowHeight(table.getRowHeight() * screenScaleFactor);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The name is copied only when the text field lacks focus, so it never overwrites text the
        // user is typing; that typing itself drives the selection.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent ev) {
                final int index = table.getSelectionModel().getMinSelectionIndex();
                // The index is -1 when the selection is empty, and the bounds check skips that
                // case.
                if (index >= 0 && index < finder.size() && !nameTxt.hasFocus()) {
                    nameTxt.setText(finder.getName(index));
                }
            }
        });
        scrollPane = new JScrollPane(table);
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        JPanel btnPanel = new JPanel();
        getContentPane().add(btnPanel, BorderLayout.SOUTH);
        okBtn = new JButton("OK");
        okBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                cancelled = false;
                setVisible(false);
            }
        });
        btnPanel.add(okBtn);
    }

    /**
     * Values below one million use locale grouping, e.g. 123456 becomes "123,456" in an English
     * locale. Values below one billion are shown in millions with three decimals, e.g. 2500000
     * becomes "2.500 mio". Larger values use "mia" (billions).
     */
    private String formatPopulation(long population) {
        if (population < 1_000_000) return String.format("%,d", population);
        if (population < 1_000_000_000) return String.format("%.3f mio", population/1e6);
        return String.format("%.3f mia", population/1e9);
    }

    /**
     * Returns the name of the row recorded by the last showDialog, or null after a cancel. It
     * needs finder, so call it only after showDialog.
     */
    public String getCityName() {
        final String name;
        if (selectedIndex >= 0 && selectedIndex <= finder.size()) {
            name = finder.getName(selectedIndex);
        } else {
            name = null;
        }
        return name;
    }

    /**
     * Same row rule as getCityName, but returns the whole Geoname entry.
     */
    public Geoname getGeoname() {
        final Geoname geoname;
        if (selectedIndex >= 0 && selectedIndex <= finder.size()) {
            geoname = finder.getGeoname(selectedIndex);
        } else {
            geoname = null;
        }
        return geoname;
    }

    /**
     * Blocks until the modal dialog is hidden. Returns true only when the user accepted and a
     * valid row was selected.
     */
    public boolean showDialog(String name, GeonameFinder geonameFinder) {
        finder = geonameFinder;
        // If the name is not found, the selection left from an earlier use of the dialog is kept.
        int index = geonameFinder.indexOf(name);
        if (index >= 0) {
            setIndex(index);
        }
        cancelled = true; // Prepare for window closed directly, i.e. x-button or alt-F4
        setVisible(true);
        if (!cancelled) {
            // The selection is read only after the dialog is hidden, so the result reflects the
            // final row.
            selectedIndex = table.getSelectionModel().getMinSelectionIndex();
            if (selectedIndex >=0 && selectedIndex < geonameFinder.size()) {
                return true;
            }
        } else {
            selectedIndex = -1;
        }
        return false;
    }

    /**
     * Selects the row and scrolls so that up to five rows below it are visible too, when the
     * viewport is tall enough.
     */
    private void setIndex(int index) {
        final int preferredRowsBelow = 5;
        if (index >= 0 && index < finder.size()) {
            table.getSelectionModel().setSelectionInterval(index, index);
            // The parent is the scroll pane's viewport once the table is wrapped in scrollPane.
            if (table.getParent() instanceof JViewport) {
                final Rectangle rect = table.getCellRect(index, 0, true);
                final JViewport viewport = (JViewport)table.getParent();
                final Rectangle viewRect = viewport.getViewRect();
                // With 100 rows, index 97 gives min(5, 100-1-97) = 2 rows below, so the block is 3
                // rows tall; index 10 gives 5 rows below and a block of 6 rows.
                final int rowCount = Math.min(preferredRowsBelow, finder.size()-1-index);
                final int rowHeight = rect.height * (rowCount+1);
                // When the viewport is shorter than the block, only the selected row's own
                // rectangle is scrolled into view.
                if (viewRect.height >= rowHeight) {
                    rect.height = rowHeight;
                }
                table.scrollRectToVisible(rect);
            }
        }
    }
}
