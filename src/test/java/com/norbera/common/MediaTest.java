/*
 * Drives the media screens by list taps and by launch URNs of the form
 * urn:norbera:all:media:id:<id>. LaunchedIntent calls NorbeRaLaunchFactory.LaunchURN on the main
 * activity and returns the next intent it started, for items handed to another app. Loaded reads
 * the HTML the web view in a list row was given, and Viewer looks for the PDF viewer in the view
 * tree and returns null until one exists.
 */
package com.norbera.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.radaee.reader.PDFViewer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Media list, slide decks, the internal PDF viewer and the media items that open other screens or apps. */
public class MediaTest extends AppHarness
{
	@Test
	public void mediaListShowsItsTypesAndADeckWalksItsSlides() throws Exception
	{
		Activity list = MoreItem("Media");
		List<String> rows = ListRows(list);
		assertEquals(4, rows.size());		// the default types xpub, pdf and int/html, by name
		assertTrue(rows.get(0), rows.get(0).startsWith("Keynote Deck"));
		assertTrue(rows.get(1), rows.get(1).startsWith("Keynote Slides"));
		assertTrue(rows.get(2), rows.get(2).startsWith("Welcome Article"));
		assertTrue(rows.get(3), rows.get(3).startsWith("Workshop Handout"));

		Activity slides = TapRow(list, "Keynote Deck");
		// Waits for the page counter, shown as current / total.
		Until(() -> Text(slides).contains(" / "));
		assertTrue(Text(slides), Text(slides).startsWith("Keynote Deck | Back | 1 / 2 | Next"));
		slides.getWindow().getDecorView().findViewWithTag("next").performClick();
		// Next is clicked twice on a two-slide deck yet the counter reads 2 / 2, so it stops at
		// the last slide.
		slides.getWindow().getDecorView().findViewWithTag("next").performClick();
		assertTrue(Text(slides), Text(slides).contains("2 / 2"));
		slides.getWindow().getDecorView().findViewWithTag("back").performClick();
		assertTrue(Text(slides), Text(slides).contains("1 / 2"));
	}

	@Test
	public void pdfOpensInTheInternalViewer() throws Exception
	{
		Activity pdf = TapRow(MoreItem("Media"), "Workshop Handout");
		assertTrue(pdf instanceof IntPdfActivity);
		Until(() -> Viewer(pdf) != null);
		assertEquals("Page 1 of 1", Viewer(pdf).getContentDescription());
	}

	@Test
	public void encryptedPdfIsDecryptedWithTheDocumentKey() throws Exception
	{
		// The key is stored in settings before launch; the viewer showing page 1 of 1 shows the
		// protected file opened.
		ApplicationData.SetSettingString("document_key", "sample-document-key", main);
		Activity pdf = Launch("urn:norbera:all:pdf:url:doc/clients/demo/sample/media/keynote_protected.pdf");
		Until(() -> Viewer(pdf) != null);
		assertEquals("Page 1 of 1", Viewer(pdf).getContentDescription());
	}

	@Test
	public void mediaItemsOpenTheirScreensAndApps() throws Exception
	{
		Intent youtube = LaunchedIntent("urn:norbera:all:media:id:m2");
		assertEquals(Intent.ACTION_VIEW, youtube.getAction());
		// A youtube item becomes a VIEW intent for its watch address.
		assertEquals("https://www.youtube.com/watch?v=sample01", youtube.getDataString());

		Intent video = LaunchedIntent("urn:norbera:all:media:id:m3");
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/mp4", video.getType());
		// A video item becomes a VIEW intent typed video/mp4 whose address ends with the media
		// path.
		assertTrue(video.getDataString(), video.getDataString().endsWith("/doc/clients/demo/sample/media/workshop.mp4"));

		Activity web = Launch("urn:norbera:all:media:id:m5");
		assertTrue(web instanceof WebActivity);
		// A web item opens WebActivity with its address in the url extra.
		assertEquals("file:///android_asset/html/venue.html", web.getIntent().getStringExtra("url"));

		Activity article = Launch("urn:norbera:all:media:id:m6");
		assertTrue(article instanceof IntHtmlViewActivity);
		assertTrue(Loaded(article, 1), Loaded(article, 1).contains("<h1>Welcome</h1>"));

		Activity slides = Launch("urn:norbera:all:media:id:m1");
		assertTrue(slides instanceof SlidesActivity);

		Activity list = Launch("urn:norbera:all:media:type:video|youtube");
		List<String> rows = ListRows(list);
		assertEquals(2, rows.size());		// by name: the youtube row, then the video row (its still with a play mark)
		assertTrue(rows.get(0), rows.get(0).startsWith("Keynote Video"));
		assertEquals("\u25B6", rows.get(1));
	}

	private Intent LaunchedIntent(String urn)
	{
		// LaunchURN must report true, and a null next intent fails the test because nothing was
		// started through the main activity.
		assertTrue(urn, NorbeRaLaunchFactory.LaunchURN(main, urn, main));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertNotNull(urn, intent);
		return intent;
	}

	/** What the web view in the list row at the position loaded. */
	static String Loaded(Activity a, int position)
	{
		ListView lv = ShownList(a);
		List<WebView> webs = new ArrayList<>();
		// Builds the row view from the adapter and takes its first WebView; the data is what was
		// last passed to loadDataWithBaseURL.
		Find(lv.getAdapter().getView(position, null, lv), WebView.class, webs);
		return shadowOf(webs.get(0)).getLastLoadDataWithBaseURL().data;
	}

	/** The screen's PDF viewer once it shows, else null. */
	static PDFViewer Viewer(Activity a)
	{
		List<PDFViewer> viewers = new ArrayList<>();
		Find(a.getWindow().getDecorView(), PDFViewer.class, viewers);
		// Null while no viewer is in the tree, so callers can wait for it to appear.
		return viewers.isEmpty() ? null : viewers.get(0);
	}
}
