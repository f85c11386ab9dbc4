/*
 * Lets the user set a display scale on a fixed sample image and keeps it in EtcLog. onCreate wires
 * four buttons found through generated ids ibt01 to ibt04. imageSet then loads the sample into the
 * MatrixImageView and applies the ratio read back from EtcLog. Clicks and vertical drags on the
 * third button change the view's ratio. Each change shows the new ratio, stores it times 1000 in
 * EtcLog.viewScale and calls EtcLog.save.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.EtcLog;

/**
 * サイズ調整
 */
public class CheckScaleActivity extends Activity implements View.OnClickListener, View.OnTouchListener{

	// デバッグ用タグ
	private static final String TAG 				= "ViewActivity";
	/**
	 * Slots 0 to 3 hold the views ibt01 to ibt04. IBT_CNT is a compile-time constant, so the size
	 * is known here even though it is declared below.
	 */
	private ImageButton[] 		ibt					= new ImageButton[IBT_CNT];
	private static final int 	IBT_CNT				= 4;
	private MatrixImageView 	mimage;
	private Bitmap 				bmpBase1;
	
	/**
	 * Raw screen Y of the last drag position. It is reset after every move, so each zoom step
	 * covers only the distance since the previous event.
	 */
	private float 				firstTouch;
	private boolean 			isFlick				= false;
	private TextView 			text_scale;
	
	/**
	 * Width of the decoded sample image, used by the fit button as the reference width.
	 */
	private int 				bmpWidth;
	
	private BitmapFactory.Options options = new BitmapFactory.Options();

	/**
	 * 画面生成時の処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		options.inJustDecodeBounds = false;
		// RGB_565 stores no alpha and uses half the memory per pixel of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		setContentView(R.layout.check_scale);
		for (int i = 0; i < IBT_CNT; i++) {
			// Zero-pads the index to two digits: i = 0 gives "01" and i = 9 gives "10", from
			// "010".
			String vplus = "0" + (i + 1);
			vplus = vplus.substring(vplus.length() - 2, vplus.length());
			ibt[i] = (ImageButton)findViewById(getResources().getIdentifier("ibt" + vplus, "id", getPackageName()));
			
			ibt[i].setOnClickListener(this);
		}
		// Only the third button gets touch handling, for drag zooming.
		ibt[2].setOnTouchListener(this);
		text_scale = (TextView)findViewById(getResources().getIdentifier("text_scale", "id", getPackageName()));
		mimage = (MatrixImageView)findViewById(R.id.mimage);
		
		imageSet(0);
	}
	@Override 
	public boolean onTouch(View v, MotionEvent event) {		
		boolean rtn = true;

		int by = (int) event.getRawY();

		if(v == ibt[2]){
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					firstTouch = by;
					ibt[2].setBackgroundResource(R.drawable.ibt03);
					isFlick = true;
					return rtn;
				case MotionEvent.ACTION_UP:
					isFlick = false;
					ibt[2].setBackgroundResource(R.drawable.ibt03_l);
					break;
				case MotionEvent.ACTION_MOVE:
					if (isFlick) {
						// Moving up lowers raw Y, so the factor is above 1. A 20 px move up gives
						// 1 + 20 * 0.005 = 1.1, and 20 px down gives 0.9.
						mimage.zoom(1f + (firstTouch - by) * 0.005f, 0, 0);
						firstTouch = by;
					}
					break;
			}
			// Reached for up and move events only, since down returns early, so the ratio is saved
			// after every drag step.
			text_scale.setText(String.valueOf(mimage.getCurRatio()));
			EtcLog.viewScale = (int)(mimage.getCurRatio() * 1000);
			EtcLog.save();
		}
		// Down returns true above; every other event returns false and is passed on to the
		// button's own handling.
		return false;
	}	
	/**
	 * ボタン押下時の処理
	 */
	@Override
	public void onClick(View v) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		boolean logflg = false;
		if(v == ibt[3]){
			mimage.zoom(0.8f, 0, 0);
			logflg = true;
			
		}else if(v == ibt[1]){
			mimage.zoom(1.2f, 0, 0);
			logflg = true;
			
		}else if(v == ibt[0]){
			// Passes the screen width and the sample width, twice each, to matchwh.
			mimage.matchwh(metrics.widthPixels, bmpWidth, metrics.widthPixels, bmpWidth);
			logflg = true;
			
		}
		if(logflg){
			text_scale.setText(String.valueOf(mimage.getCurRatio()));
			EtcLog.viewScale = (int)(mimage.getCurRatio() * 1000);
			EtcLog.save();
		}
	}
	private void imageSet(int mode){
		bmpBase1 = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("checkscale640x960", "drawable", getPackageName()), options);
		bmpWidth = bmpBase1.getWidth();
		mimage.setImageBitmap(bmpBase1);
		// Restores the scale saved earlier, so the screen opens at the last chosen ratio.
		mimage.setCurRatio(EtcLog.getViewScale());	
		text_scale.setText(String.valueOf(mimage.getCurRatio()));
	}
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
