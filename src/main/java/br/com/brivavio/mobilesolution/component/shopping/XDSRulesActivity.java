/*
 * Shows the purchase rules and returns to the caller only after the agree box is checked. onCreate
 * shows the selected item's rule text or falls back to the template's, and onClick either reports
 * RESULT_RULES and finishes or shows a warning built by onCreateDialog.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateItemVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateVO;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

public class XDSRulesActivity extends ComponentDetailActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    // Extras are read before super.onCreate, so these fields are already set when the
	    // superclass's onCreate runs.
	    Bundle bundle = this.getIntent().getExtras();
        bannerUrl = bundle.getString("bannerUrl");
        shoppingTemplateVO = (ShoppingTemplateVO) bundle.getSerializable("shoppingTemplateVO");
        shoppingTemplateItemVO = (ShoppingTemplateItemVO) bundle.getSerializable("shoppingTemplateItemVO");
        
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.shopping_rules_main);
        
        // Title      
        actionBar.setTitle(R.string.rule_label);
        
        // Banner
        super.setBannerContainer((AsyncImageViewGroup) findViewById(R.id.shoppingRulesBannerImageViewContainer));
        
        // Description
        TextView ruleTextView = (TextView) findViewById(R.id.shoppingRulesTextView);
        String rule;
        // The item's rule wins only when it is non-null and non-empty; an item rule of "" shows
        // the template rule instead. shoppingTemplateVO must be present on every fallback path.
        if (shoppingTemplateItemVO != null){
            if (shoppingTemplateItemVO.getRule() != null && ! "".equals(shoppingTemplateItemVO.getRule())) {
                rule = shoppingTemplateItemVO.getRule();
            } else {
                rule = shoppingTemplateVO.getRule();
            }
        } else {
            rule = shoppingTemplateVO.getRule();
        }
        ruleTextView.setText(rule);

        iAgree = (CheckBox) findViewById(R.id.shoppingRulesAgreeCheckBox);

        Button nextButton = (Button) findViewById(R.id.shoppingRulesNextButton);
        nextButton.setOnClickListener(this);

    }

    private CheckBox iAgree;
    private ShoppingTemplateVO shoppingTemplateVO;
    private ShoppingTemplateItemVO shoppingTemplateItemVO;
    
    @Override
    public void onClick(View v) {
        // If agreed, return the result to the caller
        if (iAgree.isChecked()){
            // The launching intent is reused as result data, with RESULT_RULES both as its
            // "result" extra and as the result code.
            getIntent().putExtra("result", XDSShoppingBaseActivity.RESULT_RULES);
            setResult(XDSShoppingBaseActivity.RESULT_RULES, getIntent());
            finish();
        } else {
            // onCreateDialog is called directly rather than through showDialog, so each tap
            // without agreement builds and shows a new dialog.
            Dialog dialog = onCreateDialog(0);
            dialog.show();
        }
    }
        
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.rule_not_igree_warning_title).setMessage(R.string.rule_not_igree_warning_message)
                .setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }
    
}
