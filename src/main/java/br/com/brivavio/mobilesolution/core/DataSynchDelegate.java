package br.com.brivavio.mobilesolution.core;

/**
 * Callback that receives the server version once a synchronization completes.
 */
public interface DataSynchDelegate {
	
	/**
	 * This method is called when the data synchronization finishes
	 * @param version : The server's new version
	 */
	public void synchDidFinishWithVersion(long version);
}
