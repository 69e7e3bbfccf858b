/*
 * Base for the shopping screens that holds the template, the selected item and the cart, and opens
 * the next step for result: the form pager, the rules screen or the checkout screen. Each opener
 * copies the shared banner, content id, component code and icon bytes into its intent. As the
 * ShoppingComponent callback, didServiceCompleted stores the updated cart and then opens checkout.
 * The two showDialog overloads show a one-button alert.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingCartVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateItemVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateVO;
import br.com.brivavio.mobilesolution.uikit.pages.XDSFormPagesActivity;
import br.com.brivavio.mobilesolution.uikit.view.SavedStateWrapper;

public class XDSShoppingBaseActivity extends ComponentDetailActivity implements ShoppingComponent.ShoppingDelegate{

    /**
     * Used as request codes; XDSRulesActivity also returns RESULT_RULES as its result code.
     */
    public static final int RESULT_FORM = 1;
	public static final int RESULT_RULES = 2;

	/** Handler */
	protected Handler handler = new Handler();

	protected ShoppingComponent shoppingComponent;

	protected ShoppingTemplateVO shoppingTemplateVO;
	
	protected ShoppingTemplateItemVO selectedShoppingTemplateItemVO;

	protected ShoppingCartVO shoppingCartVO;
    
    /**
     * Requires shoppingCartVO, whose template id, cart id and form list tell the pager what to
     * edit; the list is wrapped in SavedStateWrapper under the same "formVOList" name.
     */
    protected void openFormPager(){
        Intent intent = new Intent(getApplicationContext(), XDSFormPagesActivity.class);
        intent.putExtra("bannerUrl", bannerUrl);
        intent.putExtra("contentId", contentId);
        intent.putExtra("componentDefinitionCode", componentDefinitionCode);
        intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
        
        // Shopping form ids
        intent.putExtra("urlNewComponent", "");
        // The pager is told which entity types hold the template and the answers, with an empty
        // urlNewComponent.
        intent.putExtra("entityTemplate", "ShoppingTemplate"); 
        intent.putExtra("entityTemplateId", shoppingCartVO.getShoppingTemplateId());
        intent.putExtra("entityAnswer", "ShoppingCart"); 
        intent.putExtra("entityAnswerId", shoppingCartVO.getShoppingCartId());
        intent.putExtra("backgroundColor", Color.TRANSPARENT);
        intent.putExtra("formVOList", new SavedStateWrapper("formVOList", shoppingCartVO.getFormVOList()));
        startActivityForResult(intent, RESULT_FORM);
    }
	
    protected void openRules(){
       Intent intent = new Intent(getApplicationContext(), XDSRulesActivity.class);
       intent.putExtra("bannerUrl", bannerUrl);
       intent.putExtra("contentId", contentId);
       intent.putExtra("componentDefinitionCode", componentDefinitionCode);
       intent.putExtra("shoppingTemplateVO", shoppingTemplateVO);
       intent.putExtra("shoppingTemplateItemVO", selectedShoppingTemplateItemVO);
       intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
       startActivityForResult(intent, RESULT_RULES);
    }

    protected void openDelivery(){
       // Passes the cart, template and selected item on to checkout, started with RESULT_RULES as
       // request code as in openRules.
       Intent intent = new Intent(getApplicationContext(), XDSShoppingCheckOutActivity.class);
       intent.putExtra("bannerUrl", bannerUrl);
       intent.putExtra("contentId", contentId);
       intent.putExtra("componentDefinitionCode", componentDefinitionCode);
       intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
       intent.putExtra("shoppingCartVO", shoppingCartVO);
       intent.putExtra("shoppingTemplateVO", shoppingTemplateVO);
       intent.putExtra("shoppingTemplateItemVO", selectedShoppingTemplateItemVO);
       startActivityForResult(intent, RESULT_RULES);
    }
   
    /**
     * Updates the shopping cart and opens the delivery screen
     */
    @Override
    public void didServiceCompleted(final Object object) {
        // The local cast shadows the field. The field must be updated before openDelivery, which
        // reads it to build the checkout intent.
        ShoppingCartVO shoppingCartVO = (ShoppingCartVO) object;
        // Atualiza carrinho
        this.shoppingCartVO = shoppingCartVO;
        
        // Close progress
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });

        // Checkout is started directly from the callback, while the dialog dismissal is only
        // posted to the handler.
        openDelivery();
    }

    
    /**
     * Needs shoppingTemplateVO and shows its title and after-items message with an OK button that
     * only dismisses.
     */
    protected void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(XDSShoppingBaseActivity.this);
        builder.setTitle(shoppingTemplateVO.getTitle());
        builder.setMessage(shoppingTemplateVO.getMessageAfterItemsDidShow());
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id){
                  dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The same alert, with a title and message supplied by the caller.
     */
    protected void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(XDSShoppingBaseActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id){
                  dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
}
