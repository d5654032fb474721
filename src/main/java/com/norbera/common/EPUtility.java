package com.norbera.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers: URNs, dates and times, pixel sizes, files and zips.
 * Date formats: "Date" is MM/DD/YYYY (time blocks, events list), "Date2" is YYYY-MM-DD (agenda
 * date, media and alert dates); a date-time is "YYYY-MM-DD HH:MM:SS"; times are "HH:MM:SS".
 */
public class EPUtility
{
	//********************************************************************************** URNs
	public static boolean IsURN(String str)
	{
		return str != null && str.startsWith("urn:");
	}

	public static boolean IsHTTP(String str)
	{
		if (str == null) return false;
		String s = str.toLowerCase(Locale.US);
		return s.startsWith("http://") || s.startsWith("https://");
	}

	public static boolean IsUrnIdValid(Context context, String urn)
	{
		return ParseURNForTypeAndActivity(urn, new String[1], new String[1], new ArrayList<String>());
	}

	/**
	 * Splits urn:norbera:<scope>:<activity>:<type>:<v1|v2|...>; a missing type or value part reads
	 * as "". False when the string is not such a URN.
	 */
	public static boolean ParseURNForTypeAndActivity(String urn, String[] activity, String[] type, ArrayList<String> values)
	{
		if (urn == null) return false;
		String[] parts = urn.split(":", 6);
		if (parts.length < 4 || !parts[0].equals("urn") || parts[3].equals(""))
			return false;
		activity[0] = parts[3];
		type[0] = (parts.length > 4 ? parts[4] : "");
		String rest = (parts.length > 5 ? parts[5] : "");
		for (String v : rest.split("\\|", -1))
			values.add(v);
		return true;
	}

	/** True when the URN has this activity and type; its values are then added to values. */
	public static boolean ParseURN(String urn, String activity, String type, ArrayList<String> values)
	{
		String[] a = new String[1];
		String[] t = new String[1];
		ArrayList<String> v = new ArrayList<String>();
		if (!ParseURNForTypeAndActivity(urn, a, t, v) || !a[0].equals(activity) || !t[0].equals(type))
			return false;
		values.addAll(v);
		return true;
	}

	public static String CreateURN(String activity, String type, String value)
	{
		return "urn:norbera:all:" + activity + ":" + type + ":" + value;
	}

	public static String CreateURN(String activity, String type, ArrayList<String> values)
	{
		String value = "";
		for (int i = 0; i < values.size(); i++)
			value += (i == 0 ? "" : "|") + values.get(i);
		return CreateURN(activity, type, value);
	}

	//********************************************************************************** search
	/** Escapes a search term for a quoted SQL literal (LIKE or MATCH). */
	public static String ConditionSearchTermForQuery(String term)
	{
		return (term == null ? "" : term.trim().replace("'", "''"));
	}

	//********************************************************************************** dates and times
	private static String Format(String pattern, Date date)
	{
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	private static Date Parse(String pattern, String str)
	{
		try
		{
			return new SimpleDateFormat(pattern, Locale.US).parse(str.trim());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static String GetCurrentDate(Context context)
	{
		return Format("MM/dd/yyyy", new Date());
	}

	public static String GetCurrentDate2(Context context)
	{
		return Format("yyyy-MM-dd", new Date());
	}

	public static String GetCurrentTime(Context context)
	{
		return Format("HH:mm:ss", new Date());
	}

	public static int GetCurrentMinutes(Context context)
	{
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	public static long GetTimeMs(Context context)
	{
		return System.currentTimeMillis();
	}

	public static long GetUTCTimeInSec(Context context)
	{
		return System.currentTimeMillis() / 1000;
	}

	/** Sign of a - b for two MM/DD/YYYY dates. */
	public static int CompareDate(String a, String b)
	{
		return (int)Math.signum(GetDate2FromDate(a).compareTo(GetDate2FromDate(b)));
	}

	/** Sign of a - b for two YYYY-MM-DD dates. */
	public static int CompareDate2(String a, String b)
	{
		return (int)Math.signum(a.compareTo(b));
	}

	/** MM/DD/YYYY to YYYY-MM-DD; "" when it is not such a date. */
	public static String GetDate2FromDate(String date)
	{
		Date d = Parse("MM/dd/yyyy", date);
		return (d == null ? "" : Format("yyyy-MM-dd", d));
	}

	/** YYYY-MM-DD to MM/DD/YYYY; "" when it is not such a date. */
	public static String GetDateFromDate2(String date2)
	{
		Date d = Parse("yyyy-MM-dd", date2);
		return (d == null ? "" : Format("MM/dd/yyyy", d));
	}

	public static String GetDateFromDateTime(String dateTime)
	{
		return dateTime.trim().split(" ")[0];
	}

	public static int GetTimeInMinutesFromDateTime(String dateTime)
	{
		String[] parts = dateTime.trim().split(" ");
		String[] hm = parts[parts.length - 1].split(":");
		try
		{
			return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/** Minutes since midnight ("600") to "10:00:00". */
	public static String TsiTo24HourTime(String minutes)
	{
		return TsiTo24HourTimeNoSec(minutes) + ":00";
	}

	/** Minutes since midnight ("600") to "10:00". */
	public static String TsiTo24HourTimeNoSec(String minutes)
	{
		int m = Integer.parseInt(minutes.trim());
		return String.format(Locale.US, "%02d:%02d", m / 60, m % 60);
	}

	/** "HH:MM:SS" as the user's clock shows it. */
	public static String GetLocalizedTime2(Context context, String time)
	{
		Date d = Parse("HH:mm:ss", time);
		if (d == null) d = Parse("HH:mm", time);
		if (d == null) return time;
		boolean b24 = (context != null && DateFormat.is24HourFormat(context));
		return Format(b24 ? "HH:mm" : "h:mm a", d);
	}

	private static String FormatDate2(String date2, String pattern)
	{
		Date d = Parse("yyyy-MM-dd", date2);
		return (d == null ? date2 : Format(pattern, d));
	}

	public static String GetLocalizedShortDate2(Context context, String date2)
	{
		return FormatDate2(date2, "MMM d");
	}

	public static String GetLocalizedLongDate2(Context context, String date2)
	{
		return FormatDate2(date2, "EEEE, MMMM d, yyyy");
	}

	public static String ConvertDateToDayOfWeekPlusShortDate(Context context, String date2)
	{
		return FormatDate2(date2, "EEE, MMM d");
	}

	public static int GetLocalForAtivLocal(Context context)
	{
		return 0;
	}

	//********************************************************************************** pixels and colours
	private static float Density()
	{
		return Resources.getSystem().getDisplayMetrics().density;
	}

	/** Layout units (dp) to pixels. */
	public static int PixelWidth(int units)
	{
		return Math.round(units * Density());
	}

	public static int PixelHeight(int units)
	{
		return Math.round(units * Density());
	}

	public static int PixelWidth(Drawable drawable)
	{
		return drawable.getIntrinsicWidth();
	}

	public static int PixelHeight(Drawable drawable)
	{
		return drawable.getIntrinsicHeight();
	}

	public static int PixelSize5()
	{
		return PixelWidth(5);
	}

	public static int PixelSize10()
	{
		return PixelWidth(10);
	}

	public static int PixelSize20()
	{
		return PixelWidth(20);
	}

	public static boolean ColorIsLight(int color)
	{
		return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 >= 128;
	}

	//********************************************************************************** bitmaps and views
	public static Bitmap CreateBitmapFromAssets(Context context, String assetPath)
	{
		InputStream is = null;
		try
		{
			is = context.getAssets().open(assetPath);
			return BitmapFactory.decodeStream(is);
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			Close(is);
		}
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(rect), 12, 12, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** Drops the drawables of a view tree so that their bitmaps can be freed. */
	public static void UnbindDrawables(View view)
	{
		if (view == null) return;
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				UnbindDrawables(((ViewGroup)view).getChildAt(i));
		}
	}

	//********************************************************************************** files
	/** The manifest server's user name: the app setting "manifest_user". */
	public static String GenAuthParam1()
	{
		return ApplicationData.GetSettingString("manifest_user", null);
	}

	/** The manifest server's password: the app setting "manifest_password". */
	public static String GenAuthParam2()
	{
		return ApplicationData.GetSettingString("manifest_password", null);
	}

	static void Close(java.io.Closeable c)
	{
		try
		{
			if (c != null) c.close();
		}
		catch (IOException e)
		{
		}
	}

	/** Copies the rest of the stream to dstPath, making its folder; the stream is left open. */
	static boolean Copy(InputStream is, String dstPath)
	{
		OutputStream os = null;
		try
		{
			new File(dstPath).getParentFile().mkdirs();
			os = new FileOutputStream(dstPath);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0)
				os.write(buf, 0, n);
			return true;
		}
		catch (IOException e)
		{
			Log.e("EPUtility", "Copy to " + dstPath + ": " + e.getLocalizedMessage());
			return false;
		}
		finally
		{
			Close(os);
		}
	}

	/** Copies the asset to destName in the current event folder. */
	public static boolean CopyAssetToFile(Context context, String assetPath, String destName)
	{
		InputStream is = null;
		try
		{
			is = context.getAssets().open(assetPath);
			return Copy(is, ApplicationData.GetLocalPath(context, destName));
		}
		catch (IOException e)
		{
			if (ApplicationData.EP_DEBUG) Log.i("EPUtility", "No asset: " + assetPath);
			return false;
		}
		finally
		{
			Close(is);
		}
	}

	public static boolean CopyFileToFile(Context context, String srcPath, String dstPath)
	{
		InputStream is = null;
		try
		{
			is = new FileInputStream(srcPath);
			return Copy(is, dstPath);
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			Close(is);
		}
	}

	/** Unzips every entry into the folder dir; false when the stream holds no zip entry. */
	private static boolean UnzipStream(InputStream is, String dir)
	{
		ZipInputStream zis = new ZipInputStream(is);
		boolean found = false;
		try
		{
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null)
			{
				found = true;
				File f = new File(dir, entry.getName());
				if (entry.isDirectory())
					f.mkdirs();
				else if (!Copy(zis, f.getPath()))
					return false;
			}
		}
		catch (IOException e)
		{
			Log.e("EPUtility", "Unzip: " + e.getLocalizedMessage());
			return false;
		}
		return found;
	}

	/** Unzips the zipped asset's one file as destName in the current event folder. */
	public static boolean UnzipAssetToFile(Context context, String assetPath, String destName)
	{
		InputStream is = null;
		try
		{
			is = context.getAssets().open(assetPath);
			ZipInputStream zis = new ZipInputStream(is);
			if (zis.getNextEntry() == null)
				return false;
			return Copy(zis, ApplicationData.GetLocalPath(context, destName));
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			Close(is);
		}
	}

	/** Unzips the zipped asset into the folder destDir of the current event folder ("" = the folder itself). */
	public static boolean UnzipAssetToFile(Context context, String assetPath, String destDir, boolean bKeepPaths)
	{
		InputStream is = null;
		try
		{
			is = context.getAssets().open(assetPath);
			return UnzipStream(is, ApplicationData.GetLocalPath(context, destDir));
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			Close(is);
		}
	}

	/** Unzips dir+zipName into dir. */
	public static boolean Unzip(String dir, String zipName)
	{
		InputStream is = null;
		try
		{
			is = new FileInputStream(dir + zipName);
			return UnzipStream(is, dir);
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			Close(is);
		}
	}
}
