/*
 * Holds the game's shared static state and runs its frame loop. createThread starts a thread that
 * repeatedly calls PLAY.process, draws PLAY onto the surface of Main.view and sleeps to keep about
 * 30 frames a second; interruptThread stops it and waits for it to end. The UI thread adds touch
 * events with queue, and the game reads them with event. Both are synchronized on the class, as
 * are chgMode and chgSur, which drop pending events before forwarding to PLAY. Main.view must be
 * set before createThread, as PixelBreakView.surfaceCreated does.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.LinkedList;
import java.util.Queue;

final class Main {

	/** フレーム／秒。 */
	public static final int FRAMES_PER_SECOND = 30;

	/**
	 * Surface size in pixels, set by PixelBreakView; isYoko is true when the width is not less
	 * than the height.
	 */
	public static int w;
	public static int h;
	public static boolean isYoko;
	
	public static Bitmap error_img01;
	public static Bitmap error_img02;
	
	public static PlayActivity playActivity;

	// ＜ステータス＞
	/** プレイ前 */
	public static final int STATUS_PRE = 0;

	/** プレイ中 */
	public static final int STATUS_PLAY = 1;

	/** ダイアログ */
	public static final int STATUS_DIALOG = 50;

	/** 終了 */
	public static final int STATUS_END = 99;

	// ＜実行モード＞
	/** デモプレイ・編集にイン */
	public static final int MODE_DEMO = 0;
	/** まず動画像リフレッシュ */
	public static final int MODE_REFRE = 1;
	/** ステ描写 */
	public static final int MODE_STEAD = 2;
	/** クエ描写 */
	public static final int MODE_QUEST = 3;
	/** 問ステ描写 */
	public static final int MODE_UQUES = 4;
	/** 背戦り実行 */
	public static final int MODE_BATTL = 5;
	/** 背戦り実行 */
	public static final int MODE_SBATT = 6;
	/** アタック実行 */
	public static final int MODE_ATTAC = 7;
	/** 協力戦 */
	public static final int MODE_COLLA = 8;
	/** チャレンジ実行 */
	public static final int MODE_CHALL = 9;
	/** 動画撮影 */
	public static final int MODE_CAMER = 10;
	/** ピースパズル */
	public static final int MODE_PIECE = 11;
	/** モザイクピース */
	public static final int MODE_MPIEC = 12;
	/** テスト */
	public static final int MODE_TEST = 100;
	/** チート */
	public static final int MODE_CHEAT = 99;

	/**
	 * Set by createThread; runLoop sets it back to null when it stops, which also ends the loop.
	 */
	private static Thread thread;					// メインスレッド。
	private static final String TAG
	= "Main";

	public static final PlayScene PLAY = new PlayScene();

	/**
	 * Touch queue shared by the UI thread and the game thread; the LinkedList has no locking of
	 * its own, so every access goes through the synchronized methods below.
	 */
	private static final Queue<MotionEvent> events = new LinkedList<MotionEvent>();

	public static PixelBreakView view;
	public static Context mAppContext;
	public static Handler mHandler;

	public static int mode = -1;				// 実行モード。
	public static int status = -1;				// 実行ステータス。
	public static int stage = -1;				// 実行ステージ。

	/**
	 * Static, so PLAY.init runs once per process even when the play screen is created again.
	 */
	public static boolean first = true;

	public static void init(){
		if(first){
			PLAY.init();
			first = false;
		}
	}

	/**
	 * スレッドを再生成します。
	 */
	public static void createThread() {
		thread = new Thread() {
			@Override public void run() {
				Main.runLoop();
			}
		};
		thread.start();
	}


	/**
	 * スレッドに割り込みをかけます。
	 * <p>次にフレーム処理を始めるときに中断し、それまで待ちます。</p>
	 */
	public static void interruptThread() {
		// Read once into a local because runLoop may null the field on the game thread; join makes
		// the caller wait until the loop has exited, so no drawing is in progress on return.
		Thread t = thread;
		if (t != null) {
			t.interrupt();
			try {
				t.join();
			} catch (InterruptedException e) {
			}
		}
	}

	public static void runLoop() {

		while (thread != null) {
			// The interrupt flag is checked at the top of each frame, so an interrupt during
			// process or draw takes effect on the next pass.
			if (thread.isInterrupted()) {
				thread = null;
				break;
			}
			long start = System.currentTimeMillis();

			// 更新
			PLAY.process();
			// 描画
			SurfaceHolder holder = Main.view.getHolder();
			// lockCanvas may return null while the surface is unavailable; the frame is then
			// processed but not drawn.
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				try {
					canvas.save();
					PLAY.draw(canvas);
					canvas.restore();
				} finally {
					// In finally, so the canvas is posted and unlocked even when draw throws.
					holder.unlockCanvasAndPost(canvas);
				}
			}

			long elapsed = System.currentTimeMillis() - start;
			// The frame budget is 1000 / 30 = 33 ms by integer division; a 20 ms frame sleeps 13
			// ms, and a frame over budget does not sleep.
			long towait = (1000 / FRAMES_PER_SECOND) - elapsed;

			if (0 < towait) {
				try {
					Thread.sleep(towait);
				} catch (InterruptedException e) {
					thread = null;
					break;
				}
			}
		}
	}

	/**
	 * Returns null when no event is waiting.
	 */
	public static synchronized MotionEvent event() {
		return events.poll();
	}

	public static synchronized void queue(MotionEvent event) {
		events.add(event);
	}

	public static synchronized void chgMode(){
		events.clear();
		PLAY.chgMode();
	}

	public static synchronized void chgSur(){
		events.clear();
		PLAY.chgSur();
	}

}
