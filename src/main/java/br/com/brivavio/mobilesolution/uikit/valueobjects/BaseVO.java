package br.com.brivavio.mobilesolution.uikit.valueobjects;

import java.io.Serializable;

/**
 * What a list shows of an item: its picture, its title and its id.
 */
public abstract class BaseVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract String getImageUrl();

	public abstract String getTitle();

	public abstract long getBaseId();
}
