/*
 * Robolectric tests of the screen opened by the title's other-apps button. They cover its
 * linked-app bonus text, the release stage it starts in PlayActivity, and the buttons that open an
 * installed app or the store. Clicks, play-screen setup and scene reads go through static helpers
 * of LobbyPieceActivityTest and PieceStageTest.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import jp.gr.java_conf.KateroseAndroid.breakcore.InstallLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BaseLogStatus;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BonusLogLogin;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.EtcLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.ReviewLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReleaseActivityTest {

	@Before
	public void state() {
		BaseLogStatus.betaFlg = true;
		BaseLogStatus.bounceCnt = 20;
		ReviewLog.viewFlg = false;
		EtcLog.selfScale = 1;
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		BonusLogLogin.loginDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(cal.getTime()));
	}

	private ReleaseActivity release() {
		TitleActivity t = Robolectric.buildActivity(TitleActivity.class).setup().get();
		Intent i = LobbyPieceActivityTest.click(t, R.id.button_etcapp, ReleaseActivity.class, 0);
		return Robolectric.buildActivity(ReleaseActivity.class, i).setup().get();
	}

	@Test
	public void bonusTextAndReleaseStagePlays() throws Exception {
		ReleaseActivity r = release();
		// このアプリ自身が連動アプリの 1 本、オンラインで 1 本につき 3
		assertEquals(1, InstallLog.insCnt);
		assertEquals("他アプリ連動ボーナス : 3", LobbyPieceActivityTest.text(r, R.id.text_etcapp));
		assertEquals("連動アプリ : 1 / 85 本\n1本につき反射回数 +2 (最大 +425)",
				LobbyPieceActivityTest.text(r, R.id.text_app_bonus));

		// 3 つ目は release3 (160 px) をスクロールで: 下 140 px が先に並び、残り 20 行
		PlayActivity p = PieceStageTest.play(LobbyPieceActivityTest.click(r, R.id.br_release_mb, PlayActivity.class, 13));
		assertEquals(Main.MODE_MPIEC, Main.mode);
		assertEquals(20, PieceStageTest.scene("movei"));
		// The opaque COVER colour at (10, 10) shows the stage's field before any play.
		assertEquals(0xff000000 | LobbyPieceActivityTest.COVER, ((Bitmap) PieceStageTest.scene("bitmap")).getPixel(10, 10));
		// 時間制限はなく、時間は 0 から数える
		Main.PLAY.process();
		assertEquals(1, PieceStageTest.scene("frame"));
		assertFalse(p.isFinishing());
	}

	@Test
	public void otherAppButtonsStartOnlineAndToastOffline() {
		ReleaseActivity r = release();
		// 入っているアプリ (ここではこのアプリ) はそのタイトル画面を開く
		Intent i = LobbyPieceActivityTest.click(r, R.id.ibt_mb, TitleActivity.class, 0);
		// The button for an installed app, here this app itself, starts its title inside this
		// package.
		assertEquals(r.getPackageName(), i.getComponent().getPackageName());
		// 入っていなければオンラインでストアへ
		int[] others = { R.id.ibt_br, R.id.ibt_tb, R.id.ibt_kb, R.id.ibt_pbf };
		for (int id : others) {
			r.findViewById(id).performClick();
			assertTrue(shadowOf(r).getNextStartedActivity().getDataString().startsWith("market://details?id="));
		}
		// オフラインではトーストだけ
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen treats the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int id : others) {
			r.findViewById(id).performClick();
			// Offline, no activity starts and the offline string appears as a toast.
			assertNull(shadowOf(r).getNextStartedActivity());
			assertEquals(r.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
		}
	}
}
