/*
 * Lets the user pay a shopping cart with PayPal or PagSeguro and reports the outcome. onCreate
 * reads the cart and ids from the launching intent and hides each payment button whose
 * availability flag is 0. A click either starts the PayPal PaymentActivity directly or asks
 * ShoppingComponent for a PagSeguro URL and opens it in XDSPagSeguroBrowserPaymentActivity. Both
 * screens answer through onActivityResult, which sends failures to proccessPaymentFail for a toast
 * and successes to sendPaymentSuccessfully; PayPal results first pass through
 * proccessPaymentSuccess to build the transaction record. Saving that record ends with a
 * RemoveFromStackPaymentFinish broadcast and finish(), and the handler used for UI updates is
 * nulled in onDestroy.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingCartTransactionPaymentVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingCartVO;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONException;

public class XDSPaymentActivity extends ComponentDetailActivity implements View.OnClickListener {

    protected final static String TAG = "XDSPaymentActivity";
    
	/** PayPal flags */
	protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;
	protected static final int PAYPAL_BUTTON_ID = 1;

	/** Handler */ 
	protected Handler handler = new Handler();

	/**
	 * Cart received in the extras; it supplies the grand total, PayPal setup, availability flags,
	 * account id, cart id and the messages shown before and after payment.
	 */
	protected ShoppingCartVO shoppingCartVO;

	private ImageButton paypalButton;
	
	private ImageButton pagseguroButton;
	
    /**
     * Used only for the PagSeguro request; sendPaymentSuccessfully builds its own instance.
     */
    private ShoppingComponent shoppingComponent;

    private TextView paymentMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    super.setContentView(R.layout.shopping_payment_main);

	    // Set content parameter
        Bundle bundle = this.getIntent().getExtras();
        // The bundle is read without a null check, so this screen must be launched with an intent
        // carrying these extras.
        bannerUrl = bundle.getString("bannerUrl");
        contentId = bundle.getLong("contentId");
        componentDefinitionCode = bundle.getString("componentDefinitionCode");
        // The cart must arrive as a Serializable under "shoppingCartVO", since every later step
        // dereferences it.
        shoppingCartVO = (ShoppingCartVO) bundle.getSerializable("shoppingCartVO");

        // Built with this activity as the last argument, unlike the instance in
        // sendPaymentSuccessfully, which passes null there.
        shoppingComponent = (ShoppingComponent) 
                new ShoppingComponent(this, componentDefinitionCode,
                        contentComponentId, contentId, this);
	   
        paypalButton = (ImageButton) findViewById(R.id.shoppingPaymentPayPalButton);
        paypalButton.setOnClickListener(this);

        pagseguroButton = (ImageButton) findViewById(R.id.shoppingPaymentPagseguroButton);
        pagseguroButton.setOnClickListener(this);
        
        paymentMessage = (TextView) findViewById(R.id.shoppingPaymentMessage);
        // A missing choose-payment message blanks the text instead of leaving what the layout had.
        if (shoppingCartVO.getMessageChoosePayment() != null){
        	paymentMessage.setText(shoppingCartVO.getMessageChoosePayment());
        } else {
        	paymentMessage.setText("");
        }
        
        // Banner
        super.setBannerContainer((AsyncImageViewGroup) findViewById(R.id.shoppingPaymentImageViewContainer));

        // Title
        actionBar.setTitle(R.string.payment_title);

        // Configure payment options
        if (shoppingCartVO.getPayPalAvailable() != null && shoppingCartVO.getPayPalAvailable() == 0){
            // Only an explicit 0 hides an option; null or any other value keeps it visible. For
            // example, PayPal 0 and PagSeguro null leave only the PagSeguro button.
            paypalButton.setVisibility(View.GONE);
        }

        if (shoppingCartVO.getPagSeguroAvailable() != null && shoppingCartVO.getPagSeguroAvailable() == 0){
            pagseguroButton.setVisibility(View.GONE);
        }
        
    }
    
	/** 
	 * Handles PayPal init failure
	 */
    public void showFailure(){
    	// Sends the error through proccessPaymentFail, so it reaches the user as a toast like any
    	// other failed payment.
    	Log.e(TAG,"Erro na inicializa\ufffd\u2039o do Paypal ");
    	Intent resultData = new Intent();
    	resultData.putExtra("errorMessage", "Erro na inicializa\ufffd\u2039o do Paypal");
    	proccessPaymentFail(resultData);
    }

	/**
	 * Shows a progress dialog
	 */
    @Override
    public void showProgressDialog(String titulo, String mensagem){
    	// The indeterminate and cancelable flags are both true, so the user can dismiss the dialog
    	// with back; the instance is kept in the inherited progressDialog field.
    	progressDialog = ProgressDialog.show(XDSPaymentActivity.this, titulo, mensagem, true, true);
    	progressDialog.show();
    }  
    
	@Override
	protected void onDestroy() {
	    // Release handler and progress dialog references
	    handler = null;
	    // From here on handler is null; of the late callbacks, the save callback in
	    // sendPaymentSuccessfully checks for that before posting, and the PagSeguro request
	    // callback returns without opening the browser.
	    progressDialog = null;
		// Stop service when done
		stopService(new Intent(this, PayPalService.class));
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	    // Each request code matches the one onClick used when starting that payment screen.
	    if (requestCode == ShoppingConstants.PAGSEGURO_REQUEST_CODE){
            // Success needs the data intent, because the transaction to save comes back in it
            // under "ShoppingCartTransactionPaymentVO".
            if ( resultCode == ShoppingConstants.PAGSEGURO_PAYMENT_SUCCESSFULY 
               && intent != null){
                ShoppingCartTransactionPaymentVO shoppingCartTransactionPaymentVO = (ShoppingCartTransactionPaymentVO) intent.getSerializableExtra("ShoppingCartTransactionPaymentVO");
                sendPaymentSuccessfully(shoppingCartTransactionPaymentVO);
                // The screen finishes without waiting for the save callback.
                this.finish();
            } else if ( resultCode == ShoppingConstants.PAGSEGURO_PAYMENT_FAIL_OR_CANCELED 
                && intent != null) {
                proccessPaymentFail(intent);
            } else {
                // Any other result code, or a missing data intent, gets a generic cancellation
                // message.
                intent = new Intent();
                intent.putExtra("errorMessage", "Pagseguro, pagamento cancelado");
                proccessPaymentFail(intent);
            }
        } else if (requestCode == ShoppingConstants.PAYPAL_REQUEST_CODE){
		    // PayPal Payment Response 
	        if (resultCode == Activity.RESULT_OK) {
	            // If the confirmation extra is absent, a RESULT_OK produces no save and no toast.
	            PaymentConfirmation confirm =
	                    (PaymentConfirmation) intent.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
	            if (confirm != null) {
	                try {
                        intent = new Intent();
                            // The payment identifier becomes the transaction id, the whole
                            // confirmation is stored as JSON indented by four spaces, and
                            // paymentType is fixed at 1 on this path.
                            intent.putExtra("payKey", confirm.getProofOfPayment().getPaymentIdentifier());
                        intent.putExtra("paymentResult", confirm.toJSONObject().toString(4));
                        intent.putExtra("paymentType", 1);
                        proccessPaymentSuccess(intent);
	                } catch (JSONException e) {
	                    // A JSON failure is only logged, so the user then sees neither success nor
	                    // failure.
	                    Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
	                } 
	            }
	        }
	        else if (resultCode == Activity.RESULT_CANCELED) {
	            // A user cancel in the PayPal screen is reported with a fixed message.
	            Intent paymentFailIntent = new Intent("br.com.brivavio.mobilesolution.component.shopping.TransactionPaymentFail");
	            paymentFailIntent.putExtra("errorMessage", "PayPal, pagamento cancelado");
	            proccessPaymentFail(paymentFailIntent);
	        }
	        else if (resultCode == 2) {
	            Intent paymentFailIntent = new Intent("br.com.brivavio.mobilesolution.component.shopping.TransactionPaymentFail");
	            // Result code 2 copies payKey, errorId and errorMessage from the returned data;
	            // proccessPaymentFail reads only errorMessage.
	            paymentFailIntent.putExtra("payKey", intent.getStringExtra("payKey"));
	            paymentFailIntent.putExtra("errorId", intent.getStringExtra("errorId"));
	            paymentFailIntent.putExtra("errorMessage", intent.getStringExtra("errorMessage"));
	            proccessPaymentFail(paymentFailIntent);
	        }
	    }
	    // Runs for every request code; where a branch reassigned intent, the superclass receives
	    // the replacement instead of the returned data.
	    super.onActivityResult(requestCode, resultCode, intent);
	}

	// ***************************
	// **** Listeners ************
	// ***************************

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.shoppingPaymentPayPalButton){
            // The amount is the cart grand total in BRL, labelled with the setup's item/service
            // description.
            PayPalPayment cart = new PayPalPayment(new BigDecimal(shoppingCartVO.getGrandTotal()), "BRL",
                    shoppingCartVO.getPaypalSetupVO().getItemServiceDescription());
            Intent intent = new Intent(this, PaymentActivity.class);
            
            // Configura o modo de funcionamento deste cliente: sandbox, mock ou live
            if(shoppingCartVO.getPaypalSetupVO().getPaymentDonation() != null && shoppingCartVO.getPaypalSetupVO().getSandBoxEnvironment() == 1){
            	// Sandbox is chosen ahead of mock when both flags are 1, and when
            	// getPaymentDonation() is null the live environment is used whatever the flags
            	// say.
            	intent.putExtra("com.paypal.android.sdk.environment", "sandbox");
            }else if(shoppingCartVO.getPaypalSetupVO().getPaymentDonation() != null && shoppingCartVO.getPaypalSetupVO().getNoNetworkEnvironment() == 1 ){
            	intent.putExtra("com.paypal.android.sdk.environment", "mock");
            }else{
            	intent.putExtra("com.paypal.android.sdk.environment", "live");	
        	}
                        
            intent.putExtra("com.paypal.android.sdk.clientId", shoppingCartVO.getPaypalSetupVO().getInitializeAppId());   
            intent.putExtra("com.paypal.android.sdk.receiverEmail", shoppingCartVO.getPaypalSetupVO().getRecipient());
            intent.putExtra("com.paypal.android.sdk.clientId", shoppingCartVO.getPaypalSetupVO().getInitializeAppId());
            // Appending "" turns the account id into its string form, e.g. 42 becomes "42".
            intent.putExtra("com.paypal.android.sdk.payerId", shoppingCartVO.getAccountId() + "");
            // Credit card entry is skipped only when the hide flag equals 1.
            intent.putExtra("com.paypal.android.sdk.skipCreditCard",shoppingCartVO.getPaypalSetupVO().getHideCreditCardButton() == 1?true:false);
            intent.putExtra("com.paypal.android.sdk.payment", cart);
            // The PayPal reply comes back to onActivityResult under PAYPAL_REQUEST_CODE.
            startActivityForResult(intent, ShoppingConstants.PAYPAL_REQUEST_CODE);
        } else if(v.getId() == R.id.shoppingPaymentPagseguroButton){
            // The dialog stays up until the request callback below posts its dismissal.
            showProgressDialog();
            // Passa o id do carrinho de compras para geração do pagamento via pagseguro
            shoppingComponent.pagSeguroPaymentRequest( 
                    shoppingCartVO.getShoppingCartId(), new ShoppingComponent.ShoppingDelegate() {
                @Override
                public void didServiceCompleted(Object object) {
                    // The screen is gone once onDestroy has nulled handler; nothing is opened then.
                    if (handler == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                    // The callback's object is the checkout URL, handed to the browser screen as
                    // actionUrl together with the content and cart ids.
                    String pagSeguroUrl = (String) object;
                    Intent intent = new Intent(getApplicationContext(), XDSPagSeguroBrowserPaymentActivity.class);
                    intent.putExtra("actionUrl", pagSeguroUrl);
                    intent.putExtra("componentDefinitionCode", componentDefinitionCode);
                    intent.putExtra("contentId", contentId);
                    intent.putExtra("shoppingCartId", shoppingCartVO.getShoppingCartId());
                    // Its result returns to onActivityResult under PAGSEGURO_REQUEST_CODE.
                    startActivityForResult(intent, ShoppingConstants.PAGSEGURO_REQUEST_CODE);
                }
            });
        }
    }
    
    protected void proccessPaymentFail(Intent resultData){
        // The message is read before posting, so the runnable keeps only the string and not the
        // intent.
        final String errorMessage = resultData.getStringExtra("errorMessage");
    	// Posting puts the toast on the thread that created the handler, the main thread on which
    	// the activity's fields were initialised.
    	handler.post(new Runnable() {
			@Override
			public void run() {
		        Toast.makeText(XDSPaymentActivity.this, errorMessage, Toast.LENGTH_LONG).show();				
			}
		});
    }

    protected void proccessPaymentSuccess(Intent resultData){
    	// The waiting dialog is posted to the main thread and stays up until
    	// sendPaymentSuccessfully's callback dismisses it.
    	handler.post(new Runnable() {
			@Override
			public void run() {
				showProgressDialog(getString(R.string.waiting), null);
			}
		});
        // Reads the extras put in by onActivityResult's PayPal branch; paymentType falls back to 1
        // if absent.
        String id = resultData.getExtras().getString("payKey");
        String paymentResult = resultData.getStringExtra("paymentResult");
        int paymentType = resultData.getIntExtra("paymentType", 1);
        Date now = new Date();
        // The record uses the current time for all three date arguments and the fixed values 1 and
        // 0.0, with the cart id and the after-tickets message taken from the cart.
        ShoppingCartTransactionPaymentVO shoppingCartTransactionPaymentVO = new ShoppingCartTransactionPaymentVO( 
                id, Integer.valueOf(1), now, 0d, now, now, paymentType, paymentResult, 
                shoppingCartVO.getShoppingCartId(), shoppingCartVO.getMessageAfterTicketsDidGenerate());
        sendPaymentSuccessfully(shoppingCartTransactionPaymentVO);
    }

	/**
	 * Saves the transaction through a fresh ShoppingComponent; only the save callback closes the
	 * progress dialog, broadcasts the result and finishes.
	 */
	private void sendPaymentSuccessfully(
            ShoppingCartTransactionPaymentVO shoppingCartTransactionPaymentVO) {

	    ShoppingComponent shoppingComponent = (ShoppingComponent) 
                new ShoppingComponent(this, componentDefinitionCode,
                        contentComponentId, contentId, null);

	    // TODO ~~ Mostrar popup caso o usuário perca a conexão neste ponto
	    shoppingComponent.saveShoppingCartTransactionPayment(shoppingCartTransactionPaymentVO, new ShoppingComponent.ShoppingDelegate() {
            @Override
            public void didServiceCompleted(Object object) {
                if (handler != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                ShoppingCartTransactionPaymentVO shoppingCartTransactionPaymentVO = (ShoppingCartTransactionPaymentVO) object;
                // Receivers get the transaction returned by the service and the cart, under the
                // two keys below.
                Intent removeFromStackIntent = new Intent("br.com.brivavio.mobilesolution.component.shopping.RemoveFromStackPaymentFinish");
                removeFromStackIntent.putExtra("shoppingCartTransactionPaymentVO", shoppingCartTransactionPaymentVO);
                removeFromStackIntent.putExtra("shoppingCartVO", shoppingCartVO);
                sendBroadcast(removeFromStackIntent);
                finish();
            }
        });
	}
	
}
