package br.com.brivavio.mobile.diabetes2013;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * The README's start: the server replacement with the sample data of stubs/data (on the port of
 * the "port" setting, or a free one), and the launcher activity pointed at it; prints what the
 * home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeScreenStartTest {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(new File("stubs/data/data.json"), Integer.getInteger("port", 0));
		try {
			DiabetesMainActivity home = HomeScreen.launch(server.getAmfEndpoint(), server.getBase()).get();
			GridView grid = HomeScreen.tiles(home, 16);
			String shown = HomeScreen.describe(grid);
			System.out.println("\n" + home.getSupportActionBar().getTitle() + " (server replacement at " + server.getBase() + ")\n" + shown);
			assertTrue(shown, shown.startsWith("Informações\nLocal do Evento\nProgramação\n"));
		} finally {
			server.stop();
		}
	}
}
