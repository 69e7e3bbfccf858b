package br.com.brivavio.mobilesolution.component.documents;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentScreens;
import br.com.brivavio.mobilesolution.uikit.listview.ListViewProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {

	@Test
	public void listsTheFilesAndOffersAViewerForTheDownloadedOne() throws Exception {
		ComponentScreens.start();
		DocumentActivity activity = ComponentScreens.open(DocumentActivity.class,
				ComponentScreens.intent(DocumentActivity.class, "DOCUMENTS", "Documentos")).get();
		ListView list = ((ListViewProgress) activity.findViewById(R.id.documentsListFragment)).getListView();
		// the files of the gallery, by title; the picture is left out
		ComponentScreens.rows(list, 2);
		assertEquals("Anais", ((TextView) list.getChildAt(0).findViewById(R.id.documentItemName)).getText().toString());
		assertEquals("Programa", ((TextView) list.getChildAt(1).findViewById(R.id.documentItemName)).getText().toString());

		ComponentScreens.tap(list, 1);
		final ShadowActivity screen = shadowOf(activity);
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return screen.peekNextStartedActivity() != null;
			}
		});
		Intent chooser = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		File file = new File(Environment.getExternalStorageDirectory(), "Diabetes 2013/programa.pdf");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals("application/pdf", view.getType());
		assertEquals("%PDF-1.4 programa\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void detailShowsTheDocumentOfTheGivenAddress() throws Exception {
		ComponentScreens.start();
		Intent intent = ComponentScreens.intent(DocumentItemDetailActivity.class, "DOCUMENTS", "Documentos");
		intent.putExtra("documentUrl", "https://s3.amazonaws.com/mobapp-test/5648/docs/programa.pdf");
		DocumentItemDetailActivity activity = ComponentScreens.open(DocumentItemDetailActivity.class, intent).get();
		File file = new File(Environment.getExternalStorageDirectory(), "CacheImagens/programa.pdf");
		assertEquals(Uri.fromFile(file).toString(), shadowOf((WebView) activity.findViewById(R.id.documentItemDetailWebview)).getLastLoadedUrl());
		assertEquals("%PDF-1.4 programa\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
