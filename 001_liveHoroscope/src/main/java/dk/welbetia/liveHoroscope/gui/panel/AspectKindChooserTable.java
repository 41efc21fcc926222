/*
 * Shows a two-column Swing table of aspect kinds, a name and a checkbox, which edits the caller's
 * collection in place. Rows follow AspectKind ordinal order and stop at the first kind whose name
 * starts with "RAY". Ticking or clearing a box adds the kind to the collection or removes it, then
 * tells the table's listeners. When code outside the table changes the collection, it calls
 * notifyModelChanged so the table redraws.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class AspectKindChooserTable extends JTable {
	private static final long serialVersionUID = 1;
	/**
	 * This is the caller's own collection, not a copy, and every checkbox edit changes it
	 * directly.
	 */
	private final Collection<AspectKind> aspectKinds;
	private final int rowCount;
	
    /**
     * The model and notifyModelChanged share this list, so both reach the same JTable listeners.
     */
    private List<TableModelListener> listeners = new ArrayList<TableModelListener>();
    
	public AspectKindChooserTable(Collection<AspectKind> aspectKinds) {
		super();
		this.aspectKinds = aspectKinds;
		this.rowCount = calculateAspectRowCount();
		setModel(buildModel());
	}

	/**
	 * Returns the ordinal of the first "RAY" kind as the row count, so only the kinds listed
	 * before it appear. For example, a first RAY kind at ordinal 11 gives rows 0–10. If no name
	 * matches, every kind is shown.
	 */
	private int calculateAspectRowCount() {
		for (AspectKind aspectKind : AspectKind.values()) {
			if (aspectKind.name().startsWith("RAY")) {
				return aspectKind.ordinal();
			}
		}
		return AspectKind.values().length;
	}

	private TableModel buildModel() {
		return new TableModel() {

			@Override
			public void addTableModelListener(TableModelListener l) {
				listeners.add(l);
			}

			@Override
			public void removeTableModelListener(TableModelListener l) {
				listeners.remove(l);
			}

			@Override
			public int getColumnCount() {
				return 2;
			}

			@Override
			public String getColumnName(int col) {
		        return new String[] {"Aspect", "Check"}[col];
			}

			@Override
			public Class<?> getColumnClass(int col) {
				// Boolean as the column class makes JTable draw and edit column 1 as a checkbox.
				return (Class<?>) ((col == 0) ? String.class : Boolean.class);
			}

			@Override
			public int getRowCount() {
				return rowCount;
			}

			@Override
			public boolean isCellEditable(int row, int col) {
		        return switch (col){ 
			        case 0 -> false;
			        case 1 -> true;
			        default -> false;
			    };
			}

			@Override
			public void setValueAt(Object o, int row, int col) {
				AspectKind aspectKind = AspectKind.values()[row];
				switch (col){ 
		        case 0 -> {/* don't change values */ }
				case 1 -> {
		        	if (aspectKinds.contains(aspectKind)) {
		        		aspectKinds.remove(aspectKind);
		        	}
		        	else {
		        		aspectKinds.add(aspectKind);
					}
					fireCellChanged(row, col);
				}
		        default -> { /* don't change values */ }
			    };
			}

			@Override
			public Object getValueAt(int row, int col) {
				AspectKind aspectKind = AspectKind.values()[row];
				return switch (col) {
					case 0 -> aspectKind.name();
					case 1 -> aspectKinds.contains(aspectKind);
			        default -> null;
			    };
			}

			private void fireCellChanged(int row, int col) {
				// The event's source is the anonymous model, and it covers just this one cell.
				TableModelEvent e = new TableModelEvent(this, row, row, col);
				listeners.forEach(l -> l.tableChanged(e));
			}
       };
	}
	
	/**
	 * The event has no row range, so listeners treat every row as possibly changed and repaint the
	 * whole table.
	 */
	public void notifyModelChanged() {
		TableModelEvent e = new TableModelEvent(getModel());
		listeners.forEach(l -> l.tableChanged(e));
	}
	
    /**
     * A demo entry point. The modal dialog makes setVisible block until it closes, and only then
     * is the edited set printed. A TreeSet prints it in enum order.
     */
    public static void main(String[] args) {
    	SortedSet<AspectKind> aspectKinds = new TreeSet<AspectKind>();
    	aspectKinds.addAll(AspectKind.TRADITIONAL);
    	
		AspectKindChooserTable panel = new AspectKindChooserTable(aspectKinds);
		JDialog dlg = new JDialog();
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dlg.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		dlg.setTitle("Select Aspects");
		dlg.setBounds(400, 200, 500, 400);
		JScrollPane scrollPane = new JScrollPane(panel);
		dlg.getContentPane().add(scrollPane, BorderLayout.CENTER);
		dlg.setVisible(true);

		System.out.println("Selected Aspects:");
		aspectKinds.forEach((AspectKind a) -> System.out.println(new StringBuilder("  ").append(a).toString()));
    }
}
