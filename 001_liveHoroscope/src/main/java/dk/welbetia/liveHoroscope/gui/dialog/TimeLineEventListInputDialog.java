/*
 * Lets the user keep a list of timeline events in a modal dialog and shows them in a read-only
 * three-column table. The table model reads straight from eventList, so a row index is also the
 * list index. The New, Edit and Delete buttons change that list through a per-event
 * TimeLineEventDialog, re-sort it and tell the table to redraw. showDialog blocks until the window
 * closes, and only after OK does getTimeLineEvents return the list; any other close makes it
 * return null.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.panel.PeriodUnit;
import dk.welbetia.liveHoroscope.gui.util.TimeLineEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class TimeLineEventListInputDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Headers and value classes share one index, so index 1 pairs "Dato" with LocalDate;
     * getValueAt must return its values in this same column order.
     */
    private static final String[] COLUMN_NAMES = new String[] {"Begivenhed", "Dato", "Usikkerhed"};
    private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] { String.class,        LocalDate.class,        PeriodUnit.class};

    private JButton okBtn     = new JButton("OK");
    private JButton newBtn    = new JButton("Ny");
    private JButton editBtn   = new JButton("Ret");
    private JButton removeBtn = new JButton("Slet");

    /**
     * Only the OK button sets this, and showDialog resets it on every call, so closing the window
     * any other way leaves it false.
     */
    private boolean okClicked;

    /**
     * Holds the listeners registered through the custom table model, including the JTable once it
     * is given the model; sortEventTableAndNotifyListeners is the only place that fires them.
     */
    private final List<TableModelListener> listenerList = new ArrayList<>();

    private final List<TimeLineEvent>      eventList      = new ArrayList<>();
    /**
     * eventList and listenerList are declared above, so both exist when this model is built and
     * when the JTable below registers itself with it.
     */
    private final TableModel               eventTableModel = buildTableModel(eventList);
    private final JTable                   eventTable     = new JTable(eventTableModel);

    public TimeLineEventListInputDialog() {

        setModalityType(JDialog.DEFAULT_MODALITY_TYPE);
        setTitle("Rediger Radix Data");

        Dimension tblSize = eventTable.getPreferredSize();
        setSize(tblSize.width, tblSize.width * 2);

        Component panel = buildEditingPanel();
        add(panel, BorderLayout.CENTER);

        JPanel btnPanel = new JPanel();
        add(btnPanel, BorderLayout.SOUTH);
        btnPanel.add(okBtn);
        btnPanel.add(newBtn);
        btnPanel.add(editBtn);
        btnPanel.add(removeBtn);

        okBtn.addActionListener(ev -> {
            okClicked = true;
            dispose();
        });
        newBtn.addActionListener(ev -> {
            TimeLineEventDialog dlg = new TimeLineEventDialog();
            Point mouse = getMousePosition();
            // getMousePosition is null when the pointer is outside this dialog, so the editor is
            // then centred on the dialog instead.
            if (mouse != null) dlg.setLocation(mouse); else dlg.setLocationRelativeTo(this);
            if (dlg.showDialog()) {
                eventList.add(dlg.getEvent());
                sortEventTableAndNotifyListeners();
            }
        });
        editBtn.addActionListener(ev -> {
            int row = eventTable.getSelectedRow();
            // A selected row of -1 means nothing is selected; the upper check keeps get and remove
            // inside the list.
            if (row < 0 || row >= eventList.size()) return;
            TimeLineEventDialog dlg = new TimeLineEventDialog();
            Point mouse = getMousePosition();
            if (mouse != null) dlg.setLocation(mouse); else dlg.setLocationRelativeTo(this);
            dlg.setEvent(eventList.get(row));
            if (dlg.showDialog()) {
                // Replace the edited event; sorting restores the order.
                eventList.remove(row);
                eventList.add(dlg.getEvent());
                sortEventTableAndNotifyListeners();
            }
        });
        removeBtn.addActionListener(ev -> {
            int row = eventTable.getSelectedRow();
            if (row < 0 || row >= eventList.size()) return;
            eventList.remove(row);
            sortEventTableAndNotifyListeners();
        });
    }

    /**
     * Sorts by the events' natural ordering and then sends each listener an event carrying only
     * the source, which Swing reads as "any row may have changed", so the table rereads its row
     * count and cells.
     */
    private void sortEventTableAndNotifyListeners() {
        Collections.sort(eventList);
        TableModelEvent source = new TableModelEvent(eventTableModel);
        for (TableModelListener l : listenerList)
            l.tableChanged(source);
    }



    /**
     * Copies the caller's events into the backing list rather than keeping that list, and repaints
     * so the table draws them; no sorting or listener notification happens here.
     */
    public void setTimeLineEvents(List<TimeLineEvent> eventList) {
        this.eventList.clear();
        this.eventList.addAll(eventList);
        eventTable.repaint();
    }

    public List<TimeLineEvent> getTimeLineEvents() {
        // After OK this is a read-only view of the live backing list; otherwise it is null.
        return okClicked ? Collections.unmodifiableList(eventList) : null;
    }

    public boolean showDialog() {

        okClicked = false;

        // pack sizes the window to its content; because the dialog is modal, setVisible blocks
        // until OK disposes it or the window is closed.
        pack();
        setVisible(true);

        if (!okClicked)
            return false;

        return okClicked;
    }

    private TableModel buildTableModel(List<TimeLineEvent> eventList) {
        TableModel model = new TableModel() {

            @Override public int getRowCount() {
                return eventList.size();
            }

            @Override public int getColumnCount() {
                return COLUMN_NAMES.length;
            }

            @Override public String getColumnName(int index) {
                return COLUMN_NAMES[index];
            }

            @Override public Class<?> getColumnClass(int index) {
                return COLUMN_CLASSES[index];
            }

            // Cells are never edited in place, which is why setValueAt can do nothing; every
            // change goes through the buttons.
            @Override public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }

            @Override public Object getValueAt(int rowIndex, int columnIndex) {

                TimeLineEvent event = eventList.get(rowIndex);

                // A null element yields null in every column instead of failing.
                if (event == null)
                    return null;

                switch (columnIndex) {
                case 0: return event.name;
                case 1: return event.date;
                case 2: return event.periodUnit;
                default:
                    // Only columns 0 to 2 exist, matching COLUMN_NAMES.
                    throw new IllegalArgumentException(new StringBuilder("Illegal columnIndex: ").append(columnIndex).toString());
                }
            }

            @Override public void setValueAt(Object object, int rowIndex, int columnIndex) {
            }

            @Override public void addTableModelListener(TableModelListener listener) {
                listenerList.add(listener);
            }

            @Override public void removeTableModelListener(TableModelListener listener) {
                listenerList.remove(listener);
            }
        };
        return model;
    }

    private Component buildEditingPanel() {

        // The scroll pane shows the column headers and lets a long list scroll.
        JScrollPane scrollPane = new JScrollPane(eventTable);
        return scrollPane;
    }
}
