/*
 * Checks the piece lobbies and how they start play. The @Before method resets the static log
 * state: D has all 16 pieces, A none, and each has clearCnt 1, with today's login date. Helpers
 * read a text view, an image view's bitmap, a PNG written to the app's files directory, and the
 * intent a button click queued. The tests cover the images the D lobby writes, the A lobby's
 * 700-bounce lock, the grid covering pieces not yet won, closing for a difficulty a lobby does not
 * serve, and how clearCnt advances through clears and replays.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BaseLogStatus;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BonusLogLogin;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.EtcLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PieceLogA;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PieceLogD;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.ReviewLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LobbyPieceActivityTest {

	/** まだ手に入れていないところの色 */
	static final int COVER = Color.rgb(134, 206, 203);

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void state() {
		BaseLogStatus.betaFlg = true;
		BaseLogStatus.bounceCnt = 20;
		ReviewLog.viewFlg = false;
		EtcLog.selfScale = 1;
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		// Today's date as a yyyyMMdd integer in that time zone.
		BonusLogLogin.loginDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(cal.getTime()));
		PieceLogD.pieceCnt = 16;
		PieceLogD.clearCnt = 1;
		PieceLogD.unLockFlg = false;
		PieceLogA.pieceCnt = 0;
		PieceLogA.clearCnt = 1;
		PieceLogA.unLockFlg = false;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Bitmap image(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	private Bitmap png(String name) throws Exception {
		// Reads the raw bytes of <name>.png from the files directory and decodes them.
		byte[] b = Files.readAllBytes(new File(app.getFilesDir(), name + ".png").toPath());
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/** ボタンを押して始まった画面の intent (Main.stage も確かめる) */
	static Intent click(Activity a, int id, Class<?> next, int stage) {
		a.findViewById(id).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(next.getName(), i.getComponent().getClassName());
		// A stage of 0 skips the Main.stage check.
		if (stage > 0) assertEquals(stage, Main.stage);
		return i;
	}

	private LobbyPieceActivity lobby(int std) {
		// The STD extra selects the difficulty the lobby serves.
		return Robolectric.buildActivity(LobbyPieceActivity.class, new Intent(app, LobbyPieceActivity.class).putExtra("STD", std)).setup().get();
	}

	@Test
	public void dLobbyBuildsPiecesAndPlaysCompleteSet() throws Exception {
		TitleActivity t = Robolectric.buildActivity(TitleActivity.class).setup().get();
		Intent i = click(t, R.id.button_dgame, LobbyPieceActivity.class, 0);
		LobbyPieceActivity l = Robolectric.buildActivity(LobbyPieceActivity.class, i).setup().get();
		// 額縁 (piece1)、絵 (piece1j) を重ねたもの、その型 5 のマスク
		assertEquals(0xffb89860, png("piece122").getPixel(300, 50));
		Bitmap full = png("piece112");
		assertEquals(0xffc04040, full.getPixel(50, 50));
		assertEquals(0xffb89860, full.getPixel(300, 50));
		assertEquals(0xff5c4c30, png("piece112s").getPixel(300, 50));
		assertEquals(0, png("piece112s").getPixel(2, 2));
		assertEquals("■D", text(l, R.id.text_lobby_title));
		assertEquals("コンプリート！", text(l, R.id.piece_cnt));

		// そろったら標準ステージ 11: ブロックが絵を覆い、時間は (80 - 11) 秒から減る
		PlayActivity p = PieceStageTest.play(click(l, R.id.button_piece1, PlayActivity.class, 11));
		assertEquals(Main.MODE_PIECE, Main.mode);
		assertEquals(0xff000000 | COVER, ((Bitmap) PieceStageTest.scene("bitmap")).getPixel(50, 50));
		assertEquals(69 * 30, PieceStageTest.scene("frame"));
		Main.PLAY.process();
		assertEquals(69 * 30 - 1, PieceStageTest.scene("frame"));
		assertFalse(p.isFinishing());
	}

	@Test
	public void aLobbyShownWhenPieceWonAndLockedUntil700Bounces() throws Exception {
		// At 699 bounces the A button stays hidden until A has pieces. After that it shows the
		// count, but a click only opens a dialog.
		BaseLogStatus.bounceCnt = 699;
		TitleActivity t = Robolectric.buildActivity(TitleActivity.class).setup().get();
		assertEquals(View.GONE, t.findViewById(R.id.button_agame).getVisibility());
		PieceLogA.pieceCnt = 48;
		PieceLogA.save();
		t = Robolectric.buildActivity(TitleActivity.class).setup().get();
		assertEquals(View.VISIBLE, t.findViewById(R.id.button_agame).getVisibility());
		assertEquals(t.getString(R.string.p_msg5) + 699, text(t, R.id.text_agame));
		t.findViewById(R.id.button_agame).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(t.getString(R.string.dai_msg2), shadowOf(d).getMessage().toString());
		assertNull(shadowOf(t).getNextStartedActivity());

		// Saving 700 bounces and reopening the title sets unLockFlg.
		BaseLogStatus.bounceCnt = 700;
		BaseLogStatus.save();
		t = Robolectric.buildActivity(TitleActivity.class).setup().get();
		assertTrue(PieceLogA.unLockFlg);
		LobbyPiece2Activity l = Robolectric.buildActivity(LobbyPiece2Activity.class,
				click(t, R.id.button_agame, LobbyPiece2Activity.class, 0)).setup().get();
		assertEquals("■A", text(l, R.id.text_lobby_title));
		// 絵は灰色にしてファイルに
		int grey = png("spiece4").getPixel(100, 100);
		// A grey pixel has equal red, green and blue.
		assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
		assertEquals(l.getString(R.string.p_msg1), text(l, R.id.piece_cnt));

		// スクロールステージ: 絵の下 70*SCALE 行から始まり、残りの行がこれから入る
		PieceStageTest.play(click(l, R.id.button_piece1, PlayActivity.class, 4));
		assertEquals(Main.MODE_MPIEC, Main.mode);
		// A 240-row picture that starts from its bottom 140 rows has 100 rows left to scroll in.
		assertEquals(240 - 140, PieceStageTest.scene("movei"));
	}

	@Test
	public void gridCoversPiecesNotWon() throws Exception {
		// 10 / 16 (横 8): 1 行目は全部、2 行目は 2 つまで見え、その先は覆う。線は白
		PieceLogD.pieceCnt = 10;
		LobbyPieceActivity l = lobby(1);
		Bitmap grid = image(l, R.id.piece_image1);
		assertEquals(0, grid.getPixel(75, 97));
		assertEquals(0xff602020, grid.getPixel(50, 45));	// 手に入れたピースは絵を半分の明るさで
		assertEquals(COVER, grid.getPixel(85, 97));
		assertEquals(COVER, grid.getPixel(318, 97));
		assertEquals(Color.WHITE, grid.getPixel(40, 10));
		assertEquals("Piece : 10 / 16", text(l, R.id.piece_cnt));
		assertEquals(View.GONE, l.findViewById(R.id.button_piece1).getVisibility());

		// A も同じ決まり (横 8、40 px 四方)
		PieceLogA.pieceCnt = 10;
		LobbyPiece2Activity l2 = Robolectric.buildActivity(LobbyPiece2Activity.class,
				new Intent(app, LobbyPiece2Activity.class).putExtra("STD", 4)).setup().get();
		grid = image(l2, R.id.piece_image1);
		assertEquals(png("spiece4").getPixel(42, 42), grid.getPixel(42, 42));
		assertNotEquals(COVER, grid.getPixel(42, 42));
		assertEquals(COVER, grid.getPixel(82, 42));
		assertEquals("Piece : 10 / 48", text(l2, R.id.piece_cnt));
		assertEquals(l2.getString(R.string.p_msg6), text(l2, R.id.piece_description));
		assertEquals(View.GONE, l2.findViewById(R.id.button_piece1).getVisibility());
	}

	@Test
	public void lobbiesFinishForADifficultyTheyDoNotServe() {
		// 難易度なし (既定 1) の A/S ロビー、4 の D/C/B ロビーは落ちずに閉じる
		assertTrue(Robolectric.buildActivity(LobbyPiece2Activity.class).setup().get().isFinishing());
		assertTrue(lobby(4).isFinishing());
	}

	private void clear(Intent playIntent) throws Exception {
		PlayActivity p = PieceStageTest.play(playIntent);
		// Empties the field so the stage ends within one frame.
		PieceStageTest.breakAllAndStep();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// 獲得コインの行は使わないので出さない
		assertEquals(View.GONE, d.findViewById(R.id.stage_comp_coin_pre).getVisibility());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the queued main-looper work so the finish triggered by the click completes.
		ShadowLooper.idleMainLooper();
		assertTrue(p.isFinishing());
	}

	@Test
	public void clearCntStepsOfferNextStageThenReplays() throws Exception {
		PieceLogD.init(app);
		ActivityController<LobbyPieceActivity> c = Robolectric.buildActivity(LobbyPieceActivity.class,
				new Intent(app, LobbyPieceActivity.class).putExtra("STD", 1)).setup();
		LobbyPieceActivity l = c.get();
		// The first clear of stage 11 moves clearCnt from 1 to 2.
		clear(click(l, R.id.button_piece1, PlayActivity.class, 11));
		assertEquals(2, PieceLogD.clearCnt);

		// 次の訪問: ステージ 12 は解錠 (チャレンジ) までは出ない、11 はリプレイ
		c.pause().resume();
		assertEquals(View.GONE, l.findViewById(R.id.button_piece1).getVisibility());
		assertEquals("ハバネエロ施錠中？！", text(l, R.id.piece_cnt));
		assertEquals(l.getString(R.string.p_msg2), text(l, R.id.text_piece2));
		click(l, R.id.button_piece2, PlayActivity.class, 11);
		PieceLogD.unLockFlg = true;
		c.pause().resume();
		clear(click(l, R.id.button_piece1, PlayActivity.class, 12));
		assertEquals(3, PieceLogD.clearCnt);

		// 両方クリア後は両方リプレイ、11 を再びクリアしても 3 のまま
		c.pause().resume();
		assertEquals("開放完了!", text(l, R.id.piece_cnt));
		assertEquals(l.getString(R.string.p_msg2), text(l, R.id.text_piece3));
		assertEquals(View.GONE, l.findViewById(R.id.button_piece1).getVisibility());
		click(l, R.id.button_piece2, PlayActivity.class, 12);
		clear(click(l, R.id.button_piece3, PlayActivity.class, 11));
		assertEquals(3, PieceLogD.clearCnt);
	}
}
