/*
 * Runs one game session: it shows a full-screen PixelBreakView for the mode given in the launching
 * intent, and may add a side image on wide portrait screens. It builds the dialogs that the play
 * logic requests by id: an item confirm, results, finish and error. Much of its state is static in
 * Main (mode, status, PLAY, playActivity, the error bitmaps). The OK buttons of the result, finish
 * and error dialogs set Main.mode to -1 before finishing, and onPause checks that value. While
 * resumed it keeps the screen on and listens for screen broadcasts; onPause undoes both, clears
 * dialogs and interrupts Main's thread. The options menu opens the title, shop, help or settings
 * screens, or ends play.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.EtcLog;

public final class PlayActivity extends Activity {

	private static final String TAG = "PlayActivity";

	/**
	 * Game mode read from the intent extra "MODE" (0 when absent); it is passed to the view and
	 * forwarded to the shop screen.
	 */
	private int mode;

    /**
     * Registered in onResume and unregistered in onPause, so it hears broadcasts only while the
     * activity is resumed. Only ACTION_SCREEN_ON acts; user-present and screen-off are just
     * logged.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            Log.d(TAG,"mReceiver received : " + action);

            if (action.equals(Intent.ACTION_USER_PRESENT)) {
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            	// Turning the screen back on while this activity is registered ends the session.
            	finish();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            }

        }
    };


	/**
	 * Ids for showDialog; onCreateDialog builds ACTIVE_ITEM, RES, CHALL_RES, FINISH and ERROR, and
	 * any other id gets the result of the base implementation.
	 */
	public final static int DIALOG_ACTIVE_ITEM = 0;
	public final static int DIALOG_RES = 1;
	public final static int DIALOG_QUEST_RES = 30;
	public final static int DIALOG_BATTLE1_RES = 61;
	public final static int DIALOG_ATTACK_RES = 70;
	public final static int DIALOG_COLLABO_RES = 80;
	
	public final static int DIALOG_CHALL_RES = 90;
	
	public final static int DIALOG_FINISH = 98;
	public final static int DIALOG_ERROR = 99;


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The no-title request below still comes before setContentView, because Android only
		// accepts window features before content is added.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// タイトルなし
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		mode =intent.getIntExtra("MODE", 0);
        PixelBreakView pbv = new PixelBreakView(this, mode);
        setContentView(pbv);

		// The side image is considered only when Main.isYoko is false and the stored view scale is
		// exactly 1.0.
		if(!Main.isYoko && EtcLog.getViewScale() == 1.0f) {

			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Requires portrait (width less than height) and a width above 640 physical pixels.
			if(metrics.widthPixels < metrics.heightPixels && metrics.widthPixels > 640) {
				ImageView ivbr = new ImageView(this);
				ivbr.setBackgroundResource(getResources().getIdentifier("playbrbm1", "drawable", this.getPackageName()));
				
				// The image fills the width left of a 320dp column. For example, with an
				// 800px-wide screen and density 2.0, the margin is 640px and the image is 160px
				// wide.
				LayoutParams lp = new FrameLayout.LayoutParams(metrics.widthPixels - (int)(320.0f*metrics.density), LayoutParams.FILL_PARENT);
				lp.gravity = Gravity.TOP;
				lp.leftMargin = (int)(320.0f*metrics.density);
				
				// Added to the activity's content FrameLayout after the game view, so it is drawn
				// on top of the view's right-hand strip.
				this.addContentView(ivbr, lp);
			}
		}
    }



	@Override
	protected void onResume() {
		// Keeps the display awake only while resumed; onPause clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Must stay paired with the unregisterReceiver in onPause so that the registration does
        // not outlive the resumed state.
        registerReceiver(mReceiver, filter);

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Clears any pending item selection, the same reset that the item dialog's CANCEL
		// performs.
		Main.PLAY.setSelItemType(0);
		// Managed dialogs are cached per id after the first onCreateDialog; removing them makes
		// the next showDialog rebuild them with fresh args.
		removeDialog(DIALOG_ACTIVE_ITEM);
	    removeDialog(DIALOG_RES);
	    removeDialog(DIALOG_QUEST_RES);
        removeDialog(DIALOG_BATTLE1_RES);
        removeDialog(DIALOG_COLLABO_RES);
        removeDialog(DIALOG_CHALL_RES);
	    removeDialog(DIALOG_ERROR);
		// Stops the game thread owned by Main whenever the activity leaves the foreground.
		Main.interruptThread();

		// Mode -1 is set by the OK buttons of the result, finish and error dialogs, so leaving
		// after one of them also finishes the activity held in Main.playActivity.
		if(Main.mode == -1) {
			Main.playActivity.finish();
		}

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        unregisterReceiver(mReceiver);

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


	/**
	 * Reached through showDialog(id, args). Every case except DIALOG_ACTIVE_ITEM reads from args,
	 * so callers must pass a Bundle for those ids.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// For ids not matched below, this base result (null by default in Activity) is what gets
		// returned.
		Dialog d = super.onCreateDialog(id);

	    AlertDialog.Builder dlg;
	    LayoutInflater inflater;
        View layout;
		// Used only to split a millisecond count; only the MINUTE, SECOND and MILLISECOND fields
		// are read, so hours are not shown.
		Calendar framTime = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
		StringBuilder sb = new StringBuilder(20);

		switch(id) {
		case DIALOG_ACTIVE_ITEM:
			// ボール発動するかダイアログ模様
			dlg = new AlertDialog.Builder(this);
			dlg.setTitle(R.string.msg_use_item_confirm_title);
			dlg.setMessage(R.string.msg_run_confirm);
			// Confirming applies the selected item through the shared play object.
			dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Main.PLAY.goActiveItem();
				}
			});
			dlg.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling clears the selection so that no item stays armed.
					Main.PLAY.setSelItemType(0);
					dialog.cancel();
				}
			});
			d = dlg.create();
			break;
		case DIALOG_RES:
			// ノーマルモードのリザルト
			dlg = new AlertDialog.Builder(this);
		    inflater = LayoutInflater.from(this);
		    layout = inflater.inflate(R.layout.dialog_res, null);
		    dlg.setView(layout);
            // The second quest message line is never shown in the normal-mode result.
            layout.findViewById(R.id.quest_msg2).setVisibility(View.GONE);
			((TextView)layout.findViewById(R.id.stage_time)).setText(args.getString("stage_time"));
			((TextView)layout.findViewById(R.id.stage_score)).setText(args.getString("stage_score"));
			((TextView)layout.findViewById(R.id.stage_comp_coin)).setText(args.getString("stage_comp_coin"));
			// The bullet reward row appears only when the caller sets resBulletFlg; otherwise both
			// its label and its value are hidden.
			if(args.getBoolean("resBulletFlg")) {
				layout.findViewById(R.id.stage_comp_bullet_pre).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.stage_comp_bullet).setVisibility(View.VISIBLE);
				((TextView)layout.findViewById(R.id.stage_comp_bullet)).setText(args.getString("stage_comp_bullet"));
			} else {
				layout.findViewById(R.id.stage_comp_bullet).setVisibility(View.GONE);
				layout.findViewById(R.id.stage_comp_bullet_pre).setVisibility(View.GONE);
			}
			dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Marks the session as over so that onPause also finishes Main.playActivity.
					Main.mode = -1;
					finish();
				}
			});
			d = dlg.create();
			break;
		case DIALOG_CHALL_RES:
			// チャレンジモードのリザルト
			dlg = new AlertDialog.Builder(this);
			// The title suffix is the number of stages cleared, from stageCnt.
			dlg.setTitle(getString(R.string.quest_res_title_suf) + " " + args.getInt("stageCnt"));
		    inflater = LayoutInflater.from(this);
		    layout = inflater.inflate(R.layout.dialog_chall_res, null);
		    dlg.setView(layout);
			// A missing msg1 hides its row instead of showing empty text; msg2 below works the
			// same way.
			if(args.getString("msg1") == null) {
				layout.findViewById(R.id.chall_msg1).setVisibility(View.GONE);
			} else {
				layout.findViewById(R.id.chall_msg1).setVisibility(View.VISIBLE);
				((TextView)layout.findViewById(R.id.chall_msg1)).setText(args.getString("msg1"));
			}
			if(args.getString("msg2") == null) {
				layout.findViewById(R.id.chall_msg2).setVisibility(View.GONE);
			} else {
				layout.findViewById(R.id.chall_msg2).setVisibility(View.VISIBLE);
				((TextView)layout.findViewById(R.id.chall_msg2)).setText(args.getString("msg2"));
			}
			((TextView)layout.findViewById(R.id.chall_now_score)).setText(String.valueOf(args.getInt("now_score")));
			// Frames are turned into milliseconds. The multiply comes before the integer division,
			// so any fraction of a millisecond is dropped.
			framTime.setTimeInMillis(args.getInt("now_frame") * 1000 / Main.FRAMES_PER_SECOND);
			sb.setLength(0);
			// Formats as m:ss.cc. For example, 75230 ms gives minute 1, second 15 and millisecond
			// 230, shown as "1:15.23".
			sb.append(framTime.get(Calendar.MINUTE))
			.append(":");
			// Pads seconds below 10 with a zero, so 5 seconds shows as "05".
			if(framTime.get(Calendar.SECOND) < 10) {
				sb.append("0");
			}
			sb.append(framTime.get(Calendar.SECOND))
			.append(".");
			// Milliseconds divided by 10 give hundredths; for example, 50 ms gives 5, which is
			// padded to "05".
			if(framTime.get(Calendar.MILLISECOND)/10 < 10) {
				sb.append("0");
			}
			sb.append(framTime.get(Calendar.MILLISECOND)/10);
			((TextView)layout.findViewById(R.id.chall_now_time)).setText(sb);
			((TextView)layout.findViewById(R.id.chall_max_score)).setText(String.valueOf(args.getInt("max_score")));
			// Same conversion and formatting as above, for the fa_frame count.
			framTime.setTimeInMillis(args.getInt("fa_frame") * 1000 / Main.FRAMES_PER_SECOND);
			sb.setLength(0);
			sb.append(framTime.get(Calendar.MINUTE))
			.append(":");
			if(framTime.get(Calendar.SECOND) < 10) {
				sb.append("0");
			}
			sb.append(framTime.get(Calendar.SECOND))
			.append(".");
			if(framTime.get(Calendar.MILLISECOND)/10 < 10) {
				sb.append("0");
			}
			sb.append(framTime.get(Calendar.MILLISECOND)/10);
			((TextView)layout.findViewById(R.id.chall_fa_time)).setText(sb);

			// At stageCnt 5, the coin reward shown is comp_coin plus 100 (for example, 40 shows "+
			// 140"), and the bullet row shows comp_bullet plus 1.
			if(args.getInt("stageCnt") == 5){	// ALLクリア時
				((TextView)layout.findViewById(R.id.chall_comp_coin)).setText("+ " + (args.getInt("comp_coin") + 100));
				layout.findViewById(R.id.chall_comp_bullet_pre).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.chall_comp_bullet).setVisibility(View.VISIBLE);

				// The from and arrow and to grade icons are shown only when the grade changed.
				if(args.getInt("grade_from") != args.getInt("grade_to")){
					// 達成グレードを表示
					layout.findViewById(R.id.chall_comp_grade_pre).setVisibility(View.VISIBLE);
					layout.findViewById(R.id.chall_comp_grade_from).setVisibility(View.VISIBLE);
					layout.findViewById(R.id.chall_comp_grade_arrow).setVisibility(View.VISIBLE);
					layout.findViewById(R.id.chall_comp_grade_to).setVisibility(View.VISIBLE);
					
					((TextView)layout.findViewById(R.id.chall_comp_bullet)).setText("+ " + (args.getInt("comp_bullet") + 1));
					
					// grade_from values 1 to 5 pick matching icons; any other value uses the
					// grade5_0 icon.
					if(args.getInt("grade_from") == 1){
						((ImageView)layout.findViewById(R.id.chall_comp_grade_from)).setImageResource(R.drawable.ico_grade5_1);
					} else if(args.getInt("grade_from") == 2){
						((ImageView)layout.findViewById(R.id.chall_comp_grade_from)).setImageResource(R.drawable.ico_grade5_2);
					} else if(args.getInt("grade_from") == 3){
						((ImageView)layout.findViewById(R.id.chall_comp_grade_from)).setImageResource(R.drawable.ico_grade5_3);
					} else if(args.getInt("grade_from") == 4){
						((ImageView)layout.findViewById(R.id.chall_comp_grade_from)).setImageResource(R.drawable.ico_grade5_4);
					} else if(args.getInt("grade_from") == 5){
						((ImageView)layout.findViewById(R.id.chall_comp_grade_from)).setImageResource(R.drawable.ico_grade5_5);
					} else {
						((ImageView)layout.findViewById(R.id.chall_comp_grade_from)).setImageResource(R.drawable.ico_grade5_0);
					}
					
					// grade_to values 2 to 5 pick matching icons and 6 picks the crown; any other
					// value falls back to the grade5_1 icon.
					if(args.getInt("grade_to") == 2){
						((ImageView)layout.findViewById(R.id.chall_comp_grade_to)).setImageResource(R.drawable.ico_grade5_2);
					} else if(args.getInt("grade_to") == 3){
						((ImageView)layout.findViewById(R.id.chall_comp_grade_to)).setImageResource(R.drawable.ico_grade5_3);
					} else if(args.getInt("grade_to") == 4){
						((ImageView)layout.findViewById(R.id.chall_comp_grade_to)).setImageResource(R.drawable.ico_grade5_4);
					} else if(args.getInt("grade_to") == 5){
						((ImageView)layout.findViewById(R.id.chall_comp_grade_to)).setImageResource(R.drawable.ico_grade5_5);
					} else if(args.getInt("grade_to") == 6){
						((ImageView)layout.findViewById(R.id.chall_comp_grade_to)).setImageResource(R.drawable.ico_crown1_1);
					} else {
						((ImageView)layout.findViewById(R.id.chall_comp_grade_to)).setImageResource(R.drawable.ico_grade5_1);
					}
					
				} else {		// グレードd変わらない場合は、バレットのみ表示
					((TextView)layout.findViewById(R.id.chall_comp_bullet)).setText("+ " + (args.getInt("comp_bullet") + 1));
					// The grade is unchanged, so only the bullet reward stays visible.
					layout.findViewById(R.id.chall_comp_grade_pre).setVisibility(View.GONE);
					layout.findViewById(R.id.chall_comp_grade_from).setVisibility(View.GONE);
					layout.findViewById(R.id.chall_comp_grade_arrow).setVisibility(View.GONE);
					layout.findViewById(R.id.chall_comp_grade_to).setVisibility(View.GONE);
				}
			} else {
				((TextView)layout.findViewById(R.id.chall_comp_coin)).setText("+ " + args.getInt("comp_coin"));
				// Before the final stage, only the coin reward is shown; the bullet and grade rows
				// are hidden.
				layout.findViewById(R.id.chall_comp_bullet_pre).setVisibility(View.GONE);
				layout.findViewById(R.id.chall_comp_bullet).setVisibility(View.GONE);
				layout.findViewById(R.id.chall_comp_grade_pre).setVisibility(View.GONE);
				layout.findViewById(R.id.chall_comp_grade_from).setVisibility(View.GONE);
				layout.findViewById(R.id.chall_comp_grade_arrow).setVisibility(View.GONE);
				layout.findViewById(R.id.chall_comp_grade_to).setVisibility(View.GONE);
			}
			dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// OK only sets Main.status to STATUS_END and leaves the activity open; CANCEL
					// below finishes the activity.
					Main.status = Main.STATUS_END;
				}
			});
			dlg.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			d = dlg.create();
			break;
		case DIALOG_FINISH:
			dlg = new AlertDialog.Builder(this);
			// The title and both texts come from args; the image reuses Main.error_img01.
			dlg.setTitle(args.getString("title"));
		    inflater = LayoutInflater.from(this);
		    layout = inflater.inflate(R.layout.dialog_finish, null);
		    dlg.setView(layout);
			((TextView)layout.findViewById(R.id.finish_msg1)).setText(args.getString("msg1"));
			((TextView)layout.findViewById(R.id.finish_text01)).setText(args.getString("text01"));
			((ImageView)layout.findViewById(R.id.finish_img01)).setImageBitmap(Main.error_img01);
			dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				// OKの場合
				public void onClick(DialogInterface dialog, int which) {
					// Same exit path as the normal result: mode -1, then finish.
					Main.mode = -1;
					finish();
				}
			});
			d = dlg.create();
			break;
		case DIALOG_ERROR:
			// エラー発生時のダイアログ表示
			dlg = new AlertDialog.Builder(this);
		    inflater = LayoutInflater.from(this);
		    layout = inflater.inflate(R.layout.dialog_error, null);
		    dlg.setView(layout);
			((TextView)layout.findViewById(R.id.error_text01)).setText(args.getString("error_text01"));
			((TextView)layout.findViewById(R.id.error_text02)).setText(args.getString("error_text02"));
			((ImageView)layout.findViewById(R.id.error_img01)).setImageBitmap(Main.error_img01);
			((ImageView)layout.findViewById(R.id.error_img02)).setImageBitmap(Main.error_img02);
			// As with the finish dialog, OK marks the session over and closes the activity.
			dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				// OKの場合
				public void onClick(DialogInterface dialog, int which) {
					Main.mode = -1;
					finish();
				}
			});
			d = dlg.create();
			break;
		}

		// This is null for unhandled ids unless the base method returns otherwise.
		return d;
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);

    	// Ids 0 to 4 are handed out in order and must match the cases in onOptionsItemSelected;
    	// the navigation entries are in group 0 and help and settings in group 1.
    	int nId = 0;
    	menu.add(0, nId++, 0, R.string.menu_title).setIcon(android.R.drawable.ic_menu_revert);
			menu.add(0, nId++, 0, R.string.button_shop).setIcon(R.drawable.ic_menu_shop);
			menu.add(0, nId++, 0, R.string.menu_end).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
			menu.add(1, nId++, 0, R.string.menu_help).setIcon(android.R.drawable.ic_menu_help);
			menu.add(1, nId++, 0, R.string.menu_setting).setIcon(android.R.drawable.ic_menu_preferences);
    
    	return true;
    }

    // メニュー表示直前の処理（戻り値はtrueで表示、falseで非表示）
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Looks each item up by id, which works because the ids run from 0 to size minus 1 as
    	// assigned in onCreateOptionsMenu; every item is made visible each time.
    	for(int i = 0; i < menu.size(); i++)
    	{
    		// メニューアイテム
    		MenuItem item = menu.findItem(i);	
    		item.setVisible(true);
    	}
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean flag = true;
    	Intent intent;
    	
	    switch(item.getItemId()) {
	    // CLEAR_TOP returns to an existing TitleActivity in the task and closes the activities
	    // above it.
	    case 0:// タイトルへ
	    	intent = new Intent(this, TitleActivity.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
	        break;
	    case 1:// ショップ
	    	intent = new Intent(this, ShopTabActivity.class);
	    	// The shop receives the same mode this session was started with.
	    	intent.putExtra("MODE", mode);
	    	startActivity(intent);
	        break;
	    case 2:// 終了
	    	finish();
	        break;
	    case 3:// ヘルプ
	    	intent = new Intent(this, HelpActivity.class);
	    	startActivity(intent);
	        break;
	    case 4:// 設定
	    	intent = new Intent(this, PreferencesActivity.class);
	    	startActivity(intent);
	        break;
	    default:
	        // Ids outside 0 to 4 go to the default handling.
	        flag = super.onOptionsItemSelected(item);
	        break;
	    }
    
    	return flag;
    }


}
