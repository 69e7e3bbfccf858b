/*
 * Covers the documents screen and its detail screen against the stub server. The list shows the
 * gallery's files by title. A tap downloads the file into a folder named after the application on
 * external storage and offers a chooser to view it, and the detail screen loads its downloaded
 * copy into a web view. Two tests point at a file the bucket lacks and expect the wait dialog to
 * close and a toast to explain, with nothing started or loaded. Each test starts the server
 * through ComponentScreens, which also sets the application name and bucket settings the downloads
 * read.
 */
package br.com.brivavio.mobilesolution.component.documents;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {

	@Test
	public void listsTheFilesAndOffersAViewerForTheDownloadedOne() throws Exception {
		ComponentScreens.start();
		DocumentActivity activity = ComponentScreens.open(DocumentActivity.class,
				ComponentScreens.intent(DocumentActivity.class, "DOCUMENTS", "Documentos")).get();
		// Here the list sits inside a ListViewProgress with this id, not in a fragment.
		ListView list = ((ListViewProgress) activity.findViewById(R.id.documentsListFragment)).getListView();
		// the files of the gallery, by title; the picture is left out
		ComponentScreens.rows(list, 2);
		assertEquals("Anais", ((TextView) list.getChildAt(0).findViewById(R.id.documentItemName)).getText().toString());
		assertEquals("Programa", ((TextView) list.getChildAt(1).findViewById(R.id.documentItemName)).getText().toString());

		// Row 1 is Programa, whose file the bucket has.
		ComponentScreens.tap(list, 1);
		final ShadowActivity screen = shadowOf(activity);
		// The download has to finish before anything is started, so the test polls for the started
		// intent.
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return screen.peekNextStartedActivity() != null;
			}
		});
		Intent chooser = screen.getNextStartedActivity();
		// The view request comes wrapped in a chooser, with the real intent held in its
		// EXTRA_INTENT extra.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The folder name comes from Constants.APPLICATION_NAME, which ComponentScreens.start sets
		// to Diabetes 2013.
		File file = new File(Environment.getExternalStorageDirectory(), "Diabetes 2013/programa.pdf");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals("application/pdf", view.getType());
		// The bytes on disk match the server's body for programa.pdf.
		assertEquals("%PDF-1.4 programa\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void detailShowsTheDocumentOfTheGivenAddress() throws Exception {
		ComponentScreens.start();
		Intent intent = ComponentScreens.intent(DocumentItemDetailActivity.class, "DOCUMENTS", "Documentos");
		// The detail screen takes its address from documentUrl; the last path part, programa.pdf,
		// becomes the name of the cached file.
		intent.putExtra("documentUrl", "https://s3.amazonaws.com/mobapp-test/5648/docs/programa.pdf");
		DocumentItemDetailActivity activity = ComponentScreens.open(DocumentItemDetailActivity.class, intent).get();
		// The detail screen saves under CacheImagens, not in the application folder the list uses.
		File file = new File(Environment.getExternalStorageDirectory(), "CacheImagens/programa.pdf");
		final WebView page = (WebView) activity.findViewById(R.id.documentItemDetailWebview);
		// the download runs off the main thread
		ComponentScreens.await(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The web view is given the file URI of the cached copy, not the remote address.
		assertEquals(Uri.fromFile(file).toString(), shadowOf(page).getLastLoadedUrl());
		assertEquals("%PDF-1.4 programa\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aFileMissingOnS3ClosesTheWaitAndSaysSo() throws Exception {
		ComponentScreens.start();
		DocumentActivity activity = ComponentScreens.open(DocumentActivity.class,
				ComponentScreens.intent(DocumentActivity.class, "DOCUMENTS", "Documentos")).get();
		ListView list = ((ListViewProgress) activity.findViewById(R.id.documentsListFragment)).getListView();
		// the first file, Anais, is not in the bucket
		ComponentScreens.rows(list, 2);
		// Row 0 is Anais.
		ComponentScreens.tap(list, 0);
		// The tap shows the wait dialog at once, before the download fails.
		final Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				return !wait.isShowing() && ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// The list's toast carries the error code of the failed request.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("NoSuchKey"));
		// No viewer is offered after a failed download.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void detailOfAFileMissingOnS3ClosesTheWaitAndSaysSo() throws Exception {
		ComponentScreens.start();
		Intent intent = ComponentScreens.intent(DocumentItemDetailActivity.class, "DOCUMENTS", "Documentos");
		// anais.docx is the file the bucket lacks.
		intent.putExtra("documentUrl", "https://s3.amazonaws.com/mobapp-test/5648/docs/anais.docx");
		final DocumentItemDetailActivity activity = ComponentScreens.open(DocumentItemDetailActivity.class, intent).get();
		ComponentScreens.await(new Callable<Boolean>() {
			public Boolean call() {
				// The test reads the screen's progressDialog field directly; it must exist, must
				// have been dismissed, and a toast must have appeared.
				return activity.progressDialog != null && !activity.progressDialog.isShowing() && ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// The detail screen puts its own prefix on the error text, while the list screen's toast
		// is checked only for the error code.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Oh no! "));
		// Nothing was loaded into the web view.
		assertNull(shadowOf((WebView) activity.findViewById(R.id.documentItemDetailWebview)).getLastLoadedUrl());
	}
}
