/*
 * Runs the game's title screen. It loads the saved progress records and rebuilds the challenge
 * base table whenever the installed version code differs from the stored one. On every resume it
 * redraws the grade, challenge records, piece progress, unlock keys and a shareable summary from
 * those records and the local SQLite database. onCreate loads the records before anything reads
 * them and shows at most one start-up dialog: the first-run confirmation, then the daily login
 * bonus, then a review request. Buttons open the play, lobby, shop, settings, help and release
 * screens, or other apps by package name. While online, a 60-second timer logs an ad view and then
 * starts demo play or redraws, which restarts the timer.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.gr.java_conf.KateroseAndroid.breakcore.InstallLog;
import jp.gr.java_conf.KateroseAndroid.breakcore.MarqueeView;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.AdLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BaseLogActionAmount;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BaseLogStatus;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BonusLogLogin;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.EtcLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.ItemLogActive;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.ItemLogPause;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PieceLogA;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PieceLogB;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PieceLogC;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PieceLogD;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PieceLogS;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PlayLogChall;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.ReviewLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.util.PixelBreakDB;

/**
 * The activity is also the click listener for the menu buttons wired in onCreate, and onClick
 * tells them apart by comparing view identity.
 */
public class TitleActivity extends Activity implements OnClickListener {
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog. The platform builds each
	 * managed dialog once per id and reuses it, so texts filled in at creation are not refreshed
	 * on later showings.
	 */
	public static final int DIALOG_BETA_CNF = 0;
	public static final int DIALOG_LOGIN = 1;
	public static final int DIALOG_REVIEW = 2;

	private static final String TAG = "TitleActivity";

	private Button button_dgame;
	private Button button_cgame;
	private Button button_bgame;
	private Button button_agame;
	private Button button_sgame;
	private Button button_etcapp;
	private Button button_write;
	private Button button_shop;
	private Button button_setting;
	private Button button_cheat;
	private Button button_help;
	private ImageButton ibt_br;
	private ImageButton ibt_tb;
	private ImageButton ibt_kb;
	private ImageButton ibt_mo;
	private ImageButton ibt_pbf;
	private ImageButton ibt_pbp;
	private ImageButton ibt_sharethis;

	/**
	 * logInit compares this versionCode against the stored one, so it must be fetched before
	 * logInit runs.
	 */
	private PackageInfo packageInfo;

	/**
	 * Kept so that starting a new ad countdown can cancel the old one and onPause can stop it.
	 */
	private CountDownTimer cdt;
	
	/**
	 * Assigned in screenMod and cleared in onPause. onResume always runs screenMod before any
	 * onPause, so it is set by then.
	 */
	MarqueeView marqueeView1;

	/**
	 * Static, so one spinner reference is shared across instances of this activity. goPiece
	 * creates it and onPause dismisses and clears it.
	 */
	private static ProgressDialog waitDialog;

	/**
	 * Prefix and parallel arrays read in screenMod: grades holds ascending bounce thresholds and
	 * grade_values the label for the same index.
	 */
	private String greade_pre;
	private String[] grade_values;
	private int[] grades;
	/**
	 * Summary text assembled piece by piece in screenMod and reused by the share button, the write
	 * button and the review dialog. It holds only its initial value until the first screenMod.
	 */
	private String copyclip = "";
	/**
	 * Base frame counts from the stage_type 1 row of chall_base, multiplied by SCALE in screenMod
	 * and shown as the target times for ranks D through S.
	 */
	private int d_base_frame;
	private int c_base_frame;
	private int b_base_frame;
	private int a_base_frame;
	private int s_base_frame;
	/**
	 * Target score from the same chall_base row, multiplied by SCALE twice.
	 */
	private int go_score;
	
	/**
	 * Started in onCreate, dispatched on every pause and stopped in onDestroy.
	 */
	GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Analytics
		tracker = GoogleAnalyticsTracker.getInstance();
		// Opens an analytics session bound to this activity, then records one page view for the
		// title screen.
		tracker.startNewSession("UA-00000000-0", this);
		tracker.trackPageView("/TitleActivityM");
		
		// タイトルのフルスクリーン化
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Fetched before logInit below, which reads packageInfo.versionCode to decide whether to
		// rebuild chall_base.
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			finish();
		}

		// データ初期化
		logInit(this);

		// The layout is set only after logInit, because the text set next reads a count that
		// logInit fills.
		setContentView(R.layout.title);

		TextView textView = (TextView) findViewById(R.id.text_etcapp);
		// The count comes from InstallLog, which logInit has just filled from the list of
		// installed launcher apps.
		textView.setText(getString(R.string.text_etcapp) + InstallLog.bounceCnt);

		greade_pre = getString(R.string.text_grade_pre);
		grade_values = getResources().getStringArray(R.array.grade_values);
		// screenMod walks grades and takes the label at the same index from grade_values, so both
		// arrays must have the same length.
		grades = getResources().getIntArray(R.array.grades);

		Button button_chall = (Button) findViewById(R.id.button_chall);
		// With a saved stage count of at least 1, the dialog offers continue (keeps stageCnt),
		// restart (zeroes and saves it first) or cancel. With no saved stage, it zeroes, saves and
		// starts at once. Both start paths log the same analytics event and open PlayActivity in
		// MODE_CHALL.
		button_chall.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (PlayLogChall.stageCnt >= 1) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(
							v.getContext());
					dlg.setMessage(R.string.dai_msg1);
					dlg.setPositiveButton(getString(R.string.dai_btn1),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									tracker.trackEvent("Button", "Clicked", "chall", 1);
									goPlay(Main.MODE_CHALL);
								}
							});
					dlg.setNeutralButton(getString(R.string.dai_btn2),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// Zeroing and saving before goPlay makes the play screen start
									// from the first stage instead of the stored one.
									PlayLogChall.stageCnt = 0;
									PlayLogChall.save();
									tracker.trackEvent("Button", "Clicked", "chall", 1);
									goPlay(Main.MODE_CHALL);
								}
							});
					dlg.setNegativeButton(getString(R.string.dai_btn3),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					dlg.show();
				} else {
					PlayLogChall.stageCnt = 0;
					PlayLogChall.save();
					tracker.trackEvent("Button", "Clicked", "chall", 1);
					goPlay(Main.MODE_CHALL);
				}
			}
		});

		button_dgame = (Button) findViewById(R.id.button_dgame);
		button_cgame = (Button) findViewById(R.id.button_cgame);
		button_bgame = (Button) findViewById(R.id.button_bgame);
		button_agame = (Button) findViewById(R.id.button_agame);
		button_sgame = (Button) findViewById(R.id.button_sgame);
		button_etcapp = (Button) findViewById(R.id.button_etcapp);
		button_write = (Button) findViewById(R.id.button_write);
		button_shop = (Button) findViewById(R.id.button_shop);
		button_setting = (Button) findViewById(R.id.button_setting);
		button_cheat = (Button) findViewById(R.id.button_cheat);
		button_help = (Button) findViewById(R.id.button_help);
		ibt_sharethis = (ImageButton) findViewById(R.id.ibt_sharethis);
		ibt_br = (ImageButton) findViewById(R.id.ibt_br);
		ibt_tb = (ImageButton) findViewById(R.id.ibt_tb);
		ibt_kb = (ImageButton) findViewById(R.id.ibt_kb);
		ibt_mo = (ImageButton) findViewById(R.id.ibt_mo);
		ibt_pbf = (ImageButton) findViewById(R.id.ibt_pbf);
		ibt_pbp = (ImageButton) findViewById(R.id.ibt_pbp);

		// Every menu button except the challenge button shares this activity's onClick.
		button_dgame.setOnClickListener(this);
		button_cgame.setOnClickListener(this);
		button_bgame.setOnClickListener(this);
		button_agame.setOnClickListener(this);
		button_sgame.setOnClickListener(this);
		button_etcapp.setOnClickListener(this);
		button_write.setOnClickListener(this);
		button_shop.setOnClickListener(this);
		button_setting.setOnClickListener(this);
		button_cheat.setOnClickListener(this);
		button_help.setOnClickListener(this);
		ibt_sharethis.setOnClickListener(this);
		ibt_br.setOnClickListener(this);
		ibt_tb.setOnClickListener(this);
		ibt_kb.setOnClickListener(this);
		ibt_mo.setOnClickListener(this);
		ibt_pbf.setOnClickListener(this);
		ibt_pbp.setOnClickListener(this);

		// 初回起動時のみ
		if (!BaseLogStatus.betaFlg) {
			// Only one dialog per launch. BonusLogLogin.login() is evaluated only once the
			// first-run confirmation has been accepted. The review check runs only when online and
			// login() returned false.
			showDialog(DIALOG_BETA_CNF, null);
			// ログイン(日毎)
		} else if (BonusLogLogin.login()) {
			showDialog(DIALOG_LOGIN, null);
			// レビュー
		} else if (isConnected() && ReviewLog.isView()) {
			showDialog(DIALOG_REVIEW, null);
		}

	}

	/**
	 * D, C and B open the first lobby with std 1 to 3. A and S open the second lobby with std 4
	 * and 5, but only once their unlock flags are set; otherwise an OK-only notice is shown. The
	 * other branches start screens, share, or launch other apps.
	 */
	public void onClick(View v) {
		if (v == button_dgame) {
			goPiece(1, 1);
		} else if (v == button_cgame) {
			goPiece(1, 2);
		} else if (v == button_bgame) {
			goPiece(1, 3);
		} else if (v == button_agame) {
			// screenMod sets PieceLogA.unLockFlg once the total bounce count reaches 700.
			if (!PieceLogA.unLockFlg) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(
						v.getContext());
				dlg.setMessage(R.string.dai_msg2);
				dlg.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
				dlg.show();
			} else {
				goPiece(2, 4);
			}
		} else if (v == button_sgame) {
			// screenMod sets PieceLogS.unLockFlg once the total bounce count reaches 1000.
			if (!PieceLogS.unLockFlg) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(
						v.getContext());
				dlg.setMessage(R.string.dai_msg3);
				dlg.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
				dlg.show();
			} else {
				goPiece(2, 5);
			}
		} else if (v == button_etcapp) {
			// ReleaseActivityへ
			Intent intent = new Intent(this, ReleaseActivity.class);
			startActivity(intent);
		} else if (v == ibt_sharethis) {
			// ツイートする
			if (isConnected()) {
				// The shared text joins the app name, the current copyclip summary, the store page
				// link for this package, a hashtag and a handle, separated by spaces.
				String storeUrl = "https://play.google.com/store/apps/details?id="
						+ this.getPackageName();

				String htg = " " + "#mixelbreak" + " ";

				String via = "@ExampleDev";

				String shareText = getString(R.string.app_name) + " " + copyclip
						+ " " + storeUrl + htg + via;

				// 共通処理
				Intent it = new Intent(Intent.ACTION_SEND);
				it.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.app_name));
				it.putExtra(Intent.EXTRA_TEXT, shareText);
				it.setType("text/plain");
				// The chooser lets the user pick a sending app. If no app can take text/plain, the
				// exception is caught and a toast is shown instead.
				try {
					startActivity(Intent.createChooser(it,
							getString(R.string.dmsg_share)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, "client not found", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, getString(R.string.offline),
						Toast.LENGTH_LONG).show();
			}
		} else if (v == button_write) {
			// マーケットへ
			if (isConnected()) {
				// The summary is placed on the clipboard before the store page opens, so it is
				// available to paste there.
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(copyclip);

				Uri uri = Uri.parse("market://details?id="
						+ this.getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else {
				Toast.makeText(this, getString(R.string.offline),
						Toast.LENGTH_LONG).show();
			}
		} else if (v == button_shop) {
			// ショップ
			Intent intent = new Intent(this, ShopTabActivity.class);
			startActivity(intent);
		} else if (v == button_setting) {
			// オプション
			Intent intent = new Intent(this, PreferencesActivity.class);
			startActivity(intent);
		} else if (v == button_cheat) {
			// Cheat play starts directly, with no confirmation dialog.
			goPlay(Main.MODE_CHEAT);
		} else if (v == button_help) {
			// ヘルプ
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
		} else if (v == ibt_br) {
			// All six cross-app buttons follow one pattern. If chkInstall finds a launcher
			// activity for pkgName, that package's TitleActivity is started by explicit class
			// name. Otherwise, when online, its store entry opens through a market URI; when
			// offline, a toast is shown.
			String pkgName = "jp.gr.java_conf.KateroseAndroid.blackjackgmr.bookrack";
			// インストール済みなら起動
			if (chkInstall(pkgName)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(pkgName, pkgName + ".TitleActivity");
				startActivity(intent);

				// 未インストールならマーケットを開く
			} else if (isConnected()) {
				// マーケットへDirect
				Uri uri = Uri.parse("market://details?id=" + pkgName);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else {
				Toast.makeText(this, getString(R.string.offline),
						Toast.LENGTH_LONG).show();
			}
		} else if (v == ibt_tb) {
			String pkgName = "jp.gr.java_conf.KateroseAndroid.shrinemaidenbreak";
			// インストール済みなら起動
			if (chkInstall(pkgName)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(pkgName, pkgName + ".TitleActivity");
				startActivity(intent);

				// 未インストールならマーケットを開く
			} else if (isConnected()) {
				// マーケットへDirect
				Uri uri = Uri.parse("market://details?id=" + pkgName);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else {
				Toast.makeText(this, getString(R.string.offline),
						Toast.LENGTH_LONG).show();
			}
		} else if (v == ibt_kb) {
			String pkgName = "jp.gr.java_conf.KateroseAndroid.korekitabreak.ad2012";
			// インストール済みなら起動
			if (chkInstall(pkgName)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(pkgName, pkgName + ".TitleActivity");
				startActivity(intent);

				// 未インストールならマーケットを開く
			} else if (isConnected()) {
				// マーケットへDirect
				Uri uri = Uri.parse("market://details?id=" + pkgName);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else {
				Toast.makeText(this, getString(R.string.offline),
						Toast.LENGTH_LONG).show();
			}
		} else if (v == ibt_mo) {
			String pkgName = "jp.gr.java_conf.KateroseAndroid.moedroidbreak";
			// インストール済みなら起動
			if (chkInstall(pkgName)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(pkgName, pkgName + ".TitleActivity");
				startActivity(intent);

				// 未インストールならマーケットを開く
			} else if (isConnected()) {
				// マーケットへDirect
				Uri uri = Uri.parse("market://details?id=" + pkgName);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else {
				Toast.makeText(this, getString(R.string.offline),
						Toast.LENGTH_LONG).show();
			}
		} else if (v == ibt_pbf) {
			String pkgName = "jp.gr.java_conf.KateroseAndroid.pixelbreak.free";
			// インストール済みなら起動
			if (chkInstall(pkgName)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(pkgName, pkgName + ".TitleActivity");
				startActivity(intent);

				// 未インストールならマーケットを開く
			} else if (isConnected()) {
				// マーケットへDirect
				Uri uri = Uri.parse("market://details?id=" + pkgName);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else {
				Toast.makeText(this, getString(R.string.offline),
						Toast.LENGTH_LONG).show();
			}
		} else if (v == ibt_pbp) {
			String pkgName = "jp.gr.java_conf.KateroseAndroid.pixelbreak.premium";
			// インストール済みなら起動
			if (chkInstall(pkgName)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(pkgName, pkgName + ".TitleActivity");
				startActivity(intent);

				// 未インストールならマーケットを開く
			} else if (isConnected()) {
				// マーケットへDirect
				Uri uri = Uri.parse("market://details?id=" + pkgName);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else {
				Toast.makeText(this, getString(R.string.offline),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	// データ初期化
	private void logInit(TitleActivity titleActivity) {
		// Each record class loads with this activity as context. EtcLog loads before the rebuild
		// below because its selfScale is bound into every chall_base row, and BaseLogStatus loads
		// before the version check reads versionCode.
		BaseLogStatus.init(titleActivity);
		BaseLogActionAmount.init(titleActivity);
		PlayLogChall.init(titleActivity);
		ItemLogActive.init(titleActivity);
		ItemLogPause.init(titleActivity);
		PieceLogD.init(titleActivity);
		PieceLogC.init(titleActivity);
		PieceLogB.init(titleActivity);
		PieceLogA.init(titleActivity);
		PieceLogS.init(titleActivity);
		BonusLogLogin.init(titleActivity);
		AdLog.init(titleActivity);
		ReviewLog.init(titleActivity);

		List<ResolveInfo> pkgAppsList = new ArrayList<ResolveInfo>();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Every activity that can appear in the launcher is handed to InstallLog. setCnt runs only
		// after both that list and the connectivity flag are set.
		pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
		InstallLog.init(pkgAppsList);
		InstallLog.onFlg = isConnected();
		InstallLog.setCnt();

		EtcLog.init(titleActivity);

		// バージョンが変わったらチャレンジ基本データを作り直す
		if (BaseLogStatus.versionCode != packageInfo.versionCode) {
			// Any difference, upgrade or downgrade, triggers the rebuild, and the in-memory
			// version code is updated first.
			BaseLogStatus.versionCode = packageInfo.versionCode;

			final PixelBreakDB hlpr = new PixelBreakDB(this);
			final SQLiteDatabase db = hlpr.getWritableDatabase();
			// パラメータをセットする(XMLファイル参照箇所も合せる)
			SQLiteStatement stmt;
			// One compiled insert is reused for every row; only the bound values change per row.
			stmt = db.compileStatement("insert into chall_base(id, stage_type, scale, name, go_score, d_base_frame, c_base_frame, b_base_frame, a_base_frame, s_base_frame) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

			// トランザクション開始及びSQL文を実行
			db.beginTransaction();
			// The delete and all inserts run in one transaction. If parsing an entry throws, for
			// example NumberFormatException on a non-numeric field or
			// ArrayIndexOutOfBoundsException on an entry with fewer than nine fields,
			// setTransactionSuccessful is skipped and endTransaction rolls back, so the old rows
			// stay.
			try {
				String[] chall_condithions = getResources().getStringArray(
						R.array.chall_condithion);

				// Clearing the table first leaves only the rows from the current resource array
				// after commit.
				db.delete("chall_base", null, null);
				for (String str : chall_condithions) {
					// Each entry holds nine fields split on a full-width vertical bar: id,
					// stage_type, name, go_score, then the D, C, B, A and S base frames. Scale is
					// not part of the entry. Example: an entry starting 1｜1｜Stage｜50 binds id 1,
					// stage_type 1, name Stage and go_score 50.
					final String[] _condithion = str.split("｜");

					stmt.bindLong(1, Long.parseLong(_condithion[0]));
					stmt.bindLong(2, Long.parseLong(_condithion[1]));
					stmt.bindLong(3, EtcLog.selfScale);
					stmt.bindString(4, _condithion[2]);
					stmt.bindLong(5, Long.parseLong(_condithion[3]));
					stmt.bindLong(6, Long.parseLong(_condithion[4]));
					stmt.bindLong(7, Long.parseLong(_condithion[5]));
					stmt.bindLong(8, Long.parseLong(_condithion[6]));
					stmt.bindLong(9, Long.parseLong(_condithion[7]));
					stmt.bindLong(10, Long.parseLong(_condithion[8]));
					stmt.execute();
				}

				db.setTransactionSuccessful();

			} finally {
				// トランザクション終了
				db.endTransaction();
				// The statement and the database are closed even after a failure, once the
				// transaction has ended.
				stmt.close();
				db.close();
			}
		}
	}

	/**
	 * Shows a spinner, then opens LobbyPiece2Activity when peaceMode is 2 and LobbyPieceActivity
	 * for any other value, passing std as the STD extra. The spinner is not dismissed here;
	 * onPause dismisses it when the lobby covers this screen.
	 */
	private void goPiece(final int peaceMode, final int std) {
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage("Processing ...");
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		waitDialog.show();
		Intent intent = null;
		if (peaceMode == 2) {
			intent = new Intent(this, LobbyPiece2Activity.class);
		} else {
			intent = new Intent(this, LobbyPieceActivity.class);
		}
		intent.putExtra("STD", std);
		startActivity(intent);
	}

	/**
	 * Opens PlayActivity with the mode in the MODE extra; challenge, cheat and demo play all start
	 * through here.
	 */
	private void goPlay(int mode) {
		Intent intent = new Intent(this, PlayActivity.class);
		intent.putExtra("MODE", mode);
		startActivity(intent);
	}

	// インストール済みチェック
	private boolean chkInstall(String pkgName) {
		// Installed here means at least one launcher activity belongs to pkgName, compared by
		// exact package name. A package with no launcher entry counts as not installed. The scan
		// stops at the first match.
		boolean installed = false;
		List<ResolveInfo> pkgAppsList = new ArrayList<ResolveInfo>();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
		for (ResolveInfo info : pkgAppsList) {
			if (info.activityInfo.packageName.equals(pkgName)) {
				installed = true;
				break;
			}
		}

		return installed;
	}

	// インターネット接続チェック
	private boolean isConnected() {
		// With no active network the info is null and the result is false; otherwise the result is
		// whether that network is connected right now.
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		boolean result;
		if (ni != null) {
			result = cm.getActiveNetworkInfo().isConnected();
		} else {
			result = false;
		}
		return result;
	}

	// メニュー表示
	private void screenMod() {
		// Rebuilds the whole title screen from the stored records and the database. onResume calls
		// it, the ad timer calls it after each 60-second period, and it calls itself once after
		// inserting a missing chall row. titleWBFlg selects the dark title image on black;
		// otherwise the background image is scaled and tiled.
		if (EtcLog.titleWBFlg) {
			((ImageView) findViewById(R.id.title_image))
					.setImageResource(R.drawable.title_b);
			findViewById(R.id.title_l)
					.setBackgroundColor(Color.BLACK);
		} else {
			((ImageView) findViewById(R.id.title_image))
					.setImageResource(R.drawable.title);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			Bitmap titlebgg = BitmapFactory.decodeResource(getResources(),
					getResources().getIdentifier("titlebgg", "drawable",
							getPackageName()));
			// The background is scaled uniformly so its width matches the screen width. Example: a
			// 240-pixel-wide bitmap on a 720-pixel-wide screen gives a ratio of 3.0, and the
			// height grows by the same factor.
			float curRatio = (float) (metrics.widthPixels)
					/ titlebgg.getWidth();
			Matrix matrix = new Matrix();
			matrix.postScale(curRatio, curRatio);

			final BitmapDrawable bd = new BitmapDrawable(
					Bitmap.createBitmap(titlebgg, 0, 0, titlebgg.getWidth(),
							titlebgg.getHeight(), matrix, true));

			// The scaled image repeats in both directions to fill the layout, anchored at the top
			// centre.
			bd.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
			bd.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			findViewById(R.id.title_l)
					.setBackgroundDrawable(bd);
		}

		TextView text_grade = (TextView) findViewById(R.id.text_grade);
		String grade = "";
		int i = 0;
		// Takes the label of the highest threshold reached; the loop stops at the first threshold
		// not reached. Example with grades {100, 300, 700} and bounceCnt 350: 100 and 300 pass and
		// 700 fails, so grade is grade_values[1]. Below 100, no label is taken and grade keeps its
		// initial value.
		while (i < grades.length && BaseLogStatus.bounceCnt >= grades[i]) {
			grade = grade_values[i];
			i++;
		}
		text_grade.setText(greade_pre + " : " + BaseLogStatus.bounceCnt + " : "
				+ grade);
		// Self
		int SCALE = 4;
		// 通常(初回起動時)Scaleを求める
		if (EtcLog.selfScale == 1) {
			// 最小辺
			int mininum = Math.min(getWindowManager()
					.getDefaultDisplay().getWidth(), getWindowManager()
					.getDefaultDisplay().getHeight());

			// When selfScale is 1, the scale comes from the shorter screen side: 600 gives 4, 480
			// gives 3, 300 gives 2, and below 295 the activity is finished. Any other selfScale
			// value is used as the scale directly.
			if (mininum >= 588) {
				SCALE = 4;
			} else if (mininum >= 442) {
				SCALE = 3;
			} else if (mininum >= 295) {
				SCALE = 2;
			} else {
				finish();
			}
		} else {
			SCALE = EtcLog.selfScale;
		}

		copyclip = getString(R.string.review1) + BaseLogStatus.bounceCnt
				+ " : " + grade;
		// The summary records SCALE times 160, for example 480 when SCALE is 3.
		copyclip = copyclip + getString(R.string.review2) + SCALE * 160;

		((TextView) findViewById(R.id.text_refreshing)).setText("Stage : "
				+ PlayLogChall.stageCnt);
		// A stage count of 0 replaces the number with Start.
		if (PlayLogChall.stageCnt == 0) {
			((TextView) findViewById(R.id.text_refreshing)).setText("Stage : "
					+ "Start");
		}

		((TextView) findViewById(R.id.text_shop)).setText(BaseLogStatus.shopCoin
				+ " Coin");

		Cursor c;
		Cursor c1 = null;
		SQLiteDatabase db = null;
		PixelBreakDB hlpr = new PixelBreakDB(this);
		db = hlpr.getWritableDatabase();
		// Only the stage_type 1 row of chall_base supplies the target score and base frames. If
		// that row is missing, the activity is finished.
		c1 = db.rawQuery(
				"select stage_type, name, go_score, d_base_frame, c_base_frame, b_base_frame, a_base_frame, s_base_frame from chall_base where stage_type = "
						+ 1, null);
		if (c1.moveToFirst()) {
			// Score targets scale with SCALE squared and frame targets with SCALE. At SCALE 3, a
			// go_score of 50 becomes 450 and a base frame count of 100 becomes 300.
			go_score = c1.getInt(c1.getColumnIndex("go_score")) * SCALE * SCALE;
			d_base_frame = c1.getInt(c1.getColumnIndex("d_base_frame")) * SCALE;
			c_base_frame = c1.getInt(c1.getColumnIndex("c_base_frame")) * SCALE;
			b_base_frame = c1.getInt(c1.getColumnIndex("b_base_frame")) * SCALE;
			a_base_frame = c1.getInt(c1.getColumnIndex("a_base_frame")) * SCALE;
			s_base_frame = c1.getInt(c1.getColumnIndex("s_base_frame")) * SCALE;
		} else {
			c1.close();
			finish();
		}
		c1.close();

		// The record row is looked up by stage_type equal to EtcLog.selfScale, not the derived
		// SCALE, so each stored scale keeps its own records.
		c = db.rawQuery(
				"select star_score, star_time, favorit, hi_score_formal, fa_frame_formal, hi_score_informal, fa_frame_informal from chall where stage_type = "
						+ EtcLog.selfScale,
				null);
		if (c.moveToFirst()) {
			// The Calendar serves only as an elapsed-time formatter. Only MINUTE, SECOND and
			// MILLISECOND are read, and a whole-hour zone offset leaves those unchanged. Times of
			// an hour or more wrap in the minute field.
			Calendar elapsedTime = Calendar.getInstance(TimeZone
					.getTimeZone("Europe/London"));
			StringBuilder sbd = new StringBuilder(10);
			// 星状態
			copyclip = copyclip
					+ getString(R.string.review3)
					+ (c.getInt(c.getColumnIndex("star_score")) + c
							.getInt(c.getColumnIndex("star_time")));
			findViewById(R.id.row_crown)
					.setVisibility(View.GONE);
			// The score star plus the time stars choose the icon and state text. Totals 1 to 5 map
			// to icons 1 to 5; 6 uses icon 5 plus the crown; any other total, including 0, uses
			// icon 0. The crown row is hidden just above, so only total 6 shows it.
			switch (c.getInt(c.getColumnIndex("star_score"))
					+ c.getInt(c.getColumnIndex("star_time"))) {
			case 1:
				((ImageView) findViewById(R.id.row_grade))
						.setImageResource(R.drawable.ico_grade5_1);
				((TextView) findViewById(R.id.text_state)).setText("はちゃねの状態：中毒中 回復の兆し");
				break;
			case 2:
				((ImageView) findViewById(R.id.row_grade))
						.setImageResource(R.drawable.ico_grade5_2);
				((TextView) findViewById(R.id.text_state)).setText("はちゃねの状態：中毒中 一進一退");
				break;
			case 3:
				((ImageView) findViewById(R.id.row_grade))
						.setImageResource(R.drawable.ico_grade5_3);
				((TextView) findViewById(R.id.text_state)).setText("はちゃねの状態：中和 峠越え");
				break;
			case 4:
				((ImageView) findViewById(R.id.row_grade))
						.setImageResource(R.drawable.ico_grade5_4);
				((TextView) findViewById(R.id.text_state)).setText("はちゃねの状態：解毒 芽生え");
				break;
			case 5:
				((ImageView) findViewById(R.id.row_grade))
						.setImageResource(R.drawable.ico_grade5_5);
				((TextView) findViewById(R.id.text_state)).setText("はちゃねの状態：復活 恋心");
				break;
			case 6:
				((ImageView) findViewById(R.id.row_grade))
						.setImageResource(R.drawable.ico_grade5_5);
				findViewById(R.id.row_crown)
						.setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.row_crown))
						.setImageResource(R.drawable.ico_crown1_1);
				((TextView) findViewById(R.id.text_state)).setText("はちゃねの状態：完治 服従");
				break;
			default:
				((ImageView) findViewById(R.id.row_grade))
						.setImageResource(R.drawable.ico_grade5_0);
				((TextView) findViewById(R.id.text_state)).setText("はちゃねの状態：中毒中　狂喜乱舞");
				break;
			}
			// スコア記録
			((TextView) findViewById(R.id.row_hi_score_record)).setText(c
					.getString(c.getColumnIndex("hi_score_informal")));
			copyclip = copyclip
					+ getString(R.string.review4)
					+ c.getString(c.getColumnIndex("hi_score_informal"));
			// 時間記録
			elapsedTime.setTimeInMillis(c.getInt(c
					.getColumnIndex("fa_frame_informal")) * 1000 / Main.FRAMES_PER_SECOND);
			sbd.setLength(0);
			sbd.append(elapsedTime.get(Calendar.MINUTE)).append(":");
			if (elapsedTime.get(Calendar.SECOND) < 10) {
				sbd.append("0");
			}
			sbd.append(elapsedTime.get(Calendar.SECOND)).append(".");
			if (elapsedTime.get(Calendar.MILLISECOND) / 10 < 10) {
				sbd.append("0");
			}
			sbd.append(elapsedTime.get(Calendar.MILLISECOND) / 10);
			((TextView) findViewById(R.id.row_fa_time_record)).setText(sbd);
			copyclip = copyclip + getString(R.string.review5) + sbd.toString();
			// GoodChk
			findViewById(R.id.row_go_score_chk)
					.setVisibility(View.GONE);
			// Together with row_go_score_chk above, every check mark is hidden first and re-shown
			// below from star_score and star_time, so no mark left over from an earlier redraw
			// remains.
			findViewById(R.id.row_dst_time_chk)
					.setVisibility(View.GONE);
			findViewById(R.id.row_cst_time_chk)
					.setVisibility(View.GONE);
			findViewById(R.id.row_bst_time_chk)
					.setVisibility(View.GONE);
			findViewById(R.id.row_ast_time_chk)
					.setVisibility(View.GONE);
			findViewById(R.id.row_sst_time_chk)
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.row_go_score)).setText(String
					.valueOf(this.go_score));
			sbd.setLength(0);
			// Applies the same m:ss.cc formatting to each scaled rank target in turn, clearing sbd
			// before each one.
			elapsedTime.setTimeInMillis(this.d_base_frame * 1000 / Main.FRAMES_PER_SECOND);
			sbd.append(elapsedTime.get(Calendar.MINUTE)).append(":");
			if (elapsedTime.get(Calendar.SECOND) < 10) {
				sbd.append("0");
			}
			sbd.append(elapsedTime.get(Calendar.SECOND)).append(".");
			if (elapsedTime.get(Calendar.MILLISECOND) / 10 < 10) {
				sbd.append("0");
			}
			sbd.append(elapsedTime.get(Calendar.MILLISECOND) / 10);
			((TextView) findViewById(R.id.row_dst_time)).setText(sbd);
			sbd.setLength(0);
			elapsedTime.setTimeInMillis(this.c_base_frame * 1000 / Main.FRAMES_PER_SECOND);
			sbd.append(elapsedTime.get(Calendar.MINUTE)).append(":");
			if (elapsedTime.get(Calendar.SECOND) < 10) {
				sbd.append("0");
			}
			sbd.append(elapsedTime.get(Calendar.SECOND)).append(".");
			if (elapsedTime.get(Calendar.MILLISECOND) / 10 < 10) {
				sbd.append("0");
			}
			sbd.append(elapsedTime.get(Calendar.MILLISECOND) / 10);
			((TextView) findViewById(R.id.row_cst_time)).setText(sbd);
			sbd.setLength(0);
			elapsedTime.setTimeInMillis(this.b_base_frame * 1000 / Main.FRAMES_PER_SECOND);
			sbd.append(elapsedTime.get(Calendar.MINUTE)).append(":");
			if (elapsedTime.get(Calendar.SECOND) < 10) {
				sbd.append("0");
			}
			sbd.append(elapsedTime.get(Calendar.SECOND)).append(".");
			if (elapsedTime.get(Calendar.MILLISECOND) / 10 < 10) {
				sbd.append("0");
			}
			sbd.append(elapsedTime.get(Calendar.MILLISECOND) / 10);
			((TextView) findViewById(R.id.row_bst_time)).setText(sbd);
			sbd.setLength(0);
			elapsedTime.setTimeInMillis(this.a_base_frame * 1000 / Main.FRAMES_PER_SECOND);
			sbd.append(elapsedTime.get(Calendar.MINUTE)).append(":");
			if (elapsedTime.get(Calendar.SECOND) < 10) {
				sbd.append("0");
			}
			sbd.append(elapsedTime.get(Calendar.SECOND)).append(".");
			if (elapsedTime.get(Calendar.MILLISECOND) / 10 < 10) {
				sbd.append("0");
			}
			sbd.append(elapsedTime.get(Calendar.MILLISECOND) / 10);
			((TextView) findViewById(R.id.row_ast_time)).setText(sbd);
			sbd.setLength(0);
			elapsedTime.setTimeInMillis(this.s_base_frame * 1000 / Main.FRAMES_PER_SECOND);
			sbd.append(elapsedTime.get(Calendar.MINUTE)).append(":");
			if (elapsedTime.get(Calendar.SECOND) < 10) {
				sbd.append("0");
			}
			sbd.append(elapsedTime.get(Calendar.SECOND)).append(".");
			if (elapsedTime.get(Calendar.MILLISECOND) / 10 < 10) {
				sbd.append("0");
			}
			sbd.append(elapsedTime.get(Calendar.MILLISECOND) / 10);
			((TextView) findViewById(R.id.row_sst_time)).setText(sbd);
			// GoodChk
			if (c.getInt(c.getColumnIndex("star_score")) == 1) {
				// A star_score of 1 marks the target score as met.
				findViewById(R.id.row_go_score_chk)
						.setVisibility(View.VISIBLE);
			}
			// star_time counts the time ranks met from D upward: a value n shows the first n marks
			// in D, C, B, A, S order. For example, 3 shows D, C and B; 0 and values above 5 show
			// none.
			switch (c.getInt(c.getColumnIndex("star_time"))) {
			case 1:
				findViewById(R.id.row_dst_time_chk)
						.setVisibility(View.VISIBLE);
				break;
			case 2:
				findViewById(R.id.row_dst_time_chk)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.row_cst_time_chk)
						.setVisibility(View.VISIBLE);
				break;
			case 3:
				findViewById(R.id.row_dst_time_chk)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.row_cst_time_chk)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.row_bst_time_chk)
						.setVisibility(View.VISIBLE);
				break;
			case 4:
				findViewById(R.id.row_dst_time_chk)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.row_cst_time_chk)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.row_bst_time_chk)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.row_ast_time_chk)
						.setVisibility(View.VISIBLE);
				break;
			case 5:
				findViewById(R.id.row_dst_time_chk)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.row_cst_time_chk)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.row_bst_time_chk)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.row_ast_time_chk)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.row_sst_time_chk)
						.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			// No record row exists yet for this scale, so one is inserted with zero stars and
			// scores and default frame counts, then the screen is redrawn so the query finds it.
			// The nested call opens and closes its own database; afterwards this call still closes
			// its cursor and database and runs the piece sections again.
			ContentValues values = new ContentValues();
			values.put("stage_type", EtcLog.selfScale);
			values.put("scale", EtcLog.selfScale);
			values.put("star_score", 0);
			values.put("star_time", 0);
			values.put("favorit", 0);
			values.put("hi_score_formal", 0);
			values.put("fa_frame_formal", 107999);
			values.put("hi_score_informal", 0);
			values.put("fa_frame_informal", 107999);
			db.insert("chall", null, values);
			screenMod();
		}
		c.close();
		db.close();

		// D:くちばし
		if (PieceLogD.pieceCnt < PieceLogD.MaxCnt) {
			((TextView) findViewById(R.id.text_dgame)).setText("Piece : "
					+ PieceLogD.pieceCnt + " / " + PieceLogD.MaxCnt);
		} else {
			// Once D's pieces are full, clearCnt 1 and 3 choose their own messages, and any other
			// value picks by unlock flag. Below MaxCnt, the progress count is shown instead. C and
			// B below follow the same rules.
			if (PieceLogD.clearCnt == 1) {
				((TextView) findViewById(R.id.text_dgame))
						.setText(R.string.p_msg1);
			} else if (PieceLogD.clearCnt == 3) {
				((TextView) findViewById(R.id.text_dgame))
						.setText(R.string.p_msg2);
			} else {
				if (PieceLogD.unLockFlg) {
					((TextView) findViewById(R.id.text_dgame))
							.setText(R.string.p_msg3);
				} else {
					((TextView) findViewById(R.id.text_dgame))
							.setText(R.string.p_msg4);
				}
			}

		}
		// C:一試合
		if (PieceLogC.pieceCnt == 0) {
			// C is hidden with INVISIBLE, which keeps its layout space, while B, A and S below use
			// GONE and give that space up.
			findViewById(R.id.button_cgame)
					.setVisibility(View.INVISIBLE);
			findViewById(R.id.text_cgame)
					.setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.button_cgame)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.text_cgame)
					.setVisibility(View.VISIBLE);

			if (PieceLogC.pieceCnt < PieceLogC.MaxCnt) {
				((TextView) findViewById(R.id.text_cgame)).setText("Piece : "
						+ PieceLogC.pieceCnt + " / " + PieceLogC.MaxCnt);
			} else {
				if (PieceLogC.clearCnt == 1) {
					((TextView) findViewById(R.id.text_cgame))
							.setText(R.string.p_msg1);
				} else if (PieceLogC.clearCnt == 3) {
					((TextView) findViewById(R.id.text_cgame))
							.setText(R.string.p_msg2);
				} else {
					if (PieceLogC.unLockFlg) {
						((TextView) findViewById(R.id.text_cgame))
								.setText(R.string.p_msg3);
					} else {
						((TextView) findViewById(R.id.text_cgame))
								.setText(R.string.p_msg4);
					}
				}
			}
		}
		// B:残機
		if (PieceLogB.pieceCnt == 0) {
			findViewById(R.id.button_bgame).setVisibility(View.GONE);
			findViewById(R.id.text_bgame).setVisibility(View.GONE);
		} else {
			findViewById(R.id.button_bgame)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.text_bgame)
					.setVisibility(View.VISIBLE);

			if (PieceLogB.pieceCnt < PieceLogB.MaxCnt) {
				((TextView) findViewById(R.id.text_bgame)).setText("Piece : "
						+ PieceLogB.pieceCnt + " / " + PieceLogB.MaxCnt);
			} else {
				if (PieceLogB.clearCnt == 1) {
					((TextView) findViewById(R.id.text_bgame))
							.setText(R.string.p_msg1);
				} else if (PieceLogB.clearCnt == 3) {
					((TextView) findViewById(R.id.text_bgame))
							.setText(R.string.p_msg2);
				} else {
					if (PieceLogB.unLockFlg) {
						((TextView) findViewById(R.id.text_bgame))
								.setText(R.string.p_msg3);
					} else {
						((TextView) findViewById(R.id.text_bgame))
								.setText(R.string.p_msg4);
					}
				}
			}
		}
		// A:アンロック：累計反射回数700
		if (BaseLogStatus.bounceCnt >= 700 && !PieceLogA.unLockFlg) {
			// Checked on every redraw but saved only on the change. The flag turns true once total
			// bounces reach 700 and is never cleared here.
			PieceLogA.unLockFlg = true;
			PieceLogA.save();
		}

		// With no A pieces, the button, text and both key images are hidden.
		if (PieceLogA.pieceCnt == 0) {
			findViewById(R.id.button_agame).setVisibility(View.GONE);
			findViewById(R.id.text_agame).setVisibility(View.GONE);
			findViewById(R.id.key_silver)
					.setVisibility(View.GONE);
			findViewById(R.id.keys_silver)
					.setVisibility(View.GONE);
		} else {
			findViewById(R.id.button_agame)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.text_agame)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.key_silver)
					.setVisibility(View.VISIBLE);

			// Unlocked A shows the open silver key and the progress count; once full, only
			// clearCnt 1 and 2 change the text. Locked A shows the unlock message followed by the
			// current bounce count.
			if (PieceLogA.unLockFlg) {
				((ImageView) findViewById(R.id.key_silver))
						.setImageResource(R.drawable.lock1b_4);
				findViewById(R.id.keys_silver)
						.setVisibility(View.VISIBLE);

				if (PieceLogA.pieceCnt < PieceLogA.MaxCnt) {
					((TextView) findViewById(R.id.text_agame))
							.setText("Piece : " + PieceLogA.pieceCnt + " / "
									+ PieceLogA.MaxCnt);
				} else {
					if (PieceLogA.clearCnt == 1) {
						((TextView) findViewById(R.id.text_agame))
								.setText(R.string.p_msg1);
					} else if (PieceLogA.clearCnt == 2) {
						((TextView) findViewById(R.id.text_agame))
								.setText(R.string.p_msg2);
					}
				}
			} else {
				findViewById(R.id.keys_silver)
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.text_agame))
						.setText(getString(R.string.p_msg5)
								+ BaseLogStatus.bounceCnt);
			}
		}
		// S:アンロック：累計反射回数1000
		if (BaseLogStatus.bounceCnt >= 1000 && !PieceLogS.unLockFlg) {
			// Same one-way unlock as A, at a threshold of 1000 total bounces.
			PieceLogS.unLockFlg = true;
			PieceLogS.save();
		}

		if (PieceLogS.pieceCnt == 0) {
			findViewById(R.id.button_sgame).setVisibility(View.GONE);
			findViewById(R.id.text_sgame).setVisibility(View.GONE);
			findViewById(R.id.key_gold)
					.setVisibility(View.GONE);
			findViewById(R.id.keys_gold)
					.setVisibility(View.GONE);
		} else {
			findViewById(R.id.button_sgame)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.text_sgame)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.key_gold)
					.setVisibility(View.VISIBLE);

			// Same display rules as A, with the gold key images.
			if (PieceLogS.unLockFlg) {
				((ImageView) findViewById(R.id.key_gold))
						.setImageResource(R.drawable.lock1a_4);
				findViewById(R.id.keys_gold)
						.setVisibility(View.VISIBLE);

				if (PieceLogS.pieceCnt < PieceLogS.MaxCnt) {
					((TextView) findViewById(R.id.text_sgame))
							.setText("Piece : " + PieceLogS.pieceCnt + " / "
									+ PieceLogS.MaxCnt);
				} else {
					if (PieceLogS.clearCnt == 1) {
						((TextView) findViewById(R.id.text_sgame))
								.setText(R.string.p_msg1);
					} else if (PieceLogS.clearCnt == 2) {
						((TextView) findViewById(R.id.text_sgame))
								.setText(R.string.p_msg2);
					}
				}
			} else {
				findViewById(R.id.keys_gold)
						.setVisibility(View.GONE);

				((TextView) findViewById(R.id.text_sgame))
						.setText(getString(R.string.p_msg5)
								+ BaseLogStatus.bounceCnt);
			}
		}
		// マーキー
		marqueeView1 = (MarqueeView) this.findViewById(R.id.marqueeView1);
		// The marquee restarts on each redraw and is cleared in onPause.
		marqueeView1.setText(getString(R.string.review0));
		marqueeView1.startMarquee();
		((TextView) findViewById(R.id.text_write_desc)).setText(copyclip);
		// ADLog
		if (isConnected()) {
			// The ad timer runs only while online, and each redraw while online replaces the
			// previous timer.
			cntAd();
		}
	}

	/**
	 * Replaces any running timer with a new 60-second one whose 5-second ticks do nothing. On
	 * finish it counts one ad view. It then starts demo play if the first-run confirmation was
	 * accepted and demo view is on; otherwise it redraws, and the redraw starts another timer
	 * while still online.
	 */
	private void cntAd() {
		// ADLog：60秒
		if (cdt != null) {
			cdt.cancel();
		}
		cdt = new CountDownTimer(60 * 1000, 5 * 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				AdLog.add();

				if (BaseLogStatus.betaFlg && EtcLog.demoViewFlg) {
					goPlay(Main.MODE_DEMO);
				} else {
					screenMod();
				}
			}
		}.start();
	}

	@Override
	protected Dialog onCreateDialog(final int id, final Bundle data) {
		// For an id not handled below, the base result is returned, which for Activity is null.
		Dialog d = super.onCreateDialog(id);

		AlertDialog.Builder dlg;
		switch (id) {
		// First-run confirmation. OK with the box ticked sets betaFlg and saves it, so this dialog
		// does not come back. OK without the tick, or CANCEL, closes the activity.
		case DIALOG_BETA_CNF:
			// 初回起動時ダイアログ1
			dlg = new AlertDialog.Builder(this);
			dlg.setTitle(R.string.msg_beta);
			View layout = LayoutInflater.from(this).inflate(
					R.layout.dialog_charging, null);
			dlg.setView(layout);
			((TextView) layout.findViewById(R.id.text_charging_dialog))
					.setText(getString(R.string.msg_beta_confirm));
			((TextView) layout.findViewById(R.id.chk_charging_dialog))
					.setText(getString(R.string.msg_beta_chk));

			dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, final int whichButton) {
					// The checkbox sits in the inflated custom layout, so it is found through the
					// shown dialog.
					if (((CheckBox) ((AlertDialog) dialog)
							.findViewById(R.id.chk_charging_dialog))
							.isChecked()) {
						BaseLogStatus.betaFlg = true;
						BaseLogStatus.save();
					} else {
						dialog.cancel();
						finish();
					}
				}
			});
			dlg.setNegativeButton("CANCEL",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								final int whichButton) {
							dialog.cancel();
							finish();
						}
					});
			d = dlg.create();
			break;
		// Texts are read from BonusLogLogin when the dialog is first built. The #1 placeholders
		// take the total and consecutive login counts, and both consecutive rows are hidden when
		// that count is 0.
		case DIALOG_LOGIN:
			// ログインダイアログ
			dlg = new AlertDialog.Builder(this);
			dlg.setTitle(R.string.login_bonus_msg1);
			layout = LayoutInflater.from(this).inflate(R.layout.dialog_login,
					null);
			dlg.setView(layout);

			((TextView) layout.findViewById(R.id.login_msg1))
					.setText(BonusLogLogin.bonus1);
			String b_msg = getString(R.string.login_bonus_msg4);
			b_msg = b_msg.replace("#1", "" + BonusLogLogin.totalCnt);
			((TextView) layout.findViewById(R.id.login_msg2)).setText("■"
					+ b_msg);
			((TextView) layout.findViewById(R.id.login_msg3))
					.setText(BonusLogLogin.bonus2);
			if (BonusLogLogin.continuCnt > 0) {
				String c_msg = getString(R.string.login_bonus_msg5);
				c_msg = c_msg.replace("#1", "" + BonusLogLogin.continuCnt);

				((TextView) layout.findViewById(R.id.login_msg4)).setText("■"
						+ c_msg);
				((TextView) layout.findViewById(R.id.login_msg5))
						.setText(BonusLogLogin.bonus3);
			} else {
				layout.findViewById(R.id.login_msg4)
						.setVisibility(View.GONE);
				layout.findViewById(R.id.login_msg5)
						.setVisibility(View.GONE);
			}

			dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, final int whichButton) {
					dialog.cancel();
				}
			});
			d = dlg.create();
			break;
		case DIALOG_REVIEW:
			// レビューダイアログ
			dlg = new AlertDialog.Builder(this);
			dlg.setTitle(R.string.msg_request1);
			layout = LayoutInflater.from(this).inflate(
					R.layout.dialog_charging, null);
			dlg.setView(layout);

			((TextView) layout.findViewById(R.id.text_charging_dialog))
					.setText(getString(R.string.msg_request2));
			// The checkbox and the neutral button appear only once viewCnt has reached 2.
			if (ReviewLog.viewCnt < 2) {
				layout.findViewById(R.id.chk_charging_dialog)
						.setVisibility(View.GONE);
			} else {
				layout.findViewById(R.id.chk_charging_dialog)
						.setVisibility(View.VISIBLE);
				((TextView) layout.findViewById(R.id.chk_charging_dialog))
						.setText(getString(R.string.msg_request3));

				// 今後、表示しない
				dlg.setNeutralButton(getString(R.string.msg_request5),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									final int whichButton) {
								// Only a ticked box stops future review requests; otherwise the
								// dialog just closes.
								if (((CheckBox) ((AlertDialog) dialog)
										.findViewById(R.id.chk_charging_dialog))
										.isChecked()) {
									ReviewLog.sinceNoViewFlg = true;
									ReviewLog.save();
								} else {
									dialog.cancel();
								}
							}
						});
			}

			// する
			dlg.setPositiveButton(getString(R.string.msg_request4),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								final int whichButton) {
							// Online, this copies the summary, adds 10 to the total bounce count,
							// records that reward, stops future requests and opens this app's
							// store page. Offline, it only shows a toast and changes no record.
							if (isConnected()) {
								// Clipboard
								ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								clipboard.setText(copyclip);

								// 報酬
								BaseLogStatus.bounceCnt += 10;
								BaseLogStatus.save();
								// ログ
								ReviewLog.bounceCnt = 10;
								ReviewLog.sinceNoViewFlg = true;
								ReviewLog.save();
								// マーケットへDirect
								Uri uri = Uri.parse("market://details?id="
										+ getPackageName());
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							} else {
								Toast.makeText(TitleActivity.this,
										getString(R.string.offline),
										Toast.LENGTH_LONG).show();
							}

						}
					});
			// あとで
			dlg.setNegativeButton(getString(R.string.msg_request6),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								final int whichButton) {
							// Counts one more showing and clears viewFlg before closing.
							ReviewLog.viewCnt++;
							ReviewLog.viewFlg = false;
							ReviewLog.save();
							dialog.cancel();
						}
					});

			d = dlg.create();
			break;
		}

		return d;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws on every return to the front, so the screen matches the current records.
		screenMod();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sends queued analytics hits, stops the ad timer, dismisses any spinner left by goPiece
		// and stops the marquee, so nothing keeps running while hidden.
		tracker.dispatch();
		if (cdt != null)
			cdt.cancel();

		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}

		marqueeView1.clearMarquee();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// Ends the analytics session that onCreate started.
		super.onDestroy();
		// Stop the tracker when it is no longer needed.
		tracker.stopSession();
	}
}
