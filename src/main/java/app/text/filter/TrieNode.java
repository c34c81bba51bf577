/*
 * Holds one built automaton state: a child map by character and the word indexes ending here. A
 * character range lets hasChild reject most misses without a map lookup.
 */
package app.text.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrieNode{
	// 只有匹配到终点才会有值
	public boolean endOfWord;
	// 可以匹配到的字符串的索引
	public List indexes;
	public HashMap children;
	private int minChar;
	private int maxChar;

	public TrieNode() {
		// The empty range, MAX_VALUE down to 0, keeps hasChild false until a child is added.
		this.minChar = Integer.MAX_VALUE;
		this.maxChar = 0;
		this.indexes = new ArrayList();
		this.children = new HashMap();
	}

	public void addChild(final char index, final TrieNode treeNode) {
		if (this.minChar > index) {
			this.minChar = index;
		}
		if (this.maxChar < index) {
			this.maxChar = index;
		}
		this.children.put(index, treeNode);
	}

	public boolean hasChild(final char index) {
		// Example: children a and c give the range 97..99, so z fails the range test, while b
		// reaches the map and fails there.
		return this.minChar <= index && this.maxChar >= index
				&& this.children.containsKey(index);
	}

	public TrieNode getChild(final char index) {
		return (TrieNode) this.children.get(index);
	}

	public void addIndex(final Integer index) {
		// endOfWord turns true with the first index and stays true.
		if (!endOfWord) {
			endOfWord = true;
		}
		if (!this.indexes.contains(index)) {
			this.indexes.add(index);
		}
	}
}
