/*
 * Loads the app's own content without an account through the management object and waits for the
 * UI recorder to receive a result. It then reads the stored content back through findByContentId.
 * The first assertion shows nothing is stored before the load, so the later values come from it.
 */
package br.com.brivavio.mobilesolution.content;

import android.content.Context;

import br.com.brivavio.mobile.diabetes2013.DiabetesManagement;
import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.content.domain.core.valueobjects.ContentVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContentManagementTest {

	@Test
	public void loadsStoresAndReadsBackTheAppsContent() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		TestServer.start(context);
		final TestServer.Recorder ui = new TestServer.Recorder();
		final ContentManagement management = new DiabetesManagement(context, ui).getContentManagement();
		assertNull(management.findByContentId(context, DiabetesManagement.DIABETES_CONTENT_ID));

		management.loadContentNotAccountRequired(DiabetesManagement.DIABETES_CONTENT_ID);
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				// Any recorded call ends the wait, whether success or error; the next line tells
				// the two apart by requiring a ContentVO in done.
				return ui.count() > 0;
			}
		});
		assertTrue(ui.done.get(0) instanceof ContentVO);
		ContentVO stored = management.findByContentId(context, DiabetesManagement.DIABETES_CONTENT_ID);
		// The banner URL, weather code 244 and title must all come back from what the load stored.
		assertEquals("https://s3.amazonaws.com/mobapp-test/5648/banner.png", stored.getBannerUrl());
		assertEquals(244L, stored.getWeatherCode());
		assertEquals("Congresso de Diabetes", stored.getTitle());
		// Loading without an account still leaves the content marked as joined.
		assertTrue(management.isJoinedContent(DiabetesManagement.DIABETES_CONTENT_ID));
	}
}
