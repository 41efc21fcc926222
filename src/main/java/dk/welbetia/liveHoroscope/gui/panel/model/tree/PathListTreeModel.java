/*
 * Adapts a tree of PathTreeNode objects to Swing's TreeModel by reading each node's children list.
 * A node with a null list is a leaf, while a node with an empty list is not a leaf and simply has
 * no children. Listeners are kept in a list, and only valueForPathChanged notifies them.
 */
package dk.welbetia.liveHoroscope.gui.panel.model.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * TreeModel over et træ af {@link PathTreeNode}, fx stierne til kildetekst filer.
 * Knuder uden børn (filer) er blade.
 */
public class PathListTreeModel implements TreeModel {

	private final PathTreeNode root;
	private final List<TreeModelListener> listeners = new ArrayList<>();

	public PathListTreeModel(PathTreeNode root) {
		this.root = root;
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public Object getChild(Object parent, int index) {
		PathTreeNode node = (PathTreeNode) parent;
		// A leaf or an out-of-range index yields null instead of an exception.
		if (node.children == null || index < 0 || index >= node.children.size()) {
			return null;
		}
		return node.children.get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		PathTreeNode node = (PathTreeNode) parent;
		return node.children != null ? node.children.size() : 0;
	}

	@Override
	public boolean isLeaf(Object node) {
		return ((PathTreeNode) node).children == null;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		// Træet kan ikke redigeres; giv blot lytterne besked
		TreeModelEvent e = new TreeModelEvent(this, path);
		// The loop runs over a copy, so a listener may remove itself while being notified without
		// a ConcurrentModificationException.
		for (TreeModelListener l : new ArrayList<>(listeners)) {
			l.treeNodesChanged(e);
		}
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if (parent == null || child == null) {
			return -1;
		}
		PathTreeNode node = (PathTreeNode) parent;
		if (node.children == null) {
			return -1;
		}
		// The position is found with indexOf, so it depends on the nodes' equals, and a non-child
		// gives -1.
		return node.children.indexOf(child);
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}
}
