/*
 * Declares one callback, formPagesDidEnd, signalling that form pages ended.
 */
package br.com.brivavio.mobilesolution.uikit.pages;

public interface XDSFormPagesProtocol {
	
	void formPagesDidEnd();

}
