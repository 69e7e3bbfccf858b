/*
 * Shows one cart item's general information as a full-screen text view. The banner URL and the
 * serialized item are read from the intent extras before super.onCreate runs, so the inherited
 * bannerUrl field is already set during the inherited setup. A TextView then replaces the content
 * view. The intent must carry extras and a non-null item.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateItemVO;

public class ShoppingCartItemInformationActivity extends ComponentDetailActivity
{

    private ShoppingTemplateItemVO shoppingTemplateItemVO;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Bundle bundle = getIntent().getExtras();
        bannerUrl = bundle.getString("bannerUrl");
        shoppingTemplateItemVO = (ShoppingTemplateItemVO) bundle.getSerializable("shoppingTemplateItemVO");

        super.onCreate(savedInstanceState);

        TextView textView = new TextView(getApplicationContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        textView.setText(shoppingTemplateItemVO.getGeneralInformation());

        setContentView(textView);
    }
}
