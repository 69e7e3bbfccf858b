/*
 * Tests the rules screen. Opened from the general cart's nominal button, it shows the template's
 * rule and refuses to go on, with a dialog, until the agree box is checked, and then closes with
 * result code 2 and result extra 2. Opened from a nominal cart, it shows that item's own rule
 * instead.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XDSRulesActivityTest {

	@Test
	public void theRulesMustBeAgreedBeforeGoingOn() throws Exception {
		ShoppingScreens.start();
		// Opens row 2 of the four-row root as the general cart.
		XDSGeneralActivity general = ShoppingScreens.openFromRoot(ShoppingScreens.root(4), 2, XDSGeneralActivity.class);
		// Waits for the general list's three rows before choosing in them.
		XDSGeneralActivityTest.choose(ComponentScreens.rows(XDSGeneralActivityTest.list(general), 3), 1, 1);
		general.findViewById(R.id.cartNominalButton).performClick();
		// The rules screen is built from the intent the nominal button started.
		XDSRulesActivity rules = Robolectric.buildActivity(XDSRulesActivity.class, ShoppingScreens.started(general)).setup().get();
		assertEquals("Convites não são reembolsáveis.", ((TextView) rules.findViewById(R.id.shoppingRulesTextView)).getText().toString());

		rules.findViewById(R.id.shoppingRulesNextButton).performClick();
		assertEquals("É preciso aceitar o regulamento para continuar.", ShoppingScreens.dialogMessage());
		// Refused, the screen stays open.
		assertFalse(rules.isFinishing());

		((CheckBox) rules.findViewById(R.id.shoppingRulesAgreeCheckBox)).setChecked(true);
		rules.findViewById(R.id.shoppingRulesNextButton).performClick();
		assertTrue(rules.isFinishing());
		// Both the result code and the "result" extra are 2.
		assertEquals(2, shadowOf(rules).getResultCode());
		assertEquals(2, shadowOf(rules).getResultIntent().getIntExtra("result", 0));
	}

	@Test
	public void anItemsOwnRuleComesBeforeTheTemplates() throws Exception {
		ShoppingScreens.start();
		NominalCartActivity cart = ShoppingScreens.nominalCart(2);
		// The first screen the nominal cart started is answered with result 1; the rules screen is
		// the one the cart starts after that answer.
		shadowOf(cart).receiveResult(ShoppingScreens.started(cart), 1, new Intent().putExtra("result", 1));
		XDSRulesActivity rules = Robolectric.buildActivity(XDSRulesActivity.class, ShoppingScreens.started(cart)).setup().get();
		assertEquals("Apresente o CRM no credenciamento.", ((TextView) rules.findViewById(R.id.shoppingRulesTextView)).getText().toString());
	}
}
