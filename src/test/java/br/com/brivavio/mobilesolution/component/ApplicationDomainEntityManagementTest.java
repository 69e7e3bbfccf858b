/*
 * Synchronizes the SCHEDULE domain entities under parent 0 from the stub server, then checks what
 * ApplicationDomainEntityManagement finds: the schedule with version 7 and id 32, and nothing for
 * SCHEDULE_SPEAKER under 32 or for MAP under 0.
 */
package br.com.brivavio.mobilesolution.component;

import android.content.Context;

import br.com.brivavio.mobile.diabetes2013.DiabetesManagement;
import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.ApplicationDomainEntityVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ApplicationDomainEntityManagementTest {

	@Test
	public void fetchesAndStoresTheContentsDomainEntities() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestServer.start(context);
		// Constructed after the server settings and before the management it tests.
		new DiabetesManagement(context, null);
		final TestServer.Recorder ui = new TestServer.Recorder();
		ApplicationDomainEntityManagement management = new ApplicationDomainEntityManagement(context, "SCHEDULE", ui);
		management.synchronize(0);
		// An error also ends the wait, so the assertions below are what tell success from failure.
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				return ui.count() > 0;
			}
		});
		ApplicationDomainEntityVO schedule = management.findByParentIdAndEntityName(0, "SCHEDULE");
		assertEquals(7, schedule.getVersion());
		assertEquals(32, schedule.getApplicationDomainEntityId());
		assertNull(management.findByParentIdAndEntityName(32, "SCHEDULE_SPEAKER"));
		assertNull(management.findByParentIdAndEntityName(0, "MAP"));
	}
}
