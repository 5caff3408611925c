/*
 * Counts launches in the private preferences file "apprater" and decides on each call to
 * app_launched whether to show a three-button rating dialog. The call first stores the new launch
 * count and, the first time only, the launch time, and then checks both thresholds. The dialog's
 * shared listener later writes the "dontshowagain" flag, which makes every following call return
 * at once.
 */
package com.brilavan.xtree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;

/**
 * Asks the user to rate the app once it has been launched LAUNCHES_UNTIL_PROMPT times and
 * DAYS_UNTIL_PROMPT days have passed since the first launch. Rate and "No, thanks" end the asking.
 */
public class appRater {
	private static final String TAG = "appRater";
	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once the flag is set, the count and first-launch time stop changing, because this
		// returns before anything is written.
		if(prefs.getBoolean("dontshowagain", false))
		{
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no launch time is stored yet, so the current time is recorded and the days
		// are counted from this launch.
		if(firstLaunch == 0)
		{
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		// Committed before the threshold check, so a launch is counted even when no dialog is
		// shown.
		editor.commit();
		Log.i(TAG, "launch count: " + launchCount);
		// Example: the seventh launch three or more days after the first gives 7 >= 7 and now >=
		// first + 3 days, so the dialog shows. Every later launch qualifies too, until the flag is
		// set.
		if(launchCount < LAUNCHES_UNTIL_PROMPT
				|| System.currentTimeMillis() < firstLaunch + DAYS_UNTIL_PROMPT * DateUtils.DAY_IN_MILLIS)
		{
			return;
		}
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE)
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
				}
				// Rate and No, thanks both set the flag, and only Later leaves it unset, so the
				// prompt returns on the next launch.
				if(which != DialogInterface.BUTTON_NEUTRAL)
				{
					prefs.edit().putBoolean("dontshowagain", true).commit();
				}
				dialog.dismiss();
			}
		};
		CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage("If you enjoy " + title + ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", listener)
				.setNeutralButton("Later", listener)
				.setNegativeButton("No, thanks", listener)
				.show();
	}
}
