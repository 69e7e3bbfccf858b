/*
 * Reads an object through the S3 client after TestServer.start, which also sets the s3.endpoint
 * system property to the stub server's base, and compares the first line of the object's content.
 */
package br.com.brivavio.mobilesolution.aws;

import br.com.brivavio.mobilesolution.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class S3Test {

	@Test
	public void fetchesAnObjectTheServerHolds() throws Exception {
		TestServer.start(RuntimeEnvironment.getApplication());
		InputStream in = S3.getInstance("AKTEST", "SECRETTEST").getObject("mobapp-test", "hello.txt").getObjectContent();
		assertEquals("hello from s3", new Scanner(in, "UTF-8").nextLine());
		in.close();
	}
}
