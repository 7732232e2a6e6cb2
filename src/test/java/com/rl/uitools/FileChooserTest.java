/*
 * Drives the three choosers that SendFileActivity starts (the file explorer, the music list and
 * the image grid) and checks what SendFileActivity then shows for the chosen file. setUp builds a
 * fresh SendFileActivity and writes two files into a temporary folder: an 8x8 PNG and a 2048-byte
 * text file. A button click on SendFileActivity yields the intent it started. The chooser is built
 * from that intent and driven, and its result is fed back through receiveResult. For images, a new
 * SendFileActivity is built from the intent the grid starts instead. registerMedia runs before the
 * music and image choosers are built.
 */
package com.rl.uitools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rl.uitools.fileexplorer.FileExplorerActivity;
import com.rl.uitools.music.MusicActivity;
import com.rl.uitools.mutichooser.multiimagechooser.ImageList;
import com.rl.wbclient.R;
import com.rl.wbclient.SendFileActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Choosing a file in each chooser that SendFileActivity starts, and what it then shows. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
	/**
	 * JUnit makes a new folder for each test and deletes it afterwards, so the files written in
	 * setUp never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	SendFileActivity send;
	File dir, png, txt;

	@Before
	public void setUp() throws Exception {
		// setup() takes the activity through its launch lifecycle, so its buttons and text views
		// exist before any click.
		send = Robolectric.buildActivity(SendFileActivity.class).setup().get();
		dir = tmp.newFolder("files");
		png = new File(dir, "a.png");
		// A real, decodable image gives SendFileActivity a file it can preview.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		txt = new File(dir, "b.txt");
		// 2048 zero bytes make a file that is not an image; assertShown checks only that its size
		// text ends in "MB", not the number.
		Files.write(txt.toPath(), new byte[2048]);
	}

	/**
	 * The media store stand-in: every query answers one row for the file, in the asked columns. At
	 * target SDK < 30 Android also turns a capture intent's file:// output into the Uri that a scan
	 * of the file answers (Robolectric's store answers none); Android's is a content Uri opening that
	 * file, this one answers the file's own Uri.
	 */
	public static void registerMedia(final File f) {
		// A provider that ignores the Uri, selection, arguments and sort order of every request
		// and always describes the single file f.
		ContentProvider media = new ContentProvider() {
			public Bundle call(String authority, String method, String path, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return out;
			}
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String sel, String[] args, String order) {
				// The cursor has exactly the columns the caller asked for, so a chooser asking for
				// any projection gets back one matching row.
				MatrixCursor cursor = new MatrixCursor(columns);
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++)
					row[i] = columns[i].equals("_data") ? f.getPath() : columns[i].equals("_size") ? f.length() : f.getName();
				cursor.addRow(row);
				return cursor;
			}
			// The remaining operations do nothing and report null or 0.
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		// attachInfo gives the provider its "media" authority before it is registered.
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		// After this, content resolver calls for the "media" authority in this test reach the
		// provider above.
		ShadowContentResolver.registerProviderInternal("media", media);
	}

	/**
	 * Clicks the view and pops the next started activity's intent. Popping consumes it, so the
	 * following call sees the next one; the result is null if nothing was started.
	 */
	Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The path text must equal the file's path, and the whole chosen-file layout must be visible.
	 * Of the image preview and the unsupported-file view, exactly one must be visible and the
	 * other gone.
	 */
	void assertShown(File f, int visibleView, int goneView) {
		assertEquals(f.getPath(), text(send, R.id.file_path));
		assertTrue(text(send, R.id.filesize).endsWith("MB"));
		assertEquals(View.VISIBLE, send.findViewById(R.id.select_file_layout).getVisibility());
		assertEquals(View.VISIBLE, send.findViewById(visibleView).getVisibility());
		assertEquals(View.GONE, send.findViewById(goneView).getVisibility());
	}

	/** Starts the explorer at the temp root, opens "files", taps the named file, returns the result. */
	void chooseInExplorer(String name) {
		// The explorer is built from a copy of the started intent whose data points at the
		// temporary root, so it lists the folder made in setUp.
		Intent started = click(send, R.id.btn_file);
		FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class,
				new Intent(started).setData(Uri.fromFile(tmp.getRoot()))).setup().get();
		assertEquals(send.getString(R.string.fileexplorer_title), text(explorer, R.id.title));
		shadowOf(explorer.getListView()).clickFirstItemContainingText("files");
		// Three rows after opening "files", which holds only a.png and b.txt.
		assertEquals(3, explorer.getListView().getAdapter().getCount());
		shadowOf(explorer.getListView()).clickFirstItemContainingText(name);
		// Tapping a file finishes the explorer. Its result is delivered with the original started
		// intent, so SendFileActivity sees the request it made.
		assertTrue(explorer.isFinishing());
		shadowOf(send).receiveResult(started, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());
	}

	@Test
	public void explorerFileIsShownWithPreviewOrUnsupported() {
		// The same activity takes two results in a row. After the text file, the preview must be
		// gone again, proving the second choice replaces the first view state.
		chooseInExplorer("a.png");
		assertShown(png, R.id.imageView, R.id.unsupport_file);
		chooseInExplorer("b.txt");
		assertShown(txt, R.id.unsupport_file, R.id.imageView);
	}

	@Test
	public void musicTapReturnsItsPath() throws Exception {
		// 3 * 1048576 / 2 = 1572864 bytes, exactly 1.5 MiB, which the music list must show as
		// "1.50MB".
		File mp3 = new File(dir, "song.mp3");
		Files.write(mp3.toPath(), new byte[3 * 1048576 / 2]);
		registerMedia(mp3);
		Intent started = click(send, R.id.btn_music);
		MusicActivity music = Robolectric.buildActivity(MusicActivity.class, started).setup().get();
		AdapterView<?> list = (AdapterView<?>) music.findViewById(R.id.listv_music);
		// populateItems makes the list create its item views, so the size text and the click by
		// text can find them.
		shadowOf(list).populateItems();
		assertEquals("1.50MB", text(music, R.id.txt_musicsize));
		shadowOf(list).clickFirstItemContainingText("song.mp3");
		assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
		shadowOf(send).receiveResult(started, Activity.RESULT_OK, shadowOf(music).getResultIntent());
		// An mp3 shows the unsupported-file view, not a preview.
		assertShown(mp3, R.id.unsupport_file, R.id.imageView);
	}

	@Test
	public void imageTapReopensSendFileWithThePicture() {
		registerMedia(png);
		ImageList images = Robolectric.buildActivity(ImageList.class, click(send, R.id.btn_photo)).setup().get();
		assertEquals(send.getString(R.string.mutichooser_imageTitle), text(images, R.id.title));
		AdapterView<?> grid = (AdapterView<?>) images.findViewById(R.id.gridview);
		// The provider answers one row, so grid cell 0 is the PNG.
		shadowOf(grid).performItemClick(0);
		Intent back = shadowOf(images).getNextStartedActivity();
		assertTrue(images.isFinishing());
		// The grid reopens SendFileActivity with CLEAR_TOP instead of returning a result. Masking
		// the flags checks that bit alone, so other flags may also be set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A SendFileActivity built from that intent is reassigned to send, so assertShown reads
		// the new instance.
		send = Robolectric.buildActivity(SendFileActivity.class, back).setup().get();
		assertShown(png, R.id.imageView, R.id.unsupport_file);
		// A non-null drawable shows the picture was actually loaded into the preview.
		assertNotNull(((ImageView) send.findViewById(R.id.imageView)).getDrawable());
	}

	@Test
	public void sendWithoutFileShowsToast() {
		// Nothing has been chosen in the fresh activity from setUp, so pressing send only raises a
		// toast.
		send.findViewById(R.id.btn_send).performClick();
		assertEquals(send.getString(R.string.no_choose_file), ShadowToast.getTextOfLatestToast());
	}
}
