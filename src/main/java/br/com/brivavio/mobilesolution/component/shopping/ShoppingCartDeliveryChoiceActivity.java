/*
 * Activity for choosing a cart delivery option; it adds nothing to the creation path inherited
 * from ComponentDetailActivity.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.os.Bundle;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;

public class ShoppingCartDeliveryChoiceActivity extends ComponentDetailActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

}
