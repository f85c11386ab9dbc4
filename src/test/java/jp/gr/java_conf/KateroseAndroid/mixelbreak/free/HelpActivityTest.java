/*
 * Drives the title and help screens under Robolectric. openHelp sets static log fields so the
 * title screen opens as for a new user, clicks the help button, checks that the queued intent
 * targets HelpActivity, and builds that activity from it. The tests check that the grade line is
 * built from the static bounce count and re-read on resume. They also check that the link buttons
 * show an offline toast with no active network, and start view intents once a connected Wi-Fi
 * network is set.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BaseLogStatus;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BonusLogLogin;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.ReviewLog;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	/** 新規ユーザーとしてタイトルを開き、ヘルプボタンからヘルプを開く */
	private static ActivityController<HelpActivity> openHelp() {
		// Set before the title screen is built so its setup sees them.
		BaseLogStatus.betaFlg = true;
		BonusLogLogin.loginDate = 99999999;
		ReviewLog.viewFlg = false;
		TitleActivity t = Robolectric.buildActivity(TitleActivity.class).setup().get();
		t.findViewById(R.id.button_help).performClick();
		// Clicking only queues the intent, so HelpActivity has to be built from it explicitly.
		Intent i = shadowOf(t).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(HelpActivity.class, i).setup();
	}

	private static String grade(HelpActivity h) {
		// Reads the grade line, formatted as prefix, " : ", count, " : ", label.
		return ((TextView) h.findViewById(R.id.text_grade)).getText().toString();
	}

	@Test
	public void helpShowsGradeForBounceCount() {
		BaseLogStatus.bounceCnt = 350;
		HelpActivity h = openHelp().get();
		assertEquals(h.getString(R.string.text_grade_pre) + " : 350 : 中級", grade(h));
	}

	@Test
	public void gradeIsLastThresholdReachedAndRefreshedOnResume() {
		BaseLogStatus.bounceCnt = 0;
		ActivityController<HelpActivity> c = openHelp();
		String pre = c.get().getString(R.string.text_grade_pre);
		assertEquals(pre + " : 0 : 見習い", grade(c.get()));
		// 99 still shows the lowest label, 100 reaches the next, 5000 the top one, and a negative
		// count gives an empty label.
		int[] cnt = {99, 100, 5000, -3};
		String[] want = {"見習い", "初級", "名人", ""};
		for (int i = 0; i < cnt.length; i++) {
			BaseLogStatus.bounceCnt = cnt[i];
			// Pausing and resuming makes the activity read the changed count again.
			c.pause().resume();
			assertEquals(pre + " : " + cnt[i] + " : " + want[i], grade(c.get()));
		}
	}

	@Test
	public void linksStartIntentsOnlineAndToastOffline() {
		HelpActivity h = openHelp().get();
		ConnectivityManager cm = (ConnectivityManager) h.getSystemService(Context.CONNECTIVITY_SERVICE);
		int[] ids = {R.id.button_pr_free, R.id.button_pr_premium, R.id.ibt_thanks};
		String[] uris = {"market://details?id=example.games.pixelbreak.free",
				"market://details?id=example.games.pixelbreak.premium", "http://thanks.example/"};

		// A null active network is the offline case.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int id : ids) {
			// Reset so the latest toast is the one from this click.
			ShadowToast.reset();
			h.findViewById(id).performClick();
			assertEquals(h.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(h).getNextStartedActivity());
		}

		// A connected Wi-Fi network makes the same buttons start intents.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		for (int i = 0; i < ids.length; i++) {
			h.findViewById(ids[i]).performClick();
			// Each click queues one intent and this call takes it, keeping ids and uris in step.
			Intent it = shadowOf(h).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, it.getAction());
			assertEquals(uris[i], it.getDataString());
		}
	}
}
