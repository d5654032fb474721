/*
 * Checks the content update path against a local EventServer serving a copied tree, so each test
 * can publish into its own temporary folder. Setup points the app at the server, installs build 1
 * from the assets as the first run does, and records the installed event folder. A test may then
 * publish build 2, and it runs ManifestDownload with a handler that records the finished flag,
 * polling until the flag arrives. With a newer manifest the package is fetched and unpacked, and a
 * later ManifestDownload reads the new build. With the same build no package file appears locally.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norbera.server.EventServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Content update from the event server stand-in: a newer build is fetched and installed, the same build is not. */
@RunWith(RobolectricTestRunner.class)
public class ContentUpdateTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private EventServer server;
	private Activity activity;
	private File published;
	private String eventDir;

	@Before
	public void setUp() throws Exception
	{
		File root = tmp.newFolder("server");
		// PublishBuild2 writes into the published folder, so the server serves a copy and the
		// source tree stays as it is.
		CopyTree(new File("stubs/server"), root);
		published = new File(root, "doc/clients/demo/sample/published");
		server = new EventServer(root);
		// PointAt starts the server and stores its address and the manifest credentials in the
		// settings.
		AppHarness.PointAt(server);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The app context must be set before ManifestDownload is built.
		ApplicationData.SetApplicationContext(activity);
		// The first run's install of build 1 from the assets, as the launcher does it
		assertTrue(new ManifestDownload(activity, new ApplicationDataHelper(), true, "sample").CopyAssetToLocal(activity));
		// The installed event folder is read later for the build 1 files and the updated results.
		eventDir = ApplicationData.GetLocalPath(activity, "", "sample");
	}

	@After
	public void tearDown()
	{
		// Stopping the server frees its port for the next test.
		server.Stop();
	}

	@Test
	public void newerBuildIsDownloadedAndUnpacked() throws Exception
	{
		String layout2 = PublishBuild2();

		// true means the download reported an update.
		assertTrue(RunUpdate());
		String manifest = Read(new File(eventDir, "manifest.xml"));
		assertTrue(manifest.contains("build=\"2\""));
		// The installed layout is exactly the text that was published.
		assertEquals(layout2, Read(new File(eventDir, "layout_2.xml")));
		assertTrue(new File(eventDir, "event_2.jet").isFile());
		// The next start reads the new build
		ManifestDownload next = new ManifestDownload(activity, null, true, "sample");
		// A fresh ManifestDownload reads the installed manifest, so this shows the new build
		// survives to the next start.
		assertEquals("2", next.GetManifestVersion());
		assertEquals("layout_2.xml", next.GetItem("layout").GetFileName());
	}

	@Test
	public void sameBuildFetchesNothing() throws Exception
	{
		// With no newer build the update reports false, and the local manifest stays at build 1.
		assertFalse(RunUpdate());
		assertTrue(Read(new File(eventDir, "manifest.xml")).contains("build=\"1\""));
		NetworkStream stream = new NetworkStream();
		stream.SetAuthentication("publisher", "pub-2468");
		String location = ApplicationData.GetDefine(activity, "MANIFEST_URL_LOCATION");
		assertEquals(NetworkStream.SUCCESS, stream.FileExistsOnNetwork(location + "manifest.xml"));
		// The server has the manifest but no package_2.zip, so there is nothing for the app to
		// fetch.
		assertEquals(NetworkStream.DOES_NOT_EXIST, stream.FileExistsOnNetwork(location + "package_2.zip"));
		// No package file may be left in the event folder.
		for (String name : new File(eventDir).list())
			assertFalse(name, name.startsWith("package_"));
	}

	// Runs the update as the app does (the manifest URL from its define) and gives what it reports
	private boolean RunUpdate() throws Exception
	{
		// A one-element array lets the anonymous handler set the result; it stays null until the
		// callback fires.
		final Boolean[] result = new Boolean[1];
		ManifestDownload md = new ManifestDownload(activity, new ManifestDownloadHandler()
		{
			public void ManifestDownloadFinished(boolean bUpdated) { result[0] = bUpdated; }
			public void ManifestDownloadUpdate(int perc) {}
			public void ManifestAuxillaryPerc(int perc) {}
			public void ManifestAuxillaryFilesDownloaded() {}
			public void ManifestAuxillaryFilesDownloadFailed() {}
		}, true, "sample");
		// The URL has to be set before execute starts the download.
		md.SetURL(ApplicationData.GetDefine(activity, "MANIFEST_URL_LOCATION") + "manifest.xml");
		md.execute();
		// Until polls for at most 10 s; if the callback never came, the assert that follows fails
		// instead of unboxing null.
		AppHarness.Until(() -> result[0] != null);
		assertTrue("the update did not finish", result[0] != null);
		return result[0];
	}

	// Publishes build 2 of the sample event on the stand-in: every item at vers 2 (the installed build 1 files,
	// the layout changed), in package_2.zip with manifest_tmp.xml, and the new manifest beside it
	private String PublishBuild2() throws Exception
	{
		// Every vers="1" becomes vers="2", so every item is updated.
		String manifest = Read(new File(published, "manifest.xml")).replace("build=\"1\"", "build=\"2\"")
			.replace("vers=\"1\"", "vers=\"2\"");
		// The new layout differs only by a comment, which lets the test tell it apart from build
		// 1.
		String layout2 = Read(new File(eventDir, "layout_1.xml")).replace("</Layout>", "<!-- build 2 --></Layout>");
		assertTrue(layout2.contains("build 2"));
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(published, "package_2.zip"))))
		{
			zip.putNextEntry(new ZipEntry("manifest_tmp.xml"));
			zip.write(manifest.getBytes(StandardCharsets.UTF_8));
			// Each item gives one entry: for example, <Item s="layout" vers="2" type="xml" becomes
			// layout_2.xml.
			Matcher m = Pattern.compile("<Item s=\"([a-z]+)\" vers=\"2\" type=\"([a-z]+)\"").matcher(manifest);
			while (m.find())
			{
				zip.putNextEntry(new ZipEntry(m.group(1) + "_2." + m.group(2)));
				if (m.group(1).equals("layout"))
					zip.write(layout2.getBytes(StandardCharsets.UTF_8));
				else
					zip.write(Files.readAllBytes(new File(eventDir, m.group(1) + "_1." + m.group(2)).toPath()));
			}
		}
		// The manifest is rewritten only after the zip is closed, so build 2 is announced once its
		// package is complete.
		Files.write(new File(published, "manifest.xml").toPath(), manifest.getBytes(StandardCharsets.UTF_8));
		return layout2;
	}

	private static String Read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static void CopyTree(File from, File to) throws Exception
	{
		// Folders are recreated as the copy descends; a file that already exists at the target
		// makes Files.copy throw.
		to.mkdirs();
		for (File f : from.listFiles())
		{
			if (f.isDirectory())
				CopyTree(f, new File(to, f.getName()));
			else
				Files.copy(f.toPath(), new File(to, f.getName()).toPath());
		}
	}
}
