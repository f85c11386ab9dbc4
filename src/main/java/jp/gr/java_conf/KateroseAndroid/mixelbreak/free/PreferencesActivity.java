/*
 * Shows a settings screen whose widgets read and write static fields of BaseLogStatus, EtcLog and
 * PlayLogChall, saving each change at once through their save methods. onCreate builds everything:
 * checkbox toggles, a confirmed reset of the chall table, scale options sized from the display's
 * shorter side, a button that opens CheckScaleActivity, and a button that raises
 * BaseLogStatus.bounceCnt from counts gathered by moveBulletCnt. onResume calls screenMod, so the
 * scale text prepared in onCreate is rewritten each time the screen comes back.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.AdLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BaseLogStatus;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.EtcLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PieceLogA;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PieceLogS;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PlayLogChall;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.util.PixelBreakDB;

/**
 * 環境設定Activity
 *
 */
public class PreferencesActivity extends Activity {
	/** TAG */
	private static final String TAG = "PreferencesActivity";

	/**
	 * Set to this activity in onCreate; the scale dialog builder uses it because inside the
	 * listener "this" means the listener, not the activity.
	 */
	Context mycontext;
	/**
	 * Assigned in onCreate and written by screenMod on every resume; onCreate runs before
	 * onResume, so the field is set by the time screenMod reads it.
	 */
	private TextView pre_check_scale;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mycontext = this;
		// requestWindowFeature must come before setContentView, or Android throws when the feature
		// is requested after the content exists.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preferences);

		//Version取得
		try{
			// The label appends versionName from the package manager; if this package cannot be
			// looked up the activity is finished.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			((TextView)findViewById(R.id.text_version)).setText("App Version : "+packageInfo.versionName+"(β)" +
					" / Katemag SE");
		}catch(PackageManager.NameNotFoundException e){
			finish();
		}

		//--- チェックボックス---
		//超苦行＆警告メッセージ
		final CheckBox chk_active_item = (CheckBox)findViewById(R.id.chk_active_item);
		// Each checkbox below follows one pattern: its state comes from a static flag, its label
		// switches to the off text when the flag is false, and each click writes the flag back and
		// saves the owning log at once, so nothing needs saving when the screen closes.
		chk_active_item.setChecked(BaseLogStatus.activeConfirmFlg);
		if( !BaseLogStatus.activeConfirmFlg ) {
			chk_active_item.setText( getString(R.string.pre_active_off) );
		}
		chk_active_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(chk_active_item.isChecked()) {
					BaseLogStatus.activeConfirmFlg = true;
					chk_active_item.setText( getString(R.string.pre_active_on) );
				} else {
					BaseLogStatus.activeConfirmFlg = false;
					chk_active_item.setText( getString(R.string.pre_active_off) );
				}
				BaseLogStatus.save();
			}
		});

		//情報ボード
		final CheckBox chk_info_view = (CheckBox)findViewById(R.id.chk_info_view);
		chk_info_view.setChecked(BaseLogStatus.infoViewFlg);
		if( !BaseLogStatus.infoViewFlg ) {
			chk_info_view.setText( getString(R.string.pre_info_view_off) );
		}
		chk_info_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(chk_info_view.isChecked()) {
					BaseLogStatus.infoViewFlg = true;
					chk_info_view.setText( getString(R.string.pre_info_view_on) );
				} else {
					BaseLogStatus.infoViewFlg = false;
					chk_info_view.setText( getString(R.string.pre_info_view_off) );
				}
				BaseLogStatus.save();
			}
		});

		//ブロックピック画面▼レイアウトを白黒反転
		final CheckBox chk_title_view = (CheckBox)findViewById(R.id.chk_title_view);
		// The next three flags live in EtcLog rather than BaseLogStatus, so their clicks call
		// EtcLog.save instead.
		chk_title_view.setChecked(EtcLog.titleWBFlg);
		if( !EtcLog.titleWBFlg ) {
			chk_title_view.setText( getString(R.string.pre_title_view_off) );
		}
		chk_title_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(chk_title_view.isChecked()) {
					EtcLog.titleWBFlg = true;
					chk_title_view.setText( getString(R.string.pre_title_view_on) );
				} else {
					EtcLog.titleWBFlg = false;
					chk_title_view.setText( getString(R.string.pre_title_view_off) );
				}
				EtcLog.save();
			}
		});

		//PAUSE画面▼レイアウトを白黒反転
		final CheckBox chk_pause_view = (CheckBox)findViewById(R.id.chk_pause_view);
		chk_pause_view.setChecked(EtcLog.pauseViewFlg);
		if( !EtcLog.pauseViewFlg ) {
			chk_pause_view.setText( getString(R.string.pre_pause_view_off) );
		}
		chk_pause_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(chk_pause_view.isChecked()) {
					EtcLog.pauseViewFlg = true;
					chk_pause_view.setText( getString(R.string.pre_pause_view_on) );
				} else {
					EtcLog.pauseViewFlg = false;
					chk_pause_view.setText( getString(R.string.pre_pause_view_off) );
				}
				EtcLog.save();
			}
		});

		//DEMO▼白黒反転
		final CheckBox chk_demo_view = (CheckBox)findViewById(R.id.chk_demo_view);
		chk_demo_view.setChecked(EtcLog.demoViewFlg);
		if( !EtcLog.demoViewFlg ) {
			chk_demo_view.setText( getString(R.string.pre_demo_view_off) );
		}
		chk_demo_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(chk_demo_view.isChecked()) {
					EtcLog.demoViewFlg = true;
					chk_demo_view.setText( getString(R.string.pre_demo_view_on) );
				} else {
					EtcLog.demoViewFlg = false;
					chk_demo_view.setText( getString(R.string.pre_demo_view_off) );
				}
				EtcLog.save();
			}
		});

		//記録初期化(常に可能とする)
		findViewById(R.id.pre_init_record).setVisibility(View.VISIBLE);
		// These views are forced visible here, so the record reset is offered on every display
		// size.
		findViewById(R.id.pre_init_record_detail).setVisibility(View.VISIBLE);
		findViewById(R.id.pre_btn_init_record).setVisibility(View.VISIBLE);
		Button pre_btn_init_record = ((Button)findViewById(R.id.pre_btn_init_record));
		pre_btn_init_record.setOnClickListener(new View.OnClickListener() {
			/**
			 * ボタンのクリックイベント.<br>
			 * クリックされた場合の処理を下記に記述する.<br>
			 * @param v View
			 */
			@Override
			public void onClick(final View v) {
				//メッセージボックス起動(確認)
				AlertDialog.Builder dlg = new AlertDialog.Builder(v.getContext());
				dlg.setTitle(getString(R.string.msg_init_confirm));
				dlg.setMessage(getString(R.string.pre_init_record) + "\n"
						+ getString(R.string.msg_run_confirm));
				//OKの場合
				//positive ボタンを表示
				dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//初期化
						//①取得済みのスター数をbounceCntから差し引く
						//②Challengeの記録を初期値に戻す
						PixelBreakDB hlpr = new PixelBreakDB(PreferencesActivity.this);
						SQLiteDatabase dbPB = hlpr.getWritableDatabase();
						// The sum totals both star columns over all chall rows; for rows (2,1) and
						// (3,0) starcnt is 6, which is subtracted from bounceCnt so it no longer
						// holds stars whose records are about to be cleared.
						Cursor c = dbPB.rawQuery("select sum(star_score) + sum(star_time) as starcnt from chall", null);
						//結果がある場合
						if(c.moveToFirst()) {
							int starcnt = c.getInt(c.getColumnIndex("starcnt"));
							//データ更新を実施
							BaseLogStatus.bounceCnt -= starcnt;
							BaseLogStatus.save();
						} else {
							c.close();
						}

						//データの設定
						c.close();
						// Score and star columns go to 0 and both fa_frame columns to 107999; the
						// update that follows passes an empty where clause, so every chall row
						// receives these values.
						ContentValues values = new ContentValues();
						values.put("star_score", 0);
						values.put("star_time", 0);
						values.put("hi_score_formal", 0);
						values.put("hi_score_informal", 0);
						values.put("fa_frame_formal", 107999);
						values.put("fa_frame_informal", 107999);

						//テーブルの更新
						dbPB.update("chall", values, "", null);
	
						//データベースを閉じる
						dbPB.close();
						//メッセージボックス起動(成功)
						Toast.makeText(PreferencesActivity.this, getString(R.string.work_completion), Toast.LENGTH_LONG).show();
					}
				});
				//cancelボタンを表示
				dlg.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//何もしない
						dialog.cancel();
					}
				});
				dlg.show();
			}
		});

		//CheckScale（画面の解像度に応じて可変）
		int SCALE = 1;
		// The shorter display side picks SCALE; for example, a 480x800 display gives minSize 480,
		// which passes 442 but not 588, so SCALE is 3.
		int minSize = Math.min(getWindowManager().getDefaultDisplay().getWidth(),getWindowManager().getDefaultDisplay().getHeight());
		if( minSize>=588 ) {
			SCALE = 4;
		} else if( minSize>=442 ) {
			SCALE = 3;
		} else if( minSize>=295 ) {
			SCALE = 2;
		} else {
			finish();				//禁止
		}
		//画面の短辺が640px未満の場合、スケール確認は使用不可
		if( minSize<640 ) {
			// Scale checking needs a short side of at least 640, so a display 600 wide hides these
			// views even though 600 passes 588 and SCALE is 4.
			findViewById(R.id.pre_check_scale).setVisibility(View.GONE);
			findViewById(R.id.pre_check_scale_caution).setVisibility(View.GONE);
			findViewById(R.id.pre_btn_check_scale).setVisibility(View.GONE);
		}

		//ラジオボタンを使用不可にするか、選択状態を設定する
		//SCALEが2以下の場合はラジオボタン自体を表示しない
		if( SCALE<=2 ) {
			// With SCALE 2 the scale choice is hidden entirely and EtcLog.selfScale stays as
			// stored.
			findViewById(R.id.pre_scale).setVisibility(View.GONE);
			findViewById(R.id.pre_scale_caution).setVisibility(View.GONE);
			findViewById(R.id.rad_scale).setVisibility(View.GONE);
		} else {
			findViewById(R.id.pre_scale).setVisibility(View.VISIBLE);
			findViewById(R.id.pre_scale_caution).setVisibility(View.VISIBLE);
			RadioGroup radioGroup = ((RadioGroup) findViewById(R.id.rad_scale));
			radioGroup.setVisibility(View.VISIBLE);
			// The saved choice is checked before the change listener is attached below, so
			// restoring it opens no confirm dialog; a selfScale outside 1 to 3 leaves no option
			// checked.
			if( EtcLog.selfScale==1 ) {
				radioGroup.check(R.id.rad_scale1);
			} else if( EtcLog.selfScale==2 ) {
				radioGroup.check(R.id.rad_scale2);
			} else if( EtcLog.selfScale==3 ) {
				radioGroup.check(R.id.rad_scale3);
			}
			((RadioButton) findViewById(R.id.rad_scale1)).setText(getString(R.string.rad_scale1)+
					" : "+(SCALE*160)+"px");
			// The first option's label reads SCALE*160 px, such as 640px at SCALE 4 or 480px at
			// SCALE 3; at SCALE 3 the third option is hidden, leaving options 1 and 2.
			if( SCALE==3 ) {
				findViewById(R.id.rad_scale3).setVisibility(View.GONE);
			} else {
				findViewById(R.id.rad_scale3).setVisibility(View.VISIBLE);
			}

			//ラジオボタン選択イベント
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					final RadioButton radioButton = (RadioButton)findViewById(checkedId);

					//メッセージボックス起動(確認)
					AlertDialog.Builder dlg = new AlertDialog.Builder(mycontext);
					dlg.setTitle(getString(R.string.pre_scale));
					dlg.setMessage(radioButton.getText()+getString(R.string.rad_conf) + "\n"
							+ getString(R.string.pre_scale_caution));
					// Each option's hint holds its scale number as text; a hint that is not an
					// integer makes parseInt throw here before the dialog is shown.
					final int selrad = Integer.parseInt(radioButton.getHint().toString());
					//OKの場合
					//positive ボタンを表示
					dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Saving a new scale also sets stageCnt to 0 and Main.first to true,
							// which the comments say makes Title run Init again; the activity then
							// closes.
							EtcLog.selfScale = selrad;
							EtcLog.save();
							PlayLogChall.stageCnt = 0;			//ステージ数をリセット
							PlayLogChall.save();
							Main.first = true;					//TitleからInitを起動させる
							//メッセージボックス起動(成功)
							Toast.makeText(PreferencesActivity.this, getString(R.string.work_completion), Toast.LENGTH_LONG).show();
							finish();
						}
					});
					//cancelボタンを表示
					dlg.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel does not restore the earlier radio selection; finishing the
							// screen drops it, and the next visit checks the option from
							// EtcLog.selfScale again.
							dialog.cancel();
							finish();
						}
					});
					dlg.show();
				}
			});

		}

		pre_check_scale = ((TextView)findViewById(R.id.pre_check_scale));
		Button pre_btn_check_scale = ((Button)findViewById(R.id.pre_btn_check_scale));
		pre_btn_check_scale.setOnClickListener(new View.OnClickListener() {
			/**
			 * ボタンのクリックイベント.<br>
			 * クリックされた場合の処理を下記に記述する.<br>
			 * @param v View
			 */
			@Override
			public void onClick(final View v) {
			   	Intent intent = new Intent(PreferencesActivity.this, CheckScaleActivity.class);
			   	// No result is requested; coming back from this activity triggers onResume, which
			   	// reruns screenMod.
			   	startActivity(intent);
			}
		});

		//移動制限解除
		findViewById(R.id.pre_move).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.pre_move)).setText(R.string.pre_move_no);
		findViewById(R.id.pre_move_detail).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.pre_move_detail)).setText(R.string.pre_move_detail);
		findViewById(R.id.pre_btn_move).setVisibility(View.VISIBLE);
		Button pre_btn_move = ((Button)findViewById(R.id.pre_btn_move));
		pre_btn_move.setOnClickListener(new View.OnClickListener() {
			/**
			 * ボタンのクリックイベント.<br>
			 * クリックされた場合の処理を下記に記述する.<br>
			 * @param v View
			 */
			@Override
			public void onClick(final View v) {
				//Free版・Premium版の記録のうち多い方を採用
				int moveCnt = 0;
				// moveBulletCnt(0) and moveBulletCnt(3) read counts from two other packages; the
				// larger is kept, and either read that fails counts as 0.
				moveCnt = Math.max(moveCnt, moveBulletCnt(0));
				moveCnt = Math.max(moveCnt, moveBulletCnt(3));
				// For example, a Challenge count of 10, a larger package count of 30 and an ad
				// count of 5 give 45.
				final int moveBulletCnt = PlayLogChall.bounceCnt + moveCnt + AdLog.bounceCnt;
				// Only a total above the current bounceCnt is offered, so this button can raise
				// the count but never lower it; otherwise an error toast is shown.
				if( moveBulletCnt>BaseLogStatus.bounceCnt ) {
					//メッセージボックス起動(確認)
					AlertDialog.Builder dlg = new AlertDialog.Builder(v.getContext());
					dlg.setTitle(getString(R.string.move));
					dlg.setMessage(getString(R.string.pre_move_no) + "\n"
							+ getString(R.string.quest_comp_bullet_pre) + moveBulletCnt);
					//OKの場合
					//positive ボタンを表示
					dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Uses the total computed when the button was pressed, not one read
							// again when OK is tapped.
							BaseLogStatus.bounceCnt = moveBulletCnt;
							BaseLogStatus.save();
							//メッセージボックス起動(成功)
							Toast.makeText(PreferencesActivity.this, getString(R.string.work_completion), Toast.LENGTH_LONG).show();
						}
					});
					//cancelボタンを表示
					dlg.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//何もしない
							dialog.cancel();
						}
					});
					dlg.show();
				} else {
					Toast.makeText(PreferencesActivity.this, getString(R.string.msg_err_noitem), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/** 移動制限解除用 */
	private int moveBulletCnt(int type) {
		// Reads baselogstatus.dat from another installed package's private files, type 3 picking
		// one package and any other type the other; any exception, such as a missing package or
		// file or a short stream, makes the result 0.
		String FILENAME = "baselogstatus.dat";
		int moveBulletCnt;
		try {
			//パッケージコンテキストを取得
			Context ctx;
			if(type==3) {
				ctx = createPackageContext("jp.gr.java_conf.KateroseAndroid.pixelbreak.premium",
						Context.CONTEXT_RESTRICTED);
			} else {
				ctx = createPackageContext("jp.gr.java_conf.KateroseAndroid.pixelbreak.free",
						Context.CONTEXT_RESTRICTED);
			}

			//ファイルを読み込む
			FileInputStream fis = ctx.openFileInput(FILENAME);
			DataInputStream dis = new DataInputStream(fis);
			// The reads follow the file's field order: an int type, a skipped int, the count, two
			// longs, six booleans and a UTF string; only the type, the count and the string are
			// kept.
			int itype = dis.readInt();
			dis.readInt();
			moveBulletCnt = dis.readInt();
			dis.readLong();
			dis.readLong();
			dis.readBoolean();
			dis.readBoolean();
			dis.readBoolean();
			dis.readBoolean();
			dis.readBoolean();
			dis.readBoolean();
			String moveContent = dis.readUTF();
			dis.close();
			fis.close();
			// itype 0 unlocks PieceLogA and keeps the count as read; itype 3 may double it or zero
			// it; any other itype returns the count unchanged.
			if( itype==0 ) {
				PieceLogA.unLockFlg = true;
				PieceLogA.save();
			} else if( itype==3 ) {				//プレミアム版
				// An empty string is accepted at once: the count doubles, BaseLogStatus.type rises
				// to at least 3 through max, and PieceLogS is unlocked.
				if( moveContent.equals("") ) {
					//種別をPremiumに更新
					BaseLogStatus.type = Math.max(BaseLogStatus.type,itype);
					BaseLogStatus.save();

					moveBulletCnt *= 2;
					PieceLogS.unLockFlg = true;
					PieceLogS.save();
				} else {
					//記録日時から一定時間経過している場合のみ有効
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
					// nowTime is the current local time written as a yyyyMMddHHmm number.
					long nowTime = Long.valueOf(sdf.format(new Date()));
					// The first 16 characters, stripped of slashes, colons and spaces, must parse
					// as a number in the same layout; adding 10000 raises its day digits by one,
					// so the stamp must be about a day older than now, otherwise the count becomes
					// 0, and text that fails to parse is caught and also gives 0.
					if( (Long.valueOf(moveContent.substring(0,16).replace("/","").replace(":","").replace(" ",""))+10000)<nowTime ) {
						//種別をPremiumに更新
						BaseLogStatus.type = Math.max(BaseLogStatus.type,itype);
						BaseLogStatus.save();

						moveBulletCnt *= 2;
						PieceLogS.unLockFlg = true;
						PieceLogS.save();
					} else {
						moveBulletCnt = 0;
					}
				}
			}
		} catch(Exception e) {
			moveBulletCnt = 0;
		}
		return moveBulletCnt;
	}

	/**
	 * 画面表示に関する設定情報の変更.<br>
	 */
	private void screenMod() {
		// The string resource carries a #1 placeholder that is replaced by EtcLog.getViewScale().
		String lpre_check_scale = getString(R.string.pre_check_scale);
		lpre_check_scale = lpre_check_scale.replace("#1", ""+EtcLog.getViewScale());

		pre_check_scale.setText(lpre_check_scale);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the scale text reflects any change made while
		// CheckScaleActivity was open.
		screenMod();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
}
