/*
 * Robolectric tests for the xtree activity, its rating prompt and the messages it exchanges with
 * the engine. Each test gets a fresh activity from the field initialisers. The engine, analytics
 * and ad classes are stubs that log under their own tags, so most checks read those lines back in
 * order through logs. The rater tests advance the shadow clock and click dialog buttons, then idle
 * the main looper so the click handlers have run before the assertions.
 */
package com.brilavan.xtree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.PopupWindow;
import com.google.ads.AdView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class XtreeTest {
	/**
	 * setup() drives the activity through create, start and resume, so each test begins with a
	 * resumed activity whose start-time log lines are already recorded.
	 */
	final ActivityController<xtree> controller = Robolectric.buildActivity(xtree.class).setup();
	final xtree activity = controller.get();

	/**
	 * Returns just the message texts for one tag, in logged order, so whole sequences can be
	 * compared with List.of.
	 */
	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void startSendsDisplayToEngine() {
		// The expected values are read from the activity's own fields and display metrics, so the
		// check holds for whatever display Robolectric configures.
		assertEquals(List.of("storeEnv", "platform:display_width int " + activity.mWidth,
				"platform:display_height int " + activity.mHeight, "platform:display_dpi float "
				+ activity.getResources().getDisplayMetrics().xdpi), logs("XtreeEngine"));
	}

	@Test
	public void lifecycleOpensAndClosesAnalyticsSession() {
		// Together with setup this chain gives two start/stop pairs, one from setup and one from
		// restart. That is why two onStartSession and two onEndSession lines are expected.
		controller.pause().stop().restart().resume().pause().stop().destroy();
		assertEquals(List.of("onStartSession YOUR_FLURRY_API_KEY", "logEvent Show ad call", "onEndSession",
				"onStartSession YOUR_FLURRY_API_KEY", "onEndSession"), logs("FlurryAgent"));
		assertTrue(logs("XtreeActivity").containsAll(List.of("onRestart", "onResume", "onPause", "onDestroy")));
	}

	/**
	 * The hdpi qualifier gives density 1.5, so the stub's 320 by 50 dp banner measures 480 by 75
	 * pixels, the size checked on the popup's window.
	 */
	@Test
	@Config(qualifiers = "hdpi")
	public void adsShowBannerPopupUntilDestroy() {
		PopupWindow popUp = activity.popUp;
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) activity.layout.getRootView().getLayoutParams();
		assertTrue(popUp.isShowing());
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
		assertEquals(480, params.width);
		assertEquals(75, params.height);
		assertTrue(activity.layout.getChildAt(0) instanceof AdView);
		// Destroying the activity must both dismiss the popup and call destroy on the ad view
		// after its single loadAd.
		controller.pause().stop().destroy();
		assertFalse(popUp.isShowing());
		assertEquals(List.of("loadAd", "destroy"), logs("AdView"));
	}

	/**
	 * Launches 2 to 7 all fall within three days of the first launch, so no dialog appears even
	 * once the count is reached. After the clock moves three days, the next call meets both
	 * conditions and returns the dialog it shows.
	 */
	AlertDialog launchUntilPrompt() {
		for (int launch = 2; launch <= 7; launch++) {
			appRater.app_launched(activity);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowSystemClock.advanceBy(Duration.ofDays(3));
		appRater.app_launched(activity);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The dialog's button handling is delivered through a message on the main looper, so idle()
	 * runs the listener before the caller checks preferences or started intents.
	 */
	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void raterPromptsAfterSevenLaunchesAndThreeDays() {
		AlertDialog dialog = launchUntilPrompt();
		assertEquals("Super Christmas Tree", shadowOf(dialog).getTitle());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.brilavan.xtree"), store.getData());
		// Rate has set the flag, so this launch returns early and the latest dialog is still the
		// old one.
		appRater.app_launched(activity);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void raterLaterAsksAgainAndNoThanksNever() {
		AlertDialog dialog = launchUntilPrompt();
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		appRater.app_launched(activity);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Later leaves the flag unset, so this launch, still past both thresholds, builds a new
		// dialog.
		assertNotSame(dialog, again);
		click(again, AlertDialog.BUTTON_NEGATIVE);
		appRater.app_launched(activity);
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Encodes a 4 by 4 bitmap as JPEG and sends those bytes as the screenshot message. It returns
	 * the same bytes so tests can compare them with the written file.
	 */
	byte[] screenShot() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		assertTrue(activity.onCall("platform:make_screen_shoot", jpeg.toByteArray()));
		return jpeg.toByteArray();
	}

	@Test
	public void screenShotIsWrittenAndInsertedInGallery() throws Exception {
		byte[] jpeg = screenShot();
		File file = new File(activity.mLastImagePath);
		assertEquals(activity.getExternalFilesDir(null), file.getParentFile());
		assertTrue(file.getName().startsWith("xtree") && file.getName().endsWith(".jpg"));
		assertArrayEquals(jpeg, Files.readAllBytes(file.toPath()));
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
		// A second screenshot gets a new path, and the first file is kept rather than overwritten.
		screenShot();
		assertNotEquals(file.getPath(), activity.mLastImagePath);
		assertTrue(file.exists());
	}

	@Test
	public void emailSendsScreenShotOnlyAfterOne() throws Exception {
		// Before any screenshot, send_email returns false and starts no activity.
		assertFalse(activity.onCall("xtree:send_email"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		screenShot();
		assertTrue(activity.onCall("xtree:send_email"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("image/jpeg", email.getType());
		assertEquals("Merry Christmas!", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
				.endsWith("http://play.google.com/store/apps/details?id=com.brilavan.xtree"));
		assertEquals(Uri.parse("file://" + activity.mLastImagePath), email.getParcelableExtra(Intent.EXTRA_STREAM));
		// Both send_email calls so far, the refused one included, log this event.
		assertEquals(2, logs("FlurryAgent").stream().filter("logEvent Send email call"::equals).count());
		// An empty screenshot is refused, and after it send_email is refused too, even though the
		// file from the earlier screenshot still exists.
		assertFalse(activity.onCall("platform:make_screen_shoot", new byte[0]));
		assertFalse(activity.onCall("xtree:send_email"));
	}

	@Test
	public void sceneLoadsLastSaveAndUnknownMessagesAreRefused() {
		// Loading before any save returns false. After two saves, only the last bytes are sent
		// back to the engine, as a single receive_scene line.
		assertFalse(activity.onCall("xtree:load_scene"));
		assertTrue(activity.onCall("xtree:save_scene", new byte[] {1, 2, 3}));
		assertTrue(activity.onCall("xtree:save_scene", new byte[] {4, 5}));
		assertTrue(activity.onCall("xtree:load_scene"));
		assertFalse(activity.onCall("xtree:unknown"));
		assertFalse(activity.onCall("xtree:unknown", new byte[0]));
		List<String> engine = logs("XtreeEngine");
		assertEquals(List.of("xtree:receive_scene array [4, 5]"),
				engine.stream().filter(m -> m.contains("receive_scene")).toList());
	}

	@Test
	public void keysMenuAndBackAreConsumed() {
		// Menu is forwarded to the engine and consumed, an unhandled key returns false, and Back
		// returns true and finishes the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(logs("XtreeEngine").contains("platform:menu_pressed int 0"));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(activity.isFinishing());
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
	}
}
