/*
 * Lets the user pick one star from all stars Star.forEach yields, shown in a three-column table
 * sorted by constellation and then by IAU name. Typing in the name field selects the first row
 * whose IAU name, or else any popular name, matches the text ignoring case. Selecting a row copies
 * its IAU name into the field while the field lacks focus. showDialog blocks until Enter, Escape
 * or OK hides the dialog, then records the selected row for getSelectedStar. The star list is
 * built once in the constructor, and the table model reads it directly.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.star.Star;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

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
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class StarChooserDialog extends JDialog {
  private static final long serialVersionUID = 1L;
  /**
   * Integer multiplier read once from the settings; it scales the first window size and the table
   * row height.
   */
  private final int screenScaleFactor;

  private List<Star> starList;
  private TableModel starModel;
  private JTable starTable;
  private JScrollPane scrollPane;
  private JButton okBtn;
  private JTextField nameTxt;
  /**
   * Row of starList recorded when the dialog closed; it is -1 after a cancel.
   */
  private int selectedIndex;
  /**
   * Set true only by Enter in the name field or by OK. showDialog clears it before each showing,
   * so Escape or closing the window counts as a cancel.
   */
  private boolean selected;

  public StarChooserDialog() {
    screenScaleFactor = LiveHoroscope.getInstance().getSettingsDocument().get().screenSettings.scaleFactor;

    setLayout(new BorderLayout());
    setTitle("Vælg Stjerne");
    setModalityType(DEFAULT_MODALITY_TYPE);

    // Calculate position
    Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
    int w = 800 * screenScaleFactor;
    int h = 300 * screenScaleFactor;
    // Centres an 800 by 300 window multiplied by the scale factor, so a factor of 2 gives 1600 by
    // 600. These bounds are replaced later by the packed and clamped size.
    setBounds((size.width-w)/2, (size.height-h)/2, w, h);

    starList = createStarList();
    starModel = createStarModel();
    starTable = new JTable(starModel);

    okBtn = new JButton("OK");

    // Add Name text field
    JPanel topPanel = new JPanel(new BorderLayout());
    topPanel.add(new JLabel("Stjerne: "), BorderLayout.WEST);

    nameTxt = new JTextField("");
    nameTxt.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void removeUpdate(DocumentEvent ev) {
        updateTableIndex();
      }
      @Override
      public void insertUpdate(DocumentEvent ev) {
        updateTableIndex();
      }
      @Override
      public void changedUpdate(DocumentEvent ev) {
        updateTableIndex();
      }
      // A search runs only for non-empty text that differs from the selected row's IAU name, so
      // text written into the field by the selection listener does not start a new search. A
      // search with no match returns -1, which setSelectedIndex ignores, leaving the previous row
      // selected.
      private void updateTableIndex() {
        String name = nameTxt.getText();
        if (name != null && name.length() > 0) {
          int tableIndex = starTable.getSelectionModel().getMinSelectionIndex();
          String tableName = starList.get(tableIndex).iauName;
          if (!name.equals(tableName)) {
            int finderIndex = starIndexOf(name);
            setSelectedIndex(finderIndex);
          }
        }
      }
      // All rows are checked for an IAU name match before any popular name is tried, so an exact
      // IAU name wins; within each pass the first row in sorted order wins.
      private int starIndexOf(String name) {
        for (int i = 0; i < starList.size(); i++) {
          if (starList.get(i).iauName.equalsIgnoreCase(name)) return i;
        }
        for (int i = 0; i < starList.size(); i++) {
          if (starList.get(i).popularNames.stream().anyMatch(n -> n.equalsIgnoreCase(name))) return i;
        }
        return -1;
      }

    });
    nameTxt.addKeyListener(new KeyAdapter() {
      @Override public void keyTyped(KeyEvent ev) {
        // Enter accepts the current table selection and Escape (character 27) cancels; hiding the
        // modal dialog returns control to showDialog.
        if (ev.getKeyChar() == '\n') {
          selected = true;
          setVisible(false);
        }
        else if (ev.getKeyChar() == 27) { // KeyEvent.VK_ESCAPE
          selected = false;
          setVisible(false);
        }
      }
    });
    topPanel.add(nameTxt, BorderLayout.CENTER);
    getContentPane().add(topPanel, BorderLayout.NORTH);

    // Add Star Table
    starTable = new JTable(starModel);
    starTable.setRowHeight(starTable.getRowHeight()*screenScaleFactor);
    starTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    starTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override public void valueChanged(ListSelectionEvent ev) {
        int index = starTable.getSelectionModel().getMinSelectionIndex();
        if (index >= 0 && index < starList.size()) {
          // While the user is typing, the field keeps its text, so a partial or differently cased
          // match is not replaced by the row's IAU name.
          if (!nameTxt.hasFocus()) {
            nameTxt.setText(starList.get(index).iauName);
          }
        }
      }
    });
    scrollPane = new JScrollPane(starTable);
    getContentPane().add(scrollPane, BorderLayout.CENTER);

    // Add OK button
    okBtn = new JButton("OK");
    okBtn.addActionListener(new ActionListener() {
      @Override public void actionPerformed(ActionEvent ev) {
        selected = true;
        setVisible(false);
      }
    });
    getContentPane().add(okBtn, BorderLayout.SOUTH);

    // Adjust bounds to screen
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Packs the dialog to its preferred size, then clamps width and height to a third of the
    // screen each and centres the result.
    int maxWidth = screenSize.width / 3;
    int maxHeight = screenSize.height / 3;
    pack();
    size = getSize();
    if (size.height > maxHeight) size.height = maxHeight;
    if (size.width > maxWidth) size.width = maxWidth;
    setSize(size);
    setLocation((screenSize.width-getWidth()) / 2, (screenSize.height-getHeight()) / 2);
    // Starts with the first row selected, so the field shows a name and a row is available before
    // the user types.
    setSelectedIndex(0);
  }

  public Star getSelectedStar() {
    if (selectedIndex >= 0 && selectedIndex <= starList.size()) {
      return starList.get(selectedIndex);
    }
    return null;
  }

  /**
   * Returns true only when the dialog was accepted with a valid row selected; selectedIndex then
   * keeps that row, or -1 after a cancel.
   */
  public boolean showDialog() {
    selected = false;
    setVisible(true);
    if (selected) {
      selectedIndex = starTable.getSelectionModel().getMinSelectionIndex();
      if (selectedIndex >= 0 && selectedIndex < starList.size()) {
        return true;
      }
    }
    else {
      selectedIndex = -1;
    }
    return false;
  }

  //---------------------------------------------------------------------------------------------
  // Star data
  //---------------------------------------------------------------------------------------------

  private List<Star> createStarList() {
    List<Star> list = new ArrayList<>();
    Star.forEach(s -> list.add(s));
    // Orders stars by constellation using its natural ordering, and breaks ties by IAU name in
    // case-sensitive string order.
    list.sort((s1,s2) -> {
      int constellationComp = s1.getConstellation().compareTo(s2.getConstellation());
      if (constellationComp != 0) return constellationComp;
      return s1.iauName.compareTo(s2.iauName);
    });
    return list;
  }

  private TableModel createStarModel() {
    // The model is fixed and read-only: listeners are not kept and setValueAt does nothing,
    // because starList does not change after construction.
    TableModel model = new TableModel() {
      @Override public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
      }
      @Override public int getRowCount() {
        return starList.size();
      }
      @Override public int getColumnCount() {
        return 3;
      }
      @Override public String getColumnName(int columnIndex) {
        switch (columnIndex) {
        case 0: return "Astronomisk Navn";
        case 1: return "Konstellation";
        case 2: return "Populære Navne";
        default: return null;
        }
      }
      @Override public Object getValueAt(int rowIndex, int columnIndex) {
        Star star = starList.get(rowIndex);
        switch (columnIndex) {
        case 0: return star.iauName;
        case 1: return star.getConstellation().name();
        // Drops the first and last characters of the names' text form, so a list printed as [A, B]
        // shows as A, B.
        case 2: { String txt = star.popularNames.toString(); return txt.substring(1, txt.length()-1); }
        default: return null;
        }
      }
      @Override public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
        case 0: return String.class;
        case 1: return String.class;
        case 2: return String.class;
        default: return null;
        }
      }
      @Override public void setValueAt(Object aValue, int rowIndex, int columnIndex) { }
      @Override public void addTableModelListener(TableModelListener l) { }
      @Override public void removeTableModelListener(TableModelListener l) { }
    };
    return model;
  }

  //---------------------------------------------------------------------------------------------
  // Selection methods
  //---------------------------------------------------------------------------------------------

  private void setSelectedIndex(int index) {
    final int preferredRowsBelow = 5;
    if (index >= 0 && index < starList.size()) {
      starTable.getSelectionModel().setSelectionInterval(index, index);
      if (starTable.getParent() instanceof JViewport) {
        // Adjust scroll to cell
        Rectangle rect = starTable.getCellRect(index, 0, true);
        JViewport viewport = (JViewport)starTable.getParent();
        Rectangle viewRect = viewport.getViewRect();
        // Near the end of the list there are fewer rows below: with 20 stars and index 17,
        // rowCount is min(5, 2) = 2 and the rectangle spans 3 rows. If the viewport is shorter
        // than that span, only the row itself is scrolled into view.
        int rowCount = Math.min(preferredRowsBelow, starList.size()-1-index);
        int rowHeight = rect.height * (rowCount + 1);
        if (viewRect.height >= rowHeight) {
          rect.height = rowHeight;
        }
        starTable.scrollRectToVisible(rect);
      }
    }
  }

  //---------------------------------------------------------------------------------------------
  // Test Main
  //---------------------------------------------------------------------------------------------

  public static void main(String[] args) {
    // Running this alone still needs LiveHoroscope's settings document, because the constructor
    // reads the scale factor from it.
    StarChooserDialog dlg = new StarChooserDialog();
    if (dlg.showDialog()) {
      System.out.println("Select star: " + dlg.getSelectedStar());
    }
    else {
      System.out.println("No Star Selected");
    }
  }

}
