/*
 * Keeps a fixed-size ring of the most recent items: add writes at next and advances it modulo
 * capacity, and count stops growing at capacity, so find scans exactly the slots filled so far.
 */
package com.pridalor.pearlpowermobile.model;

/**
 * Remembers the last capacity items added; when it is full, each add drops the oldest one.
 */
public class CircularArray<T> {

	private final Object[] items;
	private int next = 0;
	private int count = 0;

	public CircularArray(int capacity) {
		items = new Object[capacity];
	}

	/** True when item equals one of the remembered items. */
	public synchronized boolean find(T item) {
		for (int i = 0; i < count; i++) {
			if (items[i] == null ? item == null : items[i].equals(item)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void add(T item) {
		items[next] = item;
		next = (next + 1) % items.length;
		if (count < items.length) {
			count++;
		}
	}
}
