/*
 * Shows help, two promotion buttons, a link button and the player's grade. Each promotion button
 * starts the named package's TitleActivity when chkInstall finds that package among launcher
 * activities. Otherwise it opens the package's store page if isConnected reports a network, or
 * shows an offline toast. onCreate loads the grade thresholds and labels once, and onResume calls
 * screenMod to rebuild the grade line from BaseLogStatus.bounceCnt.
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
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BaseLogStatus;

/**
 * ヘルプ画面
 */
public class HelpActivity extends Activity{

	// デバッグタグ
	private static final String TAG = "HelpActivity";
	/**
	 * Bounce-count thresholds, parallel to grade_values by index. screenMod expects them in
	 * ascending order.
	 */
	private int[] grades;
	private String[] grade_values;
	private String greade_pre;

	/**
	 * 画面生成時の処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// It has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		
		// Loaded here once because screenMod reads all three on every resume.
		greade_pre = getString(R.string.text_grade_pre);
		grade_values = getResources().getStringArray(R.array.grade_values);
		grades = getResources().getIntArray(R.array.grades);
		
		ImageButton button_pr_free = (ImageButton) findViewById(R.id.button_pr_free);
		button_pr_free.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String pkg = "example.games.pixelbreak.free";
				if (chkInstall(pkg)) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					// Starts the other app's activity by explicit class name, which works only if
					// it is declared at pkg plus ".TitleActivity".
					intent.setClassName(pkg, pkg + ".TitleActivity" );
					HelpActivity.this.startActivity( intent );
				} else if(isConnected()) {
					// The market scheme is handled by the device's store app.
					Uri uri = Uri.parse("market://details?id=" + pkg);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else {
					Toast.makeText(HelpActivity.this, getString(R.string.offline), Toast.LENGTH_LONG).show();
				}
			}
		});
		ImageButton button_pr_premium = (ImageButton) findViewById(R.id.button_pr_premium);
		button_pr_premium.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String pkg = "example.games.pixelbreak.premium";
				if (chkInstall(pkg)) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName(pkg, pkg + ".TitleActivity" );
					HelpActivity.this.startActivity( intent );
				} else if(isConnected()) {
					Uri uri = Uri.parse("market://details?id=" + pkg);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else {
					Toast.makeText(HelpActivity.this, getString(R.string.offline), Toast.LENGTH_LONG).show();
				}
			}
		});
		ImageButton ibt_thanks = (ImageButton) findViewById(R.id.ibt_thanks);
		ibt_thanks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// This button checks connectivity only, with no install check.
				if(isConnected()) {
					Uri uri = Uri.parse("http://thanks.example/");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else {
					Toast.makeText(HelpActivity.this, getString(R.string.offline), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * Queries every activity that answers MAIN with the LAUNCHER category and stops at the first
	 * whose package equals pkg. A package with no launcher activity therefore counts as not
	 * installed.
	 */
	private boolean chkInstall(String pkg) {
		boolean rtn = false;
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    List<ResolveInfo> list =   getPackageManager().queryIntentActivities(mainIntent, 0);
	    for(ResolveInfo info : list)
	    {
	      ActivityInfo activityInfo = info.activityInfo;
	      if (activityInfo.packageName.equals(pkg)) {
	    	  rtn = true;
	    	  break;
	      }
	    }
		return rtn;
	}
    private boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo(); 
		// getActiveNetworkInfo returns null when no network is active, and that case reports
		// false.
		return (ni != null) ? cm.getActiveNetworkInfo().isConnected() : false;
    }
	private void screenMod(){
		TextView text_grade = (TextView) findViewById(R.id.text_grade);
		String grade = "";
		// Keeps the label of the last threshold reached and stops at the first one above the
		// count. For example, thresholds {0, 10, 50} with 12 bounces select the second label. A
		// count below the first threshold selects no label.
		for(int i = 0; i < grades.length; i++){
			if(BaseLogStatus.bounceCnt >= grades[i]){
				grade = grade_values[i];
			}else{
				break;
			}
		}
		// Shown as "prefix : count : label".
		text_grade.setText(greade_pre + " : " + BaseLogStatus.bounceCnt + " : " + grade);
	}	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on each resume so the grade follows bounce counts updated elsewhere.
		screenMod();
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
