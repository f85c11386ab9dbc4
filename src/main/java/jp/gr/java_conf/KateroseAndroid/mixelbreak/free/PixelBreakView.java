package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PlayLogChall;

/**
 * Publishes itself, the surface size and orientation into Main, and passes touches to the game
 * thread.
 */
class PixelBreakView extends SurfaceView implements SurfaceHolder.Callback {

	// コンストラクタ---------------------------------------------------------
	int mode;
	public PixelBreakView(final PlayActivity context, final int mode) {
		super(context);
		this.mode = mode;
		Main.playActivity = context;
		// フォーカス要求
		setFocusable(true);
		// Surfaceイベント
		this.getHolder().addCallback(this);
	}

	// ---------------------------------------------------------
	// SurfaceViewイベント
	// ---------------------------------------------------------
	public void surfaceCreated(final SurfaceHolder holder) {
		Main.view = this;
		Main.mAppContext = getContext().getApplicationContext();
		Main.mHandler = new Handler();
		Main.w = this.getWidth();
		Main.h = this.getHeight();
		// A square surface counts as landscape.
		Main.isYoko = true;
		if(Main.w < Main.h){
			Main.isYoko = false;
		}
		Main.init();

		// Mode setup runs again when the mode changed, PlayLogChall.stageCnt is 0, or status is
		// past STATUS_PLAY.
		if(Main.mode != this.mode || PlayLogChall.stageCnt == 0 || Main.status > Main.STATUS_PLAY){
			Main.mode = this.mode;
			Main.chgMode();
		}
		// スレッド作成＆スタート
		Main.createThread();
	}

	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		Main.w = width;
		Main.h = height;
		Main.isYoko = true;
		if(width < height){
			Main.isYoko = false;
		}
		Main.chgSur();
	}

	public void surfaceDestroyed(final SurfaceHolder holder) {
		// The game thread draws on this surface, so it must end before the surface goes.
		Main.interruptThread();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Touches are handled later by the game thread, so a copy is queued: the framework reuses
		// the event after this returns. Returning true keeps the rest of each gesture coming.
		Main.queue(MotionEvent.obtain(event));	// キューにメモ。
		return true;
	}
}
