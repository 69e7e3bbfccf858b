/*
 * Callback pair: done receives a result object, and error receives the failure.
 */
package br.com.brivavio.mobilesolution.foundation;

public interface UpdateUIDelegate {

	public void done(Object object);
	
	public void error(Exception exception);
}
