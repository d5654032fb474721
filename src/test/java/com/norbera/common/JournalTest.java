package com.norbera.common;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

/** Journal volumes and issues, an issue's articles by category, an article and its full text. */
public class JournalTest extends AppHarness
{
	@Test
	public void volumesIssueArticleAndItsFullText() throws Exception
	{
		Activity journal = MoreItem("Journal");
		// issue 1's articles come with the event package, issue 2's from the server
		Until(() -> ListRows(journal).contains("Summer 2025 | 2"));
		assertEquals(Arrays.asList("Volume 1", "Spring 2025 | 2", "Summer 2025 | 2"), ListRows(journal));
		// an issue's icon that arrives while its row is shown takes the place of the spinner (view ids 101, 106)
		ApplicationData.Get(journal).GetImageLibrary(journal).ResetItem(ApplicationData.Get(journal).GetDomain(journal) + "doc/clients/demo/sample/journal/issue.png");
		ListView lv = ShownList(journal);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(106).getVisibility());
		Until(() -> row.findViewById(101).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row.findViewById(106).getVisibility());

		Activity summer = TapRow(journal, "Summer 2025");
		assertEquals(Arrays.asList("Research", "Measuring Crowd Flow", "Reviews", "Review: Hybrid Venues"), ListRows(summer));

		Activity spring = TapRow(journal, "Spring 2025");
		assertTrue(Text(spring), Text(spring).startsWith("Spring 2025 | "));
		assertEquals(Arrays.asList("Reviews", "Exhibitor Spotlight", "Research", "Keynote Transcript"), ListRows(spring));

		Activity article = TapRow(spring, "Keynote Transcript");
		assertTrue(article instanceof IntHtmlViewActivity);
		assertTrue(ListRows(article).contains("Read Full Article"));
		Activity pdf = TapRow(article, "Read Full Article");
		assertTrue(pdf instanceof IntPdfActivity);
		Until(() -> MediaTest.Viewer(pdf) != null);
		assertEquals("Page 1 of 1", MediaTest.Viewer(pdf).getContentDescription());
	}
}
