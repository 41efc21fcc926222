/*
 * Modal file-open dialog rooted at a fixed folder. A combo box of the path from the root to the
 * current folder sits above a file panel, with OK and Fortryd buttons below. The panel reports
 * each pick to one listener, which either opens a directory or ends the dialog. OK, cancel and
 * that listener all set the approved flag and then dispose. Folder changes are queued onto the
 * event thread, where the path list is rebuilt and the combo box and panel are refreshed together.
 * showOpenDialog blocks until dispose and returns the panel's selection only when approved.
 */
package dk.welbetia.liveHoroscope.gui.dialog.file;

import dk.welbetia.liveHoroscope.gui.panel.file.AbstractFileChooserPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListDataListener;

public class FileChooserDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private final File rootFolder;
    private File folder;
    private final List<File> parentFolderList = new ArrayList<>();
    /**
     * comboBoxModel must be initialized before parentFolderCmb, because buildComboBox hands this
     * field to the new combo box and would see null if the two lines were swapped.
     */
    private final ComboBoxModel<String> comboBoxModel = buildComboBoxModel();
    private final JComboBox<String> parentFolderCmb = buildComboBox();
    private final AbstractFileChooserPanel filePanel;
    private final JButton okButton = buildOkButton();
    private final JButton cancelButton = buildCancelButton();
    private final Consumer<File> selectionListener;
    /**
     * Set by OK, cancel and the selection listener just before dispose, and read by showOpenDialog
     * once setVisible returns.
     */
    private boolean approved;
    /**
     * Raised by showOpenDialog so that only the first componentShown after it moves focus to the
     * name field; the listener then lowers it again.
     */
    private boolean initialize;

    public FileChooserDialog(final File rootFolder, final String fileType) {
        if (rootFolder == null || !rootFolder.canRead()) {
            throw new IllegalArgumentException(String.format("Unable to read root Folder: %s", rootFolder));
        }
        this.rootFolder = rootFolder;
        this.folder = rootFolder;

        FileFilter filter;
        // Names starting with a dot are always hidden, and directories always pass so navigation
        // works. A dot is prepended to the type when missing, so "txt" and ".txt" both accept
        // "a.txt". A null type accepts every file.
        if (fileType == null) {
            filter = f -> !f.getName().startsWith(".") && (f.isDirectory() || f.isFile());
        } else if (fileType.startsWith(".")) {
            filter = f -> !f.getName().startsWith(".") && (f.isDirectory() || f.isFile() && f.getName().endsWith(fileType));
        } else {
            filter = f -> !f.getName().startsWith(".") && (f.isDirectory() || f.isFile() && f.getName().endsWith("." + fileType));
        }
        filePanel = new AbstractFileChooserPanel(rootFolder, filter);

        final JPanel btnPanel = new JPanel();
        btnPanel.add(okButton);
        btnPanel.add(cancelButton);
        btnPanel.setBorder(BorderFactory.createEtchedBorder());

        // A null pick from the panel means cancel, a directory navigates without closing, and a
        // regular file approves and closes; anything that is neither is ignored.
        selectionListener = f -> {
            if (f == null) {
                approved = false;
                dispose();
            } else {
                if (f.isDirectory()) {
                    setFolder(f);
                } else if (f.isFile()) {
                    approved = true;
                    dispose();
                }
            }
        };
        filePanel.addListener(selectionListener);

        // Queued through invokeLater, so the combo box and panel are filled on the event thread
        // after the constructor has returned.
        setFolder(rootFolder);

        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent ev) {
                if (initialize) {
                    initialize = false;
                    filePanel.requestNameFieldFocus();
                }
            }
        });

        add(parentFolderCmb, BorderLayout.NORTH);
        add(filePanel, BorderLayout.CENTER);
        add(btnPanel, BorderLayout.SOUTH);

        pack();
        // DEFAULT_MODALITY_TYPE is application modal, which makes setVisible(true) in
        // showOpenDialog block until the dialog is disposed.
        setModalityType(DEFAULT_MODALITY_TYPE);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Åben Fil");
        setLocation(200, 200);
    }

    private void setFolder(final File folder) {
        // All steps run later on the event thread, in this order: the path list must be rebuilt
        // before the combo box reads it, and its last index is the current folder.
        SwingUtilities.invokeLater(() -> {
            this.folder = folder;
            populateParentFolderList();
            // The model fires no list-data events of its own, so the combo box is given it again
            // after each rebuild.
            parentFolderCmb.setModel(comboBoxModel);
            parentFolderCmb.setSelectedIndex(parentFolderList.size() - 1);
            parentFolderCmb.repaint();
            filePanel.setFolder(folder);
        });
    }

    public File showOpenDialog() {
        // Reopening starts from the last folder shown, and the flags are reset so an earlier run's
        // approval or done state does not carry over.
        setFolder(folder);
        approved = false;
        filePanel.setDone(false);
        this.initialize = true;
        setVisible(true);
        // Reached only after dispose; the file comes from the panel, so OK returns whatever the
        // panel currently holds as selected.
        return approved ? filePanel.getSelectedFile() : null;
    }

    /**
     * Walks up with getParentFile and inserts each folder at the front until rootFolder is
     * reached, so folder must be rootFolder or lie beneath it. For example, root /r and folder
     * /r/a/b give [/r, /r/a, /r/a/b].
     */
    private void populateParentFolderList() {
        parentFolderList.clear();
        File f = folder;
        while (true) {
            parentFolderList.add(0, f);
            if (f.equals(rootFolder)) {
                break;
            } else {
                f = f.getParentFile();
            }
        }
    }

    private ComboBoxModel<String> buildComboBoxModel() {
        // Live view over parentFolderList that shows folder names only. Selection is matched by
        // name, so with two equal names the first one wins, and a name not in the list sets the
        // index to -1.
        return new ComboBoxModel<String>() {
            private final List<ListDataListener> listeners = new ArrayList<>(); //not used, no events occur
            private int selectedIndex = -1;

            @Override
            public int getSize() {
                return parentFolderList.size();
            }

            @Override
            public void addListDataListener(ListDataListener l) {
                listeners.add(l);
            }

            @Override
            public void removeListDataListener(ListDataListener l) {
                listeners.remove(l);
            }

            @Override
            public String getElementAt(int index) {
                return (index >= 0 && index < parentFolderList.size()) ? parentFolderList.get(index).getName() : null;
            }

            @Override
            public Object getSelectedItem() {
                return getElementAt(selectedIndex);
            }

            @Override
            public void setSelectedItem(Object obj) {
                selectedIndex = -1;
                for (int i = 0; i < parentFolderList.size(); i++) {
                    if (getElementAt(i).equals(obj)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        };
    }

    private JComboBox<String> buildComboBox() {
        final JComboBox<String> cb = new JComboBox<String>(comboBoxModel);
        cb.addActionListener((ActionEvent ev) -> {
            // The index is -1 when no entry matches, and it is skipped so the list is never read
            // at that position.
            if (parentFolderCmb.getSelectedIndex() < 0) {
                return;
            }

            int index = parentFolderCmb.getSelectedIndex();
            File folder = parentFolderList.get(index);
            SwingUtilities.invokeLater(() -> {
                filePanel.setFolder(folder);
            });
        });
        return cb;
    }

    private JButton buildOkButton() {
        final JButton btn = new JButton("OK");
        btn.addActionListener(ev -> {
            approved = true;
            dispose();
        });
        return btn;
    }

    private JButton buildCancelButton() {
        final JButton btn = new JButton("Fortryd");
        btn.addActionListener(ev -> {
            approved = false;
            dispose();
        });
        return btn;
    }
}
