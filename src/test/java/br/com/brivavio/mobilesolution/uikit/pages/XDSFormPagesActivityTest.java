/*
 * Robolectric tests of XDSFormPagesActivity, the paged form a nominal cart opens for each
 * participant. Required fields are checked on the device before anything is sent. Other checks,
 * such as the CPF, come back from the stub server's submitForm, and each accepted page moves to
 * the next. The last page finishes with result 1, which the cart answers by opening the rules
 * screen. The second test recreates the activity, as a rotation does, and checks that the page
 * checks and the finish still work.
 */
package br.com.brivavio.mobilesolution.uikit.pages;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.component.shopping.NominalCartActivity;
import br.com.brivavio.mobilesolution.component.shopping.ShoppingScreens;
import br.com.brivavio.mobilesolution.component.shopping.XDSRulesActivity;
import br.com.brivavio.mobilesolution.uikit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XDSFormPagesActivityTest {

	@Test
	public void pagesAreCheckedHereAndOnTheServerAndTheLastReturnsToTheCart() throws Exception {
		StubServer server = ShoppingScreens.start();
		// The cart starts the form screen, and started() returns that intent so it can build the
		// activity and later deliver the result.
		NominalCartActivity cart = ShoppingScreens.nominalCart(1);
		Intent intent = ShoppingScreens.started(cart);
		final XDSFormPagesActivity forms = Robolectric.buildActivity(XDSFormPagesActivity.class, intent).setup().get();
		assertEquals("Participante", forms.getSupportActionBar().getTitle());

		// an empty required field is refused on the spot
		next(forms);
		assertEquals("Campo obrigatório", field(forms, "nome").getError().toString());
		// No submitForm call was counted, so the refusal came from the device alone.
		assertEquals(0, ComponentScreens.calls(server, "formServiceMobile.submitForm"));

		field(forms, "nome").setText("Ana Lima");
		field(forms, "cpf").setText("123.456.789-00");
		next(forms);
		// The CPF is refused only after the server's reply, so the test waits for the error.
		ComponentScreens.await(() -> field(forms, "cpf").getError() != null);
		assertEquals("CPF inválido", field(forms, "cpf").getError().toString());
		// The name's earlier error is cleared once a value is given.
		assertNull(field(forms, "nome").getError());

		field(forms, "cpf").setText("123.456.789-09");
		next(forms);
		ComponentScreens.await(() -> "Contato".equals(forms.getSupportActionBar().getTitle()));
		// The spinner's preselected value is submitted as-is, which is why "Recife" is stored for
		// cidade.
		assertTrue(view(forms, "cidade") instanceof Spinner);
		field(forms, "email").setText("ana@diabetes.example");
		next(forms);
		ComponentScreens.await(() -> forms.isFinishing());
		assertEquals(1, shadowOf(forms).getResultCode());
		assertEquals(1, shadowOf(forms).getResultIntent().getIntExtra("result", 0));
		assertEquals("Ana Lima", answer(server, "nome"));
		assertEquals("Recife", answer(server, "cidade"));
		assertEquals("ana@diabetes.example", answer(server, "email"));

		// back on the cart, the rules come next
		shadowOf(cart).receiveResult(intent, 1, shadowOf(forms).getResultIntent());
		assertEquals(XDSRulesActivity.class.getName(), ShoppingScreens.started(cart).getComponent().getClassName());
	}

	@Test
	public void afterARotationContinueStillChecksThePageAndTheLastPageStillFinishes() throws Exception {
		StubServer server = ShoppingScreens.start();
		Intent intent = ShoppingScreens.started(ShoppingScreens.nominalCart(1));
		ActivityController<XDSFormPagesActivity> controller = Robolectric.buildActivity(XDSFormPagesActivity.class, intent).setup();
		// The screen is recreated before any input, so the first page's checks must survive it.
		XDSFormPagesActivity rotated = controller.recreate().get();
		next(rotated);
		assertEquals("Campo obrigatório", field(rotated, "nome").getError().toString());
		assertEquals(0, ComponentScreens.calls(server, "formServiceMobile.submitForm"));

		field(rotated, "nome").setText("Ana Lima");
		field(rotated, "cpf").setText("123.456.789-09");
		next(rotated);
		ComponentScreens.await(() -> "Contato".equals(rotated.getSupportActionBar().getTitle()));
		// The second recreation comes on the Contato page, the last one, whose Next must still
		// finish the form.
		final XDSFormPagesActivity forms = controller.recreate().get();
		field(forms, "email").setText("ana@diabetes.example");
		next(forms);
		ComponentScreens.await(() -> forms.isFinishing());
		assertEquals(1, shadowOf(forms).getResultCode());
		assertEquals("ana@diabetes.example", answer(server, "email"));
	}

	private static void next(XDSFormPagesActivity forms) {
		forms.findViewById(R.id.formPageNextButton).performClick();
		// Idling the main looper runs the work the click posted before the test checks the screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static View view(XDSFormPagesActivity forms, String key) {
		// Fields are found by their key as a view tag inside the page container.
		return forms.findViewById(R.id.formPageContainer).findViewWithTag(key);
	}

	private static EditText field(XDSFormPagesActivity forms, String key) {
		return (EditText) view(forms, key);
	}

	private static Object answer(StubServer server, String key) {
		// Scans the stored answers of one answer entity for the given field key, and returns null
		// when no row matches.
		for (Map<String, Object> answer : StubServer.where(server.table("formAnswers"), "entityAnswerId", 91)) {
			if (key.equals(answer.get("fieldKey"))) {
				return answer.get("fieldValue");
			}
		}
		return null;
	}
}
