/*
 * A Swing panel that holds one ProjectModel, made up of an optional project horoscope and a list
 * of member horoscopes, and shows it as a table with columns for name, visibility and colour.
 * Button handlers read radix data files, through either the application's shared radix file
 * chooser or a local JFileChooser, and hand the parsed RadixData to the model. The panel listens
 * to the model, so each model change reaches projectModelChanged, which makes the table read its
 * rows again. The table model is an anonymous adapter that asks the model on every call instead of
 * keeping its own copy, and shows row 0 as the project horoscope and row n as member n-1.
 */
package dk.welbetia.liveHoroscope.gui.panel.input;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.project.ProjectMember;
import dk.welbetia.liveHoroscope.astro.model.project.ProjectModel;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.FileChooser;
import dk.welbetia.liveHoroscope.gui.dialog.RadixPlanetChooserDialog;
import dk.welbetia.liveHoroscope.gui.dialog.file.FileChooserDialog;
import dk.welbetia.liveHoroscope.gui.util.ColorRenderer;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Also a MessageLinePrinter; messageEnabled always answers true for this panel.
 */
public class ProjectDataPanel extends JPanel
                              implements MessageLinePrinter {

   private final static long serialVersionUID = 1L;
   
   /**
    * Created once in the constructor; getModel returns this same instance, so outside code works
    * on the members the table displays.
    */
   private final ProjectModel projectModel;
   
   private JLabel titleLbl = new JLabel("Projekt Data");
   /**
    * Used only as a temporary swap target in projectModelChanged so the real table model can be
    * set again.
    */
   private TableModel emptyTableModel = new DefaultTableModel();
   private TableModel projectTableModel;
   private JTable projectTable;
   private JButton openBtn = new JButton("Åben");
   private JButton saveBtn = new JButton("Gem");
   private JButton setProjectBtn = new JButton("Projekt");
   private JButton addBtn = new JButton("Tilføj");
   private JButton remBtn = new JButton("Fjern");
   private JButton remAllBtn = new JButton("Fjern alle medlemmer");
   /**
    * Starts as the radix perspective of Planet.INNER_PLANETS; because the field is final, a
    * confirmed dialog result is applied by clearing and refilling this same set.
    */
   private final Set<PerspectivePlanet> showPlanets = PerspectivePlanet.setOf(Perspective.RADIX, Planet.INNER_PLANETS);
   private JButton showPlanetsBtn = new JButton("Vis planeter");
   
   /**
    * Built on first use by either openBtnAction or saveBtnAction and then shared by both.
    */
   private FileChooser projectFileChooser;
   /**
    * Built on first use by setProjectBtnAction or addBtnAction and reused, so both handlers share
    * its filter and current directory.
    */
   private JFileChooser jFileChooser;
   
   /**
    * Name handed to the project file chooser's open and save dialogs.
    */
   private String projectFile = "project";
   private String file;
   
   /**
    * Listeners that a JTable registers on the anonymous table model; the anonymous class stores
    * them here.
    */
   private final List<TableModelListener> listeners = new ArrayList<>();
   
   public ProjectDataPanel() {
      projectModel = new ProjectModel();
      // Every model change, whether from the buttons, colour picking or checkbox edits, is routed
      // to projectModelChanged.
      projectModel.addListener(this::projectModelChanged);
      projectTableModel = buildProjectTableModel();
      projectTable = new JTable(projectTableModel);
      // The Farve column reports Color as its class, so this renderer draws it.
      projectTable.setDefaultRenderer(Color.class, new ColorRenderer());
      
      setLayout(new BorderLayout());
      add(titleLbl, BorderLayout.NORTH);
      
      JComponent centerPanel = buildCenterPanel();
      add(centerPanel, BorderLayout.CENTER);
      
      JPanel btnPanel = buildButtonPanel();
      add(btnPanel, BorderLayout.SOUTH);
      
      setProjectBtn.addActionListener(ev -> setProjectBtnAction(ev));
      setProjectBtn.setToolTipText("Tilføj Projekt Horoskop");
      addBtn.addActionListener(ev -> addBtnAction(ev));
      addBtn.setToolTipText("Tilføj Deltager Horoskop");
      remBtn.addActionListener(ev -> remBtnAction(ev));
      remBtn.setToolTipText("Fjern Deltager Horoskop");
      remAllBtn.addActionListener(ev -> remAllBtnAction(ev));
      remAllBtn.setToolTipText("Fjern alle Horoskoper");
      openBtn.addActionListener(ev -> openBtnAction(ev));
      saveBtn.addActionListener(ev -> saveBtnAction(ev));
      showPlanetsBtn.addActionListener(e -> {
         RadixPlanetChooserDialog dlg = new RadixPlanetChooserDialog();
         // The set changes only when the dialog reports confirmation; cancelling leaves the
         // current selection intact.
         if (dlg.showDialog(showPlanets)) {
            showPlanets.clear();
            showPlanets.addAll(dlg.getRadixPlanets());
         }
      });
      projectTable.addMouseListener(new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent ev) {
            // A double click on a member row opens the colour chooser; for example row 3 maps to
            // member 2, while row 0 gives index -1, so the project row's colour is not changed
            // here.
            if (ev.getClickCount()==2) {
               int row = projectTable.getSelectedRow();
               int index = row-1;
               if (index>=0 && index<projectModel.memberCount()) {
                  Color color = projectModel.getMember(index).getColor();
                  color = JColorChooser.showDialog(ProjectDataPanel.this, "Vælg farve", color);
                  // JColorChooser.showDialog returns null on cancel, which keeps the old colour.
                  if (color!=null) {
                     projectModel.setColorMember(index, color);
                  }
               }
            }
         }
      });
   }

   /**
    * Switching to the empty model and back makes the JTable ask projectTableModel again for its
    * columns and row count, so added or removed members appear.
    */
   private void projectModelChanged(ProjectModel model) {
      projectTable.setModel(emptyTableModel);
      projectTable.setModel(projectTableModel);
      projectTable.invalidate();
      projectTable.repaint();
      invalidate();
      repaint();
   }
   
   /**
    * Shaped like an ActionListener so it can be attached by method reference; it only clears the
    * row selection.
    */
   public void clearSelectionAction(ActionEvent ev) {
      projectTable.clearSelection();
   }
   
   public ProjectModel getModel() { return projectModel; }
   
   private void openBtnAction(ActionEvent ev) {
      if (projectFileChooser==null) {
         projectFileChooser = new FileChooser(LiveHoroscope.getHoroscopeDir(), ".projectData");
      }
      if (projectFileChooser.showOpenDialog(projectFile)) {
         File file = projectFileChooser.getSelectedFile();
         if (file==null) return;
      }
   }
   
   private void saveBtnAction(ActionEvent ev) {
      if (projectFileChooser==null) {
         projectFileChooser = new FileChooser(LiveHoroscope.getHoroscopeDir(), ".projectData");
      }
      if (projectFileChooser.showSaveDialog(projectFile)) {
         File file = projectFileChooser.getSelectedFile();
         if (file==null) return;
      }
   }
   
   /**
    * Uses the application's shared radix file chooser when LiveHoroscope provides one, otherwise a
    * local JFileChooser limited to directories and .radixData files. setProjectRadixData is
    * reached only after parsing succeeds, so a bad file is reported and shown in an error dialog
    * while the model keeps its previous project horoscope.
    */
   private void setProjectBtnAction(ActionEvent ev) {
      LiveHoroscope gui = LiveHoroscope.getInstance();
      if (gui.getRadixFileChooser()!=null) {
         FileChooserDialog dlg = gui.getRadixFileChooser();
         // A null result means the user picked no file, and nothing changes.
         File file = dlg.showOpenDialog();
         if (file!=null) {
            try {
               RadixData radixData = RadixData.ofRadixDataFile(file);
               projectModel.setProjectRadixData(radixData);
               // Setting the table model again makes the table re-read row 0 with the new project
               // horoscope.
               projectTable.setModel(projectTableModel);
               projectTable.invalidate();
               projectTable.repaint();
            }
            catch (Exception e) {
               ExceptionReporter.report(e);
               JOptionPane.showMessageDialog(this, "Fejl i radixData for "+file+": "+e,
                     "Fejl i radixData", JOptionPane.ERROR_MESSAGE);
               return;
            }
         }
      } else {
         if (jFileChooser==null) {
            jFileChooser = new JFileChooser(file);
            jFileChooser.setCurrentDirectory(LiveHoroscope.getHoroscopeDir());
            jFileChooser.setFileFilter(new FileFilter() {
               @Override public String getDescription() { return "Radix Data"; }
               @Override public boolean accept(File f) {
                  // Directories are accepted so the user can browse into them.
                  if (f.isDirectory() || f.getName().endsWith(".radixData")) return true;
                  return false;
               }
            });
         }
         if (jFileChooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION) {
            File file = jFileChooser.getSelectedFile();
            try {
               RadixData radixData = RadixData.ofRadixDataFile(file);
               projectModel.setProjectRadixData(radixData);
               projectTable.setModel(projectTableModel);
               projectTable.invalidate();
               projectTable.repaint();
            }
            catch (Exception e) {
               ExceptionReporter.report(e);
               JOptionPane.showMessageDialog(this, "Fejl i radixData for "+file+": "+e,
                     "Fejl i radixData", JOptionPane.ERROR_MESSAGE);
               return;
            }
         }
      }
   }
   
   private void addBtnAction(ActionEvent ev) {
      // memberCount() is compared after subtracting one, so the warning appears only once the
      // model holds 7 or more members; with 6 members the test is 5 >= 6, which is false, and the
      // add goes ahead.
      if (projectModel.memberCount()-1 >= 6) {
         JOptionPane.showMessageDialog(this, "Grænse på 6 medlemmer er nået.",
                                             "Advarsel grænse nået.", JOptionPane.WARNING_MESSAGE);
         return;
      }
      LiveHoroscope gui = LiveHoroscope.getInstance();
      if (gui.getRadixFileChooser()!=null) {
         FileChooserDialog dlg = gui.getRadixFileChooser();
         File file = dlg.showOpenDialog();
         if (file!=null) {
            addRadixFile(file);
         }
         // The table is repainted even when no file was chosen.
         projectTable.invalidate();
         projectTable.repaint();
      } else {
         if (jFileChooser==null) {
            jFileChooser = new JFileChooser(file);
            jFileChooser.setCurrentDirectory(LiveHoroscope.getHoroscopeDir());
            jFileChooser.setFileFilter(new FileFilter() {
               @Override public String getDescription() { return "Radix Data"; }
               @Override public boolean accept(File f) {
                  if (f.isDirectory() || f.getName().endsWith(".radixData")) return true;
                  return false;
               }
            });
         }
         if (jFileChooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION) {
            File file = jFileChooser.getSelectedFile();
            if (file!=null) {
               addRadixFile(file);
            }
         }
         projectTable.invalidate();
         projectTable.repaint();
      }
   }

   /**
    * Parses the file and then appends it as a member; if reading or parsing throws, the member
    * list stays unchanged and the error is reported and shown with the file path.
    */
   private void addRadixFile(File file) {
      try {
         RadixData radixData = RadixData.ofRadixDataFile(file);
         projectModel.addMemberRadixData(radixData);
      }
      catch (Exception e) {
         ExceptionReporter.report(e);
         JOptionPane.showMessageDialog(this, "Fejl ved åbning af Radix Data for "+file,
                                       "Radix Data Fejl", JOptionPane.ERROR_MESSAGE);
      }
   }
   
   /**
    * Row 0 clears the project horoscope instead of removing a member, and row n removes member
    * n-1. With no selection getSelectedRow gives -1, index becomes -2, the range check fails and
    * nothing happens.
    */
   public void remBtnAction(ActionEvent ev) {
      int row = projectTable.getSelectedRow();
      if (row==0) {
         projectModel.setProjectRadixData(null);
      }
      else {
         int index = row-1;
         if (index>=0 && index<projectModel.memberCount()) {
            projectModel.removeMember(index);
         }
      }
   }
   
   /**
    * Always removes index 0 because each removal shifts the remaining members down; the loop ends
    * when the count reaches zero.
    */
   public void remAllBtnAction(ActionEvent ev) {
      projectModel.setProjectRadixData(null);
      while (projectModel.memberCount()>0) {
         projectModel.removeMember(0);
      }
   }

   
   private JComponent buildCenterPanel() {
      JScrollPane centerPane = new JScrollPane(projectTable);
      return centerPane;
   }
   
   private JPanel buildButtonPanel() {
      JPanel btnPanel = new JPanel();
      btnPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
      
      btnPanel.add(setProjectBtn);
      btnPanel.add(addBtn);
      btnPanel.add(remBtn);
      
      return btnPanel;
   }
   
   private TableModel buildProjectTableModel() {
      return new TableModel() {
         @Override public int getColumnCount() { return 3; }
         @Override public String getColumnName(int columnIndex) {
            switch (columnIndex) {
            case 0: return "Navn";
            case 1: return "Vis";
            case 2: return "Farve";
            default: return null;
            }
         }
         // Boolean makes the JTable draw the Vis column as a checkbox, and Color sends the Farve
         // column to ColorRenderer.
         @Override public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
            case 0: return String.class;
            case 1: return Boolean.class;
            case 2: return Color.class;
            default: return null;
            }
         }
         // row 0 holds the project horoscope, the members follow from row 1
         @Override public int getRowCount() { return 1+projectModel.memberCount(); }
         // Only the Vis checkbox of member rows can be edited; row 0 and the name and colour
         // columns stay read-only in the table.
         @Override public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (rowIndex>0 && columnIndex==1) return true;
            return false;
         }
         @Override public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Values for non-editable cells are dropped; accepted edits go to the model, whose
            // listener then refreshes the table.
            if (!isCellEditable(rowIndex, columnIndex)) return;
            boolean value;
            switch (columnIndex) {
            case 1:
               value = (Boolean)aValue;
               if (rowIndex==0 && projectModel.getBase().isPresent()
                               && projectModel.getBase().get().isShow()!=value) {
                  projectModel.setShowBase(value);
               }
               else {
                  // Example: ticking the checkbox in row 2 calls setShowMember(1, true).
                  int index = rowIndex-1;
                  if (index<projectModel.memberCount()) {
                     projectModel.setShowMember(index, value);
                  }
               }
               break;
            }
         }
         // Row 0 shows the project horoscope when one is set; when it is missing, or a row lies
         // past the member list, placeholder values are returned instead: "(Ikke udfyldt)",
         // unchecked and black.
         @Override public Object getValueAt(int rowIndex, int columnIndex) {
            int index = -1;
            ProjectMember member = null;
            if (rowIndex==0 && projectModel.getBase().isPresent()) {
               member = projectModel.getBase().get();
            }
            else if (rowIndex>0) {
               index = rowIndex-1;
               if (index<projectModel.memberCount()) {
                  member = projectModel.getMember(index);
               }
            } else member = null;
            switch (columnIndex) {
            case 0: return member!=null ? member.getName() : "(Ikke udfyldt)";
            case 1: return member!=null ? member.isShow() : false;
            case 2: return member!=null ? member.getColor() : Color.BLACK;
            default: return null;
            }
         }
         // Registrations are kept in the panel's listeners list because the anonymous model has no
         // fields of its own.
         @Override public void addTableModelListener(TableModelListener l) {
            listeners.add(l);
         }
         @Override public void removeTableModelListener(TableModelListener l) {
            listeners.remove(l);
         }
      };
   }
   
   @Override public boolean messageEnabled() { return true; }

}
