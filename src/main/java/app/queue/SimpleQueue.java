package app.queue;

/**
 * 
 * 简单队列。<br/>
 * 
 */
public interface SimpleQueue {

	/**
	 * 将该队列置为清空状态。<br/>
	 */
	void clear();

	/**
	 * 当前队列是否为空队列。<br/>
	 */
	boolean isEmpty();

	/**
	 * 向队列添加一个元素。<br/>
	 * 
	 * @return 如果该元素添加成功返回true；否则返回false。
	 */
	boolean offer(Object r);

	/**
	 * Takes one element back out of the queue and pairs with offer.
	 */
	Object poll();
}
