/*
 * Builds a tree from slash-separated paths: create passes each path to addPath, which takes off
 * one segment per call, reuses a child of the same name or adds a new interior node, and adds a
 * leaf for the last segment. Leaves have null children and keep the full path; interior nodes have
 * a list and a null path.
 */
package dk.welbetia.liveHoroscope.gui.panel.model.tree;

import java.util.ArrayList;
import java.util.List;

public class PathTreeNode {

	public final String name;
	public final List<PathTreeNode> children;
	public final String path;
	
	public PathTreeNode(String name, List<PathTreeNode> children, String path) {
		this.name = name;
		this.children = children;
		this.path = path;
	}
	
	/**
	 * Returns the position of the first direct child whose name equals the argument
	 * (case-sensitive), or -1 for a leaf or when nothing matches.
	 */
	public int indexOf(String name) {
		if(children != null) {
			for(int i = 0; i < children.size(); i++) {
				if(children.get(i).name.equals(name)) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}
	
	public PathTreeNode get(String name) {
		int index = indexOf(name);
		if(index >= 0) {
			return children.get(index);
		} else {
			return null;
		}
	}
	
	public static PathTreeNode create(String rootName, List<String> paths) {
		PathTreeNode root = new PathTreeNode(rootName, new ArrayList<PathTreeNode>(), null);
		
		for(String path : paths) {
			addPath(root, path, path);
		}
		
		return root;
	}
	
	/**
	 * A leaf is added on every call, so a repeated path gives duplicate leaves. Example: "a/b"
	 * then "a/c" make one node a holding leaves b and c, each leaf keeping its full path.
	 */
	private static void addPath(PathTreeNode node, String name, String path) {
		int index = name.indexOf('/');
		if(index < 0) {
			node.children.add(new PathTreeNode(name, null, path));
		} else {
			String parentName = name.substring(0, index);
			PathTreeNode parentNode = node.get(parentName);
			if(parentNode == null) {
				parentNode = new PathTreeNode(parentName, new ArrayList<PathTreeNode>(), null);
				node.children.add(parentNode);
			}
			String childName = name.substring(index + 1);
			addPath(parentNode, childName, path);
		}
	}

	@Override
	public String toString() {
		return name;
	}
	
}
