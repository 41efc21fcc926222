package dk.welbetia.liveHoroscope.gui.action.help;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.model.tree.PathListTreeModel;
import dk.welbetia.liveHoroscope.gui.panel.model.tree.PathTreeNode;
import dk.welbetia.liveHoroscope.util.JarSourceFiles;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Denne Action sørger for at Java kildeteksten bliver vist i et vindue.
 */
public class JavaAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	/** Java Filtrering: Accepter kun java source filer */
	private JarSourceFiles.PathFilter javaFilter = new JarSourceFiles.PathFilter() {
		public boolean acceptPath(String path) {
			return path.endsWith(".java");
		}
	};

	private final LiveHoroscope gui;
	private JPanel javaSelectViewPanel;

	public JavaAction(LiveHoroscope gui) {
		this.gui = gui;
		
		putValue(Action.NAME, "Vis Java kildetekst");
		// The jar is scanned and the tree is built once, when the action is constructed, not on
		// each click. The same panel is reused by every dialog.
		buildCodeSelectViewPanel();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev) {
		// Forbered Dialog
		final JDialog javaSelectViewDialog = new JDialog(gui, "Java kildetekst", Dialog.ModalityType.APPLICATION_MODAL);

		// Bestem skærmens dimensioner
		Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();
		// Example: a 1920x1080 screen gives bounds (480, 270, 960, 540). The pack call below then
		// replaces that size with the preferred size and keeps the position.
		int w = sz.width;
		int h = sz.height;
		// Placere vinduet midt på skærmen med 'halv' skærm str.
		javaSelectViewDialog.setBounds(w/4, h/4, w/2, h/2);
		javaSelectViewDialog.setLayout(new BorderLayout());
		
		// The same panel goes into each new dialog. A component has a single parent, so adding it
		// here moves it out of the previous dialog.
		javaSelectViewDialog.add(javaSelectViewPanel, BorderLayout.CENTER);
		
		javaSelectViewDialog.pack();
		javaSelectViewDialog.setVisible(true);
		// The dialog is application modal, so setVisible blocks, and dispose runs only after the
		// user closes the window.
		javaSelectViewDialog.dispose();
	}

	/**
	 * This builds the reusable split view, with the file tree on the left and read-only source
	 * text on the right.
	 */
	private void buildCodeSelectViewPanel() {
		// Byg TreeModel
		PathTreeNode root = PathTreeNode.create("src", listJarJavaFiles());
		final PathListTreeModel model = new PathListTreeModel(root);
		// Byg Tree til filvalg
		final JTree tree = new JTree(model);
		// jTree skal scrolle denne panel:
		JScrollPane selectPathPnl = new JScrollPane(tree);

		// Byg Code to view TextArea
		// -- TextArea med filindhold
		final JTextArea textTxa = new JTextArea(20, 120);
		textTxa.setEditable(false);
		textTxa.setFont(new Font("Monospaced", Font.PLAIN, 12));
		// viewFilePnl skal scrolle denne panel:
		JScrollPane viewFilePnl = new JScrollPane(textTxa);

		// Byg SplitPane
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, selectPathPnl, viewFilePnl);
		
		this.javaSelectViewPanel = new JPanel(new BorderLayout());
		javaSelectViewPanel.add(splitPane, BorderLayout.CENTER);

		// Registrer interaktiviteten
		// -- registrer TreeSelectionListener der viser fil i filView
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			
			public void valueChanged(TreeSelectionEvent ev) {
				TreePath treePath = tree.getSelectionPath();
				String javaFile = composeFilePath(model, treePath);
				// A null selection, and any node whose path does not end in .java, leave the shown
				// text unchanged. That includes the error placeholder.
				if (javaFile == null || !javaFilter.acceptPath(javaFile)) {
					// Ingen selektering
					return;
				}

				try {
					// getClass() here is the anonymous listener class, not JavaAction. Tabs are
					// turned into four spaces, so indentation lines up in the monospaced area.
					String text = JarSourceFiles.readTextResource(
							getClass(), "/" + javaFile, Charset.forName("UTF-8"),
							"\r\n");
					// Handter Tab-karakter
					textTxa.setText(text.replace("\t", "    "));
					// Insure CaretPosition is top of text.
					textTxa.setCaretPosition(0);
				} catch (IOException e) {
					// On a read failure the error is shown in an ownerless message box, and the
					// previously shown text stays.
					JOptionPane.showMessageDialog(null, e);
				}
			}
		});
	}

	private List<String> listJarJavaFiles() {
		List<String> javaFiles;
		try {
			// Sorting gives the tree a stable alphabetical order, independent of the order in
			// which the jar lists its entries.
			javaFiles = JarSourceFiles.listJarClassFilePaths(getClass(), javaFilter);
			Collections.sort(javaFiles);
		} catch (IOException e) {
			// Fop! rapporter fejl og returnér en liste med en besked.
			javaFiles = new ArrayList<String>();
			// A listing failure yields one placeholder leaf. It has no .java suffix, so selecting
			// it does nothing.
			javaFiles.add("- Ingen kildtekster -");
			// show error
			JOptionPane.showMessageDialog(null, e);
		}
		return javaFiles;
	}

	/**
	 * Walks from the model root along the selected path, looking up each child by its toString
	 * name. Returns the last node's path, or null when nothing is selected.
	 */
	private String composeFilePath(final PathListTreeModel model, TreePath treePath) {
		if (treePath == null) {
			return null;
		}
		// Navigere gennem tree og saml filnavn.
		PathTreeNode node = (PathTreeNode) model.getRoot();
		for (Object element : treePath.getPath()) {
			// The first element of the path is the root itself. It is skipped rather than looked
			// up as its own child.
			if (node == element) {
				continue;
			}
			node = node.get(element.toString());
		}

		return node.path;
	}
}
