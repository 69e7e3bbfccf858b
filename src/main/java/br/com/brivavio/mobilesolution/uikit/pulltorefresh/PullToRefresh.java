package br.com.brivavio.mobilesolution.uikit.pulltorefresh;

/**
 * Pull to refresh: a screen whose list can be pulled down to refresh implements UpdateHandle.
 */
public class PullToRefresh {

	/**
	 * Called when the user asks for newer data.
	 */
	public interface UpdateHandle {
		public void onUpdate();
	}
}
