/*
 * Wraps any object in a Serializable holder; getDataList returns the same object cast to List<T>.
 */
package br.com.brivavio.mobilesolution.uikit.utils;

import java.io.Serializable;
import java.util.List;

public class Serializator<T> implements Serializable{
	private static final long serialVersionUID = 8885574540048456973L;
	private Object data;

	public Serializator(Object data) {
		super();
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	/**
	 * The cast is unchecked, so a wrong element type only fails later with ClassCastException
	 * where elements are used.
	 */
	@SuppressWarnings("unchecked")
	public List<T> getDataList() {
		return (List<T>) data;
	}
}
