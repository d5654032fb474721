package com.norbera.common;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class InfraTest {
	@Test public void runs() throws Exception {
		android.content.Context c = RuntimeEnvironment.getApplication();
		assertEquals("NorbeRa", c.getString(c.getResources().getIdentifier("app_name","string",c.getPackageName())));
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.create(null);
		db.execSQL("create table t(a)");
	}
}
