package com.teltanex.rm1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The launcher's settings, update server access and file helpers. Settings come from the asset
 * config.properties; downloaded assemblies, the saved catalog and the done marker live in
 * filesDir/assemblies.
 */
public class AppHelper {

	private static final String TAG = "Launcher";
	private static final String CATALOG_NAME = "assemblies.xml";
	/** Connect and read timeout of every request, in milliseconds. */
	static int TIMEOUT_MS = 15000;

	private static AppHelper instance = null;

	public int REQUIRE_UPGRADE_LOGIC = 1;
	public int INSTALLED_APP_VERSION_CODE = 0;
	public int WEB_APP_VERSION_CODE = 0;
	public String INSTALLED_LOGIC_VERSION_CODE = "";
	public String WEB_LOGIC_VERSION_CODE = "";

	private String gameConfigUrl = null;
	private String assemblyUrl = null;
	private File assemblyDir = null;

	public interface HttpGetGameConfigResult {
		public void OnResult(int result, String data);
	}

	public interface HttpGetResult {
		public void OnResult(int code, InputStream stream);
	}

	public interface HttpDownloadFilesResult {
		public void OnResult(List<HttpDownloadPairs> failedResults);
	}

	public interface HttpDownloadProgress {
		public void OnProgress(float value);
	}

	public interface DoDownloadTimeoutProcess {
		public void OnDoTimeout();
	}

	/** One file to download: where from, where to, and the size and MD5 it must have. */
	public class HttpDownloadPairs {
		public String url;
		public File destFile;
		public int size;
		public String md5;
	}

	public static synchronized AppHelper getInstance() {
		if (instance == null) {
			instance = new AppHelper();
		}
		return instance;
	}

	/** Reads the settings and the installed version code. False when either can't be read. */
	public boolean initConfiguration(Context context) {
		try {
			Properties config = new Properties();
			InputStream in = context.getAssets().open("config.properties");
			try {
				config.load(in);
			} finally {
				in.close();
			}
			REQUIRE_UPGRADE_LOGIC = Integer.parseInt(config.getProperty("require_upgrade_logic").trim());
			gameConfigUrl = config.getProperty("game_config_url");
			assemblyUrl = config.getProperty("assembly_url");
			INSTALLED_APP_VERSION_CODE = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			assemblyDir = new File(context.getFilesDir(), "assemblies");
			return true;
		} catch (Exception e) {
			logE("Read configuration failed: " + e);
			return false;
		}
	}

	/** Fetches the game config and sets the WEB_ versions from it. A result below zero is a failure. */
	public void downloadAndParseGameConfig(final HttpGetGameConfigResult callback) {
		httpGet(gameConfigUrl, new HttpGetResult() {
			@Override
			public void OnResult(int code, InputStream stream) {
				if (code < 0) {
					callback.OnResult(code, null);
					return;
				}
				String data = inputStreamToString(stream);
				try {
					Properties config = new Properties();
					config.load(new StringReader(data));
					WEB_APP_VERSION_CODE = Integer.parseInt(config.getProperty("app_version").trim());
					WEB_LOGIC_VERSION_CODE = config.getProperty("logic_version").trim();
					callback.OnResult(0, data);
				} catch (Exception e) {
					logE("Bad game config: " + e);
					callback.OnResult(-1, data);
				}
			}
		});
	}

	public String getHttpAssemblyCatalogUrl() {
		return assemblyUrl + WEB_LOGIC_VERSION_CODE + "/" + CATALOG_NAME;
	}

	public String getHttpAssemblyFileUrl(String version, String name) {
		return assemblyUrl + version + "/" + name;
	}

	public File getAssemblyDir() {
		return assemblyDir;
	}

	public File getLocalAssemblyFile(String name) {
		return new File(assemblyDir, name);
	}

	public File getAssemblyVersionDoneFile() {
		return new File(assemblyDir, "done_" + WEB_LOGIC_VERSION_CODE);
	}

	/** The catalog saved by the last completed update, or "" when there is none. */
	public String loadLocalLogicCatalog() {
		try {
			return inputStreamToString(new FileInputStream(new File(assemblyDir, CATALOG_NAME)));
		} catch (IOException e) {
			return "";
		}
	}

	public boolean saveLocalLogicCatalog(String catalog) {
		return saveDataToFile(new File(assemblyDir, CATALOG_NAME), catalog.getBytes(StandardCharsets.UTF_8));
	}

	/** The catalog installed with the app, or "" when it can't be read. */
	public String loadInstalledLogicCatalog(Context context) {
		try {
			return inputStreamToString(context.getAssets().open(CATALOG_NAME));
		} catch (IOException e) {
			logE("Read installed catalog failed: " + e);
			return "";
		}
	}

	private static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		return conn;
	}

	/** GETs the url on a background thread: OnResult(200, body), or a negative code and null. */
	public static void httpGet(final String url, final HttpGetResult callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = openConnection(url);
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						callback.OnResult(code, conn.getInputStream());
					} else {
						logE("GET " + url + " answered " + code);
						callback.OnResult(-code, null);
					}
				} catch (IOException e) {
					logE("GET " + url + " failed: " + e);
					callback.OnResult(-1, null);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
	}

	/**
	 * Downloads each pair on a background thread, reporting the share done after each file, and
	 * hands the pairs that failed to the result.
	 */
	public static void httpDownloadFiles(final List<HttpDownloadPairs> pairs,
			final HttpDownloadFilesResult result, final HttpDownloadProgress progress,
			final DoDownloadTimeoutProcess timeout) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<HttpDownloadPairs> failed = new ArrayList<HttpDownloadPairs>();
				for (int i = 0; i < pairs.size(); i++) {
					if (!httpDownloadFile(pairs.get(i), timeout))
						failed.add(pairs.get(i));
					progress.OnProgress((i + 1) / (float) pairs.size());
				}
				result.OnResult(failed);
			}
		}).start();
	}

	/** Saves the file only when its size and MD5 are the catalog's. */
	private static boolean httpDownloadFile(HttpDownloadPairs pair, DoDownloadTimeoutProcess timeout) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(pair.url);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				logE("GET " + pair.url + " answered " + code);
				return false;
			}
			byte[] data = readAll(conn.getInputStream());
			String md5 = String.format("%032x",
					new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
			if (data.length != pair.size || !md5.equalsIgnoreCase(pair.md5)) {
				logE(pair.url + " has size " + data.length + " and MD5 " + md5 + ", the catalog says "
						+ pair.size + " and " + pair.md5);
				return false;
			}
			return saveDataToFile(pair.destFile, data);
		} catch (SocketTimeoutException e) {
			logE("GET " + pair.url + " timed out");
			timeout.OnDoTimeout();
			return false;
		} catch (Exception e) {
			logE("GET " + pair.url + " failed: " + e);
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** The stream's text as UTF-8, or "" when it can't be read. */
	public static String inputStreamToString(InputStream in) {
		try {
			return new String(readAll(in), StandardCharsets.UTF_8);
		} catch (IOException e) {
			logE("Read stream failed: " + e);
			return "";
		}
	}

	public static boolean saveDataToFile(File file, byte[] data) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			logE("Save " + file + " failed: " + e);
			return false;
		}
	}

	public static void deleteFileWithPrefix(File dir, String prefix) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.getName().startsWith(prefix))
				file.delete();
		}
	}

	public static void deleteFolderRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolderRecursive(child);
			}
		}
		file.delete();
	}

	/** 0 when there is no connected network, 1 on Wi-Fi, 2 on any other network. */
	public static int checkNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return 0;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** Shows a dialog with up to two buttons; an empty label shows no button. */
	public static void showAlert(Context context, String title, String message, String label1,
			DialogInterface.OnClickListener listener1, String label2,
			DialogInterface.OnClickListener listener2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message);
		if (!TextUtils.isEmpty(label1))
			builder.setNegativeButton(label1, listener1);
		if (!TextUtils.isEmpty(label2))
			builder.setPositiveButton(label2, listener2);
		builder.show();
	}

	/** Finishes the activity and ends the app's process. */
	public static void quitApplication(Context context) {
		if (context instanceof Activity)
			((Activity) context).finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void logD(String msg) {
		Log.d(TAG, msg);
	}

	public static void logE(String msg) {
		Log.e(TAG, msg);
	}
}
