/*
 * Runs PlayActivity in piece and scroll modes with the game thread stopped, stepping frames by
 * calling Main.PLAY.process directly. start builds the activity, fires surfaceCreated on the fake
 * holder's callbacks, then interrupts and joins the thread read from Main's private field. play
 * sets Main.mode and Main.stage as a lobby button would, then calls Main.chgMode to restart the
 * stage from its first frame. scene reads private PlayScene fields by name, and runUntilDialog
 * steps until the status turns to dialog.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import jp.gr.java_conf.KateroseAndroid.breakcore.InstallLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BaseLogStatus;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.EtcLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PieceLogA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

/** ピースステージ (モード 11) とスクロールステージ (モード 12) の決まり */
@RunWith(RobolectricTestRunner.class)
public class PieceStageTest {

	@Before
	public void state() {
		EtcLog.selfScale = 1;
		BaseLogStatus.bounceCnt = 20;
		InstallLog.bounceCnt = 0;
	}

	/** ロビーのボタンと同じく Main.stage を決めて PlayActivity を始める */
	static PlayActivity play(int mode, int stage) throws Exception {
		Main.mode = -1;
		Main.stage = stage;
		return play(new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("MODE", mode));
	}

	/** intent で PlayActivity を作り、端末が面を作ったときの動きをする。ゲームスレッドは止め、フレームはテストが進める */
	static PlayActivity play(Intent intent) throws Exception {
		PlayActivity p = start(intent);
		// スレッドが進めたかもしれない 1 フレームを捨て、面の始めから
		Main.chgMode();
		return p;
	}

	/** PlayActivity を作り、面ができたときの動きをしてゲームスレッドを止める */
	static PlayActivity start(Intent intent) throws Exception {
		PlayActivity p = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		SurfaceView v = (SurfaceView) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(v).getFakeSurfaceHolder();
		// Iterates over a copy so callbacks that change the holder's list do not disturb the loop.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks())) {
			cb.surfaceCreated(h);
		}
		Field f = Main.class.getDeclaredField("thread");
		f.setAccessible(true);
		// Read before interrupting so the same thread can be joined; it is null when none was
		// started.
		Thread t = (Thread) f.get(null);
		Main.interruptThread();
		// Waits at most five seconds for the thread to end.
		if (t != null) t.join(5000);
		return p;
	}

	/** PlayScene の内部の値 */
	static Object scene(String name) throws Exception {
		Field f = PlayScene.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(Main.PLAY);
	}

	/** 場のブロックと落下ブロックを全部壊した状態にして 1 フレーム進める */
	static void breakAllAndStep() throws Exception {
		((Bitmap) scene("bitmap")).eraseColor(0);
		Arrays.fill((int[]) scene("fallBlocks"), 0);
		Main.PLAY.process();
	}

	/** ダイアログが出るまで (最大 max フレーム) 進め、そのフレーム数を返す */
	static int runUntilDialog(int max) {
		int n = 0;
		// The max bound stops a stage that never ends from hanging the test.
		while (Main.status != Main.STATUS_DIALOG && n < max) {
			Main.PLAY.process();
			n++;
		}
		return n;
	}

	static String finishMsg() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		return ((TextView) d.findViewById(R.id.finish_msg1)).getText().toString();
	}

	@Test
	public void mode11EndsOnTimeOutAndOnHpOut() throws Exception {
		// 標準ステージ (11): (80 - 11) 秒のカウントダウンが 0 で時間切れ
		Robolectric.buildActivity(LobbyPieceActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				LobbyPieceActivity.class).putExtra("STD", 1)).setup();
		PlayActivity p = play(Main.MODE_PIECE, 11);
		// The time-out dialog comes after exactly 69 x 30 = 2070 frames, and Main.mode returns to
		// -1.
		assertEquals(69 * 30, runUntilDialog(3000));
		assertEquals(p.getString(R.string.p_msg8), finishMsg());
		assertEquals(-1, Main.mode);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(p.isFinishing());

		// ハバネエロ (12): ブロックが下りてきてバーの行に届いた分が HP (反射回数 x 10) から引かれる
		BaseLogStatus.bounceCnt = 1;
		play(Main.MODE_PIECE, 12);
		assertEquals(0, scene("damage"));
		assertTrue(runUntilDialog(2000) < 68 * 30);
		assertTrue((Integer) scene("damage") >= 10);
		assertEquals("力尽きました。", finishMsg());
	}

	@Test
	public void mode11WithoutTheLobbysPictureEnds() throws Exception {
		// ロビーを開いていないので、ロビーが作る piece112.png がない
		Main.mode = -1;
		Main.stage = 11;
		PlayActivity p = start(new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("MODE", Main.MODE_PIECE));
		assertTrue(p.isFinishing());
		assertEquals(-1, Main.mode);
	}

	@Test
	public void mode12ScrollsLinesInUntilImageIsUsedUp() throws Exception {
		// A (piece4, 240 px): 下 140 px (70*SCALE) から始め、残り 100 行を SCALE 行ずつ入れる
		PieceLogA.init(RuntimeEnvironment.getApplication());
		PieceLogA.clearCnt = 1;
		play(Main.MODE_MPIEC, 4);
		// 240 - 140 = 100 rows left; each scroll step takes 2 rows, so 100 becomes 98.
		assertEquals(100, scene("movei"));
		Main.PLAY.process();
		assertEquals(98, scene("movei"));
		// 下の行が残っている間は入らない
		Main.PLAY.process();
		assertEquals(98, scene("movei"));
		// 場が空いても行が残っていればクリアではない
		for (int lines = 96; lines >= 0; lines -= 2) {
			breakAllAndStep();
			assertEquals(lines, scene("movei"));
			assertEquals(Main.STATUS_PLAY, Main.status);
		}
		breakAllAndStep();
		assertEquals(Main.STATUS_DIALOG, Main.status);
		assertEquals(2, PieceLogA.clearCnt);
		// リプレイのクリアでは 2 のまま
		play(Main.MODE_MPIEC, 4);
		// 51 steps: 50 to scroll in the remaining 100 rows, and 1 to end the stage.
		for (int i = 0; i <= 50; i++) breakAllAndStep();
		assertEquals(Main.STATUS_DIALOG, Main.status);
		assertEquals(2, PieceLogA.clearCnt);
	}
}
