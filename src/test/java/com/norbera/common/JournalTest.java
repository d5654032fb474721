package com.norbera.common;

import static org.junit.Assert.*;

import android.app.Activity;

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
