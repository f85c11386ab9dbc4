/*
 * Shows a full-screen screen of bonus stages and links to related apps. onCreate fills two texts
 * from the static counts in InstallLog and wires five stage buttons and five image-link buttons.
 * Each stage button writes the static Main.mode and Main.stage, then calls goPlay, which starts
 * PlayActivity with a MODE extra. Each link button uses chkInstall to pick between launching the
 * other app and opening its market page. isConnected decides between the market page and an
 * offline toast.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.KateroseAndroid.breakcore.InstallLog;

public class ReleaseActivity extends Activity {

	private final static String TAG = "ReleaseActivity";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen is set on the window before any content exists, so the layout is drawn
		// without a status bar from the start.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, because the platform rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);    //タイトルバーを消す
		setContentView(R.layout.release);

		((TextView)findViewById(R.id.text_etcapp))
				.setText(getString(R.string.text_etcapp)+ InstallLog.bounceCnt);

		// The template's placeholders are replaced in order: #0 becomes insCnt, #1 becomes
		// ALL_APP_CNT and #2 becomes ALL_APP_CNT times five. For example, with insCnt 2 and
		// ALL_APP_CNT 4 they become 2, 4 and 20. A placeholder that is missing from the string is
		// simply left out.
		String tmpmsg = getString(R.string.text_app_bonus);
		tmpmsg = tmpmsg.replace("#0", ""+InstallLog.insCnt);
		tmpmsg = tmpmsg.replace("#1", ""+InstallLog.ALL_APP_CNT);
		tmpmsg = tmpmsg.replace("#2", ""+InstallLog.ALL_APP_CNT*5);
		((TextView)findViewById(R.id.text_app_bonus))
				.setText(tmpmsg);

		// The five stage buttons differ only in the stage number, 11 to 15. Main.mode and
		// Main.stage are static and are written before goPlay runs, because only the mode constant
		// travels in the intent.
		Button br_release_bj = (Button)findViewById(R.id.br_release_bj);
		br_release_bj.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Main.mode = -1;
				Main.stage = 11;
				goPlay(Main.MODE_MPIEC);
			}
		});

		Button br_release_tb = (Button)findViewById(R.id.br_release_tb);
		br_release_tb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Main.mode = -1;
				Main.stage = 12;
				goPlay(Main.MODE_MPIEC);
			}
		});

		Button br_release_mb = (Button)findViewById(R.id.br_release_mb);
		br_release_mb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Main.mode = -1;
				Main.stage = 13;
				goPlay(Main.MODE_MPIEC);
			}
		});

		Button br_release_kb = (Button)findViewById(R.id.br_release_kb);
		br_release_kb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Main.mode = -1;
				Main.stage = 14;
				goPlay(Main.MODE_MPIEC);
			}
		});

		Button br_release_pbf = (Button)findViewById(R.id.br_release_pbf);
		br_release_pbf.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Main.mode = -1;
				Main.stage = 15;
				goPlay(Main.MODE_MPIEC);
			}
		});

		/** 以下、各種リンク  **/
		ImageButton ibt_br = (ImageButton)findViewById(R.id.ibt_br);
		// Every link button follows the same steps with its own package name. If chkInstall finds
		// the package, its TitleActivity is started by explicit class name. Otherwise, with a
		// connection, a market details URI for the package is viewed, and without one a long
		// offline toast is shown.
		ibt_br.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String pkg = "jp.gr.java_conf.KateroseAndroid.blackjackgmr.bookrack";
				if(chkInstall(pkg)) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName(pkg, pkg+".TitleActivity");
					startActivity(intent);
				}
				else {
					if(isConnected()) {
						Uri uri = Uri.parse("market://details?id="+pkg);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
					else {
						Toast.makeText(ReleaseActivity.this,
								getString(R.string.offline), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		ImageButton ibt_tb = (ImageButton)findViewById(R.id.ibt_tb);
		ibt_tb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String pkg = "jp.gr.java_conf.KateroseAndroid.shrinemaidenbreak";
				if(chkInstall(pkg)) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName(pkg, pkg+".TitleActivity");
					startActivity(intent);
				}
				else {
					if(isConnected()) {
						Uri uri = Uri.parse("market://details?id="+pkg);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
					else {
						Toast.makeText(ReleaseActivity.this,
								getString(R.string.offline), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		ImageButton ibt_mb = (ImageButton)findViewById(R.id.ibt_mb);
		ibt_mb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String pkg = "jp.gr.java_conf.KateroseAndroid.mixelbreak.free";
				if(chkInstall(pkg)) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName(pkg, pkg+".TitleActivity");
					startActivity(intent);
				}
				else {
					if(isConnected()) {
						Uri uri = Uri.parse("market://details?id="+pkg);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
					else {
						Toast.makeText(ReleaseActivity.this,
								getString(R.string.offline), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		ImageButton ibt_kb = (ImageButton)findViewById(R.id.ibt_kb);
		ibt_kb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String pkg = "jp.gr.java_conf.KateroseAndroid.korekitabreak.ad2012";
				if(chkInstall(pkg)) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName(pkg, pkg+".TitleActivity");
					startActivity(intent);
				}
				else {
					if(isConnected()) {
						Uri uri = Uri.parse("market://details?id="+pkg);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
					else {
						Toast.makeText(ReleaseActivity.this,
								getString(R.string.offline), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		ImageButton ibt_pbf = (ImageButton)findViewById(R.id.ibt_pbf);
		ibt_pbf.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String pkg = "jp.gr.java_conf.KateroseAndroid.pixelbreak.free";
				if(chkInstall(pkg)) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName(pkg, pkg+".TitleActivity");
					startActivity(intent);
				}
				else {
					if(isConnected()) {
						Uri uri = Uri.parse("market://details?id="+pkg);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
					else {
						Toast.makeText(ReleaseActivity.this,
								getString(R.string.offline), Toast.LENGTH_LONG).show();
					}
				}
			}
		});

	}

	/**
	 * プレイモードへ.<br>
	 */
	private void goPlay(int mode) {
		// The mode is passed as the int extra "MODE". This activity stays on the back stack under
		// PlayActivity.
		Intent playIntent = new Intent(this, PlayActivity.class);
		playIntent.putExtra("MODE", mode);
		startActivity(playIntent);
	}

	/**
	 * アプリインストール済み？.<br>
	 */
	private boolean chkInstall(String pkg) {
		// The check scans only activities that answer MAIN with the LAUNCHER category. A package
		// that is installed but has no launcher entry is therefore reported as missing, and the
		// search stops at the first match.
		boolean chk = false;
		List<ResolveInfo> pkgAppsList = new ArrayList<ResolveInfo>();
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
		for (ResolveInfo rInfo : pkgAppsList) {
			ActivityInfo aInfo = rInfo.activityInfo;
			if(aInfo.packageName.equals(pkg)) {
				chk=true;
				break;
			}
		}
		return chk;
	}

	/********************************
	 * オンラインチェック.<br>
	 ********************************/
	private boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A null active network means no connection at all, so this returns false instead of
		// calling isConnected on null.
		return (ni!=null) ? cm.getActiveNetworkInfo().isConnected() : false;
	}


	/**
	 * These lifecycle overrides only pass the call on to the base class.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
