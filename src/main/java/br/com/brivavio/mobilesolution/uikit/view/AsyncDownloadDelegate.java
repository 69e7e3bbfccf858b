/*
 * Callback for download outcomes: an error with its exception, or completion for a URL.
 */
package br.com.brivavio.mobilesolution.uikit.view;

public interface AsyncDownloadDelegate {
	
	public void didDownloadError(Exception exception);
	
	public void didDownloadFinish(String url);

}
