/*
 * Reuses StringBuilders under one lock: obtain hands out a cleared pooled builder or a new one.
 * recycleToString pools the builder again and returns its text, after which the caller must not
 * touch it.
 */
package app.util2;

import java.util.ArrayList;
import java.util.List;

public class StringBuilderPool {
	private List pool;

	public StringBuilderPool() {
		pool = new ArrayList();
	}

	public synchronized StringBuilder obtain(int capacity) {
		int idx = -1;

		for (int i = 0, size = pool.size(); i < size; i++) {
			StringBuilder b = (StringBuilder) pool.get(i);
			if (b.capacity() >= capacity) {
				idx = i;
				break;
			}
		}

		StringBuilder sb;
		if (idx != -1) {
			sb = (StringBuilder) pool.remove(idx);
		} else if (pool.isEmpty()) {
			sb = new StringBuilder(capacity);
		} else {
			// No pooled builder is big enough, so the first one is reused and grows on append.
			sb = (StringBuilder) pool.remove(0);
		}
		sb.setLength(0);
		return sb;
	}

	public synchronized String recycleToString(StringBuilder sb) {
		if (!pool.contains(sb))
			pool.add(sb);
		return sb.toString();
	}

}
