package br.com.brivavio.mobilesolution.uikit.view;

import java.io.Serializable;

/**
 * Carries data, under a name, into a Bundle or an Intent as one Serializable.
 */
public class SavedStateWrapper<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final T data;

	public SavedStateWrapper(String name, T data) {
		this.name = name;
		this.data = data;
	}

	public T getData() {
		return data;
	}
}
