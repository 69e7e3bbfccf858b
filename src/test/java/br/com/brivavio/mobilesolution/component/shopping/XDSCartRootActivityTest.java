/*
 * Checks the cart root list against the stub server. The tests cover the four rows built from the
 * templates, and the count badge on the row whose template has tickets. They also cover what each
 * row's tap starts, and the empty-view message for content with nothing for sale. Started intents
 * are taken from the activity's shadow, and the ShoppingTemplateVO they carry is checked.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateVO;
import br.com.brivavio.mobilesolution.uikit.view.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XDSCartRootActivityTest {

	@Test
	public void listsEachTemplateWithItsTicketsRowAndOpensTheRightScreen() throws Exception {
		ShoppingScreens.start();
		XDSCartRootActivity root = ShoppingScreens.root(4);
		ListView list = ShoppingScreens.list(root);
		assertEquals("Inscrições", title(list, 0));
		assertEquals("Minhas inscrições", title(list, 1));
		assertEquals("Jantar de encerramento", title(list, 2));
		assertEquals("Meus convites", title(list, 3));
		// only the tickets row of a template with tickets shows their count
		assertEquals(null, badge(list, 0));
		assertEquals(null, badge(list, 1));
		assertEquals(null, badge(list, 2));
		assertEquals("2", badge(list, 3));

		// With nothing bought yet, the second row's tap shows a toast and starts no screen.
		ComponentScreens.tap(list, 1);
		assertEquals("Você ainda não tem inscrições.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(root).getNextStartedActivity());

		ComponentScreens.tap(list, 0);
		// Each template call consumes one started intent, so every tap must stay paired with its
		// check in this order.
		assertEquals(71L, template(root, NominalCartActivity.class).getShoppingTemplateid().longValue());
		ComponentScreens.tap(list, 2);
		assertEquals(72L, template(root, XDSGeneralActivity.class).getShoppingTemplateid().longValue());
		ComponentScreens.tap(list, 3);
		// The fourth row passes the template with its tickets, two of them, matching the badge.
		assertEquals(2, template(root, XDSTicketsActivity.class).getTicketsCount().size());
	}

	@Test
	public void aContentWithNothingForSaleSaysSo() throws Exception {
		ShoppingScreens.start();
		Intent intent = ComponentScreens.intent(XDSCartRootActivity.class, "SHOPPING", "Loja");
		// With content 777, the stub offers nothing for sale, so the list ends up showing its
		// empty view.
		intent.putExtra("contentId", Long.valueOf(777));
		XDSCartRootActivity root = ComponentScreens.open(XDSCartRootActivity.class, intent).get();
		final ListView list = ShoppingScreens.list(root);
		ComponentScreens.await(() -> list.getEmptyView() != null && list.getEmptyView().isShown());
		assertEquals("Nenhum ingresso à venda.", ((TextView) list.getEmptyView()).getText().toString());
	}

	/**
	 * Takes the next started intent, checks its target class and returns the template it carries.
	 */
	private static ShoppingTemplateVO template(XDSCartRootActivity root, Class<?> screen) {
		Intent intent = shadowOf(root).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return (ShoppingTemplateVO) intent.getSerializableExtra("shoppingTemplateVO");
	}

	private static String title(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.shoppingCartTitle)).getText().toString();
	}

	/** The badge's text when it shows, or null. */
	static String badge(ListView list, int row) {
		// The badge is not inside the image container but is its sibling at index 1 in the
		// container's parent, so the lookup goes through getParent.
		ViewGroup frame = (ViewGroup) list.getChildAt(row).findViewById(R.id.shoppingCartImageContainer).getParent();
		BadgeView badge = (BadgeView) frame.getChildAt(1);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}
}
