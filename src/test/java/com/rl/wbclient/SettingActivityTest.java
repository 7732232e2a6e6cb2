/*
 * Drives the settings screen under Robolectric: the about button must start the about screen,
 * which is then built from that intent and must show three resource strings, and the back button
 * must finish settings.
 */
package com.rl.wbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	@Test
	public void aboutShowsVersionDateAndTeam() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_about).performClick();
		// The click only records the start; nothing opens until the test builds the activity from
		// this intent.
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
		// Each pair is a view id and the string resource that view must show.
		int[][] shown = { { R.id.app_version, R.string.appversion }, { R.id.release_date, R.string.release_date },
				{ R.id.team, R.string.develop_team } };
		for (int[] s : shown)
			assertEquals(about.getString(s[1]), ((TextView) about.findViewById(s[0])).getText().toString());
		setting.findViewById(R.id.title_back_btn).performClick();
		assertTrue(setting.isFinishing());
	}
}
