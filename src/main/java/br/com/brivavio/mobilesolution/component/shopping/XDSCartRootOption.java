/*
 * One list row: a label, an image and the template it belongs to.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateVO;

public class XDSCartRootOption {
	
	public long contentId;
	
	public String textLabel;
	
	public String urlImage;
	
	public ShoppingTemplateVO shoppingTemplateVO;

}
