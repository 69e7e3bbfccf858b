/*
 * Callback contract reporting either a completed request's response and state or the error that
 * ended it.
 */
package br.com.brivavio.mobilesolution.facebook;

public interface FacebookRequestListener {
	
	public void onRequestCompleted(Object response, Object state);
    public void onRequestError(Exception error, Object eventArgs);
}
