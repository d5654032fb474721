/*
 * Checks the event data layer against the sample package under Robolectric. Each test starts from
 * a reset ApplicationData bound to a fresh activity and the "sample" event. The table tests unpack
 * the package from assets into the app's files folder through ManifestDownload, then get tables
 * from ApplicationData by name and cast them to their concrete types. Selectors added with
 * AddSelector narrow later queries on the same table object, so a block calls ClearSelectors
 * before the next query that must not be narrowed. The profile test needs no unpack; it writes,
 * reads and removes items in the user profile store.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The data layer over the sample event package: first-run unpack, agenda, people, exhibitors,
 * media and the user's local profile store.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest
{
	/**
	 * Created anew by SetUp before each test and passed as the context to every data call.
	 */
	private Activity activity;

	@Before
	public void SetUp()
	{
		// Exit runs first so state left in ApplicationData by an earlier test does not carry into
		// this one; only then are the context and current event set on the new activity.
		ApplicationData.Exit();
		activity = Robolectric.buildActivity(Activity.class).create().get();
		ApplicationData.SetApplicationContext(activity);
		// Makes "sample" the current event; the unpack writes into a folder of this name under the
		// files directory, as the first test checks.
		ApplicationData.SetCurrentConfid("sample", activity);
	}

	/**
	 * Shared first step of the table tests: copies the bundled package to local storage and fails
	 * the test at once if the copy reports false, so later query failures point at the queries
	 * rather than at the unpack.
	 */
	private void Unpack()
	{
		assertTrue(new ManifestDownload(activity, new ApplicationDataHelper(), true, "sample").CopyAssetToLocal(activity));
	}

	@Test
	public void FirstRunUnpacksThePackageIntoTheEventFolder()
	{
		// Built with the same arguments Unpack uses, so this test checks the same unpack the other
		// tests depend on.
		ManifestDownload manifest = new ManifestDownload(activity, new ApplicationDataHelper(), true, "sample");
		// On a fresh files folder there is no manifest yet, which is what makes this a first run.
		assertFalse(manifest.ManifestExists(activity));
		assertTrue(manifest.CopyAssetToLocal(activity));

		File dir = new File(activity.getFilesDir(), "sample");
		// Each file the package must yield; the _1 suffix on the data files matches the manifest
		// version 1 asserted below.
		for (String name : new String[] { "manifest.xml", "event_1.jet", "layout_1.xml", "activity_1.xml", "categories_1.xml",
				"exhcategories_1.xml", "timeblocks_1.xml", "maps_1.xml", "contacts_1.xml", "alert.xml", "ad.xml" })
			assertTrue(name, new File(dir, name).isFile());
		assertTrue(manifest.ManifestExists(activity));
		// The manifest read back through ApplicationData gives version 1, and item paths resolve
		// into the event folder with that suffix, e.g. "event" to sample/event_1.jet.
		assertEquals("1", ApplicationData.GetManifestDownload(activity).GetManifestVersion());
		assertEquals(new File(dir, "event_1.jet").getPath(), ApplicationData.GetItemPath(activity, "event"));
	}

	@Test
	public void AgendaByCategoryAndByDate()
	{
		Unpack();
		// The cast fails if the name maps to another table class.
		AgendaTable agenda = (AgendaTable)ApplicationData.GetTable(activity, "agenda");

		// No selector: every session is counted (the count query needs its table alias)
		assertEquals(12, agenda.GetNumItems());

		// Three distinct dates; GetDayDate counts from 0, so index 1 is the second day,
		// 2027-03-16.
		assertEquals(3, agenda.GetNumDays());
		assertEquals("2027-03-16", agenda.GetDayDate(1));

		// A category, top-level sessions only, day by day (as AgendaCategoryViewActivity does)
		agenda.AddSelector("categoryid", "Workshop");
		// An empty parent value keeps only sessions without a parent, leaving sub-sessions out; it
		// combines with the category selector.
		agenda.AddSelector("parent", "");
		ArrayList<String> dates = agenda.GetDistinctValueList("date");
		// The distinct dates come back in ascending order and only for sessions the active
		// selectors let through.
		assertEquals(Arrays.asList("2027-03-15", "2027-03-16", "2027-03-17"), dates);
		// A third selector narrows the same query further; GetIdList then returns the ids ordered
		// by the fields passed.
		agenda.AddSelector("date", "2027-03-15");
		assertEquals(Arrays.asList("1002", "1003", "1004"), agenda.GetIdList("start", "sessnum", "title"));
		// Without this the category, parent and date selectors would still narrow the time search
		// below.
		agenda.ClearSelectors();

		// A time window of one day, and the sub-session of a session
		ArrayList<String> ids = new ArrayList<String>();
		// Collects into ids the sessions of 2027-03-15 between 10:00 and 15:00; the order 1002,
		// 1003, 1005, 1004 is not by id, so it follows the sort fields passed.
		agenda.SearchTimeIds("2027-03-15", "10:00", "15:00", "start", "sessnum", "title", ids, true);
		assertEquals(Arrays.asList("1002", "1003", "1005", "1004"), ids);
		// Cleared again so the sub-session lookup starts with no selectors.
		agenda.ClearSelectors();
		ArrayList<TableData> subs = new ArrayList<TableData>();
		// The list is given one empty holder before the call, as in the org and media lookups
		// below where one holder is added per expected row; the call returns how many it filled.
		subs.add(new AgendaData());
		assertEquals(1, agenda.GetSubSessionList("1011", "sessnum", subs));
		assertEquals("Research Talk: Crowds", ((AgendaData)subs.get(0)).GetTitle());
	}

	@Test
	public void SpeakerAndMemberListsAndSearch()
	{
		Unpack();
		SpeakerTable speakers = (SpeakerTable)ApplicationData.GetTable(activity, "speakers");
		// The eight speaker ids in list order, sp1 first and sp8 last.
		ArrayList<String> list = speakers.GetSpeakerList(new ArrayList<String>());
		assertEquals(8, list.size());
		assertEquals("sp1", list.get(0));
		assertEquals("sp8", list.get(7));

		SpeakerData data = new SpeakerData();
		assertTrue(speakers.GetTableData("sp1", data));
		assertEquals("Grace Adams", data.GetName());
		// Media ids are held as one string of quoted, comma-separated ids, the form GetListFromIds
		// takes below.
		assertEquals("'m1','m2'", data.GetMedia());

		// By name (full-text), then by organisation after the name matches
		ArrayList<String> found = new ArrayList<String>();
		// A lower-case partial name, "gra", matches "Grace Adams". The same found list is reused,
		// and the next result holds only the second search's ids, so each search refills the list
		// rather than appending.
		speakers.GetItemIdsFromSearch("gra", speakers.GetTableQuickSearchFields(), found);
		assertEquals(Arrays.asList("sp1"), found);
		// No speaker name contains "Lakeside", so these hits come from the organisation field, and
		// sp1 from the previous search is gone.
		speakers.GetItemIdsFromSearch("Lakeside", speakers.GetTableQuickSearchFields(), found);
		assertEquals(Arrays.asList("sp7", "sp8"), found);

		MembersTable members = (MembersTable)ApplicationData.GetTable(activity, "members");
		// Members answer the same list and search calls, returning ids mb1 to mb6 in order.
		assertEquals(Arrays.asList("mb1", "mb2", "mb3", "mb4", "mb5", "mb6"), members.GetSpeakerList(new ArrayList<String>()));
		members.GetItemIdsFromSearch("sar", members.GetTableQuickSearchFields(), found);
		assertEquals(Arrays.asList("mb2"), found);
		// Section 11 of the alphabet indexer maps to list position 2, the third member row.
		assertEquals(2, members.GetAlphabetIndexer().getPositionForSection(11));
	}

	@Test
	public void ExhibitorSearchFindsLocations()
	{
		Unpack();
		ExhibitorsTable exhibitors = (ExhibitorsTable)ApplicationData.GetTable(activity, "exhibitors");
		ArrayList<String> found = new ArrayList<String>();
		// A location is searchable, and both exhibitors at Booth 4 are returned, ex4 then ex5.
		exhibitors.GetItemIdsFromSearch("Booth 4", exhibitors.GetTableQuickSearchFields(), found);
		assertEquals(Arrays.asList("ex4", "ex5"), found);
		// Lower-case "contoso" still finds ex3.
		exhibitors.GetItemIdsFromSearch("contoso", exhibitors.GetTableQuickSearchFields(), found);
		assertEquals(Arrays.asList("ex3"), found);

		ExhibitorData data = new ExhibitorData();
		assertTrue(exhibitors.GetTableData("ex1", data));
		// GetLoc is indexed by location; index 0 is the first one.
		assertEquals("Booth 1", data.GetLoc(0));

		// The organisations of a session (as SessionViewActivity lists them)
		ArrayList<TableData> orgs = new ArrayList<TableData>(Arrays.asList(new OrgData(), new OrgData()));
		assertEquals(2, ((OrgTable)ApplicationData.GetTable(activity, "org")).GetListFromIds("'ex1','ex2'", orgs, false));
		assertEquals("Booth 2", ((OrgData)orgs.get(1)).GetLocation());
	}

	@Test
	public void MediaLookups()
	{
		Unpack();
		AgendaTable agenda = (AgendaTable)ApplicationData.GetTable(activity, "agenda");
		AgendaData session = new AgendaData();
		assertTrue(agenda.GetTableData("1001", session));

		MediaTable media = (MediaTable)ApplicationData.GetTable(activity, "media");
		ArrayList<TableData> rows = new ArrayList<TableData>();
		// One MediaData holder per media id of the session, sized by GetNumMedia.
		for (int i = 0; i < session.GetNumMedia(); i++)
			rows.add(new MediaData());
		// All three media ids of session 1001 are filled.
		assertEquals(3, media.GetListFromIds(session.GetMedia(), rows, false));

		MediaData video = new MediaData();
		assertTrue(media.GetTableData("m2", video));
		assertEquals("youtube", video.GetType());
		assertEquals(320, video.GetWidth());
		assertEquals(180, video.GetHeight());
		// A refilled holder takes the new row's size
		assertTrue(media.GetTableData("m4", video));
		assertEquals(0, video.GetWidth());

		media.AddSelector("mediatype", "pdf");
		// Only the two pdf rows, ordered by name.
		assertEquals(Arrays.asList("m4", "m12"), media.GetIdList("name"));
		media.ClearSelectors();

		MediaData article = new MediaData();
		// Articles come from the mediaext table but fill the same MediaData holder; an article's
		// type reads int/pdf.
		assertTrue(ApplicationData.GetTable(activity, "mediaext").GetTableData("a101", article));
		assertEquals("int/pdf", article.GetType());
	}

	@Test
	public void UserProfileStoresReadsAndRemovesItems()
	{
		// The profile is used without unpacking any package.
		UserProfile profile = ApplicationData.GetUserProfile();
		// Schedule and like items carry "1" as their value, while a note carries its text; each
		// Add reports true.
		assertTrue(profile.Add("agenda", "schedule", "1001", "0", "store", "1"));
		assertTrue(profile.Add("agenda", "note", "1002", "0", "store", "Bring a laptop"));
		assertTrue(profile.Add("speakers", "like", "sp1", "0", "store", "1"));

		ArrayList<String> schedule = new ArrayList<String>();
		// Returns the count and fills schedule with the ids of that table and type only, so the
		// note and like items are not counted.
		assertEquals(1, profile.GetFieldArrayFromType("agenda", "schedule", schedule));
		assertEquals("1001", schedule.get(0));
		assertEquals("Bring a laptop", profile.GetItem("agenda", "note", "1002").GetVal());
		assertTrue(profile.ItemExists("speakers", "like", "sp1"));

		// Remove reports true for an existing item; afterwards GetItem returns null and ItemExists
		// false.
		assertTrue(profile.Remove("agenda", "note", "1002"));
		assertNull(profile.GetItem("agenda", "note", "1002"));
		assertTrue(profile.Remove("speakers", "like", "sp1"));
		assertFalse(profile.ItemExists("speakers", "like", "sp1"));

		// The test-state flag is a public item of table "", type "test", tid "state"
		profile.SetTestStateSuccess();
		assertEquals("SUCCESS", profile.GetItem("", "test", "state").GetVal());
	}
}
