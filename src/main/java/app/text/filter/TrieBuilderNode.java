/*
 * Prefix-tree node used while building the automaton. Children are keyed by character, and parent
 * and character let suffix links be computed. index records the node's depth-order position so the
 * built TrieNode list can be addressed.
 */
package app.text.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrieBuilderNode implements Comparable{
	// 子节点
	public HashMap children;
	// 失败节点
	public TrieBuilderNode failLink;
	// 父亲节点
	public TrieBuilderNode parent;
	// 可以匹配到的字符串的索引
	public List outputs;
	// 相应的字符索引
	public char character;
	// 标签
	public boolean hasOutputs;
	// BFS排序后的序号
	public int index;
	// 树深
	public int depth;

	public TrieBuilderNode() {
		this.children = new HashMap();
		this.outputs = new ArrayList();
	}

	/**
	 * Returns the existing child for the character or creates one linked back to this node, so
	 * words with a shared prefix share nodes.
	 */
	public TrieBuilderNode getOrAddChild(final Character character) {
		TrieBuilderNode node;
		if (this.children.containsKey(character)) {
			node = (TrieBuilderNode) this.children.get(character);
		} else {
			node = new TrieBuilderNode();
			node.parent = this;
			node.character = character;
			this.children.put(character, node);
		}
		return node;
	}

	// 添加匹配的字符串索引
	public void addOutput(final Integer index) {
		// Duplicates are skipped, since suffix-link inheritance can offer the same word index more
		// than once.
		if (!hasOutputs) {
			hasOutputs = true;
		}
		if (!outputs.contains(index))
			outputs.add(index);
	}

	/**
	 * Negative when this node is shallower, giving ascending depth order.
	 */
	public int compareDepth(TrieBuilderNode node){
		return this.depth - node.depth;
	}

	@Override
	public int compareTo(Object node) {
		return compareDepth((TrieBuilderNode) node);
	}
}
