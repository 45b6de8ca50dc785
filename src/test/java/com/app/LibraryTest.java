/*
 * Robolectric tests for the library's ImagePicker and DatabaseHelper. The picker test writes a
 * real 400x300 PNG to the cache directory and serves its path through a small content provider. It
 * then feeds a picked-image intent to the picker, once with a listener and once with a user id,
 * and checks for a 152x152 bitmap or an uploaded PNG. The database tests build a version 1 file by
 * hand, then let the helper create or upgrade it to version 2, including an upgrade whose SQL
 * fails.
 */
package com.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.app.core.util.ImagePicker;
import com.app.core.util.UploadClient;
import com.app.db.DatabaseHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The library's image picker and database helper. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class LibraryTest {
	/** The media store as the picker queries it: one picture, its file and orientation. */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider itself; the test repoints it between
		 * calls at a file that exists or one that does not.
		 */
		static String path;

		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the uri, columns and selection, so any query returns the same single row: the
		 * current path with orientation 90.
		 */
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_data", "orientation"});
			cursor.addRow(new Object[] {path, 90});
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void pickedPictureBecomesA152SquareForTheListenerOrAnUploadedPng() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// A landscape 400x300 source, so the square 152x152 result shows that the picker changes
		// the aspect ratio rather than only scaling.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
		Media.path = picture.getPath();
		Robolectric.setupContentProvider(Media.class, "media.test");
		Intent picked = new Intent().setData(Uri.parse("content://media.test/1"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		final List<Bitmap> got = new ArrayList<Bitmap>();
		ImagePicker picker = new ImagePicker(activity, new ImagePicker.Listener() {
			@Override public void onPicked(Bitmap bitmap) { got.add(bitmap); }
		});
		// 10009 is the request code the picker answers; true means it handled the result.
		assertTrue(picker.onActivityResult(10009, Activity.RESULT_OK, picked));
		assertEquals(Arrays.asList(152, 152), Arrays.asList(got.get(0).getWidth(), got.get(0).getHeight()));
		// A path to a missing file: the result is still reported as handled, but the listener gets
		// no second bitmap, so got stays at one.
		Media.path = new File(picture.getParent(), "gone.png").getPath();
		assertTrue(picker.onActivityResult(10009, Activity.RESULT_OK, picked));
		assertEquals(1, got.size());
		Media.path = picture.getPath();

		// The user-id form sends its result to UploadClient under "user-7" instead of to a
		// listener.
		new ImagePicker(activity, "user-7").onActivityResult(10009, Activity.RESULT_OK, picked);
		byte[] png = UploadClient.getInstance().get("user-7");
		// The first four bytes must be the PNG file signature.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
		Bitmap uploaded = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(Arrays.asList(152, 152), Arrays.asList(uploaded.getWidth(), uploaded.getHeight()));
	}

	/**
	 * Records the old version passed to each onUpgrade; JUnit makes a new test instance per
	 * method, so each test starts with an empty list.
	 */
	private final List<Integer> upgradedFrom = new ArrayList<Integer>();

	/** A helper whose schema adds column b in version 2; a broken upgrade names a missing table. */
	private DatabaseHelper helper(String path, final boolean broken) {
		return new DatabaseHelper(path) {
			@Override public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE t (a INTEGER, b INTEGER)");
			}
			@Override public void onUpgrade(SQLiteDatabase db, int version) {
				upgradedFrom.add(version);
				// The broken variant alters a table that does not exist, so execSQL throws and the
				// upgrade never completes.
				db.execSQL(broken ? "ALTER TABLE gone ADD COLUMN b INTEGER" : "ALTER TABLE t ADD COLUMN b INTEGER");
			}
		};
	}

	/**
	 * Writes a version 1 database whose table t lacks column b; mkdirs is needed because the
	 * databases directory may not exist yet.
	 */
	private String versionOneFile(String name) {
		String path = RuntimeEnvironment.getApplication().getDatabasePath(name).getPath();
		new File(path).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		db.execSQL("CREATE TABLE t (a INTEGER)");
		db.setVersion(1);
		db.close();
		return path;
	}

	@Test
	public void databaseIsCreatedAtVersion2OrUpgradedFromVersion1() {
		String fresh = RuntimeEnvironment.getApplication().getDatabasePath("fresh.db").getPath();
		new File(fresh).getParentFile().mkdirs();
		// The fresh path goes through onCreate and the old one through onUpgrade; both must end at
		// version 2 and accept a value for b.
		for (String path : new String[] {fresh, versionOneFile("old.db")}) {
			SQLiteDatabase db = helper(path, false).getWritableDatabase();
			assertEquals(2, db.getVersion());
			db.execSQL("INSERT INTO t (a, b) VALUES (?, ?)", new Object[] {1, 2});
			db.close();
		}
		// Only the old file upgrades, from version 1; the fresh file never reaches onUpgrade.
		assertEquals(Arrays.asList(1), upgradedFrom);
	}

	@Test
	public void failedUpgradeLeavesVersion1AndTheReadOnlyFallbackRefusesIt() {
		String path = versionOneFile("old.db");
		try {
			// The writable open fails on the bad SQL, and the expected message shows the read-only
			// fallback refusing a database that still needs an upgrade.
			helper(path, true).getReadableDatabase();
			fail("opened a database it could not upgrade");
		} catch (SQLiteException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Can't upgrade read-only database from version 1 to 2"));
		}
		// Reopened read-only, the file is still at version 1, so the failed upgrade left nothing
		// behind.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, db.getVersion());
		db.close();
	}
}
