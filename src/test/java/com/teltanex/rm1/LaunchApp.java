/*
 * Starts the launcher once and runs for at most 600 rounds, each advancing the main looper 100 ms
 * and sleeping 100 ms. Along the way it echoes the Launcher log lines, each tip change and each
 * new dialog with its visible buttons. The loop ends early when the activity finishes or when a
 * dialog has no button to press; at the end it reports which activity, if any, was started.
 */
package com.teltanex.rm1;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.molin.hdqcdck.mi.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the launcher as Android would, with Robolectric as the host, against the update server
 * on 127.0.0.1:18480, and prints what it shows. -Danswer=LABEL presses that button in a dialog;
 * without it the run stops at the first dialog. Not a test: run it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	/**
	 * Index of the next log item to print, shared by the loop and the text watcher so that each
	 * line prints once.
	 */
	private int logs = 0;

	/** Prints the launcher's log lines that are not printed yet. */
	private void printLogs() {
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Launcher");
		for (; logs < items.size(); logs++) {
			ShadowLog.LogItem item = items.get(logs);
			System.out.println("log " + (item.type == Log.ERROR ? "E: " : "D: ") + item.msg);
		}
	}

	@Test
	public void launch() throws InterruptedException {
		String answer = System.getProperty("answer", "");
		AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
		TextView tips = null;
		AlertDialog dialog = null;
		for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			printLogs();
			// The label exists only after the splash, so it is looked up every round until found.
			// The watcher prints pending logs before each tip so output keeps its order.
			if (tips == null && (tips = activity.findViewById(R.id.lblProgress)) != null) {
				tips.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						printLogs();
						System.out.println("tip: " + s);
					}
				});
			}
			// Compared by identity, so each new dialog is handled once.
			if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
				dialog = ShadowAlertDialog.getLatestAlertDialog();
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
				Button pressed = null;
				for (int which : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
					Button button = dialog.getButton(which);
					// Hidden buttons are skipped; showAlert adds none for an empty label.
					if (button.getVisibility() == Button.VISIBLE) {
						System.out.println("  button: " + button.getText());
						if (button.getText().toString().equals(answer))
							pressed = button;
					}
				}
				if (pressed == null) {
					System.out.println("stopped at the dialog (no -Danswer for it)");
					return;
				}
				System.out.println("pressed: " + answer);
				pressed.performClick();
			}
		}
		printLogs();
		// Null when the activity finished or the rounds ran out without starting anything.
		Intent started = shadowOf(activity).getNextStartedActivity();
		System.out.println(started == null ? "no activity started"
				: "started: " + started.getComponent().getClassName());
	}
}
