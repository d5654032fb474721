package com.norbera.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norbera.server.EventServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as a user does: the event server stand-in on a free port, the launcher, the first-run unpack,
 * the app-password dialog answered with a user of the sample event, then the tabs. Tests open screens from there
 * the way the app opens them (a tab, a URN, a list tap).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness
{
	protected EventServer server;
	protected NorbeRaMain main;
	/** The launcher's life cycle (pause it as a screen opened over it does). */
	protected static ActivityController<NorbeRaMain> launcher;

	@Before
	public void StartApp() throws Exception
	{
		server = new EventServer(ServerRoot());
		main = StartLauncher(server);
		AnswerGate("alice", "alice-pw", "user:ok");
		Until(() -> ApplicationData.GetSettingBool("urn:norbera:udent:app_auth", main));
		assertTrue("logged in through the app-password dialog", ApplicationData.GetSettingBool("urn:norbera:udent:app_auth", main));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	/** The folder that the stand-in serves. */
	protected File ServerRoot() throws Exception
	{
		return new File("stubs/server");
	}

	/** Starts the stand-in, points the app at it and starts the launcher; returns once the app-password dialog shows. */
	protected static NorbeRaMain StartLauncher(EventServer server) throws Exception
	{
		PointAt(server);
		return Launcher();
	}

	/** Starts the stand-in and points the app, fresh as at its first start, at it. */
	protected static void PointAt(EventServer server)
	{
		int port = server.Start();
		Context app = RuntimeEnvironment.getApplication();
		ApplicationData.Exit();
		NorbeRaActivity.appPasswordAuthRunning = false;	// a new process, as each start on a phone
		ApplicationData.SetSettingString("server", "http://127.0.0.1:" + port, app);
		ApplicationData.SetSettingString("manifest_user", "publisher", app);
		ApplicationData.SetSettingString("manifest_password", "pub-2468", app);
	}

	/** Starts the launcher; returns once the app-password dialog shows. */
	protected static NorbeRaMain Launcher() throws Exception
	{
		launcher = Robolectric.buildActivity(NorbeRaMain.class).setup();
		NorbeRaMain main = launcher.get();
		Until(() -> GateDialog() != null);
		return main;
	}

	/** The app-password dialog when it shows, else null. */
	protected static Dialog GateDialog()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().findViewWithTag("user:ok") != null ? dialog : null;
	}

	/** Types user and password into the app-password dialog and presses its button "user:ok" or "user:cancel". */
	protected static void AnswerGate(String user, String password, String button)
	{
		Dialog dialog = GateDialog();
		List<EditText> edits = new ArrayList<>();
		Find(dialog.getWindow().getDecorView(), EditText.class, edits);
		edits.get(edits.size() - 2).setText(user);
		edits.get(edits.size() - 1).setText(password);
		dialog.getWindow().getDecorView().findViewWithTag(button).performClick();
	}

	@After
	public void StopServer()
	{
		server.Stop();
	}

	/** Runs the main looper, and waits for background work, until the condition holds (at most 10 s). */
	protected static void Until(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates and resumes the activity that the intent names, as the system does when the app starts it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T Open(Intent intent) throws Exception
	{
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(c, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The screen that `from` started last. */
	protected static <T extends Activity> T Started(Activity from) throws Exception
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("a screen was started", intent);
		return Open(intent);
	}

	/** Opens a URN from the tab screen, as a link or a layout item does. */
	protected <T extends Activity> T Launch(String urn) throws Exception
	{
		assertTrue("launched " + urn, NorbeRaLaunchFactory.LaunchURN(main, urn, main));
		return Started(main);
	}

	/** Opens the screen of the tab with the given tag (the layout item's name). */
	protected <T extends Activity> T Tab(String name) throws Exception
	{
		TabHost.TabSpec spec = shadowOf(main.tabHost).getSpecByTag(name);
		assertNotNull("tab " + name, spec);
		return Open(shadowOf(spec).getContentAsIntent());
	}

	/** The titles of the tab bar, in order (the tabs' indicator labels). */
	protected static List<String> TabTitles(TabHost tabHost)
	{
		List<String> titles = new ArrayList<>();
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(tabHost), "tabSpecs");
		for (TabHost.TabSpec spec : specs)
			titles.add(shadowOf(spec).getIndicatorLabel());
		return titles;
	}

	/** The texts that the screen shows, in order, separated by " | ". */
	protected static String Text(Activity activity)
	{
		return Text(activity.getWindow().getDecorView());
	}

	protected static String Text(View root)
	{
		List<TextView> views = new ArrayList<>();
		Find(root, TextView.class, views);
		StringBuilder sb = new StringBuilder();
		for (TextView tv : views)
			if (tv.isShown() && tv.getText().length() > 0)
				sb.append(tv.getText()).append(" | ");
		return sb.toString();
	}

	/** The screen's first shown list. */
	protected static ListView ShownList(Activity activity)
	{
		List<ListView> lists = new ArrayList<>();
		Find(activity.getWindow().getDecorView(), ListView.class, lists);
		for (ListView lv : lists)
			if (lv.isShown() && lv.getAdapter() != null)
				return lv;
		throw new AssertionError("no list shown");
	}

	/** The texts of each row of the screen's list, as the list shows the row when scrolled to it. */
	protected static List<String> ListRows(Activity activity)
	{
		ListView lv = ShownList(activity);
		ListAdapter adapter = lv.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			List<TextView> views = new ArrayList<>();
			Find(adapter.getView(i, null, lv), TextView.class, views);
			StringBuilder sb = new StringBuilder();
			for (TextView tv : views)
				if (tv.getVisibility() == View.VISIBLE && tv.getText().length() > 0)
					sb.append(sb.length() > 0 ? " | " : "").append(tv.getText());
			rows.add(sb.toString());
		}
		return rows;
	}

	/** Opens the item of the More tab (the last tab) whose row shows the title. */
	protected <T extends Activity> T MoreItem(String title) throws Exception
	{
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(main.tabHost), "tabSpecs");
		Activity more = Open(shadowOf(specs.get(specs.size() - 1)).getContentAsIntent());
		List<String> rows = ListRows(more);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).equals(title))
			{
				TapRow(more, i);
				return Started(more);
			}
		throw new AssertionError("no More item " + title + " in " + rows);
	}

	/** Taps the row at the position in the screen's list. */
	protected static void TapRow(Activity activity, int position)
	{
		ListView lv = ShownList(activity);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the first row of the screen's list that shows the text, and opens the screen that the tap started. */
	protected static <T extends Activity> T TapRow(Activity activity, String text) throws Exception
	{
		List<String> rows = ListRows(activity);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).contains(text))
			{
				TapRow(activity, i);
				return Started(activity);
			}
		throw new AssertionError("no row " + text + " in " + rows);
	}

	/** Presses the shown text or button with the label. */
	protected static void Press(Activity activity, String label)
	{
		List<TextView> views = new ArrayList<>();
		Find(activity.getWindow().getDecorView(), TextView.class, views);
		for (TextView tv : views)
			if (tv.isShown() && tv.getText().toString().equals(label))
			{
				tv.performClick();
				return;
			}
		throw new AssertionError("no button " + label + " in " + Text(activity));
	}

	/** The handout button of a detail screen, found by its icon: "schedule", "like", "notes", "map", "share"... */
	protected static ImageButton Handout(Activity activity, String name)
	{
		List<ImageButton> buttons = new ArrayList<>();
		Find(activity.getWindow().getDecorView(), ImageButton.class, buttons);
		for (ImageButton b : buttons)
		{
			int id = b.getDrawable() == null ? 0 : shadowOf(b.getDrawable()).getCreatedFromResId();
			if (id != 0 && activity.getResources().getResourceEntryName(id).startsWith("handout_" + name))
				return b;
		}
		throw new AssertionError("no handout " + name);
	}

	/** The screen's web view. */
	protected static WebView PageView(Activity activity)
	{
		List<WebView> views = new ArrayList<>();
		Find(activity.getWindow().getDecorView(), WebView.class, views);
		assertFalse("a web view", views.isEmpty());
		return views.get(0);
	}

	/** What the screen's web view shows: the HTML it was given last, else the URL it loaded last. */
	protected static String Page(Activity activity)
	{
		ShadowWebView web = shadowOf(PageView(activity));
		if (web.getLastLoadDataWithBaseURL() != null)
			return web.getLastLoadDataWithBaseURL().data;
		return web.getLastLoadedUrl();
	}

	/** Taps a link of the screen's page: the web view hands its href to the app. */
	protected static void PageLink(Activity activity, String href)
	{
		WebView view = PageView(activity);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, href);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A page script calls the app's bridge object JSListener (only methods marked @JavascriptInterface are open to it). */
	protected static void PageScript(Activity activity, String method, String arg) throws Exception
	{
		Object bridge = shadowOf(PageView(activity)).getJavascriptInterface("JSListener");
		assertNotNull("the page has the app's bridge", bridge);
		Method m = bridge.getClass().getMethod(method, String.class);
		assertTrue(method + " is open to the page", m.isAnnotationPresent(JavascriptInterface.class));
		m.invoke(bridge, arg);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Another device of the user syncs with the stand-in in the user-profile protocol, sending the profile XML; the reply. */
	protected static String OtherDeviceSync(String user, String password, String xml)
	{
		try
		{
			String body = "action=sync&confid=sample&username=" + user + "&password=" + password + "&userprofile="
				+ URLEncoder.encode(xml, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(ApplicationData.GetDefine(RuntimeEnvironment.getApplication(),
				"EP_USERPROFILE_URL") + "?webapi=true").openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream os = conn.getOutputStream())
			{
				os.write(body.getBytes(StandardCharsets.UTF_8));
			}
			return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	protected static <V extends View> void Find(View v, Class<V> type, List<V> out)
	{
		if (type.isInstance(v))
			out.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				Find(((ViewGroup) v).getChildAt(i), type, out);
	}
}
