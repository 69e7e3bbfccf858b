/*
 * Tests that ApplicationClientVersionManagement gets the app's settings, among them the S3 key,
 * access key and bucket, from the test server. When the server can't be reached, it falls back to
 * the copy kept from an earlier successful call. With neither the server nor a kept copy, it
 * returns null.
 */
package br.com.brivavio.mobilesolution.uikit.manager;

import android.content.Context;

import br.com.brivavio.mobilesolution.TestServer;
import br.com.brivavio.mobilesolution.uikit.valueobjects.ApplicationVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ApplicationClientVersionManagementTest {

	@Test
	public void applicationComesFromTheServerThenFromTheKeptCopy() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestServer.start(context);
		ApplicationVO application = new ApplicationClientVersionManagement(context).getApplication();
		assertEquals("AKTEST", application.getAmazonS3Key());
		assertEquals("SECRETTEST", application.getAmazonS3AccessKey());
		assertEquals("mobapp-test", application.getAmazonS3Bucket());

		// Once the server is dead, the bucket can only come from the copy kept by the first call.
		TestServer.pointAt(context, TestServer.DEAD_ENDPOINT);
		assertEquals("mobapp-test", new ApplicationClientVersionManagement(context).getApplication().getAmazonS3Bucket());
	}

	@Test
	public void noServerAndNoKeptCopyGivesNull() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Robolectric starts each test with a fresh application, so no copy kept by the other test
		// is left here.
		TestServer.pointAt(context, TestServer.DEAD_ENDPOINT);
		assertNull(new ApplicationClientVersionManagement(context).getApplication());
	}
}
