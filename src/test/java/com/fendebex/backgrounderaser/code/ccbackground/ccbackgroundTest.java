/*
 * Robolectric tests of the background chooser that the editor opens. They write coloured PNGs into
 * a temporary folder, serve that folder over a loopback HTTP server, and route the app's HTTP
 * traffic to it through the http.proxyHost and http.proxyPort system properties. Then they check
 * the tab titles, the grid cells, the downloaded files, the database rows and the picked
 * background. Within one test, open reuses a single editor activity, so a test can reopen the
 * chooser after changing or stopping the server. tearDown stops any server, clears the proxy
 * properties and clears the static bitmaps in ccCommanUtil.
 */
package com.fendebex.backgrounderaser.code.ccbackground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.fendebex.backgrounderaser.R;
import com.fendebex.backgrounderaser.ccDataBase;
import com.fendebex.backgrounderaser.code.ccBackChanActivity;
import com.fendebex.backgrounderaser.code.ccCommanUtil;
import com.fendebex.backgrounderaser.code.ccbackground.fragment.Love;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import ccserver.ccBackgroundServer;

@RunWith(RobolectricTestRunner.class)
public class ccbackgroundTest {
	@Rule
	public TemporaryFolder cctmp = new TemporaryFolder();
	HttpServer ccserver;
	ActivityController<ccBackChanActivity> cceditor;

	@Before
	public void setUp() throws Exception {
		// These statics outlive a test, so each test starts from a 20x20 erased picture and no
		// chosen background.
		ccCommanUtil.bitErase = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		ccCommanUtil.background = null;
		// The fragments' hosts go to loopback; until a stand-in starts, to a closed port.
		ServerSocket ccfree = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		proxy(ccfree.getLocalPort());
		// Closing the socket after reading its port leaves a loopback port with nothing listening,
		// so requests made before serve() normally fail.
		ccfree.close();
	}

	@After
	public void tearDown() {
		// Null when the test never started a server.
		if (ccserver != null)
			ccserver.stop(0);
		// System properties live as long as the JVM, so a proxy left set here would reach the next
		// test.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		ccCommanUtil.bitErase = null;
		ccCommanUtil.background = null;
	}

	/**
	 * Only the http.* keys are set, so only plain HTTP connections that honour the JVM proxy
	 * settings are rerouted.
	 */
	static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	/** Starts the stand-in with 30x20 pictures given as category, name, colour, ... */
	void serve(Object... pics) throws Exception {
		// The arguments are read in triples; a count that is not a multiple of 3 indexes past the
		// end. For example, serve("Love", "a.png", Color.RED) writes Love/a.png as a red PNG.
		for (int i = 0; i < pics.length; i += 3) {
			File ccdir = new File(cctmp.getRoot(), (String) pics[i]);
			ccdir.mkdirs();
			// The 30 px width lets pick() tell the full picture apart from a cell's thumbnail.
			Bitmap ccb = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
			ccb.eraseColor((Integer) pics[i + 2]);
			FileOutputStream ccout = new FileOutputStream(new File(ccdir, (String) pics[i + 1]));
			ccb.compress(Bitmap.CompressFormat.PNG, 100, ccout);
			ccout.close();
		}
		// Port 0 lets the server take a free port, which proxy() then switches the app to. Keeping
		// the server in ccserver lets tearDown stop it.
		ccserver = ccBackgroundServer.start(0, cctmp.getRoot());
		proxy(ccserver.getAddress().getPort());
	}

	/** Opens the chooser as the editor's background button does, and lets its tasks finish. */
	ccbackground open() throws Exception {
		// Built once per test, so every reopen starts from the same editor and its shadow's list
		// of started activities.
		if (cceditor == null)
			cceditor = Robolectric.buildActivity(ccBackChanActivity.class).setup();
		cceditor.get().findViewById(R.id.imgChBacks).performClick();
		ccbackground ccchooser = Robolectric.buildActivity(ccbackground.class, shadowOf(cceditor.get()).getNextStartedActivity()).setup().get();
		// Each task runs on AsyncTask's serial executor and may start the next from the main
		// thread: drain that queue, then the main looper, a few rounds (the longest chain here is 3).
		for (int i = 0; i < 5; i++) {
			// A no-op queued behind the chooser's tasks; it completes only after everything queued
			// before it on the serial executor has run. A timeout makes get throw, so the test
			// fails instead of hanging.
			FutureTask<Void> ccmark = new FutureTask<>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(ccmark);
			ccmark.get(15, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ccchooser;
	}

	static Fragment tab(ccbackground chooser, int pos) {
		// Matches the tag a support FragmentPagerAdapter gives its page at that position; the
		// lookup returns null for a page that has not been created yet.
		return chooser.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pos);
	}

	static int shown(ccbackground chooser, int id) {
		// Always reads the first tab.
		return tab(chooser, 0).getView().findViewById(id).getVisibility();
	}

	static GridView grid(ccbackground chooser, int pos) {
		return (GridView) tab(chooser, pos).getView().findViewById(R.id.background_list);
	}

	/** The colours of the grid's cells. */
	static String cells(GridView grid) {
		String cccolours = "";
		// getView(i, null, grid) builds a fresh view for every adapter position, so cells not laid
		// out are counted too.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ImageView ccimg = (ImageView) grid.getAdapter().getView(i, null, grid);
			// (75,125) is the centre of a 150x250 thumbnail; an opaque red cell adds "ffff0000 ".
			cccolours += Integer.toHexString(((BitmapDrawable) ccimg.getDrawable()).getBitmap().getPixel(75, 125)) + " ";
		}
		return cccolours;
	}

	@Test
	public void tabs() throws Exception {
		ccbackground ccchooser = open();
		ViewPager ccpager = (ViewPager) ccchooser.findViewById(R.id.pager);
		String[] cctitles = new String[ccpager.getAdapter().getCount()];
		for (int i = 0; i < cctitles.length; i++)
			cctitles[i] = "" + ccpager.getAdapter().getPageTitle(i);
		assertArrayEquals(new String[] {"Love", "Miss U", "Sunset", "Snow Fall", "Beach", "Garden", "Hill Station", "Rainy", "7 Wonders", "Famous Places"}, cctitles);
		assertEquals(0, ccpager.getCurrentItem());
		assertTrue(tab(ccchooser, 0) instanceof Love);
		assertTrue(grid(ccchooser, 0).isShown());
	}

	@Test
	public void download() throws Exception {
		serve("Love", "a.png", Color.RED, "Love", "b.png", Color.BLUE, "Miss U", "c.png", Color.GREEN);
		ccbackground ccchooser = open();
		// getChildCount counts only the laid-out cells; c.png belongs to the second tab.
		assertEquals(2, grid(ccchooser, 0).getChildCount());
		assertEquals("ffff0000 ff0000ff ", cells(grid(ccchooser, 0)));
		assertEquals("ff00ff00 ", cells(grid(ccchooser, 1)));
		// Where the downloaded pictures are stored on Robolectric's external storage.
		File ccdir = new File(Environment.getExternalStorageDirectory(), "Android/data/.pbe/background");
		assertTrue(new File(ccdir, "a.png").isFile() && new File(ccdir, "b.png").isFile() && new File(ccdir, "c.png").isFile());
		ccDataBase ccdb = new ccDataBase(RuntimeEnvironment.getApplication());
		assertTrue(ccdb.checkbackground("Love", "a.png") && ccdb.checkbackground("Love", "b.png"));
		// Rows are keyed by category and name, so c.png, stored under "Miss U", is absent from
		// "Love".
		assertFalse(ccdb.checkbackground("Love", "c.png"));
	}

	/** Reopened with the server up, then down: the same two pictures, once each. */
	@Test
	public void cache() throws Exception {
		serve("Love", "a.png", Color.RED, "Love", "b.png", Color.BLUE);
		open();
		// After a second open, each colour still appears once, so the pictures already on disk
		// were not listed twice.
		assertEquals("ffff0000 ff0000ff ", cells(grid(open(), 0)));
		// With the server gone, the next open can list only what earlier opens stored.
		ccserver.stop(0);
		ccbackground ccchooser = open();
		assertEquals("ffff0000 ff0000ff ", cells(grid(ccchooser, 0)));
		assertEquals(View.GONE, shown(ccchooser, R.id.noimgfound));
	}

	@Test
	public void pick() throws Exception {
		serve("Love", "a.png", Color.RED);
		ccbackground ccchooser = open();
		GridView ccgrid = grid(ccchooser, 0);
		ccgrid.performItemClick(ccgrid.getChildAt(0), 0, 0);
		assertTrue(ccchooser.isFinishing());
		// The full picture, not the 150x250 thumbnail of the cell.
		assertEquals(30, ccCommanUtil.background.getWidth());
		assertEquals(Color.RED, ccCommanUtil.background.getPixel(0, 0));
		// The editor is expected to show the chosen picture once it resumes.
		cceditor.pause().resume();
		View ccrel = cceditor.get().findViewById(R.id.relForSave);
		// The same Bitmap object, not a copy.
		assertSame(ccCommanUtil.background, ((BitmapDrawable) ccrel.getBackground()).getBitmap());
	}

	/** Server down, then a server answering a page instead of JSON: nothing to list either way. */
	@Test
	public void nothing() throws Exception {
		// Nothing listens on the port chosen in setUp, so every fetch fails.
		ccbackground ccchooser = open();
		assertEquals(View.VISIBLE, shown(ccchooser, R.id.noimgfound));
		assertEquals(View.GONE, shown(ccchooser, R.id.prog));
		// Every path gets status 200 with "<html>", whose 6 bytes match the declared length.
		ccserver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		ccserver.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 6);
			ex.getResponseBody().write("<html>".getBytes());
			ex.close();
		});
		ccserver.start();
		proxy(ccserver.getAddress().getPort());
		ccchooser = open();
		assertEquals(View.VISIBLE, shown(ccchooser, R.id.noimgfound));
		assertEquals(View.GONE, shown(ccchooser, R.id.prog));
	}

	/** A picture the server failed to send leaves no file behind, so the next open fetches it. */
	@Test
	public void failedDownloadIsFetchedAgain() throws Exception {
		ccserver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		ccserver.createContext("/", ex -> {
			byte[] cclist = "{\"photobackgroundeditor\": {\"Love\": [{\"name\": \"a.png\"}], \"Miss U\": [{\"name\": \"c.png\"}]}}".getBytes();
			// Only paths ending in .php get 200; picture requests get 404, still with the JSON as
			// their body.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith(".php") ? 200 : 404, cclist.length);
			ex.getResponseBody().write(cclist);
			ex.close();
		});
		ccserver.start();
		proxy(ccserver.getAddress().getPort());
		// The list names pictures, but none arrived, so the first tab shows its empty message.
		assertEquals(View.VISIBLE, shown(open(), R.id.noimgfound));
		ccserver.stop(0);
		// serve() restarts on a new port and points the proxy at it.
		serve("Love", "a.png", Color.RED, "Miss U", "c.png", Color.GREEN);
		ccbackground ccchooser = open();
		assertEquals("ffff0000 ", cells(grid(ccchooser, 0)));
		assertEquals("ff00ff00 ", cells(grid(ccchooser, 1)));
	}

	/** A picture downloaded again after its file was deleted keeps one row, so one cell. */
	@Test
	public void databaseRows() {
		ccDataBase ccdb = new ccDataBase(RuntimeEnvironment.getApplication());
		ccdb.insertbackground("Love", "a.png");
		// The second insert repeats the same category and name.
		ccdb.insertbackground("Love", "a.png");
		ccdb.insertbackground("Rainy", "a.png");
		assertEquals(1, ccdb.getbackground("Love").getCount());
		// The same name under another category is a separate row.
		assertTrue(ccdb.checkbackground("Rainy", "a.png"));
	}
}
