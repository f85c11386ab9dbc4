/*
 * Runs one play session of a block-breaking game on a square field whose side is 160 units times a
 * pixel scale chosen from the screen. init() sizes the layout and loads bitmaps. chgMode() and
 * chgStage() build a stage by handing bitmaps and int arrays to BreakCore.SetBlocks. process()
 * drains queued touches, moves the bar, selects and fires items and advances the simulation one
 * step through BreakCore. It then decides on clear, timeout or defeat and posts result dialogs to
 * the activity's UI thread. draw(Canvas) renders the field or the pause snapshot, advances
 * pause-item animations one step per call, counts down active-item timers and draws the HUD. The
 * methods share state through fields, static log classes and an SQLite "chall" table, and init
 * must run before chgMode because stage building needs the scale, bitmaps and database it sets up.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import jp.gr.java_conf.KateroseAndroid.breakcore.BreakCore;
import jp.gr.java_conf.KateroseAndroid.breakcore.InstallLog;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BaseLogStatus;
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

final class PlayScene{
	
	/**
	 * Number of frames in the bomb explosion strip; efSrc holds one source rectangle per frame,
	 * and the pause bomb effect ends once itemActionCnt reaches this count.
	 */
	private static final int EF_ANIMATION = 16;
	/**
	 * Every simulation step and item effect goes through this object: the arrays and bitmaps
	 * passed to it are this class's fields, and the counts it produces come back in jniRes.
	 */
	private BreakCore bc = new BreakCore();
	/**
	 * Field bitmap the simulation draws into; it is shown during play and passed to every
	 * BreakCore call.
	 */
	private Bitmap bitmap;
	/**
	 * Background image drawn under the field in challenge and piece modes; in MODE_MPIEC it is
	 * taller than the field and drawn shifted up by movei.
	 */
	private Bitmap bmpBase;
	/**
	 * Snapshot shown while paused; CalPause and the pause-item calls write into it.
	 */
	private Bitmap bmpPause;
	/**
	 * Three ints per ball, so length / 3 is the ball capacity shown after "BULLET"; the low 16
	 * bits of element 0 are read as the first ball's x when the bar follows the ball
	 * automatically.
	 */
	private int[] balls;
	/**
	 * Capacity of the falling-block array, which holds three ints per block (15000 ints); the
	 * collect-falling-blocks pause item walks it in length / 100 = 150 batches.
	 */
	public static final int CAL_MAX_FALL_BLOCK = 5000;
	private int[] fallBlocks;
	/**
	 * bounceCnt is the ball capacity; barAlpha is the width of each coloured end of the bar, 20 %
	 * of barWidth.
	 */
	private int bounceCnt, barWidth, barLeft, barAlpha;
	private String toastMsg; 
	/**
	 * True while a landscape drag in the move panel is in progress; while set, touches in the
	 * field do not snap the bar to the finger.
	 */
	private boolean touchedMove;
	private List<Bitmap> imgActiveItems, imgPauseItems;
	private Bundle dialogData;
	private Bitmap imgNoItem;
	/**
	 * Time of the last accepted tap, used by the 250 ms throttle in process().
	 */
	private long clickTime = 0L;
	/**
	 * Only MINUTE, SECOND and MILLISECOND are read from these calendars; they turn a frame-derived
	 * millisecond count into an "m:ss.cc" display.
	 */
	private Calendar elapsedTime = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
	private Calendar fastestTime = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
	/**
	 * The upper-case fields are layout values set by init() and chgSur(); x, y, j and k are
	 * scratch values reused by several methods, so their contents do not carry meaning between
	 * calls.
	 */
	private int BAR_TOP, GAME_WIDTH, GAME_HEIGHT, GAME_TOP, GAME_LEFT, x, y, j, k, fa_frame_formal, fa_frame_informal, star_score, star_time, hi_score_formal, hi_score_informal;
	private int ITEM_SIZE, BAR_HEIGHT, SCALE, BSCALE, ITEM_TOP, ITEM_LEFT, INVL_TOP, INVL_LEFT, INVR_TOP, INVR_LEFT, PAUS_TOP, PAUS_LEFT, PAUS_HEIGHT, MOVE_TOP, MOVE_LEFT;
	/**
	 * frame counts up, or down in timed piece stages; the *_base_frame values are time thresholds
	 * loaded already multiplied by SCALE; pHp is the stage strength, capped at 15.
	 */
	private int movei, frame, go_score, d_base_frame, c_base_frame, b_base_frame, a_base_frame, s_base_frame, pHp;
	/**
	 * Held counts of active and pause items, refreshed from the item logs and shown as "Hold".
	 */
	private int[] aItemCnt,pItemCnt;
	private Paint paintW = new Paint(), paintR = new Paint(), paintWBig = new Paint(), paintRBig = new Paint(), paintB = new Paint(),
			paintBA = new Paint(), point = new Paint(), barPaintL = new Paint(), barPaintR = new Paint();
	/**
	 * Static, so all instances share the explosion frame rectangles, the destination rectangle and
	 * the effect arrays.
	 */
	private static final Rect[] efSrc = new Rect[EF_ANIMATION];
	private static final RectF efDst = new RectF();
	/**
	 * Four-stage trail for the pause-item effects: each frame, efBalls is copied into efBalls2,
	 * efBalls2 into efBalls3 and efBalls3 into efBalls4, and each stage is drawn shorter. In the
	 * later stages -1 marks an empty slot and -2 ends the list.
	 */
	private static final int[] efBalls = new int[100],efBalls2 = new int[100],efBalls3 = new int[100],efBalls4 = new int[100];
	/**
	 * Opened once in init() and then shared by every instance.
	 */
	private static SQLiteDatabase dbPB;
	private int stage,allBlockCnt = 0,nowBallCnt = 0,nowBlockCnt = 0,nowFallBlockCnt = 0,selItemType = 0;
	/**
	 * Output array of the BreakCore calls; process() reads [0] as balls in play, [1] as blocks
	 * left, [2] as falling blocks, [3] and [4] as the two score parts, and [5] as damage or a move
	 * flag depending on the call.
	 */
	private int[] jniRes = new int[6];
	/**
	 * One slot per active item. Timed items hold frames left. Slot 3 holds a packed x * 1000 +
	 * offset for the falling effect. Slot 7 holds 1 for on and 2 for off.
	 */
	private int[] itemCnt = new int[8];
	/**
	 * itemPointX/Y is the target of pause items 3 and 5 in screen coordinates, -1 when there is
	 * none; itemActionCnt is the frame counter of a running pause item.
	 */
	private int scoreAT,scoreDF,damage,itemPointX=-1,itemPointY=-1,itemActionCnt,idx;
	/**
	 * vAItemIdx and vPItemIdx are the shown slot, 0 to 7, in the active and pause item lists.
	 */
	private int touchedMoveX=-1,vAItemIdx=0,touchedMoveY=-1,vPItemIdx=0;
	private float eventX=0,eventY=0;
	/**
	 * pauseFlg switches process() and draw() to the pause branch; runItemFlg means the selected
	 * pause item is executing.
	 */
	private boolean pauseFlg,runItemFlg;
	/**
	 * Icons are decoded without density scaling, so the 72x72 source rectangle covers the whole
	 * icon; dst is set in chgSur().
	 */
	Rect src = new Rect(0,0,72,72),dst;
	private Bitmap BMP_PLUS ,BMP_BOMB, BMP_BOMB_EF, BMP_100T_EF;

	/**
	 * String resource ids for the pause and navigation labels, chosen in process() and drawn in
	 * draw().
	 */
	private int pausMsgId,pausLsgId,pausRsgId;
	
	/**
	 * Builders reused every frame to format HUD and result text without allocating new strings.
	 */
	private StringBuilder sb = new StringBuilder(400), sbd = new StringBuilder(400);

	public void init(){
		clickTime = 0L;
		// Scale comes from the shorter screen side: for example 480x800 gives 480, which is at
		// least 442, so SCALE 3 and a 480x480 field. Below 295 the activity is asked to finish.
		idx = Math.min(Main.w,Main.h);
		if(idx >= 588){
			BSCALE = 4;
			SCALE = 4;
		} else if (idx >= 442){
			BSCALE = 3;
			SCALE = 3;
		} else if (idx >= 295){
			BSCALE = 2;
			SCALE = 2;
		} else {
			Main.playActivity.finish();
		}
		// A saved scale other than 1 overrides SCALE while BSCALE keeps the device choice; every
		// bitmap decoded later is resized by SCALE / BSCALE to match.
		if(EtcLog.selfScale != 1){
			SCALE = EtcLog.selfScale;
		}
		GAME_WIDTH = 160 * SCALE;
		GAME_HEIGHT = 160 * SCALE;
		
		ITEM_SIZE = 40  * SCALE;
		PAUS_HEIGHT = 40  * SCALE;

		paintW.setTextSize(5  * SCALE);
		paintWBig.setTextSize(9  * SCALE);
		paintRBig.setTextSize(9  * SCALE);
		
		BAR_HEIGHT = 4 * SCALE;
		// The bar sits at 80 % of the field height, e.g. 256 px when SCALE is 2 (320 px field).
		BAR_TOP = (int)(GAME_HEIGHT * 0.8);
		
		bounceCnt = 2;
		// Three ints per ball, starting with room for two balls.
		balls = new int[bounceCnt * 3];
		fallBlocks = new int[CAL_MAX_FALL_BLOCK * 3];
		bitmap = Bitmap.createBitmap(GAME_WIDTH, GAME_HEIGHT, Bitmap.Config.ARGB_8888);
		bmpPause = Bitmap.createBitmap(GAME_WIDTH, GAME_HEIGHT, Bitmap.Config.ARGB_8888);

		paintW.setColor(Color.WHITE);
		paintR.setColor(Color.RED);
		paintWBig.setColor(Color.WHITE);
		paintWBig.setTextAlign(Paint.Align.CENTER);
		paintRBig.setColor(Color.RED);
		paintRBig.setTextAlign(Paint.Align.CENTER);
		paintB.setColor(Color.BLACK);
		paintB.setTextAlign(Paint.Align.CENTER);
		paintBA.setColor(Color.argb(150, 0, 0, 0));
		point.setColor(Color.rgb(134, 206, 203));
		barPaintL.setColor(Color.rgb(213, 183, 90));
		barPaintR.setColor(Color.rgb(101, 164, 77));

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Icons are decoded without density scaling so they stay at their file size and the fixed
		// 72x72 src rectangle fits them.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		BMP_PLUS = BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.barplus ,options);
		imgNoItem = BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.noitem_icon ,options);
		imgActiveItems = new ArrayList<Bitmap>();
		imgActiveItems.add(BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.icon_active_item01 ,options));
		imgActiveItems.add(BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.icon_active_item02 ,options));
		imgActiveItems.add(BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.icon_active_item03 ,options));
		imgActiveItems.add(BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.icon_active_item04 ,options));
		imgActiveItems.add(BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.icon_active_item05 ,options));
		imgActiveItems.add(BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.icon_active_item06 ,options));
		imgActiveItems.add(BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.icon_active_item07 ,options));
		imgActiveItems.add(BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.icon_active_item08 ,options));
		
		imgPauseItems = new ArrayList<Bitmap>();
		imgPauseItems.add(BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.icon_pause_item01 ,options));
		imgPauseItems.add(BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.icon_pause_item02 ,options));
		imgPauseItems.add(BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.icon_pause_item03 ,options));
		imgPauseItems.add(BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.icon_pause_item04 ,options));
		imgPauseItems.add(BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.icon_pause_item05 ,options));
		imgPauseItems.add(BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.icon_pause_item06 ,options));
		imgPauseItems.add(BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.icon_pause_item07 ,options));
		imgPauseItems.add(BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.icon_pause_item08 ,options));


		// The effect bitmaps are decoded with density scaling and then resized by SCALE / BSCALE,
		// e.g. a 120 px image becomes 80 px at BSCALE 3 and SCALE 2. copy() makes each one a
		// mutable ARGB_8888 bitmap.
		options.inScaled = true;

		Bitmap tBMP_BOMB =  BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.bomb , options);
		Bitmap tBMP_BOMB_EF =  BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.bomb_ef, options);
		Bitmap tBMP_100T_EF =  BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.ef_100t , options);
		if(BSCALE != SCALE){
			int bmw = tBMP_BOMB.getWidth() * SCALE / BSCALE;
			int bmh = tBMP_BOMB.getHeight() * SCALE / BSCALE;
			BMP_BOMB = Bitmap.createScaledBitmap(tBMP_BOMB, bmw, bmh, true).copy(Bitmap.Config.ARGB_8888, true);
			bmw = tBMP_BOMB_EF.getWidth() * SCALE / BSCALE;
			bmh = tBMP_BOMB_EF.getHeight() * SCALE / BSCALE;
			BMP_BOMB_EF = Bitmap.createScaledBitmap(tBMP_BOMB_EF, bmw, bmh, true).copy(Bitmap.Config.ARGB_8888, true);
			bmw = tBMP_100T_EF.getWidth() * SCALE / BSCALE;
			bmh = tBMP_100T_EF.getHeight() * SCALE / BSCALE;
			BMP_100T_EF = Bitmap.createScaledBitmap(tBMP_100T_EF, bmw, bmh, true).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			BMP_BOMB = tBMP_BOMB.copy(Bitmap.Config.ARGB_8888, true);
			BMP_BOMB_EF = tBMP_BOMB_EF.copy(Bitmap.Config.ARGB_8888, true);
			BMP_100T_EF = tBMP_100T_EF.copy(Bitmap.Config.ARGB_8888, true);
		}
		// The explosion strip is read as square frames whose side is its height; frame j spans x
		// from h*j to h*(j+1), e.g. h = 64 puts frame 2 at 128..192.
		idx = BMP_BOMB_EF.getHeight();
		for(j=0;j < EF_ANIMATION ; j++){
			efSrc[j] = new Rect(idx*j, 0, idx*(j+1), idx);
		}
		
		// The database is opened only while the static field is unset.
		if(dbPB == null) {
			PixelBreakDB hlpr = new PixelBreakDB(Main.mAppContext);
			dbPB = hlpr.getWritableDatabase();
		}
		
		// Layout is computed last because it needs GAME_WIDTH, GAME_HEIGHT and ITEM_SIZE from
		// above.
		chgSur();
	}
	
	
	/**
	 * Resets the item selections and arrays, picks the stage number for the current mode, and
	 * builds that stage with chgStage().
	 */
	public void chgMode(){
	
		vAItemIdx = 0;vPItemIdx = 0;selItemType = 0;
		bounceCnt = 2;
		balls = new int[bounceCnt * 3];
		fallBlocks = new int[CAL_MAX_FALL_BLOCK * 3];

		if(Main.mode == Main.MODE_DEMO){
			stage = 0;
		} else if(Main.mode == Main.MODE_CHALL) {
			// A stored stage count of 0 is treated as stage 1 and saved, so a challenge run
			// resumes at its saved stage.
			PlayLogChall.stageCnt = (PlayLogChall.stageCnt == 0) ? 1 : PlayLogChall.stageCnt;
			PlayLogChall.save();
			stage = PlayLogChall.stageCnt;
		} else if(Main.mode == Main.MODE_PIECE) {
			stage = Main.stage;
		} else if(Main.mode == Main.MODE_MPIEC) {
			stage = Main.stage;
			movei = 0;
		} else if(Main.mode == Main.MODE_CHEAT){
			stage = 0;
		} else if(Main.mode == Main.MODE_TEST){
			stage = 0;
		}
		chgStage();
		// Runs after chgStage() because that call sets barLeft and barWidth and may replace the
		// balls array; nowBallCnt balls start from the bar centre.
		bc.AddBalls(balls, barLeft + barWidth/2, BAR_TOP, nowBallCnt);//ボール準備
	}

	/**
	 * Rebuilds the field for the current stage. It resets scores, timer and item state, sets
	 * strength and ball capacity per mode, composes or loads the stage bitmap, and lets
	 * BreakCore.SetBlocks create the blocks. The block count it returns is stored in allBlockCnt.
	 */
	public void chgStage(){
		scoreAT = 0;scoreDF = 0;damage = 0;
		frame = 0;
		pauseFlg = false;
		runItemFlg = false;
		jniRes = new int[6];
		aItemCnt = ItemLogActive.getList();
	    pItemCnt = ItemLogPause.getList();
	    Main.status = Main.STATUS_PRE;
		itemCnt = new int[8];
		// Cheat mode gets a full-width bar, otherwise 30*SCALE centred; e.g. SCALE 2 gives width
		// 60, left 130 and coloured ends of 12.
		barWidth = ((Main.mode == Main.MODE_CHEAT) ? GAME_WIDTH: 30 * SCALE);
		barLeft = GAME_WIDTH / 2 - barWidth/2;
		barAlpha = (int)(barWidth * 0.2);

		if(Main.mode == Main.MODE_CHALL){
			// Challenge strength grows every two stages: stages 1 to 5 give 1, 1, 2, 2, 3.
			pHp = (stage+1) / 2;
			// Reads the stars and records for the current selfScale; without that row the activity
			// finishes with mode -1.
			Cursor c = dbPB.rawQuery(
					"select"
					+ " star_score"
					+ ",star_time"
					+ ",hi_score_formal"
					+ ",fa_frame_formal"
					+ ",hi_score_informal"
					+ ",fa_frame_informal"
					+ " from chall where stage_type = "
					+ EtcLog.selfScale, null );
			if (c.moveToFirst()) {
				star_score = c.getInt(c.getColumnIndex("star_score"));
				star_time = c.getInt(c.getColumnIndex("star_time"));
				hi_score_formal = c.getInt(c.getColumnIndex("hi_score_formal"));
				fa_frame_formal = c.getInt(c.getColumnIndex("fa_frame_formal"));
				hi_score_informal = c.getInt(c.getColumnIndex("hi_score_informal"));
				fa_frame_informal = c.getInt(c.getColumnIndex("fa_frame_informal"));
			} else {
				c.close();
				Main.mode = -1;
				Main.playActivity.finish();
			}
			c.close();

			c = dbPB.rawQuery(
					"select"
					+ " go_score"
					+ ",d_base_frame"
					+ ",c_base_frame"
					+ ",b_base_frame"
					+ ",a_base_frame"
					+ ",s_base_frame"
					+ " from chall_base where stage_type = 1", null );
			if (c.moveToFirst()) {
				// The score threshold is multiplied by SCALE squared and the frame thresholds by
				// SCALE, e.g. a stored 1000 frames becomes 3000 at SCALE 3.
				go_score = c.getInt(c.getColumnIndex("go_score")) * SCALE*SCALE;
				d_base_frame = c.getInt(c.getColumnIndex("d_base_frame")) * SCALE;
				c_base_frame = c.getInt(c.getColumnIndex("c_base_frame")) * SCALE;
				b_base_frame = c.getInt(c.getColumnIndex("b_base_frame")) * SCALE;
				a_base_frame = c.getInt(c.getColumnIndex("a_base_frame")) * SCALE;
				s_base_frame = c.getInt(c.getColumnIndex("s_base_frame")) * SCALE;
			} else {
				c.close();
				Main.mode = -1;
				Main.playActivity.finish();
			}
			c.close();
		} else if(Main.mode == Main.MODE_PIECE) {
			pHp = 1;
			// Timed piece stage: the countdown starts at (80 - stage) seconds of frames, e.g.
			// stage 12 gives 68 seconds.
			frame = (80 - stage) * Main.FRAMES_PER_SECOND;
		} else if(Main.mode == Main.MODE_MPIEC) {
			pHp = 1;
		} else {
			// Other modes gain one strength per hundred stages, e.g. stage 250 gives 3, and the
			// cap below keeps it at most 15.
			pHp = (stage / 100) + 1;
		}
		if(pHp > 15) pHp = 15;//15まで
		 
		// Two balls per strength point are queued at the start.
		nowBallCnt = pHp * 2;
		// Ball capacity per mode: demo at least 20, cheat at least 50, MODE_STEAD two per strength
		// point, otherwise the sum of the two logged counts. The array is reallocated only when
		// the capacity changes.
		if(Main.mode == Main.MODE_DEMO){
			bounceCnt =  Math.max(20 , BaseLogStatus.bounceCnt + InstallLog.bounceCnt);
			balls = new int[bounceCnt * 3];
		} else if(Main.mode == Main.MODE_CHEAT){
			bounceCnt =  Math.max(50,BaseLogStatus.bounceCnt + InstallLog.bounceCnt + 10);
			balls = new int[bounceCnt * 3];
		} else if(Main.mode == Main.MODE_STEAD) {
			bounceCnt = pHp * 2;
			balls = new int[bounceCnt * 3];
		} else if(bounceCnt != BaseLogStatus.bounceCnt + InstallLog.bounceCnt){
			bounceCnt = BaseLogStatus.bounceCnt + InstallLog.bounceCnt;
			//ボールの数を変更
			if(balls != null){
				// Leading ball entries are kept: growing pads with zeros and shrinking drops the
				// tail.
				int[] tempBalls = new int[bounceCnt * 3];
				j = Math.min(tempBalls.length, balls.length);
				for(idx = 0; idx < j; idx++){
					tempBalls[idx] = balls[idx];
				}
				balls = new int[bounceCnt * 3];
				System.arraycopy(tempBalls, 0, balls, 0, tempBalls.length);
			} else {
				balls = new int[bounceCnt * 3];
			}

		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bmpStage = null;
		if(Main.mode == Main.MODE_CHALL){
			// Challenge stages are composed on a blank 160x110-unit canvas from one stage image
			// and its mirror image. Each copy picks one of the two when getRandom(0,100) is even
			// (51 of 101 values). Stage n places copies at random spots in regions: 1 anywhere, 2
			// in the left and right halves, 3 across the top plus the two bottom quadrants, 4 in
			// all four quadrants, and 5 in the four quadrants plus the centre.
			bmpBase = Bitmap.createBitmap(160 * SCALE, 110 * SCALE, Bitmap.Config.ARGB_8888);
			Canvas bmpBaseCanvas = new Canvas(bmpBase);
			Bitmap tbmpStage = BitmapFactory.decodeResource(Main.view.getResources(), R.drawable.stage_chall , options);
			int bmw = tbmpStage.getWidth() * SCALE / BSCALE;
			int bmh = tbmpStage.getHeight() * SCALE / BSCALE;
			Bitmap scaledStage = Bitmap.createScaledBitmap(tbmpStage, bmw, bmh, true);
			bmw = scaledStage.getWidth();
			bmh = scaledStage.getHeight();
			Matrix matrix = new Matrix();
			matrix.preScale(-1, 1);
			Bitmap flippedStage = Bitmap.createBitmap(scaledStage, 0, 0, bmw, bmh, matrix, true);
			switch(stage){
				case 1:
					bmpBaseCanvas.drawBitmap(
							(getRandom(0,100) % 2 == 0 ? scaledStage : flippedStage),
							getRandom(0, bmpBase.getWidth() - bmw),
							getRandom(0, bmpBase.getHeight() - bmh),
							barPaintL);
					break;
				case 2:
					bmpBaseCanvas.drawBitmap(
							(getRandom(0,100) % 2 == 0 ? scaledStage : flippedStage),
							getRandom(0, bmpBase.getWidth() / 2 - bmw), 
							getRandom(0, bmpBase.getHeight() - bmh),
							barPaintL);
					bmpBaseCanvas.drawBitmap(
							(getRandom(0,100) % 2 == 0 ? scaledStage : flippedStage),
							getRandom(bmpBase.getWidth() / 2, bmpBase.getWidth() - bmw),
							getRandom(0, bmpBase.getHeight() - bmh),
							barPaintL);
					break;
				case 3:
					bmpBaseCanvas.drawBitmap(
							(getRandom(0,100) % 2 == 0 ? scaledStage : flippedStage),
							getRandom(0, bmpBase.getWidth() - bmw), 
							getRandom(0, bmpBase.getHeight() / 2 - bmh),
							barPaintL);
					bmpBaseCanvas.drawBitmap(
							(getRandom(0,100) % 2 == 0 ? scaledStage : flippedStage),
							getRandom(0, bmpBase.getWidth() / 2 - bmw), 
							getRandom(bmpBase.getHeight() / 2, bmpBase.getHeight() - bmh),
							barPaintL);
					bmpBaseCanvas.drawBitmap(
							(getRandom(0,100) % 2 == 0 ? scaledStage : flippedStage),
							getRandom(bmpBase.getWidth() / 2, bmpBase.getWidth() - bmw),
							getRandom(bmpBase.getHeight() / 2, bmpBase.getHeight() - bmh),
							barPaintL);
					break;
				case 4:
					bmpBaseCanvas.drawBitmap(
							(getRandom(0,100) % 2 == 0 ? scaledStage : flippedStage),
							getRandom(0, bmpBase.getWidth() / 2 - bmw), 
							getRandom(0, bmpBase.getHeight() / 2 - bmh),
							barPaintL);
					bmpBaseCanvas.drawBitmap(
							(getRandom(0,100) % 2 == 0 ? scaledStage : flippedStage),
							getRandom(bmpBase.getWidth() / 2, bmpBase.getWidth() - bmw), 
							getRandom(0, bmpBase.getHeight() / 2 - bmh),
							barPaintL);
					bmpBaseCanvas.drawBitmap(
							(getRandom(0,100) % 2 == 0 ? scaledStage : flippedStage),
							getRandom(0, bmpBase.getWidth() / 2 - bmw),
							getRandom(bmpBase.getHeight() / 2, bmpBase.getHeight() - bmh),
							barPaintL);
					bmpBaseCanvas.drawBitmap(
							(getRandom(0,100) % 2 == 0 ? scaledStage : flippedStage),
							getRandom(bmpBase.getWidth() / 2, bmpBase.getWidth() - bmw),
							getRandom(bmpBase.getHeight() / 2, bmpBase.getHeight() - bmh),
							barPaintL);
					break;
				case 5:
					bmpBaseCanvas.drawBitmap(
							(getRandom(0,100) % 2 == 0 ? scaledStage : flippedStage),
							getRandom(0, bmpBase.getWidth() / 2 - bmw), 
							getRandom(0, bmpBase.getHeight() / 2 - bmh),
							barPaintL);
					bmpBaseCanvas.drawBitmap(
							(getRandom(0,100) % 2 == 0 ? scaledStage : flippedStage),
							getRandom(bmpBase.getWidth() / 2, bmpBase.getWidth() - bmw), 
							getRandom(0, bmpBase.getHeight() / 2 - bmh),
							barPaintL);
					bmpBaseCanvas.drawBitmap(
							(getRandom(0,100) % 2 == 0 ? scaledStage : flippedStage),
							getRandom(0, bmpBase.getWidth() / 2 - bmw),
							getRandom(bmpBase.getHeight() / 2, bmpBase.getHeight() - bmh),
							barPaintL);
					bmpBaseCanvas.drawBitmap(
							(getRandom(0,100) % 2 == 0 ? scaledStage : flippedStage),
							getRandom(bmpBase.getWidth() / 2, bmpBase.getWidth() - bmw),
							getRandom(bmpBase.getHeight() / 2, bmpBase.getHeight() - bmh),
							barPaintL);
					bmpBaseCanvas.drawBitmap(
							(getRandom(0,100) % 2 == 0 ? scaledStage : flippedStage),
							(bmpBase.getWidth() - bmw) / 2,
							(bmpBase.getHeight() - bmh) / 2,
							barPaintL);
					break;
			}
			// Blocks are built from the composed canvas itself.
			bc.SetBlocks(
					jniRes,
					bitmap,
					bmpBase,
					SCALE,
					8,
					pHp,
					balls,
					fallBlocks);
		} else if(Main.mode == Main.MODE_PIECE && stage % 10 == 2) {
			// Resource names come from the tens digit of the stage, e.g. stage 32 loads "piece3"
			// as background and "piece3j" as the block image.
			Bitmap tBmpBase =  BitmapFactory.decodeResource(
					Main.view.getResources(),
					Main.view.getResources().getIdentifier("piece" + stage / 10, "drawable", Main.mAppContext.getPackageName()),
					options);
			Bitmap tBmpStage =  BitmapFactory.decodeResource(
					Main.view.getResources(),
					Main.view.getResources().getIdentifier("piece" + (stage / 10) + "j", "drawable", Main.mAppContext.getPackageName()),
					options);
			if(BSCALE != SCALE){
				int bmw = tBmpBase.getWidth() * SCALE / BSCALE;
				int bmh = tBmpBase.getHeight() * SCALE / BSCALE;
				bmpBase = Bitmap.createScaledBitmap(tBmpBase, bmw, bmh, true);
				bmw = tBmpStage.getWidth() * SCALE / BSCALE;
				bmh = tBmpStage.getHeight() * SCALE / BSCALE;
				bmpStage = Bitmap.createScaledBitmap(tBmpStage, bmw, bmh, true).copy(Bitmap.Config.ARGB_8888, true);
			} else {
				bmpBase = tBmpBase.copy(Bitmap.Config.ARGB_8888, true);
				bmpStage = tBmpStage.copy(Bitmap.Config.ARGB_8888, true);
			}
			
			bc.SetBlocks(
					jniRes,
					bitmap,
					bmpStage,
					SCALE,
					1,
					pHp,
					balls,
					fallBlocks);
		} else if(Main.mode == Main.MODE_PIECE && stage % 10 == 1) {
			// These stages read an app-private file named from the stage and BSCALE, e.g. stage 21
			// at BSCALE 2 reads "piece212.png".
			String bmpId = "piece" + stage + BSCALE;
			Bitmap tBmpBase = getPngToBitmap(bmpId);
			// Without that file the stage can't be built: it stops and the activity ends with
			// mode -1.
			if(tBmpBase == null){
				Main.status = Main.STATUS_DIALOG;
				Main.mode = -1;
				Main.playActivity.finish();
				return;
			}
			if(BSCALE != SCALE){
				int bmw = tBmpBase.getWidth() * SCALE / BSCALE;
				int bmh = tBmpBase.getHeight() * SCALE / BSCALE;
				bmpBase = Bitmap.createScaledBitmap(tBmpBase, bmw, bmh, true).copy(Bitmap.Config.ARGB_8888, true);
			} else {
				bmpBase = tBmpBase.copy(Bitmap.Config.ARGB_8888, true);
			}
			bc.SetBlocks(
					jniRes,
					bitmap,
					bmpBase,
					SCALE,
					5,
					pHp,
					balls,
					fallBlocks);
		} else if(Main.mode == Main.MODE_MPIEC) {
			Bitmap tBmpBase;
			int chgtype;
			// Below 10 the base is the "piece" image with build type 18; otherwise stage is
			// reduced to its last digit and the "release" image is used with type 17. process()
			// later pairs these with move types 8 and 7.
			if(Main.stage < 10){
				chgtype = 18;
				tBmpBase =  BitmapFactory.decodeResource(
						Main.view.getResources(),
						Main.view.getResources().getIdentifier("piece" + stage, "drawable", Main.mAppContext.getPackageName()),
						options);
			} else {
				chgtype = 17;
				stage %= 10;
				tBmpBase =  BitmapFactory.decodeResource(
						Main.view.getResources(),
						Main.view.getResources().getIdentifier("release" + stage, "drawable", Main.mAppContext.getPackageName()),
						options);
			}
			if(BSCALE != SCALE){
				int bmw = tBmpBase.getWidth() * SCALE / BSCALE;
				int bmh = tBmpBase.getHeight() * SCALE / BSCALE;
				bmpBase = Bitmap.createScaledBitmap(tBmpBase, bmw, bmh, true).copy(Bitmap.Config.ARGB_8888, true);
			} else {
				bmpBase = tBmpBase.copy(Bitmap.Config.ARGB_8888, true);
			}
			// movei is the number of base rows beyond the 70*SCALE rows first in view, e.g. a 300
			// px base at SCALE 2 leaves 160; draw() shifts the base up by it.
			movei = bmpBase.getHeight() - 70 * SCALE;
			if(Main.stage < 10){
				// Stages below 10 get a countdown of height / 10 * 2 seconds, e.g. 60 seconds for
				// a 300 px base.
				frame = (bmpBase.getHeight()/10 * 2) * Main.FRAMES_PER_SECOND;
			}
			bc.SetBlocks(
					jniRes,
					bitmap,
					bmpBase,
					SCALE,
					chgtype,
					pHp,
					balls,
					fallBlocks);
		} else {
			// Default stages load "stageb<n>" as background and "stage<n>" as the block image.
			Bitmap tBmpBase =  BitmapFactory.decodeResource(
					Main.view.getResources(),
					Main.view.getResources().getIdentifier("stageb" + stage, "drawable", Main.mAppContext.getPackageName()),
					options);
			Bitmap tBmpStage =  BitmapFactory.decodeResource(
					Main.view.getResources(),
					Main.view.getResources().getIdentifier("stage" + stage, "drawable", Main.mAppContext.getPackageName()),
					options);
			if(BSCALE != SCALE){
				int bmw = tBmpBase.getWidth() * SCALE / BSCALE;
				int bmh = tBmpBase.getHeight() * SCALE / BSCALE;
				bmpBase = Bitmap.createScaledBitmap(tBmpBase, bmw, bmh, true);
				bmw = tBmpStage.getWidth() * SCALE / BSCALE;
				bmh = tBmpStage.getHeight() * SCALE / BSCALE;
				bmpStage = Bitmap.createScaledBitmap(tBmpStage, bmw, bmh, true).copy(Bitmap.Config.ARGB_8888, true);
			} else {
				bmpBase = tBmpBase.copy(Bitmap.Config.ARGB_8888, true);
				bmpStage = tBmpStage.copy(Bitmap.Config.ARGB_8888, true);
			}
			bc.SetBlocks(
					jniRes,
					bitmap,
					bmpStage,
					SCALE,
					0,
					pHp,
					balls,
					fallBlocks);
		}
		// A count of 0 is replaced by 1, so the coin share and the BLOCKS percentage, which divide
		// by allBlockCnt, cannot divide by zero. The sizes and mutability of the bitmaps go into
		// an error dialog.
		allBlockCnt = jniRes[1];
		if(allBlockCnt == 0){
			allBlockCnt = 1;
			Main.status = Main.STATUS_DIALOG;
			toastMsg = "作成されたブロックが０個とは、バグだなこりゃ。終了します＾＾；";
			showToast();
			dialogData = new Bundle();
			dialogData.putString("error_text01", "bitmap : " + bitmap.getWidth() + "/" + bitmap.getHeight() + "/" + bitmap.isMutable());
			Main.error_img01 = bitmap;
			if (bmpStage != null){
				dialogData.putString("error_text02", "bmpStage : " + bmpStage.getWidth() + "/" + bmpStage.getHeight() + "/" + bmpStage.isMutable());
				Main.error_img02 = bmpStage;
			}	
			Main.playActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (!Main.playActivity.isFinishing()) {
                        Main.playActivity.showDialog(PlayActivity.DIALOG_ERROR, dialogData);
                    }
                }
            });
		}
	}


	/**
	 * Reads an app-private file "<name>.png" fully into memory and decodes it; returns null when
	 * the file is missing, an IOException occurs or the bytes do not decode.
	 */
	private Bitmap getPngToBitmap(String fileName) {
		Bitmap bm = null;
		try {
			// 画像ファイルを読み込む
			InputStream input = Main.playActivity.openFileInput(fileName + ".png");
			BufferedInputStream bufferedInput = new BufferedInputStream(input);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int r;
			while ((r = bufferedInput.read(buffer)) >= 0) {
				out.write(buffer, 0, r);
			}
			final byte[] byteData = out.toByteArray();

			bm = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);

			// 各InputStreamをクローズする
			input.close();
			bufferedInput.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}
	/**
	 * Uniform integer in the inclusive range [min, max], e.g. (0, 100) gives one of 101 values.
	 */
	private static int getRandom(int min, int max) {
		int ret = (int) Math.floor(Math.random() * (max - min + 1)) + min;
		return ret;
	}

	/**
	 * Places the item box, the two item-navigation boxes, the pause box and the move panel beside
	 * the field in landscape or below it in portrait. The icon destination rectangle is built last
	 * from the item box.
	 */
	public void chgSur(){

		selItemType = 0;
		GAME_TOP = 0;
		GAME_LEFT = 0;

		// Landscape at SCALE 2: INVL_LEFT 320, ITEM_LEFT 340, INVR_LEFT 420, pause row at top 80,
		// move panel from top 160.
		if(Main.isYoko){
			INVL_TOP = GAME_TOP;
			INVL_LEFT = GAME_LEFT + GAME_WIDTH;
			ITEM_TOP = GAME_TOP;
			ITEM_LEFT = INVL_LEFT + ITEM_SIZE/ 2;
			INVR_TOP = GAME_TOP;
			INVR_LEFT = ITEM_LEFT + ITEM_SIZE;
			PAUS_TOP = INVL_TOP + ITEM_SIZE;
			PAUS_LEFT = GAME_LEFT + GAME_WIDTH;
			MOVE_TOP = PAUS_TOP + PAUS_HEIGHT;
			MOVE_LEFT = GAME_LEFT + GAME_WIDTH;
		} else {
			// Portrait at SCALE 2: pause box at (0,320), left box at x 80, item box at 160, right
			// box at 240, move panel from y 400.
			PAUS_TOP = GAME_TOP + GAME_HEIGHT;
			PAUS_LEFT = GAME_LEFT;
			INVL_TOP = GAME_TOP + GAME_HEIGHT;
			INVL_LEFT = PAUS_LEFT + PAUS_HEIGHT;
			ITEM_TOP = GAME_TOP + GAME_HEIGHT;
			ITEM_LEFT = INVL_LEFT + ITEM_SIZE;
			INVR_TOP = GAME_TOP + GAME_HEIGHT;
			INVR_LEFT = ITEM_LEFT + ITEM_SIZE;
			MOVE_TOP = PAUS_TOP + PAUS_HEIGHT;
			MOVE_LEFT = GAME_LEFT;
		}
		// The icon is drawn inset by 2*SCALE on each side of the item box.
		dst = new Rect(ITEM_LEFT + 2*SCALE, ITEM_TOP + 2*SCALE, ITEM_LEFT + ITEM_SIZE - 2*SCALE, ITEM_TOP + ITEM_SIZE - 2*SCALE); 
	}

	/**
	 * Runs one tick. It drains all queued touch events, applies automatic bar movement, and
	 * handles stage end or the paused state. Otherwise it runs one simulation step and checks the
	 * per-mode clear, timeout and defeat rules.
	 */
	public void process(){
		//入力処理など
		for(;;){
			MotionEvent event = Main.event(); 
			if (event == null) break;
			// In demo mode any touch ends the activity.
			if(Main.mode == Main.MODE_DEMO){
				// デモ中の入力で終了
				Main.playActivity.finish();
				return;
			}
			eventX=event.getX();
			eventY=event.getY();
			// Portrait at saved scale 1 undoes the canvas scaling draw() applies, so touch
			// coordinates match what is drawn.
			if(!Main.isYoko && EtcLog.selfScale == 1 && EtcLog.getViewScale() >= 1){
				eventX /= EtcLog.getViewScale();
				eventY /= EtcLog.getViewScale();
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:				
				// A touch or drag in the field centres the bar on the finger unless a landscape
				// drag is active. While paused with item 3 or 5 selected and not yet running, it
				// also moves the target point.
				if(eventX >= GAME_LEFT && eventX <= GAME_LEFT + GAME_WIDTH && eventY > GAME_TOP && eventY < GAME_HEIGHT ){
					if(!touchedMove){
						barLeft = (int)(eventX - GAME_LEFT - barWidth/2);
					}
					if(pauseFlg){
						if( (!runItemFlg) && (selItemType == 3 || selItemType == 5)){
							itemPointX = (int)eventX;
							itemPointY = (int)eventY;
						}
					}
				} else if(eventX > MOVE_LEFT && eventY > MOVE_TOP) { 
					// Landscape moves the bar by the finger's movement since the last event,
					// keeping the bar centre inside the field (left edge between -barWidth/2 and
					// GAME_WIDTH - barWidth/2); portrait centres it on the finger.
					if(Main.isYoko){
							if(touchedMove){
								barLeft += (int)(eventX - touchedMoveX);
								if( barLeft < - (barWidth/2 )){
									barLeft = - (barWidth/2 );
								}
								if( barLeft > GAME_WIDTH - (barWidth/2 )){
									barLeft = GAME_WIDTH - (barWidth/2 );
								}
								touchedMoveX = (int)eventX;
							}
					} else {
						barLeft = (int)(eventX - GAME_LEFT - barWidth/2);
					}
				}
				// ACTION_DOWN always passes; an ACTION_MOVE passes only 250 ms after the last
				// accepted tap. Otherwise only the continuous bar movement above has run for this
				// event.
				if(System.currentTimeMillis() -  clickTime > 250 || event.getAction() == MotionEvent.ACTION_DOWN ){
					clickTime = System.currentTimeMillis();
				} else {
					break;
				}
				
				if(eventX >= GAME_LEFT && eventX <= GAME_LEFT + GAME_WIDTH && eventY >= GAME_TOP && eventY < GAME_HEIGHT ){
					barLeft = (int)(eventX - GAME_LEFT - barWidth/2);
					// A tap in the field launches one ball when none are in play, or at any time
					// in cheat mode, but never in piece mode.
					if(Main.mode != Main.MODE_PIECE && (nowBallCnt <= 0 || Main.mode == Main.MODE_CHEAT) ){
						bc.AddBalls(balls, barLeft + barWidth/2, BAR_TOP, 1);
					}
					if(pauseFlg){
						if( (!runItemFlg) && (selItemType == 3 || selItemType == 5)){
							itemPointX = (int)eventX;
							itemPointY = (int)eventY;
						}
					}
				} else if(eventX > ITEM_LEFT && eventX < ITEM_LEFT + ITEM_SIZE  && eventY > ITEM_TOP && eventY < ITEM_TOP + ITEM_SIZE ){
					if(pauseFlg){
						if(!runItemFlg){
							// Selecting a pause item needs one in stock (or cheat mode). Items 3
							// and 5 need a target, which starts at the field centre.
							if(ItemLogPause.isItem(vPItemIdx % 8 + 1) || (Main.mode == Main.MODE_CHEAT) ){
								selItemType = vPItemIdx % 8 + 1;
							} else {
								selItemType = 0;
							}
							if(selItemType == 3 || selItemType == 5){
								itemPointX = GAME_LEFT + GAME_WIDTH / 2;
								itemPointY = GAME_TOP + GAME_HEIGHT / 2;
							} else {
								itemPointX = -1;
								itemPointY = -1;
							}
						}
					} else {
						// Holding is checked below, where a missing item gives the "no item" toast.
						selItemType = vAItemIdx + 1;
						// When item 8 is already on or off, a tap flips it between 1 and 2; when
						// its slot is 0, it is activated below.
						if(selItemType == 8){
							if(itemCnt[vAItemIdx] == 1){
								itemCnt[vAItemIdx] = 2;
							} else if (itemCnt[vAItemIdx] == 2) {
								itemCnt[vAItemIdx] = 1;
							}
						}
						if(selItemType > 0){
							// An item with slot 0 is activated. One running with fewer than 150
							// frames left (item 8 excluded) can be used again, which adds time in
							// goActiveItem(). With 150 or more frames left the tap does nothing.
							if(itemCnt[vAItemIdx] == 0){
								if(ItemLogActive.isItem(selItemType) || (Main.mode == Main.MODE_CHEAT)){
									// The wide-bar item is refused while the full-width bar (slot
									// 6) is running.
									if(selItemType == 2 && itemCnt[6] >0 ){
											toastMsg = "Cheat Bar Ranning!!";
											showToast();
											selItemType = 0; 
									} else {
										// With activeConfirmFlg set, a confirmation dialog is
										// shown instead of activating here.
										if(BaseLogStatus.activeConfirmFlg){ 
	        								Main.playActivity.runOnUiThread(new Runnable() {
	        					                public void run() {
	        					                    if (!Main.playActivity.isFinishing()) {
	        					                        Main.playActivity.showDialog(PlayActivity.DIALOG_ACTIVE_ITEM, null);
	        					                    }
	        					                }
	        					            });
										} else {
											goActiveItem();
										}
									}
								} else {
									toastMsg = Main.mAppContext.getString(R.string.msg_err_noitem);
									showToast();
									selItemType = 0;
								}
							} else if(itemCnt[vAItemIdx] < 150 && selItemType != 8){
								if(ItemLogActive.isItem(selItemType) || (Main.mode == Main.MODE_CHEAT)){
									if(BaseLogStatus.activeConfirmFlg){
	        								Main.playActivity.runOnUiThread(new Runnable() {
	        					                public void run() {
	        					                    if (!Main.playActivity.isFinishing()) {
	        					                        Main.playActivity.showDialog(PlayActivity.DIALOG_ACTIVE_ITEM, null);
	        					                    }
	        					                }
	        					            });
									} else {
										goActiveItem();
									}
								} else {
									toastMsg = Main.mAppContext.getString(R.string.msg_err_noitem);
									showToast();
									selItemType = 0;
								}
							}
						}
					}
				} else if(eventX > INVL_LEFT && eventX < INVL_LEFT + ITEM_SIZE  && eventY > INVL_TOP && eventY < INVL_TOP + ITEM_SIZE ){
					// Left box while paused: with nothing selected it steps the pause list back
					// one with wrap (0 becomes 7). With an item selected it starts it, consuming
					// one from stock unless in cheat mode; if none can be taken it does not start.
					if(pauseFlg){
						if(selItemType == 0){
							vPItemIdx = (vPItemIdx + 7) % 8;
							selItemType = 0;
						} else {
							if(Main.mode == Main.MODE_CHEAT){
								itemActionCnt = 0;
								runItemFlg = true;
							} else {
								if(ItemLogPause.dec(selItemType)){
									itemActionCnt = 0;
									runItemFlg = true;
									pItemCnt = ItemLogPause.getList();
								} 
							}
						}
					} else {
						// The active list cannot be scrolled while the falling effect of slot 3
						// runs, because draw() uses the selected slot to show it.
						if(itemCnt[3] == 0){
							vAItemIdx= (vAItemIdx + 7)  % 8;
						}
					}
				} else if(eventX > INVR_LEFT && eventX < INVR_LEFT + ITEM_SIZE  && eventY > INVR_TOP && eventY < INVR_TOP + ITEM_SIZE ){
					if(pauseFlg){
						// Right box while paused: with nothing selected it steps forward,
						// otherwise it cancels the selection and any running item.
						if(selItemType == 0){
							vPItemIdx = (vPItemIdx + 1) % 8;
							selItemType = 0;
						} else {
							selItemType = 0;
							itemActionCnt = 0;
							runItemFlg = false;
						}
					} else {
						if(itemCnt[3] == 0){
							vAItemIdx= (vAItemIdx + 1)  % 8;
						}
					}
				} else if(eventX > PAUS_LEFT && eventY > PAUS_TOP && eventY < MOVE_TOP ){
					pauseFlg = !pauseFlg;
					selItemType = 0;
					itemActionCnt = 0;
					runItemFlg = false;
					if(pauseFlg){
						bc.CalPause(
								jniRes,
								bitmap,
								bmpPause,
								balls,
								fallBlocks);
						nowBlockCnt = jniRes[1];
					}
				} else if(eventX > MOVE_LEFT && eventY > MOVE_TOP) {
					if(Main.isYoko){
						touchedMove = true;
						touchedMoveX = (int)eventX;
						touchedMoveY = (int)eventY;
					} else {
						barLeft = (int)(eventX - GAME_LEFT - barWidth/2);
					}
					if(nowBallCnt <= 0 || Main.mode == Main.MODE_CHEAT){
						bc.AddBalls(balls, barLeft + barWidth/2, BAR_TOP, 1);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				touchedMove = false;

			}
		}

		// In demo mode, or with item 8 on and not paused, the bar follows the first ball: its x is
		// the low 16 bits of balls[0], cast to short for the sign, minus SCALE. A full-width bar
		// is pinned to the left edge, and a ball is relaunched when none are in play.
		if(Main.mode == Main.MODE_DEMO || ((!pauseFlg) && itemCnt[7] == 1)){
			barLeft = (short)(balls[0] & 0xffff) - 1 * SCALE;
			if(itemCnt[6] > 0){
				barLeft = GAME_LEFT;
			}
			if(nowBallCnt <= 0){
				bc.AddBalls(balls, barLeft + barWidth/2, BAR_TOP, 1);
			}
		}
		
		// Labels are reset every tick and overridden below while paused.
		pausMsgId = R.string.msg_paus; 
		pausLsgId = R.string.msg_item_nav_l;
		pausRsgId = R.string.msg_item_nav_r;

		if(Main.status > Main.STATUS_PLAY){
			// A finished challenge stage leads to the next one unless stage is 0, which marks a
			// completed run. chgStage() sets STATUS_PRE, so the finish check just below does not
			// end the activity after a stage change.
			if(Main.mode == Main.MODE_CHALL && Main.status == Main.STATUS_END){
				if(stage == 0){
					Main.mode = -1;
					Main.playActivity.finish();
				} else {
					chgStage();
				}
			}
			if(Main.status == Main.STATUS_END){
				Main.playActivity.finish();
			}
		} else if(pauseFlg) {
			//ポーズ処理　一時停止
			pausMsgId = R.string.msg_paus_reset; 
			// While paused the timer runs only when a pause item is selected, counting in the same
			// direction as in play.
			if(selItemType > 0 ){
				pausLsgId = R.string.msg_item_action;
				pausRsgId = R.string.msg_item_reset;
				if(runItemFlg){
					pausLsgId = R.string.msg_item_exe;
					pausRsgId = R.string.msg_item_exe;
				}
				//アイテム使用時動作
				if(Main.mode == Main.MODE_PIECE || (Main.mode == Main.MODE_MPIEC && Main.stage < 10)){
					frame--;
				} else {
					frame++;
				}
				// Elapsed milliseconds are frame * 1000 / FRAMES_PER_SECOND; in challenge mode the
				// frames of earlier stages are added in long arithmetic.
				elapsedTime.setTimeInMillis(frame*1000/Main.FRAMES_PER_SECOND);
				if(Main.mode == Main.MODE_CHALL){
					elapsedTime.setTimeInMillis((PlayLogChall.totalFrame + frame)*1000L/Main.FRAMES_PER_SECOND);
				}
			}
		} else {//ゲーム処理
			Main.status = Main.STATUS_PLAY;
			// Timed piece stages of kind 2 run the moving variant only on every tenth frame; its
			// jniRes[5] adds to the damage that drains HP.
			if(Main.mode == Main.MODE_PIECE && stage % 10 == 2 && frame % 10 == 0){
				bc.CalProcessMove(
						jniRes,
						bitmap,
						balls,
						fallBlocks,
						barLeft,
						BAR_TOP,
						barWidth,
						SCALE,
						itemCnt);
				damage += jniRes[5];
			} else {
				bc.CalProcess(
						jniRes,
						bitmap,
						balls,
						fallBlocks,
						barLeft,
						BAR_TOP,
						barWidth,
						SCALE,
						itemCnt);
			}
			
			if(Main.mode == Main.MODE_PIECE || (Main.mode == Main.MODE_MPIEC && Main.stage < 10)){
				frame--;
			} else {
				frame++;
			}
			nowBallCnt = jniRes[0];
			nowBlockCnt = jniRes[1];
			nowFallBlockCnt = jniRes[2];
			scoreAT += jniRes[3];
			scoreDF += jniRes[4];
			// In MODE_MPIEC, while rows remain and the step reports 1 in jniRes[5], CalPieceMove
			// can scroll the base. On success it returns the new remaining row count and the
			// blocks added.
			if(Main.mode == Main.MODE_MPIEC && movei > 0 && jniRes[5] == 1){
					int pieceType = (Main.stage < 10) ? 8 : 7;
					if(bc.CalPieceMove(
							jniRes,
							bitmap,
							bmpBase,
							SCALE,
							pieceType,
							pHp,
							movei)==1){
						movei = jniRes[0];
						nowBlockCnt += jniRes[1];
					}
			}
			elapsedTime.setTimeInMillis(frame*1000/Main.FRAMES_PER_SECOND);
			// Demo and cheat modes rebuild stage 0 when every block and falling block is gone.
			if(Main.mode == Main.MODE_DEMO || Main.mode == Main.MODE_CHEAT){				
				//フリーモード　ExTRIALモード　
				if(nowBlockCnt == 0 && nowFallBlockCnt == 0){
					stage = 0;
					chgStage();
				}
			} else if(Main.mode == Main.MODE_CHALL){
				elapsedTime.setTimeInMillis((PlayLogChall.totalFrame + frame)*1000L/Main.FRAMES_PER_SECOND);
				//チャレンジモード
				if(nowBlockCnt == 0 && nowFallBlockCnt == 0){
					if(stage == 1){
						PlayLogChall.totalScore = scoreAT + scoreDF;
						PlayLogChall.totalFrame = frame;
					} else {
						PlayLogChall.totalScore += (scoreAT + scoreDF);
						PlayLogChall.totalFrame += frame;
					}
					Main.status = Main.STATUS_DIALOG;
					dialogData = new Bundle();
					dialogData.putInt("stageCnt", PlayLogChall.stageCnt);
					dialogData.putInt("now_score", (int)PlayLogChall.totalScore);
					dialogData.putInt("now_frame", (int)PlayLogChall.totalFrame);
					dialogData.putInt("max_score", hi_score_informal);
					dialogData.putInt("fa_frame", fa_frame_informal);
					dialogData.putInt("comp_coin", (scoreAT + scoreDF) / allBlockCnt);
					BaseLogStatus.shopCoin += (scoreAT + scoreDF) / allBlockCnt;
					// Stages 1 to 4 advance; clearing stage 5 ends the run, grants a ball and 100
					// coins, and settles records, stars and rewards below.
					if(stage < 5){
						stage++;
					} else {
						ReviewLog.viewFlg = true;
						ReviewLog.save();
						BaseLogStatus.bounceCnt++;
						PlayLogChall.bounceCnt++;
						BaseLogStatus.shopCoin += 100;
						stage = 0;
						dialogData.putInt("grade_from",star_score + star_time);
						idx = 0;
						j = 0;
						if (PlayLogChall.totalScore > hi_score_informal) {
							ContentValues values = new ContentValues();
							values.put("scale", SCALE);
							values.put("hi_score_informal", PlayLogChall.totalScore);
							dbPB.update("chall", values,  "stage_type = " + EtcLog.selfScale , null);
						}
						// The score star is granted once, when none is held and the run total
						// reaches the scaled threshold.
						if ((star_score == 0) && PlayLogChall.totalScore >= go_score) {
							BaseLogStatus.bounceCnt++;
							PlayLogChall.bounceCnt++;
							idx++;
							star_score++;
							ContentValues values = new ContentValues();
							values.put("scale", SCALE);
							values.put("star_score", star_score);
							dbPB.update("chall", values, "stage_type = "
									+ EtcLog.selfScale, null);
						}
						if (PlayLogChall.totalFrame < fa_frame_informal) {
							ContentValues values = new ContentValues();
							values.put("scale", SCALE);
							values.put("fa_frame_informal", PlayLogChall.totalFrame);
							dbPB.update("chall", values, "stage_type = " + EtcLog.selfScale, null);
						}
						// Time stars are checked in sequence, so one run can earn several, e.g.
						// star_time 1 with a total under the c and b thresholds but not a gives
						// two stars and star_time 3; each star adds a ball.
						if(star_time < 5){
							if ((star_time == 0) && PlayLogChall.totalFrame < d_base_frame) {
								BaseLogStatus.bounceCnt++;
								PlayLogChall.bounceCnt++;
								j++;
								star_time++;
							}
							if ((star_time == 1) && PlayLogChall.totalFrame < c_base_frame) {
								BaseLogStatus.bounceCnt++;
								PlayLogChall.bounceCnt++;
								j++;
								star_time++;
							}
							if ((star_time == 2) && PlayLogChall.totalFrame < b_base_frame) {
								BaseLogStatus.bounceCnt++;
								PlayLogChall.bounceCnt++;
								j++;
								star_time++;
							}
							if ((star_time == 3) && PlayLogChall.totalFrame < a_base_frame) {
								BaseLogStatus.bounceCnt++;
								PlayLogChall.bounceCnt++;
								j++;
								star_time++;
							}
							if ((star_time == 4) && PlayLogChall.totalFrame < s_base_frame) {
								BaseLogStatus.bounceCnt++;
								PlayLogChall.bounceCnt++;
								j++;
								star_time++;
							}
							if(j>0){
								ContentValues values = new ContentValues();
								values.put("scale", SCALE);
								values.put("star_time", star_time);
								dbPB.update("chall", values, "stage_type = "
										+ EtcLog.selfScale, null);
							}
						}
						
						// Rewards depend on the fastest time tier reached and walk a ladder: D
						// pieces to their maximum, unlock D, then C, B, A and S the same way. Each
						// result gives only the first step not yet done. The last step of each
						// tier is random: ran is 1 to 100 and must be below the rate, so rate 30
						// succeeds for 29 of 100 values.
						if(PlayLogChall.totalFrame < s_base_frame){
							if(PieceLogD.pieceCnt<PieceLogD.MaxCnt){
								PieceLogD.pieceCnt++;
								PieceLogD.save();
								dialogData.putString("msg1","Get!!" + Main.mAppContext.getString(R.string.button_dgame));
							} else if (!PieceLogD.unLockFlg) {
								PieceLogD.unLockFlg = true;
								PieceLogD.save();
								dialogData.putString("msg1",Main.mAppContext.getString(R.string.button_dgame) + " ハバネエロ解錠！！");
							} else if(PieceLogC.pieceCnt<PieceLogC.MaxCnt){
								PieceLogC.pieceCnt++;
								PieceLogC.save();
								dialogData.putString("msg1","Get!!" + Main.mAppContext.getString(R.string.button_cgame));
							} else if (!PieceLogC.unLockFlg) {
								PieceLogC.unLockFlg = true;
								PieceLogC.save();
								dialogData.putString("msg1",Main.mAppContext.getString(R.string.button_cgame) + " ハバネエロ解錠！！");
							} else if(PieceLogB.pieceCnt<PieceLogB.MaxCnt){
								PieceLogB.pieceCnt++;
								PieceLogB.save();
								dialogData.putString("msg1","Get!!" + Main.mAppContext.getString(R.string.button_bgame));
							} else if (!PieceLogB.unLockFlg) {
								PieceLogB.unLockFlg = true;
								PieceLogB.save();
								dialogData.putString("msg1",Main.mAppContext.getString(R.string.button_bgame) + " ハバネエロ解錠！！");
							} else if(PieceLogA.pieceCnt<PieceLogA.MaxCnt){
								PieceLogA.pieceCnt++;
								PieceLogA.save();
								dialogData.putString("msg1","Get!!" + Main.mAppContext.getString(R.string.button_agame));
							} else if(PieceLogS.pieceCnt<PieceLogS.MaxCnt){
								int ran = new Random().nextInt(100)+1;
								if(ran < PieceLogS.rate){
									PieceLogS.pieceCnt++;
									PieceLogS.save();
									dialogData.putString("msg1","Get!!" + Main.mAppContext.getString(R.string.button_sgame));
								}
							}
						} else if(PlayLogChall.totalFrame < a_base_frame) {
							if(PieceLogD.pieceCnt<PieceLogD.MaxCnt){
								PieceLogD.pieceCnt++;
								PieceLogD.save();
								dialogData.putString("msg1","Get!!" + Main.mAppContext.getString(R.string.button_dgame));
							} else if (!PieceLogD.unLockFlg) {
								PieceLogD.unLockFlg = true;
								PieceLogD.save();
								dialogData.putString("msg1",Main.mAppContext.getString(R.string.button_dgame) + " ハバネエロ解錠！！");
							} else if(PieceLogC.pieceCnt<PieceLogC.MaxCnt){
								PieceLogC.pieceCnt++;
								PieceLogC.save();
								dialogData.putString("msg1","Get!!" + Main.mAppContext.getString(R.string.button_cgame));
							} else if (!PieceLogC.unLockFlg) {
								PieceLogC.unLockFlg = true;
								PieceLogC.save();
								dialogData.putString("msg1",Main.mAppContext.getString(R.string.button_cgame) + " ハバネエロ解錠！！");
							} else if(PieceLogB.pieceCnt<PieceLogB.MaxCnt){
								PieceLogB.pieceCnt++;
								PieceLogB.save();
								dialogData.putString("msg1","Get!!" + Main.mAppContext.getString(R.string.button_bgame));
							} else if (!PieceLogB.unLockFlg) {
								PieceLogB.unLockFlg = true;
								PieceLogB.save();
								dialogData.putString("msg1",Main.mAppContext.getString(R.string.button_bgame) + " ハバネエロ解錠！！");
							} else if(PieceLogA.pieceCnt<PieceLogA.MaxCnt){
								int ran = new Random().nextInt(100)+1;
								if(ran < PieceLogA.rate){
									PieceLogA.pieceCnt++;
									PieceLogA.save();
									dialogData.putString("msg1","Get!!" + Main.mAppContext.getString(R.string.button_agame));
								}
							}
						} else if(PlayLogChall.totalFrame < b_base_frame) {
							// Slower tiers also raise BaseLogStatus.type to at least 3, 2 or 1 and
							// add a shop message.
							if(BaseLogStatus.type < 3){
								BaseLogStatus.type = 3;
								dialogData.putString("msg2", Main.mAppContext.getString(R.string.shop_msg2));
							}
							if(PieceLogD.pieceCnt<PieceLogD.MaxCnt){
								PieceLogD.pieceCnt++;
								PieceLogD.save();
								dialogData.putString("msg1","Get!!" + Main.mAppContext.getString(R.string.button_dgame));
							} else if (!PieceLogD.unLockFlg) {
								PieceLogD.unLockFlg = true;
								PieceLogD.save();
								dialogData.putString("msg1",Main.mAppContext.getString(R.string.button_dgame) + " ハバネエロ解錠！！");
							} else if(PieceLogC.pieceCnt<PieceLogC.MaxCnt){
								PieceLogC.pieceCnt++;
								PieceLogC.save();
								dialogData.putString("msg1","Get!!" + Main.mAppContext.getString(R.string.button_cgame));
							} else if (!PieceLogC.unLockFlg) {
								PieceLogC.unLockFlg = true;
								PieceLogC.save();
								dialogData.putString("msg1",Main.mAppContext.getString(R.string.button_cgame) + " ハバネエロ解錠！！");
							} else if(PieceLogB.pieceCnt<PieceLogB.MaxCnt){
								int ran = new Random().nextInt(100)+1;
								if(ran < PieceLogB.rate){
									PieceLogB.pieceCnt++;
									PieceLogB.save();
									dialogData.putString("msg1","Get!!" + Main.mAppContext.getString(R.string.button_bgame));
								}
							} 
						} else if(PlayLogChall.totalFrame < c_base_frame) {
							if(BaseLogStatus.type < 2){
								BaseLogStatus.type = 2;
								dialogData.putString("msg2", Main.mAppContext.getString(R.string.shop_msg1));
							}
							if(PieceLogD.pieceCnt<PieceLogD.MaxCnt){
								PieceLogD.pieceCnt++;
								PieceLogD.save();
								dialogData.putString("msg1","Get!!" + Main.mAppContext.getString(R.string.button_dgame));
							} else if (!PieceLogD.unLockFlg) {
								PieceLogD.unLockFlg = true;
								PieceLogD.save();
								dialogData.putString("msg1",Main.mAppContext.getString(R.string.button_dgame) + " ハバネエロ解錠！！");
							} else if(PieceLogC.pieceCnt<PieceLogC.MaxCnt){
								int ran = new Random().nextInt(100)+1;
								if(ran < PieceLogC.rate){
									PieceLogC.pieceCnt++;
									PieceLogC.save();
									dialogData.putString("msg1","Get!!" + Main.mAppContext.getString(R.string.button_cgame));
								}
							}
						} else if(PlayLogChall.totalFrame < d_base_frame) {
							if(BaseLogStatus.type < 1){
								BaseLogStatus.type = 1;
								dialogData.putString("msg2", Main.mAppContext.getString(R.string.shop_msg1));
							}
							if(PieceLogD.pieceCnt<PieceLogD.MaxCnt){
								int ran = new Random().nextInt(100)+1;
								if(ran < PieceLogD.rate){
									PieceLogD.pieceCnt++;
									PieceLogD.save();
									dialogData.putString("msg1","Get!!" + Main.mAppContext.getString(R.string.button_dgame));
								}
							}
						} 
						// Stars gained this run: score star plus time stars.
						dialogData.putInt("comp_bullet", idx + j);
						dialogData.putInt("grade_to", star_score + star_time);
						Main.mode = -1;
					}
					// The saved stage count is the next stage, or 0 after the final one.
					// removeDialog before showDialog makes the activity build the dialog again
					// with this Bundle.
					PlayLogChall.stageCnt = stage; 
					PlayLogChall.save();
					BaseLogStatus.save();
		            Main.playActivity.runOnUiThread(new Runnable() {
		                public void run() {
		                    if (!Main.playActivity.isFinishing()) {
		                    	Main.playActivity.removeDialog(PlayActivity.DIALOG_CHALL_RES);
		                    	Main.playActivity.showDialog(PlayActivity.DIALOG_CHALL_RES, dialogData);
		                    }
		                }
		            });
				}
			} else if(Main.mode == Main.MODE_PIECE){				
				// Timed piece stage ran out of frames: failure dialog and mode -1.
				if(frame <= 0 ){
					Main.status = Main.STATUS_DIALOG;
					Main.mode = -1;
					dialogData = new Bundle();
					dialogData.putString("msg1", Main.mAppContext.getString(R.string.p_msg8));
					dialogData.putString("text01", "　");
		            Main.playActivity.runOnUiThread(new Runnable() {
		                public void run() {
		                    if (!Main.playActivity.isFinishing()) {
		                    	Main.playActivity.removeDialog(PlayActivity.DIALOG_FINISH);
		                    	Main.playActivity.showDialog(PlayActivity.DIALOG_FINISH, dialogData);
		                    }
		                }
		            });
				}
				// Piece stage cleared: time is formatted as m:ss.cc, e.g. 83450 ms gives
				// "1:23.45". The clear count for tens digit 1, 2 or 3 is raised to at least stage
				// % 10 + 1, e.g. stage 22 sets PieceLogC.clearCnt to at least 3.
				if(nowBlockCnt == 0 && nowFallBlockCnt == 0){
					Main.status = Main.STATUS_DIALOG;
					sbd.setLength(0);
					sbd.append(elapsedTime.get(Calendar.MINUTE)).append(":");
					if(elapsedTime.get(Calendar.SECOND ) < 10){
						sbd.append("0");
					}
					sbd.append(elapsedTime.get(Calendar.SECOND)).append(".");
					if(elapsedTime.get(Calendar.MILLISECOND ) / 10 < 10){
						sbd.append("0");
					}
					sbd.append(elapsedTime.get(Calendar.MILLISECOND ) / 10);
					
					dialogData = new Bundle();
					dialogData.putInt("stageCnt", stage % 10);
					dialogData.putString("stage_time", sbd.toString());
					dialogData.putString("stage_score", String.valueOf(scoreAT + scoreDF));
					dialogData.putBoolean("resBulletFlg", false);
					switch(stage / 10){
					case 1: 
					if(PieceLogD.clearCnt < stage % 10 + 1){
						PieceLogD.clearCnt = stage % 10 + 1;
						PieceLogD.save();
					}
						break;
					case 2:
						if(PieceLogC.clearCnt < stage % 10 + 1){
							PieceLogC.clearCnt = stage % 10 + 1;
							PieceLogC.save();
						}
						break;
					case 3:
						if(PieceLogB.clearCnt < stage % 10 + 1){
							PieceLogB.clearCnt = stage % 10 + 1;
							PieceLogB.save();
						}
						break;
					}
					
					Main.playActivity.runOnUiThread(new Runnable() {
		                public void run() {
		                    if (!Main.playActivity.isFinishing()) {
		                    	Main.playActivity.removeDialog(PlayActivity.DIALOG_RES);
		                    	Main.playActivity.showDialog(PlayActivity.DIALOG_RES, dialogData);
		                    }
		                }
		            });
				}
				// HP is ten per logged ball minus damage; at 0 or below the stage is lost.
				if(stage % 10 == 2 && ((BaseLogStatus.bounceCnt * 10) - damage) <= 0 ){
					Main.status = Main.STATUS_DIALOG;
					Main.mode = -1;
					dialogData = new Bundle();
					dialogData.putString("msg1", "力尽きました。");
					dialogData.putString("text01", "　");
		            Main.playActivity.runOnUiThread(new Runnable() {
		                public void run() {
		                    if (!Main.playActivity.isFinishing()) {
		                    	Main.playActivity.removeDialog(PlayActivity.DIALOG_FINISH);
		                    	Main.playActivity.showDialog(PlayActivity.DIALOG_FINISH, dialogData);
		                    }
		                }
		            });
				}
			} else if(Main.mode == Main.MODE_MPIEC){				
				if(frame <= 0 ){
					Main.status = Main.STATUS_DIALOG;
					Main.mode = -1;
					dialogData = new Bundle();
					dialogData.putString("msg1", Main.mAppContext.getString(R.string.p_msg8));
					dialogData.putString("text01", "　");
		            Main.playActivity.runOnUiThread(new Runnable() {
		                public void run() {
		                    if (!Main.playActivity.isFinishing()) {
		                    	Main.playActivity.removeDialog(PlayActivity.DIALOG_FINISH);
		                    	Main.playActivity.showDialog(PlayActivity.DIALOG_FINISH, dialogData);
		                    }
		                }
		            });
				}
				// MODE_MPIEC clears only after the scroll has finished (movei 0) as well as all
				// blocks.
				if(nowBlockCnt == 0 && nowFallBlockCnt == 0 && movei == 0){
					Main.status = Main.STATUS_DIALOG;
					sbd.setLength(0);
					sbd.append(elapsedTime.get(Calendar.MINUTE)).append(":");
					if(elapsedTime.get(Calendar.SECOND ) < 10){
						sbd.append("0");
					}
					sbd.append(elapsedTime.get(Calendar.SECOND)).append(".");
					if(elapsedTime.get(Calendar.MILLISECOND ) / 10 < 10){
						sbd.append("0");
					}
					sbd.append(elapsedTime.get(Calendar.MILLISECOND ) / 10);
					
					dialogData = new Bundle();
					dialogData.putString("stage_time", sbd.toString());
					dialogData.putString("stage_score", String.valueOf(scoreAT + scoreDF));
					dialogData.putBoolean("resBulletFlg", false);
					// Clearing stage 4 or 5 raises the A or S clear count by one, up to 2.
					if(Main.stage < 10){
						if(stage == 4){
							if(PieceLogA.clearCnt < 2){
								PieceLogA.clearCnt++;
								PieceLogA.save();
							}
						} else if (stage == 5){
							if(PieceLogS.clearCnt < 2){
								PieceLogS.clearCnt++;
								PieceLogS.save();
							}
						}
					}
					Main.playActivity.runOnUiThread(new Runnable() {
		                public void run() {
		                    if (!Main.playActivity.isFinishing()) {
		                    	Main.playActivity.removeDialog(PlayActivity.DIALOG_RES);
		                    	Main.playActivity.showDialog(PlayActivity.DIALOG_RES, dialogData);
		                    }
		                }
		            });
				}
	
			} else {
				// Modes without their own end rules end the activity.
				Main.mode = -1;
				Main.playActivity.finish();
			}
		}

	}

	/**
	 * Applies active item selItemType. Timed items gain 30 seconds of frames, so using one again
	 * extends it; the others change the bar, the ball capacity or the packed slot values. One item
	 * is then taken from stock unless in cheat mode, and the selection is cleared.
	 */
	public void goActiveItem(){
		idx = selItemType - 1;
		switch (idx) {
		case 0:
			itemCnt[idx] += 30 * Main.FRAMES_PER_SECOND;
			break;
		case 1:
			itemCnt[idx] += 30 * Main.FRAMES_PER_SECOND;
			// The bar doubles and moves left by a quarter of the new width, keeping its centre,
			// e.g. SCALE 2: width 60 becomes 120 and barLeft moves 30 left.
			barWidth = ((Main.mode == Main.MODE_CHEAT) ? GAME_WIDTH: 30 * SCALE) * 2;
			barLeft = barLeft - barWidth / 4;
			barAlpha = (int)(barWidth * 0.2);
			break;
		case 2:
			itemCnt[idx] += 30 * Main.FRAMES_PER_SECOND;
			break;
		case 3:
			// Packs the falling effect into one int: x (clamped to 1..GAME_WIDTH - width, so never
			// 0) times 1000 plus GAME_HEIGHT + height, which starts the effect one height above
			// the field. E.g. x 100, field 320, height 40 gives 100360. The low part must stay
			// below 1000 for draw() to unpack it.
			j = barLeft + (barWidth - BMP_100T_EF.getWidth()) / 2;
			if(j <= 0 ){
				j = 1;
			} else if (j > GAME_WIDTH - BMP_100T_EF.getWidth()){
				j = GAME_WIDTH - BMP_100T_EF.getWidth();
			}
			itemCnt[idx] = (j > 0 ? j : 1) * 1000 + (GAME_HEIGHT + BMP_100T_EF.getHeight());
			break;
		case 4:
			itemCnt[idx] += 30 * Main.FRAMES_PER_SECOND;
			break;
		case 5:
			//ボール上昇　初回のみ倍
			if(itemCnt[idx] == 0 ){
				bounceCnt *= 2;
				int[] tempBalls = new int[bounceCnt * 3];
				System.arraycopy(balls, 0, tempBalls, 0, balls.length);
				balls = new int[bounceCnt * 3];
				System.arraycopy(tempBalls, 0, balls, 0, tempBalls.length);
			}
			itemCnt[idx] += 30 * Main.FRAMES_PER_SECOND;
			break;
		case 6:
			itemCnt[idx] += 30 * Main.FRAMES_PER_SECOND;
			// Full-width bar, pinned left; it cancels the wide-bar item.
			barWidth = GAME_WIDTH;
			barLeft = GAME_LEFT;
			barAlpha = (int)(barWidth * 0.2);
			itemCnt[1] = 0;
			break;
		case 7:
			itemCnt[idx] = 1;
			break;
		}
		if(Main.mode != Main.MODE_CHEAT){
			ItemLogActive.dec(selItemType);
		}
		selItemType = 0;
		aItemCnt = ItemLogActive.getList();
	}

	public void setSelItemType(int selItemType) {
		this.selItemType = selItemType;
	}

	/**
	 * toastMsg is read when the Runnable runs on the UI thread, so the message shown is the one
	 * set at that moment.
	 */
	private void showToast(){
		Main.playActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(Main.mAppContext, toastMsg, Toast.LENGTH_SHORT);
				toast.setGravity(8, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * Draws one frame. While paused it shows bmpPause and advances the selected pause item's
	 * animation by one step, calling BreakCore as it goes. During play it shows the field and
	 * counts down active-item timers. It then draws the bar, frame lines, info text and labels.
	 */
	public void draw(Canvas canvas){
		//描写処理
		if(!Main.isYoko && EtcLog.selfScale == 1 && EtcLog.getViewScale() >= 1){
			canvas.scale(EtcLog.getViewScale(),EtcLog.getViewScale());
		}
		canvas.drawColor(Color.BLACK);
		//背景布石描写
		if(  (Main.mode == Main.MODE_CHALL || Main.mode == Main.MODE_PIECE || Main.mode == Main.MODE_MPIEC)
				&& (!pauseFlg || EtcLog.pauseViewFlg) ){
			if(Main.mode == Main.MODE_MPIEC){			
				canvas.drawBitmap(bmpBase , GAME_LEFT, GAME_TOP - movei, null);
			} else {			
				canvas.drawBitmap(bmpBase , GAME_LEFT, GAME_TOP, null);
			}
		}
		//スコアバー
		paintBA.setStyle(Paint.Style.FILL_AND_STROKE);
		// Darkens everything below the bar for the info text.
		canvas.drawRect(0,BAR_TOP + BAR_HEIGHT + SCALE, Main.w, Main.h, paintBA);
		
		paintW.setStyle(Paint.Style.STROKE);
		canvas.drawRect(ITEM_LEFT, ITEM_TOP, ITEM_LEFT + ITEM_SIZE, ITEM_TOP + ITEM_SIZE, paintW);
		canvas.drawLine(INVL_LEFT, INVL_TOP, INVL_LEFT, INVL_TOP + ITEM_SIZE, paintW);
		if(pauseFlg){
			canvas.drawBitmap(bmpPause , GAME_LEFT, GAME_TOP, null);
			if(selItemType > 0){
				// Items 1 and 2: for 30 frames a gauge fills and a counter rises to 100 or 500,
				// e.g. item 1 at frame 15 shows 100 / 30 * 15 = 45. Until frame 212 or 612 the
				// counter falls from 130 or 530 and CalItemShot fires from the bar centre. Once
				// the counter reaches 0, -1 is passed as x, and after the last frame the item is
				// cleared.
				if(selItemType == 1 || selItemType == 2){
					if (runItemFlg) {
						paintB.setStyle(Paint.Style.FILL);
						canvas.drawRect(GAME_LEFT, GAME_TOP + (int)(GAME_HEIGHT * 0.93) + BAR_HEIGHT + 1, GAME_LEFT + GAME_WIDTH, GAME_TOP + GAME_HEIGHT, paintB);
						canvas.drawLine(GAME_LEFT, GAME_TOP + (int)(GAME_HEIGHT * 0.93) + BAR_HEIGHT + 1, GAME_LEFT + GAME_WIDTH, GAME_TOP + (int)(GAME_HEIGHT * 0.93) + BAR_HEIGHT + 1, paintW);
						canvas.drawLine(GAME_LEFT + ITEM_SIZE - 1, GAME_TOP + (int)(GAME_HEIGHT * 0.93) + BAR_HEIGHT + 1, GAME_LEFT + ITEM_SIZE - 1, GAME_TOP + GAME_HEIGHT, paintW);
						//アイテム使用時動作
						itemActionCnt++;
						if(itemActionCnt <= 30){
							point.setStyle(Paint.Style.FILL);
							idx = (GAME_WIDTH - ITEM_SIZE) / 30 * itemActionCnt;
							canvas.drawRect(
									GAME_LEFT + ITEM_SIZE
									, GAME_TOP + (int)(GAME_HEIGHT * 0.93) + BAR_HEIGHT + 2
									,  GAME_LEFT + ITEM_SIZE + idx
									, GAME_TOP + GAME_HEIGHT
									, point);
							idx = ((selItemType == 1) ?  100 : 500 )/ 30 * itemActionCnt;
							paintW.setStyle(Paint.Style.STROKE);
							canvas.drawText(
									String.valueOf(idx), 
									GAME_LEFT  + 2*SCALE,
									GAME_TOP + GAME_HEIGHT - (int)(1.5*SCALE) , 
									paintW);
						} else if ((selItemType == 1 && itemActionCnt <= 212) || (selItemType == 2 && itemActionCnt <= 612)){
							point.setStyle(Paint.Style.FILL);
							// The gauge shrinks with the counter, e.g. item 1 at frame 80 leaves
							// 50 of 100, half of the width right of the item box.
							idx = (GAME_WIDTH - ITEM_SIZE) * (((selItemType == 1) ? 130 : 530) - itemActionCnt) / ((selItemType == 1) ? 100 : 500);
							canvas.drawRect(
									GAME_LEFT + ITEM_SIZE
									, GAME_TOP + (int)(GAME_HEIGHT * 0.93) + BAR_HEIGHT + 2
									,  GAME_LEFT + ITEM_SIZE + (idx > 0 ? idx : 0)
									, GAME_TOP + GAME_HEIGHT
									, point);
							idx = ((selItemType == 1) ?  130 : 530 ) - itemActionCnt;
							paintW.setStyle(Paint.Style.STROKE);
							canvas.drawText(
									String.valueOf(idx > 0 ? idx : 0), 
									GAME_LEFT  + 2*SCALE,
									GAME_TOP + GAME_HEIGHT - (int)(1.5*SCALE) , 
									paintW);
							bc.CalItemShot(
									jniRes,
									bitmap,
									bmpPause,
									efBalls,
									idx > 0 ? barLeft + barWidth/2 : -1,
									BAR_TOP,
									itemActionCnt - 30);
							nowBlockCnt = jniRes[1];
						} else {
							itemActionCnt = 0;
							runItemFlg = false;
							selItemType = 0;
						}
					}
					canvas.drawBitmap(BMP_PLUS, barLeft + GAME_LEFT+ barWidth/2 - BMP_PLUS.getWidth()/2, GAME_TOP + BAR_TOP  - BMP_PLUS.getHeight(), null);
				} else if(selItemType == 3){
					point.setStyle(Paint.Style.STROKE);
					canvas.drawLine(itemPointX, GAME_TOP, itemPointX, GAME_TOP + GAME_HEIGHT, point);
					canvas.drawLine(GAME_LEFT, itemPointY, GAME_LEFT + GAME_WIDTH, itemPointY, point);

					//アイテム使用時動作
					if (runItemFlg) {
						if(itemActionCnt<EF_ANIMATION){
							if(itemActionCnt==0){
								bc.CalItemBomb(
										jniRes,
										bitmap,
										bmpPause,
										balls,
										fallBlocks,
										itemPointX - GAME_LEFT - BMP_BOMB.getWidth()/2,
										itemPointY - GAME_TOP - BMP_BOMB.getWidth()/2,
										BMP_BOMB.getWidth(),
										BMP_BOMB.getHeight());
								nowBlockCnt = jniRes[1];
							}
							efDst.set(itemPointX - BMP_BOMB.getWidth()/2, itemPointY - BMP_BOMB.getHeight()/2, itemPointX + BMP_BOMB.getWidth()/2, itemPointY + BMP_BOMB.getHeight()/2);
							canvas.drawBitmap(BMP_BOMB_EF, efSrc[itemActionCnt], efDst, null);
							itemActionCnt++;
						} else {
							itemActionCnt = 0;
							runItemFlg = false;
							selItemType = 0;
						}
					}
					else {
						canvas.drawBitmap(BMP_BOMB, itemPointX -BMP_BOMB.getWidth()/2, itemPointY -BMP_BOMB.getHeight()/2, null);
					}
				} else if(selItemType == 4){
					//アイテム使用時動作
					if (runItemFlg) {
						paintB.setStyle(Paint.Style.FILL);
						canvas.drawRect(GAME_LEFT, GAME_TOP + (int)(GAME_HEIGHT * 0.93) + BAR_HEIGHT + 1, GAME_LEFT + GAME_WIDTH, GAME_TOP + GAME_HEIGHT, paintB);
						canvas.drawLine(GAME_LEFT, GAME_TOP + (int)(GAME_HEIGHT * 0.93) + BAR_HEIGHT + 1, GAME_LEFT + GAME_WIDTH, GAME_TOP + (int)(GAME_HEIGHT * 0.93) + BAR_HEIGHT + 1, paintW);

						itemActionCnt++;
						if(itemActionCnt <= 30){
							point.setStyle(Paint.Style.FILL);
							idx = GAME_WIDTH / 30 * itemActionCnt;
							canvas.drawRect(
									GAME_LEFT   
									, GAME_TOP + (int)(GAME_HEIGHT * 0.93) + BAR_HEIGHT + 2
									,  GAME_LEFT  + idx
									, GAME_TOP + GAME_HEIGHT
									, point);
						} else if(itemActionCnt <= 60) {
							point.setStyle(Paint.Style.STROKE);
							canvas.drawLine(barLeft + GAME_LEFT + barWidth/2, GAME_TOP, barLeft + GAME_LEFT + barWidth/2, GAME_TOP + BAR_TOP, point);
							canvas.drawLine(barLeft + GAME_LEFT + barWidth/2+1, GAME_TOP, barLeft + GAME_LEFT + barWidth/2+1, GAME_TOP + BAR_TOP, point);
							canvas.drawLine(barLeft + GAME_LEFT + barWidth/2-1, GAME_TOP, barLeft + GAME_LEFT + barWidth/2-1, GAME_TOP + BAR_TOP, point);
							point.setStyle(Paint.Style.FILL);
							idx = GAME_WIDTH / 30 * (60 - itemActionCnt);
							canvas.drawRect(
									GAME_LEFT   
									, GAME_TOP + (int)(GAME_HEIGHT * 0.93) + BAR_HEIGHT + 2
									,  GAME_LEFT  + idx
									, GAME_TOP + GAME_HEIGHT
									, point);
							bc.CalItemLaser(
									jniRes,
									bitmap,
									bmpPause,
									balls,
									fallBlocks,
									barLeft + barWidth/2);
							nowBlockCnt = jniRes[1];
						} else {
							itemActionCnt = 0;
							runItemFlg = false;
							selItemType = 0;
						}
					}
					canvas.drawBitmap(BMP_PLUS, barLeft + GAME_LEFT+ barWidth/2 - BMP_PLUS.getWidth()/2, GAME_TOP + BAR_TOP - BMP_PLUS.getHeight(), null);
				} else if(selItemType == 5){

					point.setStyle(Paint.Style.STROKE);
					canvas.drawLine(itemPointX, GAME_TOP, itemPointX, GAME_TOP + GAME_HEIGHT, point);
					canvas.drawLine(GAME_LEFT, itemPointY, GAME_LEFT + GAME_WIDTH, itemPointY, point);
					//アイテム使用時動作
					if (runItemFlg) {

						if(itemActionCnt>2){
							for(idx=0;idx<efBalls4.length;idx++){
								// The -2 end marker reaches efBalls4 three frames after the last
								// batch, which ends the item.
								if(efBalls4[idx]==-2){
									itemActionCnt=0;
									runItemFlg=false;
									selItemType=0;
									break;
								} else if(efBalls4[idx] == -1 ) {
								} else {
									x = (efBalls4[idx] & 0xffff) + GAME_LEFT;
									y = (efBalls4[idx] >> 16 & 0xffff)  + GAME_TOP;
									x = (x > itemPointX) ? (x-itemPointX) / 4 + itemPointX : (itemPointX-x) / 4 + x;
									y = (y > itemPointY) ? (y-itemPointY) / 4 + itemPointY : (itemPointY-y) / 4 + y;
									canvas.drawLine(x, y, itemPointX , itemPointY, paintW);
								}	
							}
						}
						
						if(itemActionCnt>1){
							for(idx=0;idx<efBalls3.length;idx++){
								if(efBalls3[idx]==-2){
									efBalls4[idx]=-2;
									break;
								} else if(efBalls3[idx] == -1 ) {
									efBalls4[idx]=-1;
								} else {
									x = (efBalls3[idx] & 0xffff) + GAME_LEFT;
									y = (efBalls3[idx] >> 16 & 0xffff)  + GAME_TOP;
									x = (x > itemPointX) ? (x-itemPointX) / 2 + itemPointX : (itemPointX-x) / 2 + x;
									y = (y > itemPointY) ? (y-itemPointY) / 2 + itemPointY : (itemPointY-y) / 2 + y;
									canvas.drawLine(x, y, itemPointX , itemPointY, paintW);
									efBalls4[idx] = efBalls3[idx];
								}	
							}
						}
						
						if(itemActionCnt>0){
							for(idx=0;idx<efBalls2.length;idx++){
								if(efBalls2[idx]==-2){
									efBalls3[idx]=-2;
									break;
								} else if(efBalls2[idx] == -1 ) {
									efBalls3[idx]=-1;
								} else {
									x = (efBalls2[idx] & 0xffff) + GAME_LEFT;
									y = (efBalls2[idx] >> 16 & 0xffff)  + GAME_TOP;
									x = (x > itemPointX) ? (x-itemPointX) *3/ 4 + itemPointX : (itemPointX-x) *3/ 4 + x;
									y = (y > itemPointY) ? (y-itemPointY) *3/ 4 + itemPointY : (itemPointY-y) * 3/ 4 + y;
									canvas.drawLine(x, y, itemPointX , itemPointY, paintW);
									efBalls3[idx] = efBalls2[idx];
								}	
							}
						}
						
						// One CalItemConcentrate call per frame while the counter is at most
						// bounceCnt / 100, e.g. 250 balls give calls at counts 0, 1 and 2; then
						// efBalls2[0] = -2 starts the end marker.
						if(itemActionCnt <= bounceCnt / 100){
							bc.CalItemConcentrate(
									bitmap,
									bmpPause,
									balls,
									efBalls,
									itemPointX - GAME_LEFT,
									itemPointY - GAME_TOP,
									itemActionCnt);
							for(idx=0;idx<efBalls.length;idx++){
								// A low half of 0xffff marks an empty slot and becomes -1 in the
								// trail, so later stages skip it.
								if((efBalls[idx] & 0xffff) == 0xffff){
									efBalls2[idx] = -1;
								} else {
									x = (efBalls[idx] & 0xffff) + GAME_LEFT;
									y = (efBalls[idx] >> 16 & 0xffff)  + GAME_TOP;
									canvas.drawLine(x, y, itemPointX , itemPointY, paintW);
									efBalls2[idx] = efBalls[idx];
								}	
							}
						} else {
							efBalls2[0]=-2;
						}

						itemActionCnt++;
					} 
				} else if(selItemType == 6){
					// Item 6: the bar is centred and the beams start 8 px above its centre. The
					// trail lines here run from a point 1/4, 1/2 or 3/4 of the way from the origin
					// toward each target, so they shrink toward the targets.
					barLeft = (GAME_WIDTH / 2) - barWidth/2;
					itemPointX = GAME_LEFT  + barLeft + (barWidth/2);
					itemPointY = BAR_TOP - 8;
					//アイテム使用時動作
					if (runItemFlg) {
						
						if(itemActionCnt>2){
							for(idx=0;idx<efBalls4.length;idx++){
								if(efBalls4[idx]==-2){
									itemActionCnt=0;
									runItemFlg=false;
									selItemType=0;
									break;
								} else if(efBalls4[idx] == -1 ) {
								} else {
									x = (efBalls4[idx] & 0xffff) + GAME_LEFT;
									y = (efBalls4[idx] >> 16 & 0xffff)  + GAME_TOP;
									j = (x > itemPointX) ? (x-itemPointX) *3/ 4 + itemPointX : (itemPointX-x) *3/ 4 + x;
									k = (y > itemPointY) ? (y-itemPointY) *3/ 4 + itemPointY : (itemPointY-y) * 3/ 4 + y;
									canvas.drawLine(j, k , x, y, point);
								}	
							}
						}
						
						if(itemActionCnt>1){
							for(idx=0;idx<efBalls3.length;idx++){
								if(efBalls3[idx]==-2){
									efBalls4[idx]=-2;
									break;
								} else if(efBalls3[idx] == -1 ) {
									efBalls4[idx]=-1;
								} else {
									x = (efBalls3[idx] & 0xffff) + GAME_LEFT;
									y = (efBalls3[idx] >> 16 & 0xffff)  + GAME_TOP;
									j = (x > itemPointX) ? (x-itemPointX) / 2 + itemPointX : (itemPointX-x) / 2 + x;
									k = (y > itemPointY) ? (y-itemPointY) / 2 + itemPointY : (itemPointY-y) / 2 + y;
									canvas.drawLine(j, k, x , y, point);
									efBalls4[idx] = efBalls3[idx];
								}	
							}
						}
						
						if(itemActionCnt>0){
							for(idx=0;idx<efBalls2.length;idx++){
								if(efBalls2[idx]==-2){
									efBalls3[idx]=-2;
									break;
								} else if(efBalls2[idx] == -1 ) {
									efBalls3[idx]=-1;
								} else {
									x = (efBalls2[idx] & 0xffff) + GAME_LEFT;
									y = (efBalls2[idx] >> 16 & 0xffff)  + GAME_TOP;
									j = (x > itemPointX) ? (x-itemPointX) / 4 + itemPointX : (itemPointX-x) / 4 + x;
									k = (y > itemPointY) ? (y-itemPointY) / 4 + itemPointY : (itemPointY-y) / 4 + y;
									canvas.drawLine(j, k, x , y, point);
									efBalls3[idx] = efBalls2[idx];
								}	
							}
						}
						
						// Ten CalItemHomingLaser calls, at counts 0 to 9.
						if(itemActionCnt < 10){
							bc.CalItemHomingLaser(
									jniRes,
									bitmap,
									bmpPause,
									efBalls,
									itemActionCnt);
							nowBlockCnt = jniRes[1];
							for(idx=0;idx<efBalls.length;idx++){
								if((efBalls[idx] & 0xffff) == 0xffff){
									efBalls2[idx] = -1;
								} else {
									x = (efBalls[idx] & 0xffff) + GAME_LEFT;
									y = (efBalls[idx] >> 16 & 0xffff)  + GAME_TOP;
									canvas.drawLine(itemPointX, itemPointY, x , y, point);
									efBalls2[idx] = efBalls[idx];
								}	
							}
						} else {
							efBalls2[0]=-2;
						}

						itemActionCnt++;
					}
					canvas.drawBitmap(BMP_PLUS, barLeft + GAME_LEFT+ barWidth/2 - BMP_PLUS.getWidth()/2, GAME_TOP + BAR_TOP  - BMP_PLUS.getHeight(), null);
				} else if(selItemType == 7){
					// Item 7: falling blocks are collected toward a point above the centred bar.
					// CalItemFallBrockAllGet walks fallBlocks in batches up to fallBlocks.length /
					// 100, lowers the falling count and adds score.
					barLeft = GAME_WIDTH / 2 - barWidth/2;
					itemPointX = GAME_LEFT  + barLeft + barWidth/2;
					itemPointY = BAR_TOP - 8;
					//アイテム使用時動作
					if (runItemFlg) {
						if(itemActionCnt>2){
							for(idx=0;idx<efBalls4.length;idx++){
								if(efBalls4[idx]==-2){
									itemActionCnt=0;
									runItemFlg=false;
									selItemType=0;
									break;
								} else if(efBalls4[idx] == -1 ) {
								} else {
									x = (efBalls4[idx] & 0xffff) + GAME_LEFT;
									y = (efBalls4[idx] >> 16 & 0xffff)  + GAME_TOP;
									x = (x > itemPointX) ? (x-itemPointX) / 4 + itemPointX : (itemPointX-x) / 4 + x;
									y = (y > itemPointY) ? (y-itemPointY) / 4 + itemPointY : (itemPointY-y) / 4 + y;
									canvas.drawLine(x, y, itemPointX , itemPointY, barPaintR);
								}	
							}
						}
						
						if(itemActionCnt>1){
							for(idx=0;idx<efBalls3.length;idx++){
								if(efBalls3[idx]==-2){
									efBalls4[idx]=-2;
									break;
								} else if(efBalls3[idx] == -1 ) {
									efBalls4[idx]=-1;
								} else {
									x = (efBalls3[idx] & 0xffff) + GAME_LEFT;
									y = (efBalls3[idx] >> 16 & 0xffff)  + GAME_TOP;
									x = (x > itemPointX) ? (x-itemPointX) / 2 + itemPointX : (itemPointX-x) / 2 + x;
									y = (y > itemPointY) ? (y-itemPointY) / 2 + itemPointY : (itemPointY-y) / 2 + y;
									canvas.drawLine(x, y, itemPointX , itemPointY, barPaintR);
									efBalls4[idx] = efBalls3[idx];
								}	
							}
						}
						
						if(itemActionCnt > 0){
							for(idx=0;idx<efBalls2.length;idx++){
								if(efBalls2[idx]==-2){
									efBalls3[idx]=-2;
									break;
								} else if(efBalls2[idx] == -1 ) {
									efBalls3[idx]=-1;
								} else {
									x = (efBalls2[idx] & 0xffff) + GAME_LEFT;
									y = (efBalls2[idx] >> 16 & 0xffff)  + GAME_TOP;
									x = (x > itemPointX) ? (x-itemPointX) *3/ 4 + itemPointX : (itemPointX-x) *3/ 4 + x;
									y = (y > itemPointY) ? (y-itemPointY) *3/ 4 + itemPointY : (itemPointY-y) * 3/ 4 + y;
									canvas.drawLine(x, y, itemPointX , itemPointY, barPaintR);
									efBalls3[idx] = efBalls2[idx];
								}	
							}

						}
						if(itemActionCnt <= fallBlocks.length / 100){ 
							bc.CalItemFallBrockAllGet(
									jniRes,
									bitmap,
									bmpPause,
									fallBlocks,
									efBalls,
									itemActionCnt,
									itemCnt[2]);
							nowFallBlockCnt -= jniRes[2];
							scoreAT += jniRes[3];
							scoreDF += jniRes[4];
							for(idx=0;idx<efBalls.length;idx++){
								if((efBalls[idx] & 0xffff) == 0xffff){
									efBalls2[idx] = -1;
								} else {
									x = (efBalls[idx] & 0xffff) + GAME_LEFT;
									y = (efBalls[idx] >> 16 & 0xffff)  + GAME_TOP;
									canvas.drawLine(x, y, itemPointX , itemPointY, barPaintR);
									efBalls2[idx] = efBalls[idx];
								}	
							}
							//連発で落下ブロックを消していく
							if(jniRes[2] < 3){ 
								itemActionCnt++;
								while(itemActionCnt <= fallBlocks.length / 100){ 
									bc.CalItemFallBrockAllGet(
											jniRes,
											bitmap,
											bmpPause,
											fallBlocks,
											efBalls,
											itemActionCnt,
											itemCnt[2]);
									nowFallBlockCnt -= jniRes[2];
									scoreAT += jniRes[3];
									scoreDF += jniRes[4];
									itemActionCnt++;
								}
							}
						} else {
							efBalls2[0]=-2;
						}
						itemActionCnt++;
					}
					canvas.drawBitmap(BMP_PLUS, barLeft + GAME_LEFT+ barWidth/2 - BMP_PLUS.getWidth()/2, GAME_TOP + BAR_TOP  - BMP_PLUS.getHeight(), null);
				} else if(selItemType == 8){
					// Item 8 acts in one call and clears itself.
					if (runItemFlg) {
						bc.CalItemAlignmentBlock(
								bitmap,
								bmpPause);
						itemActionCnt = 0;
						runItemFlg = false;
						selItemType = 0;
					}
				}
			}
			paintW.setStyle(Paint.Style.FILL);
			// The item box fills white when the shown slot is the selected item; below, eight
			// ticks across its top mark the shown slot.
			if(selItemType == vPItemIdx + 1 ){
				canvas.drawRect(ITEM_LEFT, ITEM_TOP, ITEM_LEFT + ITEM_SIZE, ITEM_TOP + ITEM_SIZE, paintW);
			}
			canvas.drawBitmap((ItemLogPause.isItem(vPItemIdx + 1) || Main.mode == Main.MODE_CHEAT) ? imgPauseItems.get(vPItemIdx) : imgNoItem , src, dst, null); 

			paintB.setStyle(Paint.Style.FILL);
			canvas.drawRect(ITEM_LEFT, ITEM_TOP, ITEM_LEFT + ITEM_SIZE, ITEM_TOP + ITEM_SIZE / 20, paintB);

			for(idx = 0;idx < 8;idx++){
				if(idx == vPItemIdx){
					paintW.setStyle(Paint.Style.FILL_AND_STROKE);
				} else {
					paintW.setStyle(Paint.Style.STROKE);
				}
				canvas.drawRect(ITEM_LEFT + idx * ITEM_SIZE / 8
						, ITEM_TOP
						, ITEM_LEFT + (idx + 1) * ITEM_SIZE / 8
						, ITEM_TOP + ITEM_SIZE / 20
						, paintW);
			}
			canvas.drawText(
					"Pause Item No." + String.valueOf(vPItemIdx + 1),
					SCALE + ITEM_LEFT,
					ITEM_TOP + ITEM_SIZE / 20 +
							(paintW.getFontMetrics().bottom - paintW.getFontMetrics().top) / 2
							+ 3,
					paintW);
			paintW.setStyle(Paint.Style.STROKE);
			canvas.drawText(
					(Main.mode == Main.MODE_CHEAT)? "∞" : "Hold : " + pItemCnt[vPItemIdx], 
					SCALE + ITEM_LEFT , 
					ITEM_TOP + ITEM_SIZE -1, 
					paintW);
		} else {
			//ゲーム描写
			canvas.drawBitmap(bitmap ,GAME_LEFT , GAME_TOP, paintB); 
			
			//アイテム使用時周辺表示
			if(itemCnt[vAItemIdx] > 0){
				if(vAItemIdx == 7){
					if(itemCnt[vAItemIdx]==1){
						canvas.drawRect(ITEM_LEFT, ITEM_TOP, ITEM_LEFT + ITEM_SIZE, ITEM_TOP + ITEM_SIZE, barPaintR);
					} else {
						canvas.drawRect(ITEM_LEFT, ITEM_TOP, ITEM_LEFT + ITEM_SIZE, ITEM_TOP + ITEM_SIZE, paintRBig);
					}
				} else if(vAItemIdx == 3){
					canvas.drawRect(ITEM_LEFT, ITEM_TOP, ITEM_LEFT + ITEM_SIZE, ITEM_TOP + ITEM_SIZE, paintRBig);
				} else if(itemCnt[vAItemIdx] < 150){
					canvas.drawRect(ITEM_LEFT, ITEM_TOP, ITEM_LEFT + ITEM_SIZE, ITEM_TOP + ITEM_SIZE, paintRBig);
				} else if(itemCnt[vAItemIdx] < 450){
					canvas.drawRect(ITEM_LEFT, ITEM_TOP, ITEM_LEFT + ITEM_SIZE, ITEM_TOP + ITEM_SIZE, barPaintL);
				} else {
					canvas.drawRect(ITEM_LEFT, ITEM_TOP, ITEM_LEFT + ITEM_SIZE, ITEM_TOP + ITEM_SIZE, barPaintR);
				}
			}
			canvas.drawBitmap((ItemLogActive.isItem(vAItemIdx + 1) || Main.mode == Main.MODE_CHEAT) ? imgActiveItems.get(vAItemIdx) : imgNoItem , src, dst, null); 

			paintB.setStyle(Paint.Style.FILL);
			canvas.drawRect(ITEM_LEFT, ITEM_TOP, ITEM_LEFT + ITEM_SIZE, ITEM_TOP + ITEM_SIZE / 20, paintB);
			for(idx = 0;idx < 8;idx++){
				if(itemCnt[idx] > 0){
					if(idx == 7){
						if(itemCnt[idx] == 1){
							canvas.drawRect(ITEM_LEFT + idx * ITEM_SIZE / 8
									, ITEM_TOP
									, ITEM_LEFT + (idx + 1) * ITEM_SIZE / 8
									, ITEM_TOP + ITEM_SIZE / 20
									, barPaintR);
						} else {
							canvas.drawRect(ITEM_LEFT + idx * ITEM_SIZE / 8
									, ITEM_TOP
									, ITEM_LEFT + (idx + 1) * ITEM_SIZE / 8
									, ITEM_TOP + ITEM_SIZE / 20
									, paintRBig);
						}
					} else if(idx == 3){
						canvas.drawRect(ITEM_LEFT + idx * ITEM_SIZE / 8
								, ITEM_TOP
								, ITEM_LEFT + (idx + 1) * ITEM_SIZE / 8
								, ITEM_TOP + ITEM_SIZE / 20
								, paintRBig);
					} else {
						if(itemCnt[idx] < 150){
							canvas.drawRect(ITEM_LEFT + idx * ITEM_SIZE / 8
									, ITEM_TOP
									, ITEM_LEFT + (idx + 1) * ITEM_SIZE / 8
									, ITEM_TOP + ITEM_SIZE / 20
									, paintRBig);
						} else if (itemCnt[idx] < 450){
							canvas.drawRect(ITEM_LEFT + idx * ITEM_SIZE / 8
									, ITEM_TOP
									, ITEM_LEFT + (idx + 1) * ITEM_SIZE / 8
									, ITEM_TOP + ITEM_SIZE / 20
									, barPaintL);
						} else {
							canvas.drawRect(ITEM_LEFT + idx * ITEM_SIZE / 8
									, ITEM_TOP
									, ITEM_LEFT + (idx + 1) * ITEM_SIZE / 8
									, ITEM_TOP + ITEM_SIZE / 20
									, barPaintR);
						}
						if(idx == vAItemIdx){
							// Seconds left for the shown timed item.
							canvas.drawText(String.valueOf(itemCnt[idx] / Main.FRAMES_PER_SECOND), ITEM_LEFT + ITEM_SIZE /2 , ITEM_TOP + ITEM_SIZE / 2 - j, paintWBig);
						}
					}
				}
				if(idx == vAItemIdx){
					paintW.setStyle(Paint.Style.FILL_AND_STROKE);
				} else {
					paintW.setStyle(Paint.Style.STROKE);
				}
				canvas.drawRect(ITEM_LEFT + idx * ITEM_SIZE / 8
						, ITEM_TOP
						, ITEM_LEFT + (idx + 1) * ITEM_SIZE / 8
						, ITEM_TOP + ITEM_SIZE / 20
						, paintW);
			}
			canvas.drawText(
					"Active Item No." + String.valueOf(vAItemIdx + 1),
					SCALE + ITEM_LEFT,
					ITEM_TOP + ITEM_SIZE / 20 +
							(paintW.getFontMetrics().bottom - paintW.getFontMetrics().top) / 2
							+ 3,
					paintW);
			paintW.setStyle(Paint.Style.STROKE);
			canvas.drawText(
					(Main.mode == Main.MODE_CHEAT)? "∞" : "Hold : " + aItemCnt[vAItemIdx], 
					SCALE + ITEM_LEFT, ITEM_TOP + ITEM_SIZE - 1, paintW);

			idx = vAItemIdx;
			j = (int)((paintWBig.getFontMetrics().ascent + paintWBig.getFontMetrics().descent) / 2);
			//アイテム効果周辺表示
			switch (idx) {
			case 3:
				if(itemCnt[idx] > 0){
					// Unpacks the falling effect: 100360 % 100000 = 360 gives y = 320 - 360 = -40.
					// Each frame subtracts 6*SCALE, so y rises by 12 at SCALE 2. Once y passes
					// GAME_HEIGHT minus the effect height the slot is cleared, and while it falls
					// each frame calls CalItemBomb over its area.
					y = (GAME_HEIGHT) - itemCnt[idx] % ((itemCnt[idx]/1000) * 1000);
					if(y > GAME_HEIGHT - BMP_100T_EF.getHeight()){
						itemCnt[idx] = 0;
					} else {
						bc.CalItemBomb(
								jniRes,
								bitmap,
								bmpPause,
								balls,
								fallBlocks,
								itemCnt[idx] / 1000 ,
								y,
								BMP_100T_EF.getWidth(),
								BMP_100T_EF.getHeight());
						canvas.drawBitmap(BMP_100T_EF, itemCnt[idx] / 1000, y, null);
						//落下！
						itemCnt[idx] -= SCALE* 2 * 3;
					}
				}
				break;
			case 7:
				if(itemCnt[idx] > 0){
					if(itemCnt[idx]==1){
						canvas.drawText("ON", ITEM_LEFT + ITEM_SIZE /2 , ITEM_TOP + ITEM_SIZE / 2 - j, paintWBig);
					} else {
						canvas.drawText("OFF", ITEM_LEFT + ITEM_SIZE /2 , ITEM_TOP + ITEM_SIZE / 2 - j, paintWBig);
					}
				}
				break;
			}
			// Timers count down once per unpaused draw, so items freeze during pause; slots 3 and
			// 7 are excluded because they hold packed or toggle values. Reaching 0 undoes the
			// item's effect.
			for(idx = 0;idx < itemCnt.length; idx++){
			if(itemCnt[idx] > 0){
				if(idx != 3 && idx != 7) itemCnt[idx]--;
				if(itemCnt[idx] == 0){
					switch (idx + 1) {
					case 2:
						// Restores the normal width and moves the bar right by half of it, undoing
						// the earlier shift, e.g. 120 back to 60 with barLeft +30.
						barWidth = ((Main.mode == Main.MODE_CHEAT) ? GAME_WIDTH: 30 * SCALE);
						barLeft = barLeft + barWidth / 2;
						barAlpha = (int)(barWidth * 0.2);
						break;
					case 6:
					{
						// Ball capacity returns to the per-mode value chgStage() uses, keeping
						// leading ball entries.
						if(Main.mode == Main.MODE_DEMO){
							bounceCnt =  Math.max(20 , BaseLogStatus.bounceCnt + InstallLog.bounceCnt);
						} else if(Main.mode == Main.MODE_CHEAT){
							bounceCnt =  Math.max(50,BaseLogStatus.bounceCnt + InstallLog.bounceCnt + 10);
						} else if(Main.mode == Main.MODE_STEAD) {
							bounceCnt = pHp * 2;
						} else {
							bounceCnt = BaseLogStatus.bounceCnt + InstallLog.bounceCnt;
						}
						//ボールの数を変更
						int[] tempBalls = new int[bounceCnt * 3];
						k = Math.min(tempBalls.length, balls.length);
						for(int n = 0; n < k; n++){
							tempBalls[n] = balls[n];
						}
						balls = new int[bounceCnt * 3];
						System.arraycopy(tempBalls, 0, balls, 0, tempBalls.length);				
						break;
					}
					case 7:
						barWidth = ((Main.mode == Main.MODE_CHEAT) ? GAME_WIDTH: 30 * SCALE);
						barLeft = barLeft + barWidth / 2;
						barAlpha = (int)(barWidth * 0.2);
						break;
					}
					
				}
			}
		}
		}
		
		// The bar is drawn as two coloured ends and a white middle; the right parts are clipped at
		// GAME_WIDTH.
		paintW.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRect(GAME_LEFT + barLeft, GAME_TOP + BAR_TOP, GAME_LEFT + barLeft + barAlpha, GAME_TOP + BAR_TOP + BAR_HEIGHT, barPaintL);
		canvas.drawRect(GAME_LEFT + barLeft  + barAlpha, GAME_TOP + BAR_TOP, (GAME_LEFT + barLeft + barWidth - barAlpha < GAME_WIDTH) ? GAME_LEFT + barLeft + barWidth - barAlpha: GAME_WIDTH, GAME_TOP + BAR_TOP + BAR_HEIGHT, paintW);
		if(GAME_LEFT + barLeft + barWidth - barAlpha < GAME_WIDTH) canvas.drawRect( GAME_LEFT + barLeft + barWidth - barAlpha, GAME_TOP + BAR_TOP, (GAME_LEFT + barLeft + barWidth < GAME_WIDTH) ? GAME_LEFT + barLeft + barWidth: GAME_WIDTH, GAME_TOP + BAR_TOP + BAR_HEIGHT, barPaintR);
		// During a landscape drag a copy of the bar follows the finger in the move panel, clipped
		// so it starts no further left than GAME_WIDTH.
		if(Main.isYoko){
			if(touchedMove){
				if(touchedMoveX - barWidth / 2+ barAlpha > GAME_WIDTH){
					canvas.drawRect(touchedMoveX - barWidth / 2 > GAME_WIDTH ? touchedMoveX - barWidth / 2 : GAME_WIDTH
							, touchedMoveY
							, touchedMoveX - barWidth / 2 + barAlpha
							, touchedMoveY + BAR_HEIGHT
							, barPaintL);
				}
				canvas.drawRect(touchedMoveX - barWidth / 2 + barAlpha > GAME_WIDTH ? touchedMoveX - barWidth / 2 + barAlpha : GAME_WIDTH
						, touchedMoveY
						, touchedMoveX + barWidth / 2 - barAlpha
						, touchedMoveY + BAR_HEIGHT
						, paintW);
				canvas.drawRect(touchedMoveX + barWidth / 2 - barAlpha, touchedMoveY
						, touchedMoveX + barWidth / 2, touchedMoveY + BAR_HEIGHT
						, barPaintR);
			}
		} else {
			// Portrait also draws the bar in the move panel below its label; SCALE 2 uses the
			// small font's height for the offset, others the big font plus 3*SCALE.
			if(SCALE == 2){
				canvas.drawRect(GAME_LEFT + barLeft
						, MOVE_TOP + paintW.getFontMetrics().bottom - paintW.getFontMetrics().top + SCALE
						, GAME_LEFT + barLeft + barAlpha
						, MOVE_TOP + paintW.getFontMetrics().bottom - paintW.getFontMetrics().top + SCALE + BAR_HEIGHT, barPaintL);
				canvas.drawRect(GAME_LEFT + barLeft + barAlpha
						, MOVE_TOP + paintW.getFontMetrics().bottom - paintW.getFontMetrics().top + SCALE
						, GAME_LEFT + barLeft + barWidth - barAlpha
						, MOVE_TOP + paintW.getFontMetrics().bottom - paintW.getFontMetrics().top + SCALE + BAR_HEIGHT, paintW);
				canvas.drawRect(GAME_LEFT + barLeft + barWidth - barAlpha
						, MOVE_TOP + paintW.getFontMetrics().bottom - paintW.getFontMetrics().top + SCALE
						, GAME_LEFT + barLeft + barWidth
						, MOVE_TOP + paintW.getFontMetrics().bottom - paintW.getFontMetrics().top + SCALE + BAR_HEIGHT, barPaintR);
			} else {
				canvas.drawRect(GAME_LEFT + barLeft
						, MOVE_TOP + paintWBig.getFontMetrics().bottom - paintWBig.getFontMetrics().top + SCALE * 3
						, GAME_LEFT + barLeft + barAlpha
						, MOVE_TOP + paintWBig.getFontMetrics().bottom - paintWBig.getFontMetrics().top + SCALE * 3 + BAR_HEIGHT, barPaintL);
				canvas.drawRect(GAME_LEFT + barLeft + barAlpha
						, MOVE_TOP + paintWBig.getFontMetrics().bottom - paintWBig.getFontMetrics().top + SCALE * 3
						, GAME_LEFT + barLeft + barWidth - barAlpha
						, MOVE_TOP + paintWBig.getFontMetrics().bottom - paintWBig.getFontMetrics().top + SCALE * 3 + BAR_HEIGHT, paintW);
				canvas.drawRect(GAME_LEFT + barLeft + barWidth - barAlpha
						, MOVE_TOP + paintWBig.getFontMetrics().bottom - paintWBig.getFontMetrics().top + SCALE * 3
						, GAME_LEFT + barLeft + barWidth
						, MOVE_TOP + paintWBig.getFontMetrics().bottom - paintWBig.getFontMetrics().top + SCALE * 3 + BAR_HEIGHT, barPaintR);
			}
		}
		paintW.setStyle(Paint.Style.STROKE);
		canvas.drawLine(0 , 0, Main.w, 0, paintW);
		canvas.drawLine(0 , GAME_HEIGHT, GAME_WIDTH, GAME_HEIGHT, paintW);
		if(Main.isYoko){
			canvas.drawLine(0 , 0, 0, GAME_HEIGHT, paintW);
			canvas.drawLine(GAME_WIDTH -1 , 0, GAME_WIDTH - 1, GAME_HEIGHT, paintW);
		} else {
			// Side lines stop 50 dp above the bottom of the view, and a horizontal line marks that
			// strip.
			canvas.drawLine(0 , 0, 0, Main.h - 50 * Main.view.getResources().getDisplayMetrics().density, paintW);
			canvas.drawLine(GAME_WIDTH -1 , 0, GAME_WIDTH - 1, Main.h - 50 * Main.view.getResources().getDisplayMetrics().density, paintW);
		}
		if(Main.isYoko){
			canvas.drawLine(GAME_WIDTH , Main.h - 50 * Main.view.getResources().getDisplayMetrics().density -1, Main.w, Main.h - 50 * Main.view.getResources().getDisplayMetrics().density -1 , paintW);
		} else {
			canvas.drawLine(0 , Main.h - 50 * Main.view.getResources().getDisplayMetrics().density -1, Main.w, Main.h - 50 * Main.view.getResources().getDisplayMetrics().density -1, paintW);			
		}
		canvas.drawLine(GAME_WIDTH , 0, GAME_WIDTH, Main.h - 50 * Main.view.getResources().getDisplayMetrics().density, paintW);
		canvas.drawLine(Main.w -1, 0 , Main.w - 1, Main.h - 50 * Main.view.getResources().getDisplayMetrics().density, paintW);
		canvas.drawLine(PAUS_LEFT, PAUS_TOP, Main.isYoko ? Main.w : GAME_WIDTH, PAUS_TOP, paintW);
		canvas.drawLine(MOVE_LEFT, MOVE_TOP, Main.isYoko ? Main.w : GAME_WIDTH, MOVE_TOP, paintW);

		// Info text is drawn when infoViewFlg is set or the game is paused.
		if(BaseLogStatus.infoViewFlg || pauseFlg ){
			paintW.setStyle(Paint.Style.STROKE);
			if(Main.mode == Main.MODE_CHALL){
				//チャレンジモード
				sb.setLength(0);
				sb.append("■ステージ : " ).append(stage);
				canvas.drawText(
						sb ,0,  sb.length(), 
						GAME_LEFT + SCALE , GAME_TOP + BAR_TOP + BAR_HEIGHT+ SCALE * 2 * 3, paintW);
				
				sb.setLength(0);
				sb.append("■強度 : ").append( pHp);
				canvas.drawText(
						sb, 0, sb.length(), 
						GAME_LEFT + SCALE, GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3 * 2, paintW);
				
				sb.setLength(0);
				sb.append("■最高得点 : ").append(hi_score_informal);
				canvas.drawText(
						sb , 0, sb.length(), 
						GAME_LEFT + GAME_WIDTH / 3 -20, GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3, paintW);
				
				sb.setLength(0);
				sb.append("■現在得点 : ").append(PlayLogChall.totalScore + scoreAT + scoreDF);
				canvas.drawText(
						sb , 0, sb.length(),
						GAME_LEFT + GAME_WIDTH / 3 -20, GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3 * 2, paintW);
				
				// Record time uses the same m:ss.cc format: centiseconds of 7 ms give 0, padded to
				// "00".
				fastestTime.setTimeInMillis(fa_frame_informal*1000/Main.FRAMES_PER_SECOND);
				sb.setLength(0);
				sb.append("■最速タイム : ").append(fastestTime.get(Calendar.MINUTE)).append(":");
				if (fastestTime.get(Calendar.SECOND) < 10) {
					sb.append("0");
				}
				sb.append(fastestTime.get(Calendar.SECOND)).append(".");
				if (fastestTime.get(Calendar.MILLISECOND) / 10 < 10) {
					sb.append("0");
				}
				sb.append(fastestTime.get(Calendar.MILLISECOND) / 10);
				canvas.drawText(
						sb , 0, sb.length(),
						GAME_LEFT + GAME_WIDTH * 2 / 3 -20, GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3, paintW);

				sb.setLength(0);
				sb.append("■現在タイム : ").append(elapsedTime.get(Calendar.MINUTE)).append(":");
				if (elapsedTime.get(Calendar.SECOND) < 10) {
					sb.append("0");
				}
				sb.append(elapsedTime.get(Calendar.SECOND)).append(".");
				if (elapsedTime.get(Calendar.MILLISECOND) / 10 < 10) {
					sb.append("0");
				}
				sb.append(elapsedTime.get(Calendar.MILLISECOND) / 10);
				canvas.drawText(
						sb , 0, sb.length(),
						GAME_LEFT + GAME_WIDTH * 2 / 3 -20, GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3 * 2, paintW);
				
			} else if(Main.mode == Main.MODE_PIECE && stage % 10 == 2){
				sb.setLength(0);
				sb.append("■STAGE  : ").append(stage);
				if(pHp > 1){
					sb.append(" ■STRENGTH : ").append(pHp);
				}
				canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + SCALE , GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3, paintW);
				sb.setLength(0);
				// HP line: remaining / maximum / blocks. Below a tenth of the maximum it is drawn
				// with paintR, below a fifth with barPaintL; e.g. 10 logged balls: HP 9 uses
				// paintR, HP 15 uses barPaintL.
				sb.append("■HP : ").append(((BaseLogStatus.bounceCnt * 10) - damage)).append(" / ").append((BaseLogStatus.bounceCnt * 10)).append(" / ").append((nowBlockCnt));
				if(((BaseLogStatus.bounceCnt * 1)) > ((BaseLogStatus.bounceCnt * 10) - damage) ){
					canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + GAME_WIDTH / 2 , GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3, paintR);
				} else if(((BaseLogStatus.bounceCnt * 2)) > ((BaseLogStatus.bounceCnt * 10) - damage) ){
					canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + GAME_WIDTH / 2 , GAME_TOP + BAR_TOP + BAR_HEIGHT  + SCALE * 2 * 3, barPaintL);
				} else {
					canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + GAME_WIDTH / 2 , GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3, paintW);
				}
				sb.setLength(0);
				sb.append("■SCORE  : ").append(scoreAT + scoreDF);
				canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + SCALE, GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3 * 2, paintW);
				sb.setLength(0);
				sb.append("■TIME : ").append(elapsedTime.get(Calendar.MINUTE)).append(":");
				if(elapsedTime.get(Calendar.SECOND ) < 10){
					sb.append("0");
				}
				sb.append(elapsedTime.get(Calendar.SECOND)).append(".");
				if(elapsedTime.get(Calendar.MILLISECOND ) / 10 < 10){
					sb.append("0");
				}
				sb.append(elapsedTime.get(Calendar.MILLISECOND ) / 10);
				// The time turns big red in the last 10 seconds of the countdown.
				if(frame > 10 * Main.FRAMES_PER_SECOND){
					canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + GAME_WIDTH * 2 / 3 , GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3 * 2, paintWBig);
				} else {
					canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + GAME_WIDTH * 2 / 3 , GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3 * 2, paintRBig);
				}
			} else if(Main.mode == Main.MODE_PIECE){
				sb.setLength(0);
				sb.append("■STAGE  : ").append(stage);
				if(pHp > 1){
					sb.append(" ■STRENGTH : ").append(pHp);
				}
				canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + SCALE , GAME_TOP + BAR_TOP + BAR_HEIGHT+ SCALE * 2 * 3, paintW);
				sb.setLength(0);
				sb.append("■SCORE  : ").append(scoreAT + scoreDF);
				canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + SCALE, GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3 * 2, paintW);
				sb.setLength(0);
				sb.append("■TIME : ").append(elapsedTime.get(Calendar.MINUTE)).append(":");
				if(elapsedTime.get(Calendar.SECOND ) < 10){
					sb.append("0");
				}
				sb.append(elapsedTime.get(Calendar.SECOND)).append(".");
				if(elapsedTime.get(Calendar.MILLISECOND ) / 10 < 10){
					sb.append("0");
				}
				sb.append(elapsedTime.get(Calendar.MILLISECOND ) / 10);
				if(frame > 10 * Main.FRAMES_PER_SECOND){
					canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + GAME_WIDTH * 2 / 3 , GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3 * 2, paintWBig);
				} else {
					canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + GAME_WIDTH * 2 / 3 , GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3 * 2, paintRBig);
				}
			} else {
				sb.setLength(0);
				sb.append("■STAGE : ").append(stage);
				if(pHp > 1){
					sb.append(" ■STRENGTH : ").append(pHp);
				}
				canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + SCALE , GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3, paintW);
				sb.setLength(0);
				sb.append("■SCORE : ").append(scoreAT + scoreDF);
				canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + SCALE, GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3 * 2, paintW);
				sb.setLength(0);
				sb.append("■TIME : ").append(elapsedTime.get(Calendar.MINUTE)).append(":");
				if(elapsedTime.get(Calendar.SECOND ) < 10){
					sb.append("0");
				}
				sb.append(elapsedTime.get(Calendar.SECOND)).append(".");
				if(elapsedTime.get(Calendar.MILLISECOND ) / 10 < 10){
					sb.append("0");
				}
				sb.append(elapsedTime.get(Calendar.MILLISECOND ) / 10);
				canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + GAME_WIDTH / 2, GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3 * 2, paintW);
			}
			sb.setLength(0);
			if (Main.mode == Main.MODE_MPIEC){
				// MODE_MPIEC shows rows still to scroll, then blocks left once scrolling ends.
				if(movei > 0){
					sb.append("■LINES : ").append( movei);
				} else {
					sb.append("■BLOCKS : ").append( nowBlockCnt);
				}
			} else {
				// E.g. 200 blocks with 50 left shows "200 - 50 = 150 (75%)".
				sb.append("■BLOCKS : ").append(allBlockCnt).append(" - ").append(nowBlockCnt).append(" = ").append(allBlockCnt - nowBlockCnt).append(" (").append((allBlockCnt - nowBlockCnt) * 100 / allBlockCnt).append("%)");
				canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + SCALE, GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3 * 3, paintW);
			}
			canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + SCALE, GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3 * 3, paintW);
			sb.setLength(0);
			// Balls in play against capacity; it is drawn with barPaintL while the capacity item
			// (slot 5) runs.
			sb.append("■BULLET : ").append(nowBallCnt).append(" / ").append( balls.length / 3);
			
			if(itemCnt[5] > 0){
				canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + GAME_WIDTH * 2 / 3 - 20, GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3 * 3, barPaintL);
			} else {
				canvas.drawText(sb ,0,  sb.length(), GAME_LEFT + GAME_WIDTH * 2 / 3 - 20, GAME_TOP + BAR_TOP + BAR_HEIGHT + SCALE * 2 * 3 * 3, paintW);
			}
		}
			
		
		
		// Half of ascent plus descent; subtracting it from a centre y centres the big text
		// vertically.
		idx = (int)((paintWBig.getFontMetrics().ascent + paintWBig.getFontMetrics().descent) / 2);

		if(Main.isYoko){
			canvas.drawText(Main.mAppContext.getString(pausMsgId), PAUS_LEFT + (Main.w - PAUS_LEFT)/2, PAUS_TOP + PAUS_HEIGHT / 2 - idx, paintWBig);
			// In landscape with a pause item selected, both labels are drawn vertically along one
			// path; the cancel label is offset by the item size and a quarter plus the font
			// spacing.
			if(selItemType > 0 && pauseFlg){
				//アイテム実行
				Path path = new Path();
				path.moveTo(INVL_LEFT + ITEM_SIZE / 4 + idx, INVL_TOP);
				path.lineTo(INVL_LEFT + ITEM_SIZE / 4 + idx, INVL_TOP + ITEM_SIZE);
				canvas.drawTextOnPath(Main.mAppContext.getString(pausLsgId), path, 0, 0, paintWBig);
				//キャンセル
				canvas.drawTextOnPath(Main.mAppContext.getString(pausRsgId), path, 0, -1 * ITEM_SIZE - ITEM_SIZE / 4  -paintWBig.getFontSpacing(), paintWBig);
			} else if(itemCnt[3] == 0 ){
				canvas.drawText(Main.mAppContext.getString(pausLsgId), INVL_LEFT + ITEM_SIZE / 4, INVL_TOP + ITEM_SIZE / 2  - idx, paintWBig);
				canvas.drawText(Main.mAppContext.getString(pausRsgId), INVR_LEFT + ITEM_SIZE / 4, INVR_TOP + ITEM_SIZE / 2  - idx, paintWBig);
			}
			canvas.drawText(Main.mAppContext.getString(R.string.msg_move_area), MOVE_LEFT + (Main.w - MOVE_LEFT)/2
					, MOVE_TOP +
						(paintWBig.getFontMetrics().bottom - paintWBig.getFontMetrics().top) / 2
						+ SCALE * 3,
					paintWBig);
		} else {
			canvas.drawText(Main.mAppContext.getString(pausMsgId), PAUS_LEFT + PAUS_HEIGHT/2, PAUS_TOP + PAUS_HEIGHT / 2 - idx, paintWBig);
			// Portrait hides the navigation labels while the falling effect of slot 3 runs, unless
			// paused.
			if(itemCnt[3] == 0 || pauseFlg ){
				canvas.drawText(Main.mAppContext.getString(pausLsgId), INVL_LEFT + ITEM_SIZE / 2, INVL_TOP + ITEM_SIZE / 2  - idx, paintWBig);
				canvas.drawText(Main.mAppContext.getString(pausRsgId), INVR_LEFT + ITEM_SIZE / 2, INVR_TOP + ITEM_SIZE / 2  - idx, paintWBig);
			}
			if(SCALE == 2){
				canvas.drawText(Main.mAppContext.getString(R.string.msg_move_area), MOVE_LEFT + (GAME_WIDTH - MOVE_LEFT)/2 - 40
						, MOVE_TOP + 
								(paintW.getFontMetrics().bottom - paintW.getFontMetrics().top) / 2 
								+ SCALE * 3,
						paintW);
			} else {
				canvas.drawText(Main.mAppContext.getString(R.string.msg_move_area), MOVE_LEFT + (GAME_WIDTH - MOVE_LEFT)/2
						, MOVE_TOP + 
								(paintWBig.getFontMetrics().bottom - paintWBig.getFontMetrics().top) / 2 
								+ SCALE * 3,
						paintWBig);
			}
		}
		// Demo overlay at the field centre.
		if(Main.mode == Main.MODE_DEMO){
			canvas.drawText("##### DEMO #####", GAME_LEFT + GAME_WIDTH / 2, GAME_TOP + GAME_HEIGHT / 2, paintWBig);
		}
		
	}
}
