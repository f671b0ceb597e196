/*
 * Runs the launcher screen: it shows any splash images in turn, then loads settings, downloads the
 * game config, compares app and logic versions, and where newer logic exists fetches the asset
 * catalog and downloads the changed assemblies before starting MainActivity. Each network step
 * reports back through a callback that packs its result into a HashMap and posts it to mHandler,
 * so all dialogs and view updates run on the thread that created that handler. Each stage decides
 * the next one from inside its handler method, so the call order is fixed by these handlers rather
 * than by onCreate. The progress bar and tip label are looked up lazily and cached, which needs
 * the activity_main layout to be set first.
 */
package com.teltanex.rm1;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.molin.hdqcdck.mi.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppMainActivity extends Activity {

	Context mContext = null;

	/**
	 * Message codes sent to mHandler; each maps to one handler method in handleMessage.
	 */
	private final int MSG_HANDLE_DOWNLOAD_CFG_FINISH = 1;
	private final int MSG_HANDLE_DOWNLOAD_LOGIC_CATALOG_FINISH = 2;
	private final int MSG_HANDLE_UPDATE_ASSEMIBLIES_FINISH = 3;
	private final int MSG_HANDLE_UPDATE_PROGRESS = 4;
	private final int MSG_HANDLE_UPDATE_ASSEMIBLIES_TIMEOUT = 5;
	private final int MSG_HANDLE_SPLASH_SWITCH = 6;

	/**
	 * Final outcome of an assembly update: a negative result means failure, anything else success;
	 * in this file the update code reports success as 0.
	 */
	public interface UpdateAssembiesResult {
		public void OnResult(int result);
	}

	private ProgressBar progressBar = null;
	private TextView lblTips = null;
	/**
	 * Background callbacks only post here; the no-argument Handler is bound to the thread that
	 * constructs the activity, which is where the views live.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Splash-switch messages carry no obj, so msgMap is null for them, which the cast
			// allows and showSplash never reads.
			HashMap<String, Object> msgMap = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
			case MSG_HANDLE_DOWNLOAD_CFG_FINISH:
				handleDownloadGameConifgFinish(msgMap);
				break;
			case MSG_HANDLE_DOWNLOAD_LOGIC_CATALOG_FINISH:
				handleDownloadLogicCatalog(msgMap);
				break;
			case MSG_HANDLE_UPDATE_ASSEMIBLIES_FINISH:
				handleUpdateAssemblies(msgMap);
				break;
			case MSG_HANDLE_UPDATE_PROGRESS:
				handleUpdateProgress(msgMap);
				break;
			case MSG_HANDLE_UPDATE_ASSEMIBLIES_TIMEOUT:
				handleUpdateTimeout(msgMap);
				break;
			case MSG_HANDLE_SPLASH_SWITCH:
				showSplash();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows a warning the user can only dismiss; the download itself is neither cancelled nor
	 * restarted here.
	 */
	void handleUpdateTimeout(HashMap<String, Object> msgMap) {
		AppHelper
				.showAlert(
						mContext,
						getString(R.string.warning_title),
						getString(com.sy37.sdk.res.R.string.download_timed_out),
						getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}, "", null);
	}

	/**
	 * Values arrive as fractions from 0 to 1 and are scaled to a bar with max 100, for example
	 * 0.375 becomes 37 after the int cast.
	 */
	void handleUpdateProgress(HashMap<String, Object> msgMap) {
		float p = (Float) msgMap.get("value");
		float subp = (Float) msgMap.get("subValue");
		if (progressBar == null) {
			// The bar is found only on the first update, so the activity_main layout must already
			// be set.
			progressBar = findViewById(R.id.my_progress);
			progressBar.setMax(100);
		}
		progressBar.setProgress((int) (p * 100));
		progressBar.setSecondaryProgress((int) (subp * 100));
	}

	@SuppressWarnings("deprecation")
	void handleDownloadGameConifgFinish(HashMap<String, Object> msgMap) {
		// A negative result means the config download failed; the data string is not read further
		// here.
		int result = (Integer) msgMap.get("result");
		String s = (String) msgMap.get("data");
		// The loading tip is set before the result is checked, so the failure dialog appears over
		// it.
		showLaunchingTips(getString(com.sy37.sdk.res.R.string.loading_game));
		if (result < 0) {
			AppHelper.showAlert(
					this,
					getString(com.regin.tjxs.mi.R.string.error_title),
					getString(com.sy37.sdk.res.R.string.game_config_download_failed),
					getString(R.string.btn_quit),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							AppHelper.quitApplication(mContext);
						}
					}, getString(R.string.btn_retry),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Retry restarts the whole config download rather than reusing earlier
							// state.
							downloadGameConfig();
						}
					});
		} else {
			// checkGameAssemblies returns false only when it has started a catalog request; the
			// flow then continues in handleDownloadLogicCatalog.
			if (checkGameAssemblies())
				startGameActivity();
		}
	}

	@SuppressWarnings("deprecation")
	void handleDownloadLogicCatalog(HashMap<String, Object> msgMap) {
		// A negative code means the catalog request failed; catalogData is "" when the response
		// stream was null.
		int code = (Integer) msgMap.get("code");
		final String catalogData = (String) msgMap.get("catalogData");
		AppHelper.logD("Download Assemblies Catalog Finished.. Result:" + code);
		if (code < 0) {
			AppHelper.showAlert(
					this,
					getString(com.regin.tjxs.mi.R.string.error_title),
					getString(com.sy37.sdk.res.R.string.catalog_download_failed),
					getString(R.string.btn_quit),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							AppHelper.quitApplication(mContext);
						}
					}, getString(R.string.btn_retry),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Retry goes back through checkGameAssemblies, which requests the
							// catalog again.
							if (checkGameAssemblies())
								startGameActivity();
						}
					});
		} else {
			// Both maps are keyed by asset name, with the summary element stored under
			// "GameAssetsSummary".
			Map<String, Map<String, String>> webCatalog = parseLogicCatalog(catalogData);
			// An empty local catalog falls back to the one installed with the app, so a first run
			// compares against the shipped assets.
			String slocalCatalog = AppHelper.getInstance()
					.loadLocalLogicCatalog();
			if (slocalCatalog.equals("")) {
				slocalCatalog = AppHelper.getInstance()
						.loadInstalledLogicCatalog(mContext);
			}
			Map<String, Map<String, String>> localCatalog = parseLogicCatalog(slocalCatalog);
			// If either catalog is empty, it is handled as a failed download: the user can quit or
			// retry.
			if (webCatalog.size() == 0 || localCatalog.size() == 0) {
				AppHelper.logE("Web Or Local Catalog is empty !!!! webCatalog.size = "
						+ webCatalog.size()
						+ " localCatalog.size = "
						+ localCatalog.size() + "MB");
				// Setting code to -1 and calling itself reuses the quit-or-retry dialog of the
				// failed-download branch.
				msgMap.put("code", -1);
				handleDownloadLogicCatalog(msgMap);
			} else {
				int lenbytes = 0;
				final List<AppHelper.HttpDownloadPairs> urls = new ArrayList<AppHelper.HttpDownloadPairs>();
				Iterator<Map.Entry<String, Map<String, String>>> iter = webCatalog
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Map<String, String>> entry = iter.next();
					String name = entry.getKey();
					Map<String, String> wd = entry.getValue();
					// Only entries with a lowercase "version" attribute are considered; others are
					// skipped.
					if (wd.get("version") != null) {
						if (localCatalog.containsKey(name)) {
							Map<String, String> ld = localCatalog.get(name);
							AppHelper.logD("compare :" + name + " old:"
									+ ld.get("version") + "|new:"
									+ wd.get("version"));
							// An asset whose version matches the local one is left alone; new
							// assets and changed versions fall through to be downloaded.
							if (ld.get("version").equals(wd.get("version"))) {
								continue;
							}
						}
						// Names that resolve outside the assembly directory are skipped so a
						// catalog entry cannot write elsewhere.
						if (!isInsideAssemblyDir(name)) {
							AppHelper.logE("Ignore assembly outside of assembly dir:" + name);
							continue;
						}
						AppHelper.HttpDownloadPairs pair = AppHelper.getInstance().new HttpDownloadPairs();
						pair.url = AppHelper
								.getInstance()
								.getHttpAssemblyFileUrl(wd.get("version"), name);
						pair.destFile = AppHelper.getInstance()
								.getLocalAssemblyFile(name);
						// A missing or non-numeric size attribute makes Integer.valueOf throw
						// NumberFormatException.
						pair.size = Integer.valueOf(wd.get("size"));
						pair.md5 = wd.get("md5");
						// Running total in bytes, used only for the size prompt and logging.
						lenbytes += pair.size;
						AppHelper.logD("found an old assemibly:" + name);
						urls.add(pair);
					}
				}
				// Nothing changed: the web catalog is stored as the local one and the done marker
				// is rewritten before starting the game.
				if (urls.size() == 0) {
					AppHelper.logD("No entries to update");
					if (!AppHelper.getInstance().saveLocalLogicCatalog(
							catalogData)) {
						AppHelper.logE("Save assemblies.xml to local failed !");
					} else {
						// Files in the assembly directory matched by the prefix "done" are removed
						// before the current marker is written.
						AppHelper.deleteFileWithPrefix(AppHelper.getInstance()
								.getAssemblyDir(), "done");
						// The marker is a one-byte file; checkGameAssemblies tests only whether it
						// exists.
						if (!AppHelper
								.saveDataToFile(
										AppHelper.getInstance()
												.getAssemblyVersionDoneFile(),
										new byte[1])) {
							AppHelper.logE("Save xxxxxxx.done to local failed !");
						} else {
							startGameActivity();
						}
					}
				} else {
					// Runs via handleUpdateAssemblies once every download has succeeded; on
					// success it stores the catalog and marker like the branch above, but without
					// deleting earlier markers.
					UpdateAssembiesResult onUpdateAssembiesResult = new UpdateAssembiesResult() {
						@Override
						public void OnResult(int result) {
							if (result < 0) {
								showLaunchingTips(getString(com.sy37.sdk.res.R.string.assembly_update_failed));
							} else {
								showLaunchingTips(getString(com.sy37.sdk.res.R.string.loading_game));
								if (!AppHelper.getInstance()
										.saveLocalLogicCatalog(catalogData)) {
									AppHelper
											.logE("Save assemblies.xml to local failed !");
								} else {
									if (!AppHelper
											.saveDataToFile(
													AppHelper
															.getInstance()
															.getAssemblyVersionDoneFile(),
													new byte[1])) {
										AppHelper
												.logE("Save xxxxxxx.done to local failed !");
									} else {
										startGameActivity();
									}
								}
							}
						}
					};

					// A final copy so the dialog listeners below can capture it.
					final float updateBytesLength = lenbytes;
					// Any network status other than 1 asks the user to confirm the download size
					// first; for example 3670016 bytes shows as 3.5 MB.
					if (AppHelper.checkNetworkStatus(mContext) != 1) {
						AppHelper.showAlert(mContext, getString(R.string.warning_title),
								String.format(getString(com.sy37.sdk.res.R.string.update_size_confirm), updateBytesLength / 1024.0 / 1024.0),
										getString(R.string.btn_quit),
										new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										AppHelper.quitApplication(mContext);
										}
										}, getString(R.string.btn_yes),
										new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										AppHelper.logD("Updating Assemblies Count = " + urls.size() + " Bytes:" + updateBytesLength);
										showLaunchingTips(String.format(getString(com.sy37.sdk.res.R.string.updating_files), urls.size()));
										updateAssemblies(urls, onUpdateAssembiesResult);
									}
								});
					} else {
						// With status 1 the update starts without asking.
						AppHelper.logD("Updating Assemblies Size" + (updateBytesLength / 1024.0f / 1024.0f));
						showLaunchingTips(String.format(getString(com.sy37.sdk.res.R.string.updating_files), urls.size()));
						updateAssemblies(urls, onUpdateAssembiesResult);
					}
				}
			}
		}
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	void handleUpdateAssemblies(HashMap<String, Object> msgMap) {
		// The downloader's list of pairs that did not complete; an empty list means every file was
		// fetched.
		final List<AppHelper.HttpDownloadPairs> failedResults = (List<AppHelper.HttpDownloadPairs>) msgMap
				.get("failedResults");
		final UpdateAssembiesResult result = (UpdateAssembiesResult) msgMap
				.get("result");
		AppHelper.logD("Update Assemblies finished! failed size = "
				+ failedResults.size());
		if (failedResults.size() != 0) {
			AppHelper.showAlert(
					this,
					getString(com.regin.tjxs.mi.R.string.error_title),
					getString(com.sy37.sdk.res.R.string.assembly_update_failed),
					getString(R.string.btn_quit),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							AppHelper.quitApplication(mContext);
						}
					}, getString(R.string.btn_retry),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showLaunchingTips(String.format(
									getString(com.sy37.sdk.res.R.string.updating_files),
									failedResults.size()));
							// Retry downloads only the failed pairs and keeps the same result
							// callback, so success still saves the catalog and marker.
							updateAssemblies(failedResults, result);
						}
					});
		} else {
			// Success is reported as 0, which the callback treats as non-negative.
			result.OnResult(0);
		}
	}

	/**
	 * Canonical paths resolve ".." and links before comparing, so "../cfg.xml" resolves to the
	 * parent and is rejected, and a name resolving to the base itself fails too.
	 */
	private boolean isInsideAssemblyDir(String name) {
		try {
			File base = AppHelper.getInstance().getAssemblyDir().getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			// Appending the separator stops a sibling such as "asm2" from passing as inside "asm".
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			AppHelper.logE(e.getMessage());
			// Any failure to resolve a path counts as outside.
			return false;
		}
	}

	/**
	 * Returns the "Version" attribute of the first GameAssetsSummary element, or "" when none has
	 * it or parsing fails.
	 */
	String parseVersionFromLogicCatalog(final String catalogData) {
		String ret = "";
		XmlPullParser parser = Xml.newPullParser();
		int event;
		String name;
		try {
			parser.setInput(new StringReader(catalogData));
			event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					int count = 0;
					if ("GameAssetsSummary".equals(name)) {
						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							if (parser.getAttributeName(i).equals("Version")) {
								ret = parser.getAttributeValue(i);
								return ret;
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				try {
					event = parser.next();
				} catch (IOException e) {
					e.printStackTrace();
					AppHelper.logE(e.getMessage());
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			AppHelper.logE(e.getMessage());
		}
		return ret;
	}

	/**
	 * Builds a map from asset name to all of that asset's attributes, plus the summary element's
	 * attributes under "GameAssetsSummary". On a parse error the entries collected so far are
	 * returned, so a catalog that fails before any element yields an empty map, which the caller
	 * treats as a failed download.
	 */
	Map<String, Map<String, String>> parseLogicCatalog(final String catalogData) {
		Map<String, Map<String, String>> set = new HashMap<String, Map<String, String>>();
		XmlPullParser parser = Xml.newPullParser();
		int event;
		String name;
		try {
			parser.setInput(new StringReader(catalogData));
			event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					int count = 0;
					if ("GameAssetsSummary".equals(name)) {
						count = parser.getAttributeCount();
						Map<String, String> attrs = new HashMap<String, String>(
								1);
						for (int i = 0; i < count; i++) {
							attrs.put(parser.getAttributeName(i),
									parser.getAttributeValue(i));
						}
						// A second summary element replaces the first.
						set.put("GameAssetsSummary", attrs);
					} else if ("asset".equals(name)) {
						count = parser.getAttributeCount();
						Map<String, String> attrs = new HashMap<String, String>(
								1);
						String key = "";
						for (int i = 0; i < count; i++) {
							if (parser.getAttributeName(i).equals("name")) {
								key = parser.getAttributeValue(i);
							}
							attrs.put(parser.getAttributeName(i),
									parser.getAttributeValue(i));
						}
						// Assets without a non-empty name attribute are dropped; a repeated name
						// keeps the later element.
						if (!"".equals(key))
							set.put(key, attrs);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				try {
					event = parser.next();
				} catch (IOException e) {
					e.printStackTrace();
					AppHelper.logE(e.getMessage());
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			AppHelper.logE(e.getMessage());
		}
		return set;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else because dialogs and callbacks use mContext.
		mContext = this;
		initWithSplash();
	}

	/**
	 * Collects drawables named splash_0, splash_1 and so on until the first missing index; if
	 * splash_0 and splash_1 exist but splash_2 does not, two images are used and any later ones
	 * are ignored.
	 */
	void initWithSplash() {
		splashs = new ArrayList<Integer>();
		int i = 0;
		do {
			int id = getResources().getIdentifier("splash_" + i, "drawable", getPackageName());
			if (id == 0) {
				break;
			} else {
				splashs.add(id);
				i++;
			}
		} while (true);
		AppHelper.logD("Found Splash Image:" + splashs.size());
		// With no splash images the launcher goes straight to setup without the splash layout.
		if (splashs.size() == 0) {
			initAfterSplash();
		} else {
			setContentView(com.regin.tjxs.mi.R.layout.splash);
			showSplash();
		}
	}
	
	ArrayList<Integer> splashs = null;
	/**
	 * Takes the next image off the front of the list and loads it into whichever ImageView is
	 * hidden, then flips the switcher to it. Every 2000 ms it posts a splash-switch message that
	 * calls back here, until the list is empty and setup begins.
	 */
	void showSplash() {
		if (splashs == null || splashs.size() == 0) {
			initAfterSplash();
		} else {
			Integer id = splashs.get(0);
			splashs.remove(0);
			ViewSwitcher vs = findViewById(R.id.switcher);
			ImageView iv0 = findViewById(R.id.splashscreen0);
			ImageView iv1 = findViewById(R.id.splashscreen1);
			if (vs.getDisplayedChild() == 0) {
				iv1.setImageResource(id);
				vs.showNext();
			} else {
				iv0.setImageResource(id);
				vs.showPrevious();
			}
			// A new Handler on the current thread only delays the post; the switch itself still
			// goes through mHandler.
			Handler mh = new Handler();
			mh.postDelayed(new Runnable() {
				@Override
				public void run() {
					Message msg = mHandler
							.obtainMessage(MSG_HANDLE_SPLASH_SWITCH);
					mHandler.sendMessage(msg);
				}
			}, 2000);
		}
	}

	/**
	 * Replaces the splash layout before setup because later steps look up the progress bar and tip
	 * label by id.
	 */
	void initAfterSplash() {
		setContentView(com.regin.tjxs.mi.R.layout.activity_main);
		if (initGameEnv()) {
			// A value of 0 skips every version check and download and starts the game directly.
			if (AppHelper.getInstance().REQUIRE_UPGRADE_LOGIC == 0) {
				startGameActivity();
			} else {
				// The installed logic version is read from the shipped catalog before the config
				// download so checkGameAssemblies has it to compare.
				AppHelper.getInstance().INSTALLED_LOGIC_VERSION_CODE = parseVersionFromLogicCatalog(AppHelper
						.getInstance().loadInstalledLogicCatalog(mContext));
				AppHelper.logD(" INSTALLED_LOGIC_VERSION_CODE :"
						+ AppHelper.getInstance().INSTALLED_LOGIC_VERSION_CODE);
				downloadGameConfig();
			}
		}
	}

	/**
	 * On failure the activity stays on this screen showing the tip, with no further steps.
	 */
	boolean initGameEnv() {
		boolean result = true;
		if (!AppHelper.getInstance().initConfiguration(mContext)) {
			showLaunchingTips(getString(com.sy37.sdk.res.R.string.settings_unreadable));
			result = false;
		}
		return result;
	}

	/**
	 * The result is posted to mHandler rather than handled inside the callback.
	 */
	void downloadGameConfig() {
		AppHelper.getInstance().downloadAndParseGameConfig(
				new AppHelper.HttpGetGameConfigResult() {
					@Override
					public void OnResult(int result, String data) {
						Message msg = mHandler
								.obtainMessage(MSG_HANDLE_DOWNLOAD_CFG_FINISH);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("result", result);
						map.put("data", data);
						msg.obj = map;
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * Progress values travel as boxed Floats under "value" and "subValue", which
	 * handleUpdateProgress unboxes.
	 */
	void pushProgressValue(float main, float sub) {
		Message msg = mHandler.obtainMessage(MSG_HANDLE_UPDATE_PROGRESS);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("value", main);
		map.put("subValue", sub);
		msg.obj = map;
		mHandler.sendMessage(msg);
	}

	/**
	 * Returns true when the game can start now and false when a catalog request has been started.
	 * A newer web app version only shows a tip and still returns true.
	 */
	boolean checkGameAssemblies() {
		int installedAppVersion = AppHelper.getInstance().INSTALLED_APP_VERSION_CODE;
		int webAppVersion = AppHelper.getInstance().WEB_APP_VERSION_CODE;
		AppHelper.logD("Installed App Version:" + installedAppVersion);
		AppHelper.logD("Web Server App Version:" + webAppVersion);
		if (webAppVersion > installedAppVersion) {
			showLaunchingTips(getString(com.sy37.sdk.res.R.string.newer_app_version));
		} else {
			String installed_logic_version = AppHelper.getInstance().INSTALLED_LOGIC_VERSION_CODE;
			String web_logic_version = AppHelper.getInstance().WEB_LOGIC_VERSION_CODE;
			File localAssemDir = AppHelper.getInstance().getAssemblyDir();
			AppHelper.logD("Streaming Managed Assemblies Version:"
					+ installed_logic_version);
			AppHelper.logD("The Web Server Assemblies Version:"
					+ web_logic_version);
			// Versions made only of digits compare as numbers, so "10" is newer than "9". Others
			// compare as strings.
			if (web_logic_version.matches("\\d+") && installed_logic_version.matches("\\d+")
					? new BigInteger(web_logic_version).compareTo(new BigInteger(installed_logic_version)) <= 0
					: web_logic_version.compareTo(installed_logic_version) <= 0) {
				showLaunchingTips(getString(com.sy37.sdk.res.R.string.game_data_up_to_date));
				// When the web logic is not newer, any previously downloaded assembly directory is
				// deleted.
				if (localAssemDir.exists())
					AppHelper.deleteFolderRecursive(localAssemDir);
			} else {
				AppHelper.logD("AssemblyDir exites :" + localAssemDir.exists());
				if (localAssemDir.exists()) {
					File doneFile = AppHelper.getInstance().getAssemblyVersionDoneFile();
					AppHelper.logD(doneFile + " exites :" + doneFile.exists());
					// A marker from a finished update means the downloaded assemblies are
					// complete, so no catalog is fetched.
					if (doneFile.exists()) {
						showLaunchingTips(getString(com.sy37.sdk.res.R.string.game_data_up_to_date));
						return true;
					}
				}
				showLaunchingTips(getString(com.sy37.sdk.res.R.string.checking_for_updates));
				String catalogUrl = AppHelper.getInstance()
						.getHttpAssemblyCatalogUrl();
				AppHelper.httpGet(catalogUrl, new AppHelper.HttpGetResult() {
					@Override
					public void OnResult(int code, InputStream stream) {
						Message msg = mHandler
								.obtainMessage(MSG_HANDLE_DOWNLOAD_LOGIC_CATALOG_FINISH);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("code", code);
						// The stream is read to a string on the callback's thread before posting;
						// a null stream becomes "", which later parses to an empty catalog.
						map.put("catalogData", (stream == null ? ""
								: AppHelper.inputStreamToString(stream)));
						msg.obj = map;
						mHandler.sendMessage(msg);
					}
				});
				return false;
			}
		}
		return true;
	}

	/**
	 * Downloads every pair; progress is posted as the main value with 0 as the secondary value,
	 * and completion and timeout each post their own message.
	 */
	void updateAssemblies(List<AppHelper.HttpDownloadPairs> urls,
			final UpdateAssembiesResult result) {
		AppHelper.httpDownloadFiles(urls, new AppHelper.HttpDownloadFilesResult() {
			@Override
			public void OnResult(List<AppHelper.HttpDownloadPairs> failedResults) {
				Message msg = mHandler
						.obtainMessage(MSG_HANDLE_UPDATE_ASSEMIBLIES_FINISH);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("failedResults", failedResults);
				map.put("result", result);
				msg.obj = map;
				mHandler.sendMessage(msg);
			}
		}, new AppHelper.HttpDownloadProgress() {
			@Override
			public void OnProgress(float value) {
				pushProgressValue(value, 0);
			}
		}, new AppHelper.DoDownloadTimeoutProcess() {
			@Override
			public void OnDoTimeout() {
				Message msg = mHandler
						.obtainMessage(MSG_HANDLE_UPDATE_ASSEMIBLIES_TIMEOUT);
				HashMap<String, Object> map = new HashMap<String, Object>();
				msg.obj = map;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * finish removes the launcher so going back from the game does not return here.
	 */
	void startGameActivity() {
		AppHelper.logD("start game activity ...");
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra("name", "MainActivity");
		startActivity(intent);
		finish();
	}

	/**
	 * Copies in 1024-byte chunks; dst is created or overwritten by FileOutputStream.
	 */
	public void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * The label is found on first use and cached, so it must be called after the layout containing
	 * lblProgress is set.
	 */
	public void showLaunchingTips(String tips) {
		AppHelper.logD(tips);
		if (lblTips == null) {
			lblTips = findViewById(R.id.lblProgress);
		}
		lblTips.setText(tips);
	}
}
