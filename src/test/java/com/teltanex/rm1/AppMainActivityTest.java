/*
 * Runs AppMainActivity under Robolectric against a local JDK HttpServer whose answers each test
 * sets up in a shared path-to-bytes map. Each test then checks the tip text, the dialogs, the
 * files under filesDir/assemblies, the request log and whether the game activity was started. The
 * server starts once per class, and the map, the log and the slow path are reset before every
 * test, so a test sees only what it serves. Most tests serve first, launch, seed files or network
 * state while the splash still runs, then skip the splash. Because downloads run on background
 * threads, results are awaited with waitFor, which also idles the main looper.
 */
package com.teltanex.rm1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belvazo.msdk.api.IMUrl;
import com.molin.hdqcdck.mi.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

/** Drives AppMainActivity as Android would, against an update server on 127.0.0.1:18480. */
@RunWith(RobolectricTestRunner.class)
public class AppMainActivityTest {

	/**
	 * Request paths as the server sees them; CATALOG is the catalog for logic version 2, the web
	 * logic version most tests serve.
	 */
	private static final String CONFIG = "/game_config.properties";
	private static final String CATALOG = "/assemblies/2/assemblies.xml";
	/**
	 * The tests expect the launcher to treat this entry as already present. A web catalog holding
	 * only this entry leads to no file request, and in a mixed catalog the entry is skipped.
	 */
	private static final String INSTALLED_FIRSTPASS =
			"<asset name=\"Assembly-CSharp-firstpass.dll\" version=\"1\" size=\"61\" md5=\"0a1b2c3d4e5f60718293a4b5c6d7e8f9\"/>";

	/**
	 * Started once in startServer and shared by every test of the class.
	 */
	private static HttpServer server;
	/**
	 * Concurrent, because the handler reads it on pool threads while the test thread fills it.
	 */
	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Synchronized, because handler threads append to it while the test thread compares it.
	 */
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** A request for this path is answered only after a second. */
	private static volatile String slowPath = null;

	/**
	 * Set by launch; the helpers below read it, so they need a launched activity.
	 */
	private AppMainActivity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		// Backlog 0 lets the system choose its default queue length.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18480), 0);
		// A cached pool answers concurrent requests, so a slowed request does not hold up the
		// others.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			// The path is logged before the sleep and the lookup, so slow and unserved requests
			// are counted too.
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			byte[] body = files.get(path);
			try {
				// One second is longer than the 300 ms timeout the timeout test sets, so the
				// client's read times out first.
				if (path.equals(slowPath))
					Thread.sleep(1000);
			} catch (InterruptedException e) {
				// On interrupt the exchange is left unanswered and unclosed.
				return;
			}
			// Unserved paths get 404 with length -1, which HttpServer takes as no body. An empty
			// served body gives length 0, which HttpServer takes as chunked, and close then ends
			// it with no bytes.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		// Delay 0 stops at once without waiting for open exchanges.
		server.stop(0);
	}

	@Before
	public void clearServer() {
		// These are static, so without this reset a test would see the previous test's files and
		// requests.
		files.clear();
		requests.clear();
		slowPath = null;
	}

	private static void serve(String path, String body) {
		files.put(path, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void serveConfig(int appVersion, String logicVersion) {
		// Writes properties text with the keys downloadAndParseGameConfig reads; serveConfig(1,
		// "2") serves "app_version=1\nlogic_version=2\n".
		serve(CONFIG, "app_version=" + appVersion + "\nlogic_version=" + logicVersion + "\n");
	}

	/** Serves the file under /assemblies/version/name and returns its catalog entry. */
	private static String serveAsset(String name, String version, String body) throws Exception {
		serve("/assemblies/" + version + "/" + name, body);
		// Size is the UTF-8 byte count, the same figure httpDownloadFile compares with
		// data.length.
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// Same formatting as httpDownloadFile: a positive BigInteger printed with %032x keeps
		// leading zeros, so a digest starting with a zero byte still gives 32 hex digits.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		return "<asset name=\"" + name + "\" version=\"" + version + "\" size=\"" + bytes.length + "\" md5=\"" + md5 + "\"/>";
	}

	private static String catalog(String... assets) {
		// Wraps the entries in a root whose Version is 2; catalog() with no arguments gives a root
		// with no assets.
		return "<GameAssetsSummary Version=\"2\">" + String.join("", assets) + "</GameAssetsSummary>";
	}

	private void launch(Class<? extends AppMainActivity> type) {
		// setup() takes the activity through create, start, resume and visible, so the splash
		// timers are already posted.
		activity = Robolectric.buildActivity(type).setup().get();
	}

	private static void skipSplash() {
		// Four seconds covers both two-second splash images, as the splash test shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	private void start() {
		launch(AppMainActivity.class);
		skipSplash();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, about ten seconds; each round idles the main looper so that
		// callbacks posted from download threads run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test when the condition still does not hold after the last round.
		assertTrue(done.getAsBoolean());
	}

	private boolean gameStarted() {
		// Peeks without consuming, so assertGameStarted can still take the intent afterwards.
		return shadowOf(activity).peekNextStartedActivity() != null;
	}

	private void assertGameStarted() throws InterruptedException {
		waitFor(this::gameStarted);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("MainActivity", intent.getStringExtra("name"));
		assertTrue(activity.isFinishing());
	}

	/** Waits for the test's first dialog and checks its texts. */
	private static AlertDialog awaitDialog(String title, String message) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private String tip() {
		return ((TextView) activity.findViewById(R.id.lblProgress)).getText().toString();
	}

	private File assemblyDir() {
		// The same folder that AppHelper.initConfiguration builds from getFilesDir.
		return new File(activity.getFilesDir(), "assemblies");
	}

	private void useWifi() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// checkNetworkStatus then returns 1. Tests that skip this get the size confirmation that
		// the mobile-network test expects. It needs the launched activity, so it is called after
		// launch and before skipSplash.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void splashShowsEachImageForTwoSecondsThenTheLaunchScreen() {
		launch(AppMainActivity.class);
		ViewSwitcher switcher = activity.findViewById(R.id.switcher);
		ImageView second = activity.findViewById(R.id.splashscreen1);
		// During the first two seconds child 1, the second image view, shows splash_0; after that
		// child 0 shows splash_1.
		assertEquals(1, switcher.getDisplayedChild());
		assertEquals(R.drawable.splash_0, shadowOf(second.getDrawable()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		ImageView first = activity.findViewById(R.id.splashscreen0);
		assertEquals(0, switcher.getDisplayedChild());
		assertEquals(R.drawable.splash_1, shadowOf(first.getDrawable()).getCreatedFromResId());
		// The progress label does not exist yet while the splash shows.
		assertNull(activity.findViewById(R.id.lblProgress));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(activity.findViewById(R.id.my_progress) instanceof ProgressBar);
	}

	@Test
	public void unreadableSettingsStopAtTheTip() throws Exception {
		launch(AppMainActivity.class);
		// Removing the package makes getPackageInfo throw, so initConfiguration returns false;
		// this must happen before the splash ends.
		shadowOf(activity.getPackageManager()).removePackage(activity.getPackageName());
		skipSplash();
		// The pause gives any background request time to start before the test checks that none
		// was made.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(com.sy37.sdk.res.R.string.settings_unreadable), tip());
		assertTrue(requests.isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(gameStarted());
	}

	/** Stands for settings with require_upgrade_logic=0. */
	public static class NoUpgradeActivity extends AppMainActivity {
		@Override
		boolean initGameEnv() {
			boolean ok = super.initGameEnv();
			// Runs after super so it overrides the value read from config.properties.
			AppHelper.getInstance().REQUIRE_UPGRADE_LOGIC = 0;
			return ok;
		}
	}

	@Test
	public void noUpgradeLogicStartsTheGameAtOnce() throws Exception {
		launch(NoUpgradeActivity.class);
		skipSplash();
		assertGameStarted();
		// Not even the game config is fetched.
		assertTrue(requests.isEmpty());
	}

	@Test
	public void gameConfigFailureOffersRetry() throws Exception {
		start();
		// Nothing is served yet, so the config GET gets 404, and httpGet reports -404 with no
		// stream.
		AlertDialog dialog = awaitDialog(activity.getString(com.regin.tjxs.mi.R.string.error_title),
				activity.getString(com.sy37.sdk.res.R.string.game_config_download_failed));
		serveConfig(1, "1");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertGameStarted();
		// The retry repeats the config request once.
		assertEquals(List.of(CONFIG, CONFIG), requests);
	}

	@Test
	public void quitInADialogEndsTheApp() throws Exception {
		start();
		AlertDialog dialog = awaitDialog(activity.getString(com.regin.tjxs.mi.R.string.error_title),
				activity.getString(com.sy37.sdk.res.R.string.game_config_download_failed));
		// The negative button is showAlert's label1. Pressing it should finish the activity and
		// kill the process, which ShadowProcess records.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(activity::isFinishing);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertFalse(gameStarted());
	}

	@Test
	public void newerAppVersionShowsTheTipAndStartsTheGame() throws Exception {
		// App version 2 is newer than the installed version code, while 1 in the other tests is
		// not; only the config is requested then.
		serveConfig(2, "2");
		start();
		assertGameStarted();
		assertEquals(activity.getString(com.sy37.sdk.res.R.string.newer_app_version), tip());
		assertEquals(List.of(CONFIG), requests);
	}

	@Test
	public void logicNotNewerRemovesDownloadedAssemblies() throws Exception {
		serveConfig(1, "1");
		launch(AppMainActivity.class);
		// The file sits in a subfolder, and the whole assemblies folder is expected to be gone
		// afterwards.
		assertTrue(AppHelper.saveDataToFile(new File(assemblyDir(), "old/Assembly-CSharp.dll"), new byte[3]));
		skipSplash();
		assertGameStarted();
		assertEquals(activity.getString(com.sy37.sdk.res.R.string.game_data_up_to_date), tip());
		assertFalse(assemblyDir().exists());
	}

	@Test
	public void doneMarkerSkipsTheCatalog() throws Exception {
		serveConfig(1, "2");
		launch(AppMainActivity.class);
		// done_2 is the name getAssemblyVersionDoneFile gives for web logic version 2, so the
		// catalog is never requested.
		assertTrue(AppHelper.saveDataToFile(new File(assemblyDir(), "done_2"), new byte[1]));
		skipSplash();
		assertGameStarted();
		assertEquals(List.of(CONFIG), requests);
	}

	@Test
	public void catalogFailureOffersRetryOfTheWholeCheck() throws Exception {
		serveConfig(1, "2");
		start();
		AlertDialog failed = awaitDialog(activity.getString(com.regin.tjxs.mi.R.string.error_title),
				activity.getString(com.sy37.sdk.res.R.string.catalog_download_failed));
		// An empty catalog body also counts as a failure and brings a new dialog with the same
		// message.
		serve(CATALOG, "");
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
		AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(com.sy37.sdk.res.R.string.catalog_download_failed),
				shadowOf(empty).getMessage().toString());
		serve(CATALOG, catalog(INSTALLED_FIRSTPASS));
		empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertGameStarted();
		// The config is fetched once; each retry repeats only the catalog, so there are three
		// catalog requests.
		assertEquals(List.of(CONFIG, CATALOG, CATALOG, CATALOG), requests);
	}

	/** Stands for an installed catalog of logic version 9. */
	public static class Logic9Activity extends AppMainActivity {
		@Override
		boolean checkGameAssemblies() {
			// Set before super so the comparison sees 9.
			AppHelper.getInstance().INSTALLED_LOGIC_VERSION_CODE = "9";
			return super.checkGameAssemblies();
		}
	}

	@Test
	public void logicVersionsCompareAsNumbers() throws Exception {
		// As numbers 10 is above 9, but as strings "10" sorts before "9"; the catalog for 10 being
		// requested shows the numeric order.
		serveConfig(1, "10");
		launch(Logic9Activity.class);
		skipSplash();
		waitFor(() -> requests.size() == 2);
		assertEquals(List.of(CONFIG, "/assemblies/10/assemblies.xml"), requests);
	}

	@Test
	public void unchangedCatalogIsSavedAndMarked() throws Exception {
		String web = catalog(INSTALLED_FIRSTPASS);
		serveConfig(1, "2");
		serve(CATALOG, web);
		launch(AppMainActivity.class);
		// An older done marker; only the marker for version 2 and the saved catalog are expected
		// to remain.
		assertTrue(AppHelper.saveDataToFile(new File(assemblyDir(), "done_1"), new byte[1]));
		skipSplash();
		assertGameStarted();
		assertEquals(web, new String(Files.readAllBytes(new File(assemblyDir(), "assemblies.xml").toPath()),
				StandardCharsets.UTF_8));
		assertArrayEquals(new String[] { "assemblies.xml", "done_2" }, sortedNames(assemblyDir()));
	}

	private static String[] sortedNames(File dir) {
		String[] names = dir.list();
		java.util.Arrays.sort(names);
		return names;
	}

	@Test
	public void updateOnWifiFetchesOnlyChangedEntriesInsideTheAssemblyDir() throws Exception {
		serveConfig(1, "2");
		String web = catalog(INSTALLED_FIRSTPASS, serveAsset("Assembly-CSharp.dll", "2", "new logic"),
				serveAsset("../x", "1", "outside"));
		serve(CATALOG, web);
		launch(AppMainActivity.class);
		useWifi();
		skipSplash();
		assertGameStarted();
		assertEquals(List.of(CONFIG, CATALOG, "/assemblies/2/Assembly-CSharp.dll"), requests);
		assertEquals("new logic", new String(Files.readAllBytes(new File(assemblyDir(), "Assembly-CSharp.dll")
				.toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(activity.getFilesDir(), "x").exists());
		// Progress ends at 100 after the single download.
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.my_progress)).getProgress());
		assertArrayEquals(new String[] { "Assembly-CSharp.dll", "assemblies.xml", "done_2" },
				sortedNames(assemblyDir()));
		assertEquals(activity.getString(com.sy37.sdk.res.R.string.loading_game), tip());
	}

	@Test
	public void updateOnAMobileNetworkAsksWithTheSizeFirst() throws Exception {
		serveConfig(1, "2");
		// 3 * 1024 * 1024 / 2 is 1572864 bytes, which the confirmation shows as 1.5.
		serve(CATALOG, catalog(serveAsset("Assembly-CSharp.dll", "2", "x".repeat(3 * 1024 * 1024 / 2))));
		start();
		AlertDialog dialog = awaitDialog(activity.getString(R.string.warning_title),
				String.format(activity.getString(com.sy37.sdk.res.R.string.update_size_confirm), 1.5));
		// Nothing is downloaded before the user confirms.
		assertEquals(List.of(CONFIG, CATALOG), requests);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertGameStarted();
		assertTrue(new File(assemblyDir(), "done_2").exists());
	}

	@Test
	public void md5MismatchOffersRetryOfTheFailedFilesOnly() throws Exception {
		serveConfig(1, "2");
		String good = serveAsset("Assembly-CSharp.dll", "2", "good");
		String bad = serveAsset("Assembly-CSharp-firstpass.dll", "2", "right");
		// The catalog holds the MD5 of "right", but "wrong" is served. Both are five bytes long,
		// so only the MD5 check fails.
		serve("/assemblies/2/Assembly-CSharp-firstpass.dll", "wrong");
		serve(CATALOG, catalog(good, bad));
		launch(AppMainActivity.class);
		useWifi();
		skipSplash();
		AlertDialog dialog = awaitDialog(activity.getString(com.regin.tjxs.mi.R.string.error_title),
				activity.getString(com.sy37.sdk.res.R.string.assembly_update_failed));
		assertFalse(new File(assemblyDir(), "Assembly-CSharp-firstpass.dll").exists());
		assertFalse(new File(assemblyDir(), "done_2").exists());
		// Cleared so that only the retry's requests are compared.
		requests.clear();
		serve("/assemblies/2/Assembly-CSharp-firstpass.dll", "right");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertGameStarted();
		assertEquals(List.of("/assemblies/2/Assembly-CSharp-firstpass.dll"), requests);
	}

	@Test
	public void downloadTimeoutShowsTheWarning() throws Exception {
		serveConfig(1, "2");
		serve(CATALOG, catalog(serveAsset("Assembly-CSharp.dll", "2", "slow")));
		slowPath = "/assemblies/2/Assembly-CSharp.dll";
		int timeout = AppHelper.TIMEOUT_MS;
		// TIMEOUT_MS is static and read only when a connection opens, so it applies to this
		// launch's requests and is restored in the finally block for later tests.
		AppHelper.TIMEOUT_MS = 300;
		try {
			launch(AppMainActivity.class);
			useWifi();
			skipSplash();
			// Two dialogs are expected, the timeout warning and then the failure dialog, since
			// OnDoTimeout runs before the download result is reported.
			waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
		} finally {
			AppHelper.TIMEOUT_MS = timeout;
		}
		AlertDialog warning = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		AlertDialog failure = (AlertDialog) ShadowDialog.getShownDialogs().get(1);
		assertEquals(activity.getString(R.string.warning_title), shadowOf(warning).getTitle().toString());
		assertEquals(activity.getString(com.sy37.sdk.res.R.string.download_timed_out), shadowOf(warning).getMessage().toString());
		assertEquals(activity.getString(com.sy37.sdk.res.R.string.assembly_update_failed),
				shadowOf(failure).getMessage().toString());
		assertFalse(gameStarted());
	}

	@Test
	public void parseLogicCatalogKeysAssetsByNameAndKeepsWhatParsedBeforeAnError() {
		// Called on a bare instance with no lifecycle. The asset without a name is dropped, the
		// later entry for "a" replaces the earlier one, the root is keyed by its tag name, and
		// parsing stops at the broken tag while keeping what came before it.
		Map<String, Map<String, String>> set = new AppMainActivity().parseLogicCatalog(
				"<GameAssetsSummary Version=\"3\"><asset version=\"1\"/><asset name=\"a\" version=\"1\"/>"
						+ "<asset name=\"a\" version=\"2\"/><asset name=\"b\" size=\"4\"/><broken");
		assertEquals(Set.of("GameAssetsSummary", "a", "b"), set.keySet());
		assertEquals("3", set.get("GameAssetsSummary").get("Version"));
		assertEquals("2", set.get("a").get("version"));
		assertEquals("4", set.get("b").get("size"));
		// Empty input gives an empty map.
		assertTrue(new AppMainActivity().parseLogicCatalog("").isEmpty());
	}

	@Test
	public void parseVersionTakesTheFirstSummaryOrGivesEmpty() {
		AppMainActivity parser = new AppMainActivity();
		// The first summary wins. The attribute name is case-sensitive, and an unterminated tag
		// gives "".
		assertEquals("7", parser.parseVersionFromLogicCatalog(
				"<r><GameAssetsSummary Version=\"7\"/><GameAssetsSummary Version=\"8\"/></r>"));
		assertEquals("", parser.parseVersionFromLogicCatalog("<GameAssetsSummary version=\"7\"/>"));
		assertEquals("", parser.parseVersionFromLogicCatalog("<GameAssetsSummary"));
	}

	@Test
	public void copyCopiesEveryByte() throws Exception {
		File src = File.createTempFile("src", ".bin");
		File dst = File.createTempFile("dst", ".bin");
		byte[] data = new byte[2500];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		Files.write(src.toPath(), data);
		new AppMainActivity().copy(src, dst);
		assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
	}

	@Test
	public void imUrlTakesItsDeviceStringsFromBuild() {
		// Under Robolectric these constants must equal the Build values.
		assertEquals(Build.MODEL, IMUrl.MODE);
		assertEquals("android+" + Build.VERSION.RELEASE, IMUrl.OSVER);
	}
}
