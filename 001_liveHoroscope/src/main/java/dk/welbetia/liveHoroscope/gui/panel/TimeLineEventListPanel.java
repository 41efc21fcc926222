/*
 * Shows the timeline events of a radix data document in a two-column, read-only table, with
 * buttons to add, edit and remove events. The table model holds no copy of the events; it reads
 * the document's list on every call. Changes reach the table as a whole-table change event sent to
 * the listeners the model has collected. Each button builds a new list from the current events and
 * stores it through withTimeLineEvents. A document listener refreshes the table when the document
 * changes, and dispose must be called to detach it.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.dialog.TimeLineEventDialog;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.util.TimeLineEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class TimeLineEventListPanel extends JPanel {
  private static final long  serialVersionUID = 1L;
  /**
   * Headers for the two model columns: the event name and its formatted time.
   */
  private static final String columnNames[] = { "Begivenhed", "Tid"};

  private final Document<RadixData> radixDataDocumnet;
  private final DocumentListener<RadixData> documentListener;

  private final TableModel model;
  private final JTable jTable;
  private final JButton addEventBtn = new JButton("Tilføj");
  private final JButton editEventBtn = new JButton("Ret");
  private final JButton delEventBtn = new JButton("Fjern");
  /**
   * Collects the listeners the JTable registers through the model. fireModelChangedEvents notifies
   * each of them.
   */
  private List<TableModelListener> listeners = new ArrayList<>();

  public TimeLineEventListPanel(Document<RadixData> radixDataDocument) {
    super(new BorderLayout());
    // A null document is rejected up front because the model and every button dereference it.
    if (radixDataDocument == null) {
      throw new IllegalArgumentException("Illegal TimeLineEventListDocument: null.");
    }
    this.radixDataDocumnet = radixDataDocument;

    this.model = createModel();
    this.jTable = new JTable(model);
    JScrollPane scrollPane = new JScrollPane(jTable);
    add(scrollPane, BorderLayout.CENTER);
    JPanel btnPanel = new JPanel();
    btnPanel.add(addEventBtn);
    btnPanel.add(editEventBtn);
    btnPanel.add(delEventBtn);
    add(btnPanel, BorderLayout.SOUTH);

    Dimension jTableSize = jTable.getPreferredSize();
    // The scroll area takes the table's preferred width, and its height is 1.5 times that width.
    // For example, a width of 150 gives a height of 150*3/2 = 225.
    scrollPane.setPreferredSize(new Dimension(jTableSize.width, jTableSize.width * 3 / 2));

    addEventBtn.addActionListener(ev -> {
      TimeLineEventDialog dlg = new TimeLineEventDialog();
      // The dialog is placed by converting the table's location to screen coordinates, with the
      // table as the reference component.
      Point point = jTable.getLocation();
      SwingUtilities.convertPointToScreen(point, jTable);
      dlg.setLocation(point);
      if (dlg.showDialog()) {
        // A new list is built from the current events, so the document's own list is not changed.
        // The new event is appended at the end.
        List<TimeLineEvent> list = new ArrayList<>(radixDataDocument.getContent().getTimeLineEvents());
        list.add(dlg.getEvent());
        radixDataDocument.setContent(radixDataDocument.getContent()
            .withTimeLineEvents(list));
      }
      dlg.dispose();
      // This runs whether or not the dialog was confirmed, so the table refreshes even after a
      // cancel.
      fireModelChangedEvents();
    });

    editEventBtn.addActionListener(ev -> {
      // The selected row is used directly as an index into the document's event list, because the
      // model maps row i to event i.
      int index = jTable.getSelectedRow();
      if (index < 0) {
        JOptionPane.showMessageDialog(TimeLineEventListPanel.this, "Vælg først hvilken begivenhed du vil redigere.", "Rediger Begivenhed", JOptionPane.WARNING_MESSAGE);
        return;
      }
      TimeLineEventDialog dlg = new TimeLineEventDialog();
      TimeLineEvent oldEvent = radixDataDocument.getContent().getTimeLineEvents().get(index);
      dlg.setEvent(oldEvent);
      Point point = jTable.getLocation();
      SwingUtilities.convertPointToScreen(point, jTable);
      dlg.setLocation(point);
      if (dlg.showDialog()) {
        List<TimeLineEvent> list = new ArrayList<>(radixDataDocument.getContent().getTimeLineEvents());
        // The old event is removed and the edited one appended, so an edited event moves to the
        // end of the list. For example, with three events and row 0 edited, the order becomes old
        // 1, old 2, edited.
        list.remove(index);
        list.add(dlg.getEvent());
        radixDataDocument.setContent(radixDataDocument.getContent()
            .withTimeLineEvents(list));
      }
      dlg.dispose();
      fireModelChangedEvents();
    });

    delEventBtn.addActionListener(ev -> {
      int index = jTable.getSelectedRow();
      if (index < 0) {
        JOptionPane.showMessageDialog(TimeLineEventListPanel.this, "Vælg først hvilken begivenhed du vil fjerne.", "Fjern Begivenhed", JOptionPane.WARNING_MESSAGE);
        return;
      }
      List<TimeLineEvent> list = new ArrayList<>(radixDataDocument.getContent().getTimeLineEvents());
      list.remove(index);
      radixDataDocument.setContent(radixDataDocument.getContent()
          .withTimeLineEvents(list));
      fireModelChangedEvents();
    });

    // Any document change refreshes the table, including changes made by this panel's own buttons.
    this.documentListener = ev -> fireModelChangedEvents();
    radixDataDocument.addDocumentListener(documentListener);
  }

  /**
   * Detaches the listener added in the constructor. Until this is called, the document keeps a
   * reference to that listener.
   */
  public void dispose() {
    radixDataDocumnet.removeDocumentListener(documentListener);
  }

  private void fireModelChangedEvents() {
    // A TableModelEvent built from the model alone marks all rows as changed, so the table also
    // picks up a new row count.
    TableModelEvent event = new TableModelEvent(model);
    for (TableModelListener l : listeners) {
      l.tableChanged(event);
    }
  }

  private TableModel createModel() {
    return new TableModel() {
      @Override
      public int getColumnCount() {
        return 2;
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
      public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
      }

      @Override
      public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // NoOp
      }

      @Override
      public int getRowCount() {
        // The row count comes straight from the document, so the table follows the current event
        // list.
        return radixDataDocumnet.getContent().getTimeLineEvents().size();
      }

      @Override
      public Object getValueAt(int rowIndex, int columnIndex) {
        // Column 0 gives the event's name and column 1 its formatted period. Any other column
        // index yields null.
        switch (columnIndex) {
        case 0: return radixDataDocumnet.getContent().getTimeLineEvents().get(rowIndex).name;
        case 1: return eventDateToString(radixDataDocumnet.getContent().getTimeLineEvents().get(rowIndex));
        }
        return null;
      }

      @Override
      public void addTableModelListener(TableModelListener l) {
        listeners.add(l);
      }

      @Override
      public void removeTableModelListener(TableModelListener l) {
        listeners.remove(l);
      }
    };
  }

  private String eventDateToString(TimeLineEvent event) {
    // Formats the date at the precision of its period unit. YEAR keeps the first 4 characters of
    // the date's string form, MONTH the first 7, and DAY the whole string. HALF maps the month
    // through (month+5)/6: month 7 gives 12/6 = 2 and month 6 gives 11/6 = 1. QUARTER uses
    // (month+2)/3: month 8 gives 10/3 = 3.
    switch(event.periodUnit) {
    case YEAR:    return event.date.toString().substring(0, 4);
    case HALF:    return String.format("%d-H%d", event.date.getYear(), (event.date.getMonthValue() + 5) / 6);
    case QUARTER: return String.format("%d-Q%d", event.date.getYear(), (event.date.getMonthValue() + 2) / 3);
    case MONTH:   return event.date.toString().substring(0, 7);
    case DAY:     return event.date.toString();
    }
    return null;
  }

  protected void out(String format, Object... args) {
    // Prints the formatted message to standard output, prefixed with the runtime class name.
    String message = String.format(format, args);
    System.out.println(getClass().getName() + ": " + message);
  }
}
