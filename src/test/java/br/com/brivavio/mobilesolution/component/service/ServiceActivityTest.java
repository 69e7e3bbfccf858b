/*
 * Checks the services screen against the stub server. It covers the category segments built from
 * the data, narrowing the list by a tapped segment, and the detail opened from a row. Rows and
 * segments arrive asynchronously, so both are awaited before any assertion.
 */
package br.com.brivavio.mobilesolution.component.service;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;

import com.actionbarsherlock.app.SherlockListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {

	@Test
	public void segmentsFilterTheListByCategoryAndATapOpensTheDetail() throws Exception {
		ComponentScreens.start();
		ServiceActivity activity = ComponentScreens.open(ServiceActivity.class,
				ComponentScreens.intent(ServiceActivity.class, "SERVICE", "Servicos")).get();
		// The list lives in a SherlockListFragment, so the test reaches it through the support
		// fragment manager.
		ListView list = ((SherlockListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.serviceListFragment)).getListView();
		final RadioGroup segments = (RadioGroup) activity.findViewById(R.id.serviceCategoryContainer);
		ComponentScreens.rows(list, 3);
		// The segments are added once the categories load, so their count is awaited on its own,
		// apart from the rows.
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return segments.getChildCount() == 3;
			}
		});
		// The first segment stands for all categories and starts checked, which is why all three
		// services show.
		assertEquals("[Todos, Hospedagem, Transporte]", texts(segments));
		assertTrue(((RadioButton) segments.getChildAt(0)).isChecked());
		assertEquals("[Hotel Central, Onibus Fretado, Taxi Comum]", descriptions(list));

		// Clicking the third segment narrows the list to that category's two services and checks
		// that segment.
		segments.getChildAt(2).performClick();
		ComponentScreens.rows(list, 2);
		assertEquals("[Onibus Fretado, Taxi Comum]", descriptions(list));
		assertTrue(((RadioButton) segments.getChildAt(2)).isChecked());

		// Position 1 of the filtered list is its second row. The detail started from it shows that
		// service's description, category, extra text and address.
		ComponentScreens.tap(list, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ServiceDetailActivity detail = Robolectric.buildActivity(ServiceDetailActivity.class, intent).setup().get();
		assertEquals("Taxi", text(detail, R.id.serviceDescription));
		assertEquals("Transporte", text(detail, R.id.serviceCategory));
		assertEquals("24 horas", text(detail, R.id.serviceDetailAdvText));
		assertEquals("Portao 1", text(detail, R.id.serviceDetailAddress));

		// Going back to the first segment restores all three services.
		segments.getChildAt(0).performClick();
		ComponentScreens.rows(list, 3);
	}

	private static String texts(RadioGroup group) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			texts.add(((TextView) group.getChildAt(i)).getText().toString());
		}
		return texts.toString();
	}

	/**
	 * Reads the description view of each laid-out row, in order, as a bracketed list.
	 */
	private static String descriptions(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(R.id.serviceDescription)).getText().toString());
		}
		return texts.toString();
	}

	private static String text(ServiceDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}
}
