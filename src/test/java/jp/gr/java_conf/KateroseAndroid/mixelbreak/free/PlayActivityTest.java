/*
 * Robolectric tests that drive the play screen one frame at a time. Each test opens PlayActivity
 * with the intent a TitleActivity button produces, then calls surfaceCreated on the fake holder
 * and stops the game thread. After that, frames advance only when a test calls Main.PLAY.process()
 * or draw(). Private fields of the scene in Main.PLAY are read and changed by reflection, and
 * touches land at fixed points of the 320 x 470 layout. Dialogs raised by the scene are read and
 * clicked after the main looper is idled. The log classes keep their state in static fields, so
 * state() sets them again before each test.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import jp.gr.java_conf.KateroseAndroid.breakcore.InstallLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BaseLogStatus;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BonusLogLogin;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.EtcLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.ItemLogActive;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.ItemLogPause;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PieceLogD;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PlayLogChall;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.ReviewLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * プレイ画面。既定の画面 320 x 470 (SCALE 2): 場 0..320、その下 320..400 にポーズ・◀・アイテム・▶、
 * 400 から下がムーブエリア。ゲームスレッドは止め、フレームはテストがスレッドの代わりに進める。
 */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

	/**
	 * The four 80 px buttons below the field split 0..320, so their x centres are 40, 120, 200 and
	 * 280. ROW is a y inside 320..400, and MOVE is a y inside the move area below 400.
	 */
	private static final float PAUSE = 40, LEFT = 120, BOX = 200, RIGHT = 280, ROW = 360, MOVE = 430;
	private TitleActivity title;
	/**
	 * The SurfaceView that play() finds as the content frame's first child; touch() sends its
	 * events here.
	 */
	private View view;

	@Before
	public void state() throws Exception {
		BaseLogStatus.betaFlg = true;
		BaseLogStatus.bounceCnt = 10;
		BaseLogStatus.shopCoin = 50;
		BaseLogStatus.type = 0;
		BaseLogStatus.versionCode = 0;
		BaseLogStatus.activeConfirmFlg = false;
		BonusLogLogin.loginDate = 99999999;
		ReviewLog.viewFlg = false;
		InstallLog.bounceCnt = 0;
		EtcLog.selfScale = 1;
		EtcLog.viewScale = 1000;
		EtcLog.demoViewFlg = true;
		PlayLogChall.stageCnt = 0;
		PieceLogD.pieceCnt = 0;
		Main.first = true;
		Main.mode = -1;
		// テストごとにアプリのデータは新しくなるので、前のテストの DB を閉じて開き直させる
		Field db = PlayScene.class.getDeclaredField("dbPB");
		db.setAccessible(true);
		// The field is static, hence get(null); it is still null before any test has opened the
		// database, so only an open handle is closed.
		if (db.get(null) != null) ((SQLiteDatabase) db.get(null)).close();
		db.set(null, null);
	}

	/**
	 * Call this after fromTitle and before play(), because the title sets the starting item
	 * counts; a test then grants exactly the items it needs.
	 */
	private static void noItems() {
		ItemLogActive.item01 = ItemLogActive.item02 = ItemLogActive.item03 = ItemLogActive.item04 = 0;
		ItemLogActive.item05 = ItemLogActive.item06 = ItemLogActive.item07 = ItemLogActive.item08 = 0;
		ItemLogPause.item01 = ItemLogPause.item02 = ItemLogPause.item03 = ItemLogPause.item04 = 0;
		ItemLogPause.item05 = ItemLogPause.item06 = ItemLogPause.item07 = ItemLogPause.item08 = 0;
	}

	/** タイトルでボタンを押して始まる画面を作る (アイテムの初期数はタイトルが決める) */
	private Intent fromTitle(int button) {
		title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		title.findViewById(button).performClick();
		// getNextStartedActivity hands the intent back once and removes it. It is null when the
		// title shows a dialog instead, as in titleResumesOrRestartsAnOpenRun.
		return shadowOf(title).getNextStartedActivity();
	}

	/** PlayActivity を作り、端末が面を作ったときの動きをする。スレッドは止める */
	private PlayActivity play(Intent intent) throws Exception {
		PlayActivity p = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		view = ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
		// The fake holder only records callbacks, so each one is called by hand. The loop walks a
		// copy, so a callback that adds or removes callbacks cannot disturb it.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks())) {
			cb.surfaceCreated(h);
		}
		// surfaceCreated leaves the game thread running (surfaceDestroyedStopsTheGameThread sees
		// it alive); stopping it puts the frame counter under the test's control.
		stopThread();
		return p;
	}

	private static void stopThread() throws Exception {
		Field f = Main.class.getDeclaredField("thread");
		f.setAccessible(true);
		// The thread is read before interruptThread so the join can wait on it. A null thread
		// skips the wait, and the join gives up after 5 seconds.
		Thread t = (Thread) f.get(null);
		Main.interruptThread();
		if (t != null) t.join(5000);
	}

	/**
	 * Primitive fields come back boxed, so assertEquals(3, scene("stage")) compares Integer with
	 * Integer and fails if the field has another type.
	 */
	static Object scene(String name) throws Exception {
		Field f = PlayScene.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(Main.PLAY);
	}

	/** 指でタッチし、1 フレーム進める */
	private void touch(float x, float y) {
		// Only ACTION_DOWN is sent. One frame runs, and idling the looper afterwards lets toasts
		// and dialogs posted by that frame appear.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		Main.PLAY.process();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 場を全部壊した状態にして 1 フレーム進める */
	private static void clearField() throws Exception {
		((Bitmap) scene("bitmap")).eraseColor(0);
		// With the bitmap erased to 0 and fallBlocks zeroed, no block is left, so this single
		// frame ends the stage; the idle lets the stage-end dialog show.
		Arrays.fill((int[]) scene("fallBlocks"), 0);
		Main.PLAY.process();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		return d;
	}

	private static void click(AlertDialog d, int button) {
		// Idling after the click runs what the button's listener posted, such as finishing the
		// activity.
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void challengePlaysFiveStagesAndTitleShowsRecords() throws Exception {
		// state() left stageCnt at 0, so the button starts PlayActivity directly instead of
		// offering to resume.
		Intent i = fromTitle(R.id.button_chall);
		assertEquals(Main.MODE_CHALL, i.getIntExtra("MODE", -1));
		PlayActivity p = play(i);
		// Each pass checks a fresh stage of more than 100 blocks, clears it and accepts its
		// dialog. The process() after OK runs the frame that brings up the next stage.
		for (int stage = 1; stage <= 5; stage++) {
			assertEquals(stage, scene("stage"));
			assertTrue( (Integer) scene("allBlockCnt") > 100);
			clearField();
			AlertDialog d = dialog();
			assertEquals("Challenge Stage " + stage, shadowOf(d).getTitle().toString());
			if (stage == 5) {
				assertEquals("+ 100", text(d, R.id.chall_comp_coin));
				assertEquals("+ 6", text(d, R.id.chall_comp_bullet));
				assertEquals(View.VISIBLE, d.findViewById(R.id.chall_comp_grade_to).getVisibility());
			}
			click(d, AlertDialog.BUTTON_POSITIVE);
			Main.PLAY.process();
		}
		// 5 面クリア: 速いので時間の星 5 つ。反射回数 +1 +5、コイン +100、D のピース 1 つ
		assertTrue(p.isFinishing());
		assertEquals(0, PlayLogChall.stageCnt);
		// From the 10 and 50 set in state(): 10 + 6 = 16 and 50 + 100 = 150, matching the "+ 6"
		// and "+ 100" on the last dialog.
		assertEquals(16, BaseLogStatus.bounceCnt);
		assertEquals(150, BaseLogStatus.shopCoin);
		assertEquals(1, PieceLogD.pieceCnt);

		TitleActivity t = Robolectric.buildActivity(TitleActivity.class).setup().get();
		assertEquals("Stage : Start", ((TextView) t.findViewById(R.id.text_refreshing)).getText().toString());
		assertEquals("150 Coin", ((TextView) t.findViewById(R.id.text_shop)).getText().toString());
		assertTrue(((TextView) t.findViewById(R.id.text_grade)).getText().toString().contains(" : 16 : "));
		assertEquals("Piece : 1 / 16", ((TextView) t.findViewById(R.id.text_dgame)).getText().toString());
		assertTrue(((TextView) t.findViewById(R.id.row_fa_time_record)).getText().toString().startsWith("0:00."));
		assertEquals(View.VISIBLE, t.findViewById(R.id.row_sst_time_chk).getVisibility());
	}

	@Test
	public void titleResumesOrRestartsAnOpenRun() throws Exception {
		// A stage counter of 3 with 100 frames is an open run. The challenge button then asks
		// whether to resume instead of starting play, so fromTitle returns null.
		PlayLogChall.stageCnt = 3;
		PlayLogChall.totalFrame = 100;
		Intent i = fromTitle(R.id.button_chall);
		assertNull(i);
		assertEquals("Stage : 3", ((TextView) title.findViewById(R.id.text_refreshing)).getText().toString());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		PlayActivity p = play(shadowOf(title).getNextStartedActivity());
		assertEquals(3, scene("stage"));
		assertEquals(2, scene("pHp"));
		// クリア後の CANCEL で終わり、次の面から続きになる
		clearField();
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(p.isFinishing());
		// Clearing stage 3 and cancelling saves the counter as 4 and adds the frames just played
		// to the earlier 100.
		assertEquals(4, PlayLogChall.stageCnt);
		assertTrue(PlayLogChall.totalFrame > 100);
		// 最初から: 記録した途中経過を捨てて 1 面から
		fromTitle(R.id.button_chall);
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		play(shadowOf(title).getNextStartedActivity());
		assertEquals(1, scene("stage"));
		assertEquals(1, PlayLogChall.stageCnt);
		assertEquals(0, PlayLogChall.totalFrame);
	}

	@Test
	public void challengeRewardsFollowTheTimeTier() throws Exception {
		play(fromTitle(R.id.button_chall));
		// The finally block restores 70 even when an assertion in the loop fails, so the change
		// does not reach other tests.
		PieceLogD.rate = 0;
		try {
			rewardsByTier();
		} finally {
			PieceLogD.rate = 70;
		}
		TitleActivity t = Robolectric.buildActivity(TitleActivity.class).setup().get();
		assertEquals("9000", ((TextView) t.findViewById(R.id.row_hi_score_record)).getText().toString());
		assertEquals(View.VISIBLE, t.findViewById(R.id.row_crown).getVisibility());
	}

	private void rewardsByTier() throws Exception {
		// 5 面までの合計フレーム: D 5400 未満, C 4500, B 3600, A 2700, S 1800 (SCALE 2)。遅い順に 1 つずつ星が増える
		int[] frames = {6000, 5000, 4000, 3000, 2000, 1000};
		int[] types = {0, 1, 2, 3, 3, 3};
		int[] pieces = {0, 0, 1, 2, 3, 4};
		// bounceCnt starts at 10. The slowest round gives 10 + 1 = 11, and each of the four middle
		// rounds adds 2 (13, 15, 17, 19). The last round adds 3 because its 9000 points also earn
		// the score star: 19 + 3 = 22.
		int[] bounce = {11, 13, 15, 17, 19, 22};
		// shop_msg1 shows for the D round (5000) and the C round (4000), and shop_msg2 for the B
		// round (3000). The message is hidden when no time star is won and for A and S.
		String[] msg2 = {null, title.getString(R.string.shop_msg1), title.getString(R.string.shop_msg1),
				title.getString(R.string.shop_msg2), null, null};
		// Six rounds run from 6000 frames, above the D limit so no time star, down to 1000, under
		// the S limit; pieces begin at the C round because rate is 0.
		for (int k = 0; k < frames.length; k++) {
			// Each round rewinds to stage 5 with the frame total under test and calls chgMode in
			// challenge mode, after which one clearField completes a run.
			PlayLogChall.stageCnt = 5;
			PlayLogChall.totalFrame = frames[k];
			PlayLogChall.totalScore = (k == 5) ? 9000 : 0;	// 得点の星は 8000 (2000 x SCALE^2) 以上
			Main.mode = Main.MODE_CHALL;
			Main.chgMode();
			clearField();
			AlertDialog d = dialog();
			assertEquals("+ " + (k == 0 ? 1 : k == 5 ? 3 : 2), text(d, R.id.chall_comp_bullet));
			assertEquals(msg2[k] == null ? View.GONE : View.VISIBLE, d.findViewById(R.id.chall_msg2).getVisibility());
			if (msg2[k] != null) assertEquals(msg2[k], text(d, R.id.chall_msg2));
			assertEquals(types[k], BaseLogStatus.type);
			assertEquals(pieces[k], PieceLogD.pieceCnt);
			assertEquals(bounce[k], BaseLogStatus.bounceCnt);
			click(d, AlertDialog.BUTTON_POSITIVE);
		}
	}

	@Test
	public void demoFollowsTheBallRestartsAndEndsOnTouch() throws Exception {
		// デモの設定が切ってあれば 60 秒たっても始まらず、次の 60 秒を数える
		EtcLog.demoViewFlg = false;
		title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		// idleMainLooper moves the fake clock 60 seconds ahead, which is enough to reach the demo
		// timer; nothing starts while the flag is off.
		ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(shadowOf(title).getNextStartedActivity());
		EtcLog.demoViewFlg = true;
		ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
		Intent i = shadowOf(title).getNextStartedActivity();
		assertEquals(Main.MODE_DEMO, i.getIntExtra("MODE", -1));
		PlayActivity p = play(i);
		// 端末と同じくゲームスレッドがフレームを進める
		int f0 = (Integer) scene("frame");
		Main.createThread();
		// Polls every 10 ms for at most 500 tries, about 5 seconds, then stops the thread so the
		// checks below run without it.
		for (int n = 0; n < 500 && (Integer) scene("frame") < f0 + 5; n++) Thread.sleep(10);
		stopThread();
		assertTrue((Integer) scene("frame") >= f0 + 5);
		// In the demo the bar steers itself: over 600 frames barLeft + 2 stays within 2 px of the
		// first ball's x.
		for (int n = 0; n < 600; n++) {
			Main.PLAY.process();
			// The ball's x is the low 16 bits of balls[0], read as a signed short.
			int ball = (short) (((int[]) scene("balls"))[0] & 0xffff);
			assertTrue(Math.abs((Integer) scene("barLeft") + 2 - ball) <= 2);
		}
		assertTrue((Integer) scene("nowBallCnt") >= 1);
		// Clearing the demo field does not end the demo; stage 0 returns with a full field and the
		// activity keeps running.
		clearField();
		assertEquals(0, scene("stage"));
		assertTrue((Integer) scene("allBlockCnt") > 100);
		assertFalse(p.isFinishing());
		touch(100, 100);
		assertTrue(p.isFinishing());
	}

	@Test
	public void extrialUsesEveryItemWithoutHoldingIt() throws Exception {
		Intent i = fromTitle(R.id.button_cheat);
		assertEquals(Main.MODE_CHEAT, i.getIntExtra("MODE", -1));
		// Held items are zeroed before play() to show that cheat mode uses items the player does
		// not hold.
		noItems();
		play(i);
		assertEquals(320, scene("barWidth"));
		touch(BOX, ROW);
		assertEquals(900, ((int[]) scene("itemCnt"))[0]);
		// ◀ from the first item wraps to the last one, index 7.
		touch(LEFT, ROW);
		touch(BOX, ROW);
		assertEquals(1, ((int[]) scene("itemCnt"))[7]);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, ItemLogActive.item01 + ItemLogActive.item08);
		// Paused, the box and then ◀ run the selected pause item; runItemFlg shows it started
		// while ItemLogPause.item01 stays 0.
		touch(PAUSE, ROW);
		touch(BOX, ROW);
		touch(LEFT, ROW);
		assertEquals(true, scene("runItemFlg"));
		assertEquals(0, ItemLogPause.item01);
		// ショットの最初のフレームで efBalls を空にする: 前のアイテムが残した位置は弾にならない
		Bitmap field = (Bitmap) scene("bitmap");
		field.eraseColor(0);
		// An opaque red column at x 4..7, y 30..51 sits just above ef[0]. That entry packs x 5 in
		// its low 16 bits and y 54 in its high bits, and all other entries are -1.
		for (int y = 30; y < 52; y++) for (int x = 4; x < 8; x++) field.setPixel(x, y, 0xFFFF0000);
		int[] ef = (int[]) scene("efBalls");
		Arrays.fill(ef, -1);
		ef[0] = 5 | (54 << 16);
		Canvas c = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		for (int n = 0; n < 33; n++) Main.PLAY.draw(c);
		// After 33 frames, (5, 51), the column's lowest pixel over x 5, still has full alpha, so
		// nothing fired from the leftover position.
		assertEquals(0xFF, field.getPixel(5, 51) >>> 24);
	}

	@Test
	public void touchesMoveTheBarAndUseActiveAndPauseItems() throws Exception {
		Intent i = fromTitle(R.id.button_chall);
		noItems();
		ItemLogActive.item01 = 1;
		ItemLogPause.item08 = 1;
		BaseLogStatus.activeConfirmFlg = true;
		play(i);
		// 場のタッチでバーが指の下へ。ボールが残っていれば出ない
		touch(100, 100);
		// The bar is 60 px wide and centres under the finger: 100 - 30 = 70.
		assertEquals(70, scene("barLeft"));
		assertEquals(2, scene("nowBallCnt"));
		// 端末は配り終えたイベントを次のイベントに使い回す。読むのはタッチした位置
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 100, 0);
		view.dispatchTouchEvent(e);
		// recycle() returns e to the pool, so the next obtain may reuse it with x 250. The scene
		// must keep the x of 150 it read during dispatch: 150 - 30 = 120.
		e.recycle();
		MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 250, 100, 0);
		Main.PLAY.process();
		assertEquals(120, scene("barLeft"));
		// ボールがなくなれば、ムーブエリアのタッチでバーが動き 1 つ出る
		Arrays.fill((int[]) scene("balls"), 0);
		Main.PLAY.process();
		assertEquals(0, scene("nowBallCnt"));
		touch(250, MOVE);
		// A move-area touch centres the bar at 250 - 30 = 220 and, with no ball left, releases
		// one.
		assertEquals(220, scene("barLeft"));
		assertEquals(1, scene("nowBallCnt"));
		// ▶ で次のアイテム。持っていなければトースト
		int[] cnt = (int[]) scene("itemCnt");
		touch(RIGHT, ROW);
		touch(BOX, ROW);
		assertEquals(title.getString(R.string.msg_err_noitem), ShadowToast.getTextOfLatestToast());
		assertEquals(0, cnt[1]);
		// ◀ で戻り、確認の設定があればダイアログの OK で使う
		touch(LEFT, ROW);
		touch(BOX, ROW);
		AlertDialog d = dialog();
		assertEquals(title.getString(R.string.msg_use_item_confirm_title), shadowOf(d).getTitle().toString());
		// The timer starts only on the dialog's OK; it then holds 900 frames and the held count
		// drops from 1 to 0.
		assertEquals(0, cnt[0]);
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(900, cnt[0]);
		assertEquals(0, ItemLogActive.item01);
		// ポーズ中は進まない。ポーズアイテム 8 (ブロックを上へ詰める) を選んで実行
		touch(PAUSE, ROW);
		int frame = (Integer) scene("frame");
		Main.PLAY.process();
		assertEquals(frame, scene("frame"));
		touch(LEFT, ROW);
		touch(BOX, ROW);
		// After ◀ and the box, selItemType is 8, and the next ◀ spends the held item.
		assertEquals(8, scene("selItemType"));
		touch(LEFT, ROW);
		assertEquals(0, ItemLogPause.item08);
		// One draw runs the item to its end and clears runItemFlg. Blocks packed upward leave some
		// pixel in the top row with alpha 0xF0 or more.
		Main.PLAY.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
		assertEquals(false, scene("runItemFlg"));
		Bitmap field = (Bitmap) scene("bitmap");
		boolean top = false;
		for (int x = 0; x < 320; x++) top |= field.getPixel(x, 0) >>> 24 >= 0xF0;
		assertTrue(top);
		touch(PAUSE, ROW);
		assertEquals(false, scene("pauseFlg"));
	}

	@Test
	public void surfaceDestroyedStopsTheGameThread() throws Exception {
		// play() already stopped the first thread; this second surfaceCreated starts another one,
		// read from Main.thread.
		play(fromTitle(R.id.button_chall));
		SurfaceHolder h = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
		((PixelBreakView) view).surfaceCreated(h);
		Field f = Main.class.getDeclaredField("thread");
		f.setAccessible(true);
		Thread t = (Thread) f.get(null);
		assertTrue(t.isAlive());
		((PixelBreakView) view).surfaceDestroyed(h);
		// surfaceDestroyed returns only once the thread has ended, so isAlive is false at once.
		assertFalse(t.isAlive());
	}

	@Test
	public void optionsMenuGoesToTitleShopEndHelpAndSettings() throws Exception {
		PlayActivity p = play(fromTitle(R.id.button_chall));
		Menu menu = new RoboMenu(p);
		p.onCreateOptionsMenu(menu);
		assertTrue(p.onPrepareOptionsMenu(menu));
		assertEquals(5, menu.size());
		Class<?>[] screens = {TitleActivity.class, ShopTabActivity.class, null, HelpActivity.class, PreferencesActivity.class};
		for (int k = 0; k < 5; k++) {
			// Index 2 finishes the activity, so it is skipped in the loop and clicked last.
			if (k == 2) continue;
			shadowOf(p).clickMenuItem(k);
			Intent n = shadowOf(p).getNextStartedActivity();
			assertEquals(screens[k].getName(), n.getComponent().getClassName());
			if (k == 0) assertTrue((n.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			if (k == 1) assertEquals(Main.MODE_CHALL, n.getIntExtra("MODE", -1));
		}
		assertFalse(p.isFinishing());
		shadowOf(p).clickMenuItem(2);
		assertTrue(p.isFinishing());
	}

	@Test
	public void activeItemTimersRunOutAndRestoreTheBar() throws Exception {
		Intent i = fromTitle(R.id.button_chall);
		noItems();
		// Two of item 2 and one each of items 4 and 7; ◀▶ move a 0-based index, so item 2 sits at
		// index 1.
		ItemLogActive.item02 = 2;
		ItemLogActive.item04 = 1;
		ItemLogActive.item07 = 1;
		play(i);
		Canvas c = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		int[] cnt = (int[]) scene("itemCnt");
		// 2: バーの幅が 2 倍で 900 フレーム。残り 150 未満なら重ねて使え、切れると元の幅
		touch(RIGHT, ROW);
		touch(BOX, ROW);
		assertEquals(900, cnt[1]);
		assertEquals(120, scene("barWidth"));
		for (int n = 0; n < 760; n++) Main.PLAY.draw(c);
		// After 760 frames, 900 - 760 = 140 remain, which is under 150. A second use is therefore
		// allowed and adds 900: 140 + 900 = 1040.
		touch(BOX, ROW);
		assertEquals(1040, cnt[1]);
		assertEquals(0, ItemLogActive.item02);
		for (int n = 0; n < 1040; n++) Main.PLAY.draw(c);
		assertEquals(0, cnt[1]);
		assertEquals(60, scene("barWidth"));
		// 7: 全幅のバーの間は 2 を使えない。切れると元の幅
		ItemLogActive.item02 = 1;
		// Five ▶ from index 1 reach index 6, item 7, whose bar spans all 320 px.
		for (int n = 0; n < 5; n++) touch(RIGHT, ROW);
		touch(BOX, ROW);
		assertEquals(320, scene("barWidth"));
		for (int n = 0; n < 5; n++) touch(LEFT, ROW);
		touch(BOX, ROW);
		// Back at index 1, item 2 is refused with a toast while item 7 runs; its timer stays 0 and
		// it is still held.
		assertEquals("Cheat Bar Ranning!!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cnt[1]);
		assertEquals(1, ItemLogActive.item02);
		for (int n = 0; n < 900; n++) Main.PLAY.draw(c);
		assertEquals(0, cnt[6]);
		assertEquals(60, scene("barWidth"));
		// 4: 重りが落ちきるまで、◀▶ で選び直せない
		touch(RIGHT, ROW);
		touch(RIGHT, ROW);
		touch(BOX, ROW);
		assertTrue(cnt[3] > 0);
		// While item 4's timer runs, ▶ keeps index 3; the loop draws at most 100 frames waiting
		// for the timer to reach 0.
		touch(RIGHT, ROW);
		assertEquals(3, scene("vAItemIdx"));
		for (int n = 0; n < 100 && cnt[3] > 0; n++) Main.PLAY.draw(c);
		assertEquals(0, cnt[3]);
		touch(RIGHT, ROW);
		assertEquals(4, scene("vAItemIdx"));
	}
}
