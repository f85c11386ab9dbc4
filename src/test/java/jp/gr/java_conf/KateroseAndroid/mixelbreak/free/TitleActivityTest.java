/*
 * Checks the title screen's startup and the save classes it relies on. Those classes hold their
 * values in static fields that survive from test to test, so newUser resets them to a new user's
 * state before each one. Tests call init(app) to load a class from its file and save() to write
 * it, and building a TitleActivity afterwards shows what startup reads back. Some tests write a
 * file field by field first, so their order of writes must match the order the class reads.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.gr.java_conf.KateroseAndroid.breakcore.InstallLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BaseLogActionAmount;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BaseLogStatus;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BonusLogLogin;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.EtcLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.ItemLogActive;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.ItemLogPause;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PlayLogChall;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.ReviewLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** 新規ユーザーの状態 (保存値はプロセス内で残るので戻す) */
	@Before
	public void newUser() {
		// betaFlg false is what makes startup show the consent dialog that
		// firstStartConsentThenTitle answers.
		BaseLogStatus.betaFlg = false;
		BaseLogStatus.bounceCnt = 10;
		BaseLogStatus.shopCoin = 50;
		BaseLogStatus.versionCode = 0;
		PlayLogChall.stageCnt = 0;
		ReviewLog.viewFlg = false;
		ReviewLog.sinceNoViewFlg = false;
		EtcLog.selfScale = 1;
		// A login date of today means startup grants no login bonus unless a test moves the date
		// back.
		BonusLogLogin.loginDate = tokyoDate(0);
		BonusLogLogin.totalCnt = 1;
		BonusLogLogin.continuCnt = 0;
	}

	/**
	 * Returns the date addDays from now as its yyyyMMdd digits parsed to an int, the form
	 * loginDate is compared in; Calendar.add carries across month and year ends.
	 */
	private static int tokyoDate(int addDays) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		cal.add(Calendar.DATE, addDays);
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(cal.getTime()));
	}

	private static String text(TitleActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Passing true changes nothing and leaves the shadow's default network in place; only
		// false clears the active network so the app sees itself offline.
		if (!online) shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void actionAmountLoadsAfterALanguageChange() {
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.US);
			// init binds the class to the app's files before save writes the value 7 under the US
			// locale.
			BaseLogActionAmount.init(app);
			BaseLogActionAmount.item_action = 7;
			BaseLogActionAmount.save();
			// 端末の言語を変えて次の起動
			Locale.setDefault(Locale.JAPAN);
			// Zeroing the field means the 7 asserted below can only come from the title reading
			// the file saved before the locale changed.
			BaseLogActionAmount.item_action = 0;
			Robolectric.buildActivity(TitleActivity.class).setup();
			assertEquals(7, BaseLogActionAmount.item_action);
		} finally {
			// The default locale is JVM-wide, so it is restored in finally, even when an assert
			// fails, to keep it from carrying into later tests.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void firstStartConsentThenTitle() {
		// 同意にチェックせずOK: 終了する
		TitleActivity a = Robolectric.buildActivity(TitleActivity.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// OK with the box unticked: the activity finishes and betaFlg stays false, so the next
		// start asks again.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		assertFalse(BaseLogStatus.betaFlg);

		// チェックしてOK: タイトルを表示
		a = Robolectric.buildActivity(TitleActivity.class).setup().get();
		// This fresh activity stands for the next start; with betaFlg still false it shows the
		// dialog again.
		d = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) d.findViewById(R.id.chk_charging_dialog)).setChecked(true);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(a.isFinishing());
		// Ticking the box and pressing OK keeps the activity open and sets betaFlg; the texts that
		// follow come from newUser's state: bounce count 10, 50 coins and stageCnt 0.
		assertTrue(BaseLogStatus.betaFlg);
		assertEquals("反射回数 : 10 : 見習い", text(a, R.id.text_grade));
		assertEquals("50 Coin", text(a, R.id.text_shop));
		assertEquals("Stage : Start", text(a, R.id.text_refreshing));
		// 記録なし、基準タイムはSCALE 2で d 2700*2 フレーム = 3:00.00
		assertEquals("0", text(a, R.id.row_hi_score_record));
		assertEquals("3:00.00", text(a, R.id.row_dst_time));
		assertEquals("1:00.00", text(a, R.id.row_sst_time));
		assertEquals("Piece : 0 / 16", text(a, R.id.text_dgame));
		assertEquals("反射回数 : 10 : 見習い / 面 : 320 / Star : 0 / Score : 0 / Time : 59:59.96", text(a, R.id.text_write_desc));
	}

	@Test
	public void laterDayShowsLoginBonusAndReviewWhenAsked() {
		BaseLogStatus.betaFlg = true;
		BonusLogLogin.init(app);
		// Saving a login date of yesterday with totalCnt 4 makes this start count as a new,
		// consecutive login day.
		BonusLogLogin.loginDate = tokyoDate(-1);
		BonusLogLogin.totalCnt = 4;
		BonusLogLogin.save();
		ItemLogActive.init(app);
		ItemLogPause.init(app);
		// Item counts are taken after init loads them, so the +2 below is measured from the saved
		// stock.
		int items = ItemLogActive.item01 + ItemLogPause.item01;
		TitleActivity a = Robolectric.buildActivity(TitleActivity.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("ログインボーナス：10Coin", ((TextView) d.findViewById(R.id.login_msg1)).getText().toString());
		// 5回目のログインでアイテム、連続1日目の分も
		assertEquals(items + 2, ItemLogActive.item01 + ItemLogPause.item01);
		// The 10-coin bonus on top of newUser's 50 gives 60.
		assertEquals("60 Coin", text(a, R.id.text_shop));

		// 同じ日の再起動ではログインなし、レビュー依頼があれば表示
		ReviewLog.viewFlg = true;
		// With today's login already done, the only dialog this second start can show is the
		// review request, because viewFlg was saved as true.
		ReviewLog.save();
		Robolectric.buildActivity(TitleActivity.class).setup();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.msg_request2),
				((TextView) d.findViewById(R.id.text_charging_dialog)).getText().toString());
	}

	@Test
	public void buttonsStartScreensAndOfflineToasts() {
		BaseLogStatus.betaFlg = true;
		TitleActivity a = Robolectric.buildActivity(TitleActivity.class).setup().get();
		// targets and screens are paired by index, so both arrays must keep the same length and
		// order.
		int[][] targets = {
				{ R.id.button_shop }, { R.id.button_setting }, { R.id.button_help }, { R.id.button_etcapp },
				{ R.id.button_cheat }, { R.id.button_dgame } };
		Class<?>[] screens = { ShopTabActivity.class, PreferencesActivity.class, HelpActivity.class,
				ReleaseActivity.class, PlayActivity.class, LobbyPieceActivity.class };
		for (int i = 0; i < screens.length; i++) {
			a.findViewById(targets[i][0]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass sees only its
			// own click, and the queue is empty when the offline checks begin.
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		// オンライン: レビューはマーケットへ
		a.findViewById(R.id.button_write).performClick();
		// Online is the shadow's default, so the market link and the share chooser need no
		// setOnline call.
		assertEquals("market://details?id=" + a.getPackageName(),
				shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.ibt_sharethis).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());

		// オフライン: トースト
		setOnline(false);
		for (int id : new int[] { R.id.button_write, R.id.ibt_sharethis, R.id.ibt_br }) {
			a.findViewById(id).performClick();
			// A null next intent shows the click started nothing; the toast is compared with the
			// app's offline string resource.
			assertNull(shadowOf(a).getNextStartedActivity());
			assertEquals(a.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void loginCountsDays() {
		BonusLogLogin.init(app);
		// 今日ログイン済み
		assertFalse(BonusLogLogin.login());
		// 昨日から連続
		BonusLogLogin.loginDate = tokyoDate(-1);
		BonusLogLogin.continuCnt = 2;
		long coin = BaseLogStatus.shopCoin;
		// From yesterday with continuCnt 2, login raises the streak to 3 and totalCnt to 2, moves
		// loginDate to today and adds 10 coins.
		assertTrue(BonusLogLogin.login());
		assertEquals(3, BonusLogLogin.continuCnt);
		assertEquals(2, BonusLogLogin.totalCnt);
		assertEquals(tokyoDate(0), BonusLogLogin.loginDate);
		assertEquals(coin + 10, BaseLogStatus.shopCoin);
		assertEquals("", BonusLogLogin.bonus2);
		assertFalse(BonusLogLogin.bonus3.isEmpty());
		// 間が空くと連続は0から
		BonusLogLogin.loginDate = tokyoDate(-3);
		// A gap of 3 days breaks the streak: continuCnt restarts at 0 and bonus3 is left empty.
		assertTrue(BonusLogLogin.login());
		assertEquals(0, BonusLogLogin.continuCnt);
		assertEquals("", BonusLogLogin.bonus3);
	}

	/**
	 * Builds a ResolveInfo whose only field set is activityInfo.packageName.
	 */
	private static ResolveInfo app(String pkg) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		return ri;
	}

	@Test
	public void installLogCountsOtherApps() {
		List<ResolveInfo> list = new ArrayList<ResolveInfo>();
		list.add(app("jp.gr.java_conf.KateroseAndroid.blackjackgmr.hq.ja01"));
		list.add(app("jp.gr.java_conf.KateroseAndroid.blackjackgmr.en13"));
		list.add(app("jp.gr.java_conf.KateroseAndroid.blackjackgmr.en14"));
		list.add(app("jp.gr.java_conf.KateroseAndroid.moedroidbreak"));
		list.add(app("com.example.other"));
		// Five packages go in but insCnt is expected to be 3, so not every entry counts.
		InstallLog.init(list);
		InstallLog.setCnt();
		assertEquals(3, InstallLog.insCnt);
		assertEquals(6, InstallLog.bounceCnt);
		// プレミアム版で倍、オンラインで+1
		list.add(app("jp.gr.java_conf.KateroseAndroid.pixelbreak.premium"));
		// init is called again with the longer list, and onFlg is set before setCnt, so both the
		// added package and the online flag go into the recount.
		InstallLog.init(list);
		InstallLog.onFlg = true;
		InstallLog.setCnt();
		assertEquals(4 * 5, InstallLog.bounceCnt);
	}

	@Test
	public void saveFilesLoad() throws Exception {
		// Writes baselogstatus.dat in the order init reads it: three ints, two longs, six booleans
		// and a UTF string; the asserts tie the second int to versionCode, the third to bounceCnt,
		// the first long to shopCoin and the first boolean to betaFlg.
		DataOutputStream dos = new DataOutputStream(app.openFileOutput("baselogstatus.dat", Context.MODE_PRIVATE));
		dos.writeInt(0);
		dos.writeInt(7);
		dos.writeInt(321);
		dos.writeLong(99);
		dos.writeLong(0);
		dos.writeBoolean(true);
		dos.writeBoolean(false);
		dos.writeBoolean(false);
		dos.writeBoolean(false);
		dos.writeBoolean(true);
		dos.writeBoolean(false);
		dos.writeUTF("");
		dos.close();
		// DataOutputStream writes big-endian values and gives writeUTF a two-byte length prefix,
		// the layout DataInputStream reads back.
		BaseLogStatus.init(app);
		assertEquals(7, BaseLogStatus.versionCode);
		assertEquals(321, BaseLogStatus.bounceCnt);
		assertEquals(99, BaseLogStatus.shopCoin);
		assertTrue(BaseLogStatus.betaFlg);

		// 古い形式 (項目が少ない) は残りを今の値のまま読む
		EtcLog.demoViewFlg = true;
		EtcLog.viewScale = 1000;
		dos = new DataOutputStream(app.openFileOutput("etclog.dat", Context.MODE_PRIVATE));
		dos.writeUTF("1｜0");
		dos.close();
		EtcLog.init(app);
		// The two-field record sets titleWBFlg from its first field, while demoViewFlg keeps the
		// true set above.
		assertTrue(EtcLog.titleWBFlg);
		assertTrue(EtcLog.demoViewFlg);
		dos = new DataOutputStream(app.openFileOutput("etclog.dat", Context.MODE_PRIVATE));
		dos.writeUTF("0｜1｜0｜3｜1250");
		dos.close();
		// The five-field record replaces them all; the asserts tie its fields to titleWBFlg,
		// pauseViewFlg, demoViewFlg and selfScale, and the stored 1250 comes back from
		// getViewScale as 1.25.
		EtcLog.init(app);
		assertFalse(EtcLog.titleWBFlg);
		assertTrue(EtcLog.pauseViewFlg);
		assertFalse(EtcLog.demoViewFlg);
		assertEquals(3, EtcLog.selfScale);
		assertEquals(1.25f, EtcLog.getViewScale(), 0f);
	}
}
