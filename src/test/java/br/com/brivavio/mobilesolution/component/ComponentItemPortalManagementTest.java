/*
 * Checks that synchronizing the portal for content 5648 fills the local store with that content's
 * components in order, and that a later sync applies the server's reordering and removal. Each
 * sync goes through the helper below, which calls synchronize and then polls until the recorder
 * given to the management object counts one more callback, so the assertions run only after the
 * work has reported back.
 */
package br.com.brivavio.mobilesolution.component;

import android.content.Context;

import br.com.brivavio.mobile.diabetes2013.DiabetesManagement;
import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.ComponentItemPortalVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ComponentItemPortalManagementTest {

	@Test
	public void syncStoresTheContentsComponentsAndFollowsLaterChanges() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StubServer server = TestServer.start(context);
		TestServer.Recorder ui = new TestServer.Recorder();
		ComponentItemPortalManagement management = new DiabetesManagement(context, ui).getPortalManagement();
		// Before any sync the store has nothing for this content and answers null, not an empty
		// list.
		assertNull(management.findByContentId(5648));

		sync(management, ui);
		assertEquals("[ALERT, INFORMATION, VENUE]", codes(management.findByContentId(5648)));
		assertEquals(1, management.findByContentIdAndComponentDefinitionCode(5648, "ALERT").getAckNeeded());

		List<Map<String, Object>> components = server.table("components");
		// Row 12 is moved to the end and row 13 is removed on the server; the expected result
		// shows these are the ALERT and VENUE rows, so the next sync must both reorder and drop.
		StubServer.find(components, "contentComponentId", 12).put("orderBy", 5);
		components.remove(StubServer.find(components, "contentComponentId", 13));
		sync(management, ui);
		assertEquals("[INFORMATION, ALERT]", codes(management.findByContentId(5648)));
	}

	private static void sync(ComponentItemPortalManagement management, final TestServer.Recorder ui) throws Exception {
		// The count is taken before the call, so the wait needs a new callback and not one left
		// over from the first sync.
		final int before = ui.count();
		management.synchronize(5648);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return ui.count() > before;
			}
		});
	}

	private static String codes(List<ComponentItemPortalVO> components) {
		List<String> codes = new ArrayList<String>();
		for (ComponentItemPortalVO component : components) {
			codes.add(component.getComponentDefinitionCode());
		}
		return codes.toString();
	}
}
