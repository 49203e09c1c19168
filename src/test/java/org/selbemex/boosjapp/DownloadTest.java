/*
 * Drives downloads end to end through the activities. A download is started by clicking the
 * player's download button, and completion is detected by polling the done column of the downList
 * table. The finished file under streamDownLoadManager's download path is then compared with the
 * bytes read straight from the video URL. The helpers download and finishedTab build the player
 * and the download screen, so each test runs from Host.start with its own video id. The resume
 * test instead writes a partial file and a table row itself, and only then opens the download
 * screen.
 */
package org.selbemex.boosjapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;
import org.selbemex.Host;
import org.selbemex.math.sqlHelper;
import org.selbemex.net.streamDownLoadManager;

/** Downloads: started from the player, shown in the download screen, resumed, deleted and played. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Reads the whole response for the video into memory in 8192-byte chunks, until read returns
	 * -1. The result is the reference that a finished or resumed file must equal byte for byte.
	 */
	private static byte[] served(String vid) throws Exception {
		InputStream in = new URL("http://gslb.videoapp.example/video/" + vid + ".mp4").openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * True only when a downList row for vid exists and its done column is 1. A missing row gives
	 * false, so a poll keeps waiting instead of failing early.
	 */
	private static boolean done(SQLiteDatabase db, String vid) {
		Cursor c = db.query("downList", new String[] { "done" }, "vid=?", new String[] { vid }, null, null, null);
		boolean done = c.moveToFirst() && c.getInt(0) == 1;
		c.close();
		return done;
	}

	/** Downloads a video from the player as a user would, and waits until it is finished. */
	private static File download(String vid) throws Exception {
		Host.start();
		playerActivity player = Robolectric.buildActivity(playerActivity.class, new Intent().putExtra("vid_key", vid)).setup().get();
		player.findViewById(R.id.downloadBtn).performClick();
		// The database is opened with the player as context and is kept for polling. Host.until's
		// result is asserted, so the test fails if done never becomes true.
		final SQLiteDatabase db = new sqlHelper(player).getReadableDatabase();
		// This is a final copy of vid so that the anonymous Callable can capture it.
		final String id = vid;
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return done(db, id);
			}
		}));
		// The download path is joined directly to vid and ".mp4", so it has to end with a
		// separator; a path ending in "/" gives ".../v1012.mp4".
		return new File(streamDownLoadManager.getDownloadPath() + vid + ".mp4");
	}

	/**
	 * Opens the download screen and clicks downListBtn. The first test shows that this switches
	 * the list to finished rows that carry a videotitle view.
	 */
	private static downloadActivity finishedTab() {
		downloadActivity downloads = Robolectric.buildActivity(downloadActivity.class).setup().get();
		downloads.findViewById(R.id.downListBtn).performClick();
		return downloads;
	}

	@Test
	public void aDownloadFinishesWithTheBytesAndMovesToTheFinishedTab() throws Exception {
		File file = download("v1012");
		// The finished file must equal the served bytes exactly, not merely have the same length.
		assertArrayEquals(served("v1012"), Files.readAllBytes(file.toPath()));
		downloadActivity downloads = Robolectric.buildActivity(downloadActivity.class).setup().get();
		// The storage text is compared as a fixed string, so it depends on the storage sizes the
		// test environment reports.
		assertEquals("总空间16.0G/剩余8.0G", ((TextView) downloads.findViewById(R.id.sdcardText)).getText());
		ViewGroup rows = (ViewGroup) downloads.findViewById(R.id.downList);
		// Before downListBtn is clicked, the first row has no videotitle, so the finished-row
		// layout is not what the screen shows first.
		assertTrue(rows.getChildAt(0).findViewById(R.id.videotitle) == null);
		downloads.findViewById(R.id.downListBtn).performClick();
		assertEquals("开门红 广场舞", ((TextView) rows.getChildAt(0).findViewById(R.id.videotitle)).getText());
	}

	@Test
	public void aPausedDownloadResumesWhereItStopped() throws Exception {
		Host.start();
		byte[] full = served("v1013");
		// stopped is the byte count already on disk. The partial file holds that many zero bytes,
		// so the part kept can be told apart from the part fetched later.
		int stopped = 10000;
		File file = new File(streamDownLoadManager.getDownloadPath() + "v1013.mp4");
		FileOutputStream part = new FileOutputStream(file);
		part.write(new byte[stopped]);
		part.close();
		// The row uses the download table's columns, with position set to the partial length and
		// size set to the full length. done is left unset, so the row counts as unfinished.
		SQLiteDatabase db = new sqlHelper(Host.mainScreen.get()).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("vid", "v1013");
		row.put("vname", "天蓝蓝 广场舞");
		row.put("uname", "舞者小王");
		row.put("vUrl", "http://gslb.videoapp.example/video/v1013.mp4?key=1");
		row.put("position", stopped);
		row.put("size", full.length);
		db.insert("downList", null, row);
		downloadActivity downloads = Robolectric.buildActivity(downloadActivity.class).setup().get();
		View rowView = ((ViewGroup) downloads.findViewById(R.id.downList)).getChildAt(0);
		// Only an unfinished row shows goonBtn, and clicking it resumes the download.
		assertEquals(View.VISIBLE, rowView.findViewById(R.id.goonBtn).getVisibility());
		rowView.findViewById(R.id.goonBtn).performClick();
		final SQLiteDatabase read = db;
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return done(read, "v1013");
			}
		}));
		byte[] got = Files.readAllBytes(file.toPath());
		// With a 50000-byte video, the file must be 50000 bytes long, bytes 0 to 9999 must still
		// be zero, and bytes 10000 to 49999 must match the served data. This proves the download
		// went on from position instead of starting over.
		assertEquals(full.length, got.length);
		assertArrayEquals(new byte[stopped], Arrays.copyOf(got, stopped));
		assertArrayEquals(Arrays.copyOfRange(full, stopped, full.length), Arrays.copyOfRange(got, stopped, full.length));
	}

	@Test
	public void aDeletedDownloadLeavesTheTableAndTheFolder() throws Exception {
		File file = download("v1014");
		downloadActivity downloads = finishedTab();
		ViewGroup rows = (ViewGroup) downloads.findViewById(R.id.downList);
		// editBtn puts the rows into edit mode so that delCheck can be ticked. delBtn then opens
		// an AlertDialog, and its positive button performs the delete.
		downloads.findViewById(R.id.editBtn).performClick();
		((CheckBox) rows.getChildAt(0).findViewById(R.id.delCheck)).setChecked(true);
		downloads.findViewById(R.id.delBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the confirmation posted before the row count, the
		// file and the table are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(0, rows.getChildCount());
		assertFalse(file.exists());
		// The row must be gone from the table as well as from the screen and the folder.
		Cursor c = new sqlHelper(downloads).getReadableDatabase().query("downList", null, "vid=?", new String[] { "v1014" }, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void aFinishedVideoPlaysTheLocalFile() throws Exception {
		File file = download("v1015");
		downloadActivity downloads = finishedTab();
		((ViewGroup) downloads.findViewById(R.id.downList)).getChildAt(0).performClick();
		// Clicking a finished row must start the player with the same vid_key.
		Intent next = shadowOf(downloads).getNextStartedActivity();
		assertEquals("v1015", next.getStringExtra("vid_key"));
		final playerActivity player = Robolectric.buildActivity(playerActivity.class, next).setup().get();
		// The total time showing 01:00 means the player has prepared its media, so Host.played is
		// read only after that point.
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) player.findViewById(R.id.totleTimeTv)).getText().toString().equals("01:00");
			}
		}));
		// The played source must be the file's absolute path, so a finished video plays from disk.
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()), Host.played);
	}
}
