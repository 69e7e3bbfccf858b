/*
 * Holds a background color and two URLs for form pages.
 */
package br.com.brivavio.mobilesolution.uikit.pages;

public class XDSFormPages {
	private int backgroundColor;
	private String urlNewComponent;
	private String bannerUrl;
}
