/*
 * Robolectric tests of the settings screen, which each test opens through TitleActivity's setting
 * button. Settings are changed through widgets and dialogs. To mimic a restart, resetState() or a
 * direct assignment puts the memory values back, and a new title screen or a load() call must
 * bring the stored ones back. The record test writes rows straight into the chall table through
 * PixelBreakDB and checks the result with SQL.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.AdLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BaseLogStatus;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BonusLogLogin;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.EtcLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PlayLogChall;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.ReviewLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.util.PixelBreakDB;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	/** 新規ユーザーとしてタイトルを開く (同意・ログイン・レビューのダイアログなし) */
	private static ActivityController<TitleActivity> title() {
		BaseLogStatus.betaFlg = true;
		BonusLogLogin.loginDate = 99999999;
		ReviewLog.viewFlg = false;
		return Robolectric.buildActivity(TitleActivity.class).setup();
	}

	/** タイトルのボタンから次の画面を開く */
	private static <T extends android.app.Activity> ActivityController<T> open(android.app.Activity from, int button, Class<T> cls) {
		from.findViewById(button).performClick();
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
	}

	private static void resetState() {
		// These are the values each switch test expects to flip; a restart that ignored storage
		// would leave them and fail the later checks.
		BaseLogStatus.activeConfirmFlg = true;
		BaseLogStatus.infoViewFlg = true;
		EtcLog.titleWBFlg = false;
		EtcLog.pauseViewFlg = false;
		EtcLog.demoViewFlg = true;
		EtcLog.selfScale = 1;
		EtcLog.viewScale = 1000;
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void switchesSaveAtOnceAndSurviveRestart() {
		resetState();
		PreferencesActivity p = open(title().get(), R.id.button_setting, PreferencesActivity.class).get();
		// 標準の画面 (SCALE 2, 短辺 320px) では自機倍率もスケール確認も出さない
		assertEquals(View.GONE, p.findViewById(R.id.rad_scale).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.pre_btn_check_scale).getVisibility());

		int[] ids = {R.id.chk_active_item, R.id.chk_info_view, R.id.chk_title_view, R.id.chk_pause_view, R.id.chk_demo_view};
		for (int id : ids) {
			// Each click flips one switch, and the change is stored with no separate save step.
			p.findViewById(id).performClick();
		}
		assertEquals(p.getString(R.string.pre_active_off), ((CheckBox) p.findViewById(R.id.chk_active_item)).getText().toString());
		assertEquals(p.getString(R.string.pre_title_view_on), ((CheckBox) p.findViewById(R.id.chk_title_view)).getText().toString());

		// 再起動: メモリ上の値を戻し、ファイルから読み直させる
		resetState();
		// Building the title again replaces the reset memory values with the stored settings.
		ActivityController<TitleActivity> t = title();
		assertFalse(BaseLogStatus.activeConfirmFlg);
		assertFalse(BaseLogStatus.infoViewFlg);
		assertTrue(EtcLog.titleWBFlg);
		assertTrue(EtcLog.pauseViewFlg);
		assertFalse(EtcLog.demoViewFlg);
		// タイトルは黒
		assertEquals(Color.BLACK, ((ColorDrawable) t.get().findViewById(R.id.title_l).getBackground()).getColor());
		// DEMO オフ: オンラインで 60 秒待ってもデモは始まらない
		ShadowLooper.idleMainLooper(61 * 1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertNull(shadowOf(t.get()).getNextStartedActivity());

		PreferencesActivity p2 = open(t.get(), R.id.button_setting, PreferencesActivity.class).get();
		// Only the two switches that were off before are checked now, so each box shows its stored
		// value.
		for (int id : ids) {
			assertEquals(id == R.id.chk_title_view || id == R.id.chk_pause_view, ((CheckBox) p2.findViewById(id)).isChecked());
		}
	}

	@Test
	public void recordResetAsksThenZeroesRecordsAndTakesStarsOff() {
		resetState();
		PreferencesActivity p = open(title().get(), R.id.button_setting, PreferencesActivity.class).get();
		SQLiteDatabase db = new PixelBreakDB(p).getWritableDatabase();
		ContentValues v = new ContentValues();
		// v is reused, so the row inserted for stage_type 2 also carries star_score 1,
		// hi_score_formal 5000 and fa_frame_formal 3000.
		v.put("star_score", 1);
		v.put("star_time", 1);
		v.put("hi_score_formal", 5000);
		v.put("fa_frame_formal", 3000);
		// This changes the existing stage_type 1 row; the later count(*) of 2 shows it plus the
		// inserted one.
		db.update("chall", v, "stage_type = 1", null);
		v.put("stage_type", 2);
		v.put("scale", 2);
		v.put("star_time", 0);
		v.put("favorit", 0);
		v.put("hi_score_informal", 0);
		v.put("fa_frame_informal", 107999);
		db.insert("chall", null, v);
		BaseLogStatus.bounceCnt = 100;

		// CANCEL では何も変わらない
		p.findViewById(R.id.pre_btn_init_record).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(100, BaseLogStatus.bounceCnt);

		p.findViewById(R.id.pre_btn_init_record).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// スター 1+1+1 をバレット数から引く
		assertEquals(97, BaseLogStatus.bounceCnt);
		assertEquals(p.getString(R.string.work_completion), ShadowToast.getTextOfLatestToast());
		// After the reset, stars and scores sum to 0, and the smallest formal frame count and the
		// largest informal one are both 107999.
		db = new PixelBreakDB(p).getReadableDatabase();
		Cursor c = db.rawQuery("select count(*), sum(star_score + star_time + hi_score_formal + hi_score_informal),"
				+ " min(fa_frame_formal), max(fa_frame_informal) from chall", null);
		c.moveToFirst();
		assertEquals(2, c.getInt(0));
		assertEquals(0, c.getInt(1));
		assertEquals(107999, c.getInt(2));
		assertEquals(107999, c.getInt(3));
		c.close();
		db.close();
		BaseLogStatus.bounceCnt = 0;
		// load() reads back 97, so the lowered count reached storage and not only memory.
		BaseLogStatus.load();
		assertEquals(97, BaseLogStatus.bounceCnt);
	}

	@Test
	public void moveBulletsToastsWithNothingToGainElseRaisesCount() {
		resetState();
		PreferencesActivity p = open(title().get(), R.id.button_setting, PreferencesActivity.class).get();
		// With both outside counts at 0 there is nothing to move: a toast appears and no dialog.
		PlayLogChall.bounceCnt = 0;
		AdLog.bounceCnt = 0;
		BaseLogStatus.bounceCnt = 10;
		p.findViewById(R.id.pre_btn_move).performClick();
		assertEquals(p.getString(R.string.msg_err_noitem), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		PlayLogChall.bounceCnt = 5;
		AdLog.bounceCnt = 25;
		p.findViewById(R.id.pre_btn_move).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(30, BaseLogStatus.bounceCnt);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void scaleChoiceAsksThenSavesAndResetsStage() {
		resetState();
		ActivityController<TitleActivity> t = title();
		PreferencesActivity p = open(t.get(), R.id.button_setting, PreferencesActivity.class).get();
		// 短辺 720px: SCALE 4, 3 つとも表示
		assertEquals(View.VISIBLE, p.findViewById(R.id.rad_scale3).getVisibility());
		assertTrue(((android.widget.RadioButton) p.findViewById(R.id.rad_scale1)).isChecked());
		// The saved stage counter of 3 and Main.first false let the test see both reset by a
		// confirmed change.
		PlayLogChall.stageCnt = 3;
		PlayLogChall.save();
		Main.first = false;

		// CANCEL: 画面は閉じるが値は変わらない
		p.findViewById(R.id.rad_scale2).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(p.isFinishing());
		assertEquals(1, EtcLog.selfScale);
		assertEquals(3, PlayLogChall.stageCnt);

		p = open(t.get(), R.id.button_setting, PreferencesActivity.class).get();
		p.findViewById(R.id.rad_scale2).performClick();
		// OK stores the choice and starts the challenge over: Main.first is set again and stageCnt
		// is saved as 0.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(p.isFinishing());
		assertTrue(Main.first);
		EtcLog.selfScale = 1;
		// selfScale was set back to 1 first, so reading 2 proves the choice was saved.
		EtcLog.load();
		assertEquals(2, EtcLog.selfScale);
		PlayLogChall.stageCnt = 3;
		PlayLogChall.load();
		assertEquals(0, PlayLogChall.stageCnt);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void checkScaleChangesRatioAndSavesViewScale() {
		resetState();
		ActivityController<PreferencesActivity> pc = open(title().get(), R.id.button_setting, PreferencesActivity.class);
		PreferencesActivity p = pc.get();
		CheckScaleActivity s = open(p, R.id.pre_btn_check_scale, CheckScaleActivity.class).get();
		// Pausing and stopping the settings screen mimics the check screen covering it, so
		// restart().resume() later refreshes its label.
		pc.pause().stop();
		MatrixImageView m = (MatrixImageView) s.findViewById(R.id.mimage);
		TextView text = (TextView) s.findViewById(R.id.text_scale);
		assertEquals("1.0", text.getText().toString());

		s.findViewById(R.id.ibt02).performClick();			// 拡大
		assertEquals("1.2", text.getText().toString());
		// viewScale holds the ratio times 1000.
		assertEquals(1200, EtcLog.viewScale);
		s.findViewById(R.id.ibt04).performClick();			// 縮小
		// Shrinking multiplies by 0.8: 1.2 x 0.8 = 0.96.
		assertEquals(0.96f, m.getCurRatio(), 1e-4f);
		View drag = s.findViewById(R.id.ibt03);				// 上へ 20px ドラッグで 1.1 倍
		long t0 = SystemClock.uptimeMillis();
		drag.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_MOVE, 10, 480, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_UP, 10, 480, 0));
		// Dragging up 20 px multiplies by 1.1: 0.96 x 1.1 = 1.056. The stored int may differ by 1
		// through float rounding.
		assertEquals(1.056f, m.getCurRatio(), 1e-4f);
		assertEquals(1056, EtcLog.viewScale, 1);
		s.findViewById(R.id.ibt01).performClick();			// 幅 720px に合わせる
		assertEquals("1.125", text.getText().toString());
		float[] mv = new float[9];
		m.getImageMatrix().getValues(mv);
		assertEquals(1.125f, mv[Matrix.MSCALE_X], 1e-4f);

		// 保存され、設定画面に戻ると表示される
		EtcLog.viewScale = 1000;
		EtcLog.load();
		// load() returns 1125 after memory was set back to 1000, so the last ratio was saved.
		assertEquals(1125, EtcLog.viewScale);
		pc.restart().resume();
		assertEquals(p.getString(R.string.pre_check_scale).replace("#1", "1.125"),
				((TextView) p.findViewById(R.id.pre_check_scale)).getText().toString());
	}
}
