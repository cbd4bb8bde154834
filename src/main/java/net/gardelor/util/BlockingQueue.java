package net.gardelor.util;

import java.util.LinkedList;

/**
 * A first in, first out queue shared between threads: removeFirst waits until there is an
 * element to take.
 */
public class BlockingQueue {

	private LinkedList elements = new LinkedList();

	public synchronized void add(Object toAdd) {
		elements.add(toAdd);
		notifyAll();
	}

	public synchronized Object removeFirst() {
		while(elements.isEmpty()) {
			try { wait(); }catch(InterruptedException ie) {}
		}
		return elements.removeFirst();
	}
}
