/*
 * Robolectric tests of the upload path. A video is picked from the gallery or recorded, described
 * on a second screen, queued in Stringcommon.upvideos and sent. It is then found in the user's own
 * video list and downloaded again, so its bytes can be compared with the local file. Each test
 * signs in under its own account name through Host first. Two tests replace the AsyncTask
 * executor, one to count the tasks it is given and one to hold them back, which sets when the
 * upload runs.
 */
package org.selbemex.boosjapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.selbemex.Host;
import org.selbemex.Common.DBOService;
import org.selbemex.Common.Stringcommon;
import org.selbemex.Service.UserService;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.bean.VideosLooked;

/** Upload: pick a video, describe it, upload it to the stand-in, publish it, and the queue. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	/**
	 * Writes 200 KiB (204800 bytes) of pseudo-random bytes seeded with 7 to external storage, so
	 * the file is the same on every run; it is returned so its bytes can be compared after the
	 * round trip.
	 */
	private static File localVideo(String name) throws Exception {
		byte[] data = new byte[200 * 1024];
		new Random(7).nextBytes(data);
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/** The upload screen, a video picked from the gallery, and the description screen it opens. */
	private static UploadvideoinfoActivity pick(File file) {
		UploadvideoActivity upload = Robolectric.buildActivity(UploadvideoActivity.class).setup().get();
		// chuanbtnb must start a gallery pick. The file's Uri is returned as that pick's result,
		// and the screen must then open the description screen with a Videoinfo named after the
		// file.
		upload.findViewById(R.id.chuanbtnb).performClick();
		Intent picker = shadowOf(upload).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent next = shadowOf(upload).getNextStartedActivity();
		assertEquals(file.getName(), ((Videoinfo) next.getSerializableExtra("videoinfo")).getVideoName());
		return Robolectric.buildActivity(UploadvideoinfoActivity.class, next).setup().get();
	}

	/**
	 * Fills the form and presses upload. The same description screen can be filled again, as the
	 * checks test does, because each call overwrites every field.
	 */
	private static void describe(UploadvideoinfoActivity info, String title, String tags, boolean terms) {
		((EditText) info.findViewById(R.id.title)).setText(title);
		((EditText) info.findViewById(R.id.biaoqian)).setText(tags);
		((EditText) info.findViewById(R.id.miaoshu)).setText("周末在公园跳的");
		((CheckBox) info.findViewById(R.id.cservice)).setChecked(terms);
		info.findViewById(R.id.shangchuan).performClick();
	}

	private static byte[] published(final Userinfo user, final String title) throws Exception {
		// A one-element array lets the anonymous Callable hand the found id back; if two records
		// share the title, the last one wins.
		final String[] id = new String[1];
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Asks UserService.myvideo for the user's videos with getHead as the last argument
				// and looks for the title; the video is listed only once its upload has finished,
				// so the test polls.
				VideosLooked mine = UserService.myvideo("1", "10", "all", user.getHead());
				for (Videoinfo v : mine.getRecords()) {
					if (v.getVideoName().equals(title)) {
						id[0] = v.getVideoid();
					}
				}
				return id[0] != null;
			}
		}));
		// Downloads the published file by its id and returns all of it, read in 8 KiB chunks until
		// read gives -1.
		InputStream in = new URL("http://gslb.videoapp.example/video/" + id[0] + ".mp4").openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void aPickedVideoIsUploadedPublishedAndListed() throws Exception {
		Host.start();
		Userinfo user = Host.login("dancer07", "dance07");
		File file = localVideo("park.mp4");
		UploadvideoinfoActivity info = pick(file);
		describe(info, "公园里的小苹果", "小苹果，广场舞", true);
		// With valid fields, pressing upload goes straight on to the upload list screen.
		assertEquals(UploadListActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertArrayEquals(java.nio.file.Files.readAllBytes(file.toPath()), published(user, "公园里的小苹果"));
		MyVideoActivity mine = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
		final ListView list = (ListView) mine.findViewById(R.id.videos);
		// The own-videos list fills in the background, so the test waits for its single row.
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		}));
		assertEquals("公园里的小苹果", ((Videoinfo) list.getAdapter().getItem(0)).getVideoName());
	}

	/** A gallery whose rows have no file path, as some media stores give. */
	public static class PathlessGallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the Uri and returns one row whose only value is null, so the app finds no file
		 * path. The projection must have exactly one column: MatrixCursor.addRow rejects a row
		 * whose length differs from the column count, and a null projection fails in the
		 * constructor.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(projection);
			rows.addRow(new Object[] { null });
			return rows;
		}

		public String getType(Uri uri) {
			return "video/mp4";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPickedVideoWithoutAFilePathIsRefused() throws Exception {
		Host.start();
		Host.login("dancer14", "dance14");
		// Registers the provider under the authority of the content Uri below, so the picked Uri
		// resolves to it.
		Robolectric.setupContentProvider(PathlessGallery.class, "gallery.example");
		UploadvideoActivity upload = Robolectric.buildActivity(UploadvideoActivity.class).setup().get();
		upload.findViewById(R.id.chuanbtnb).performClick();
		Intent picker = shadowOf(upload).getNextStartedActivity();
		shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/video/1")));
		// The missing path must stop the flow with a toast and no description screen.
		assertEquals("该视频不支持上传", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(upload).getNextStartedActivity());
	}

	@Test
	public void aRecordingIsDescribedAfterTheScreenIsMadeAgain() throws Exception {
		Host.start();
		Host.login("dancer11", "dance11");
		ActivityController<UploadvideoActivity> upload = Robolectric.buildActivity(UploadvideoActivity.class).setup();
		upload.get().findViewById(R.id.chuanbtn).performClick();
		// The recording's output Uri is read from the capture intent before the activity is
		// recreated; the new instance must still know it, because the result below carries no
		// data.
		Uri out = shadowOf(upload.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		upload.recreate();
		// 2 is passed as the recording's request code; null data is what camera apps may return
		// when EXTRA_OUTPUT was given.
		upload.get().onActivityResult(2, Activity.RESULT_OK, null);
		Intent next = shadowOf(upload.get()).getNextStartedActivity();
		assertEquals(out.getLastPathSegment(), ((Videoinfo) next.getSerializableExtra("videoinfo")).getVideoName());
	}

	@Test
	public void anUploadWhoseTokenFailsIsNotListed() throws Exception {
		Host.start();
		Host.login("dancer13", "dance13");
		UploadvideoinfoActivity info = pick(localVideo("retry.mp4"));
		// Queue length before the attempt; a failed token request must leave it unchanged.
		int queued = Stringcommon.upvideos.size();
		Host.network(false);
		// The finally block turns the network back on even if describe throws.
		try {
			describe(info, "再试一次", "", true);
		} finally {
			Host.network(true);
		}
		// The toast is checked right after the click, so the failure has to be reported before
		// describe returns.
		assertEquals("上传失败，请重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(info).getNextStartedActivity());
		assertEquals(queued, Stringcommon.upvideos.size());
	}

	@Test
	public void theDescriptionIsCheckedBeforeUploading() throws Exception {
		Host.start();
		Host.login("dancer08", "dance08");
		UploadvideoinfoActivity info = pick(localVideo("checks.mp4"));
		// Two spaces count as no title, so the title is trimmed before the check.
		describe(info, "  ", "", true);
		assertEquals("请输入视频的标题", ShadowToast.getTextOfLatestToast());
		// Thirty-one characters, one over the limit of 30.
		describe(info, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一", "", true);
		assertEquals("标题长度请控制在30个字以内", ShadowToast.getTextOfLatestToast());
		// Six tags split by both ASCII and full-width commas, so both commas separate tags; five
		// is the limit.
		describe(info, "晨练", "a,b，c,d,e,f", true);
		assertEquals("标签最多设置设为5个", ShadowToast.getTextOfLatestToast());
		// Exactly five tags pass, so the unchecked terms box is the only reason left for refusal.
		describe(info, "晨练", "a,b,c,d,e", false);
		assertEquals("您必须同意服务协议方可上传", ShadowToast.getTextOfLatestToast());
		// None of the four attempts started a screen or queued an upload.
		assertEquals(null, shadowOf(info).getNextStartedActivity());
		assertEquals(0, Stringcommon.upvideos.size());
	}

	@Test
	public void aFinishedUploadIsNotSentAgainAndItsDeleteRemovesIt() throws Exception {
		// Counts every task handed to the AsyncTask executor and still runs each one on its own
		// thread.
		final int[] tasks = new int[1];
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				tasks[0]++;
				new Thread(task).start();
			}
		});
		Host.start();
		Userinfo user = Host.login("dancer10", "dance10");
		describe(pick(localVideo("square.mp4")), "广场上的新舞步", "", true);
		published(user, "广场上的新舞步");
		UploadListActivity list = Robolectric.buildActivity(UploadListActivity.class).setup().get();
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the first queued entry is marked finished, with getIsok equal to
				// "1".
				return "1".equals(Stringcommon.upvideos.get(0).getIsok());
			}
		}));
		ListView rows = (ListView) list.findViewById(R.id.videos);
		// Host.layout runs before any row is read; without it the ListView has no row children and
		// getChildAt returns null.
		Host.layout(rows);
		rows.getChildAt(0).findViewById(R.id.state).performClick();
		rows.getChildAt(0).findViewById(R.id.state).performClick();
		// Two clicks on a finished row's state must hand no new task to the executor, so the count
		// stays at the single upload task.
		assertEquals(1, tasks[0]);
		// A click on the cell deletes the entry: the list empties, the empty view shows, and
		// DBOService has no rows left for "1".
		rows.getChildAt(0).findViewById(R.id.cell).performClick();
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.nulldata).getVisibility());
		assertEquals(0, DBOService.getData("1").size());
	}

	@Test
	public void theQueueIsKeptInTheDatabaseAcrossARestart() throws Exception {
		// The executor only keeps the tasks and never runs them, so the upload stays queued until
		// the test starts it.
		final List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				held.add(task);
			}
		});
		Host.start();
		Userinfo user = Host.login("dancer09", "dance09");
		File file = localVideo("evening.mp4");
		describe(pick(file), "晚上的最炫民族风", "", true);
		// Drops the in-memory queue and starts Host again. The list screen must still show one
		// row, so the queue is rebuilt from stored data rather than from the old list.
		Stringcommon.upvideos = new ArrayList<Videoinfo>();
		Host.start();
		UploadListActivity list = Robolectric.buildActivity(UploadListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.videos);
		assertEquals(1, rows.getAdapter().getCount());
		Host.layout(rows);
		assertEquals("晚上的最炫民族风", ((TextView) rows.getChildAt(0).findViewById(R.id.videoname)).getText());
		// Runs the held upload task now, on its own thread, and checks that the same bytes are
		// published.
		new Thread(held.get(0)).start();
		assertArrayEquals(java.nio.file.Files.readAllBytes(file.toPath()), published(user, "晚上的最炫民族风"));
	}
}
