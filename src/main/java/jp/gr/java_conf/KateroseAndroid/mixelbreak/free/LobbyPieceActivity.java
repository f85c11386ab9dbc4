/*
 * Shows the piece-puzzle lobby for one of three grades, chosen by the "STD" extra. onCreate picks
 * a pixel scale from the smaller display side. makeBMP then renders PNGs into app-private storage
 * the first time they are needed: a frame image, a cleared-piece image and a mask image derived
 * from the cleared one. Each onResume calls screenMod, which reads the matching progress class
 * (PieceLogD, PieceLogC or PieceLogB), loads those PNGs through ImageCache and fills one to three
 * image slots and play buttons. Each play button stores std * 10 + 1 or + 2 in Main.stage and
 * launches PlayActivity in MODE_PIECE.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.gr.java_conf.KateroseAndroid.breakcore.BreakCore;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PieceLogB;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PieceLogC;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PieceLogD;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.util.ImageCache;

public class LobbyPieceActivity extends Activity {
	private static final String TAG
		= "LobbyPieceActivity";

	/**
	 * Used only by saveBitmapToPng, to transform the mask image before it is written.
	 */
	private BreakCore breakCore = new BreakCore();

	/**
	 * Pixel multiplier from 2 to 4; it scales the piece grid in screenMod and is part of every
	 * generated file name, so each scale gets its own set of PNGs.
	 */
	private int SCALE;
	/**
	 * Grade 1 to 3 from the launching intent; it picks the title, the drawable names, the progress
	 * class and the tens digit of Main.stage.
	 */
	private int std;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Thresholds on the shorter side: a 480 x 800 screen gives 480, which is at least 442 but
		// under 588, so SCALE is 3; under 295 the activity is finished.
		int minSize = Math.min(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
		if(minSize >= 588){
			SCALE = 4;
		}else if(minSize >= 442){
			SCALE = 3;
		}else if(minSize >= 295){
			SCALE = 2;
		}else{
			finish();
		}
		
		
		setContentView(R.layout.lobby_piece);

		// Defaults to 1 when the extra is absent; any value other than 1, 2 or 3 reaches the
		// default branch, which finishes and returns before makeBMP runs.
		std = getIntent().getIntExtra("STD", 1);

		int titleId = 0;
		switch (std) {
		case 1:
			titleId = R.string.button_dgame;
			break;
		case 2:
			titleId = R.string.button_cgame;
			break;
		case 3:
			titleId = R.string.button_bgame;
			break;
		default:
			finish();
			return;
		}
		
        /*ピース作成*/
        makeBMP();

		/* タイトル表示 */
		TextView text_lobby_title = (TextView) findViewById(R.id.text_lobby_title);
		text_lobby_title.setText("■" + getString(titleId));
	}
	
	/*ピース作成*/
    private void makeBMP() {
    	// Each file is built only when isFile reports it missing, so the decoding and drawing
    	// happen once per std and SCALE and later visits only read the saved PNGs.
    	Bitmap tempBase;				//一時生成Bitmap
    	Canvas bmpBaseCanvas;				//ベースBitmap用キャンバス
    	Bitmap bmpBase;					//ベースBitmap
    	Paint paintW = new Paint();		//キャンバスペイント
    	String bmpId;					//画像名
		BitmapFactory.Options options = new BitmapFactory.Options();
		// ARGB_8888 keeps the alpha channel, which the overlay drawn at step two relies on to let
		// the base show through.
		options.inScaled = true;   //リサイズ済みかの有無指定
		options.inPreferredConfig = Bitmap.Config.ARGB_8888; //フルカラー設定

		/* ■ピース額縁■ */
		/* ピース額縁作成 */
		bmpId = "piece" + std + "2" + SCALE;
		// Names follow "piece" + std + kind + SCALE: std 2 and SCALE 3 give piece223 for the
		// frame, piece213 for the cleared image and piece213s for the mask. The frame is the plain
		// drawable saved with type 0, so no BreakCore step.
		if (!isFile(bmpId)) {
			tempBase = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("piece" + std, "drawable", getPackageName()), options);
			saveBitmapToPng(bmpId, tempBase, 0);
		}

		/* ■クリアピース■ */
		/* ピースパズル作成 */
		bmpId = "piece" + std + "1" + SCALE;
		if (!isFile(bmpId)) {
			tempBase = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("piece" + std, "drawable", getPackageName()), options);
			// A new bitmap is needed because a Canvas requires a mutable target, which a decoded
			// resource is not; the "j" drawable is then drawn over the base at the same origin.
			bmpBase = Bitmap.createBitmap(tempBase.getWidth(), tempBase.getHeight(), Bitmap.Config.ARGB_8888);
			bmpBaseCanvas = new Canvas(bmpBase);
			bmpBaseCanvas.drawBitmap(tempBase, 0, 0, paintW);

			tempBase = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("piece" + std + "j", "drawable", getPackageName()), options);
			bmpBaseCanvas.drawBitmap(tempBase, 0, 0, paintW);
			saveBitmapToPng(bmpId, bmpBase, 0);
		}

		/* マスクピース作成 */
		if (!isFile(bmpId + "s")) {
			// The mask is read back from the cleared file written just above, so this step must
			// come after it; type 5 makes saveBitmapToPng pass the image through BreakCore before
			// writing.
			saveBitmapToPng(bmpId + "s", getPngToBitmap(bmpId), 5);
		}
	}

	/**
	 * Only the mode travels in the intent; the stage reaches the game through the static
	 * Main.stage, set by each button listener before this call.
	 */
	private void goPlay(int mode) {
		Intent intent = new Intent(this, PlayActivity.class);
		intent.putExtra("MODE", mode);
		startActivity(intent);
	}

	/**
	 * Rebuilt on every resume: slots 2 and 3 and all three buttons are hidden first, so each
	 * branch below only reveals what its progress level needs. A stageCnt other than 1, 2 or 3
	 * leaves just the first slot as the layout set it.
	 */
	private void screenMod() {
		Bitmap bmpBase;					//ベースBitmap
		Button button_piece1 = (Button) findViewById(R.id.button_piece1);
		Button button_piece2 = (Button) findViewById(R.id.button_piece2);
		Button button_piece3 = (Button) findViewById(R.id.button_piece3);
		button_piece1.setVisibility(View.GONE);
		button_piece2.setVisibility(View.GONE);
		button_piece3.setVisibility(View.GONE);
		findViewById(R.id.piece_image2).setVisibility(View.GONE);
		findViewById(R.id.piece_image3).setVisibility(View.GONE);
		findViewById(R.id.text_piece2).setVisibility(View.GONE);
		findViewById(R.id.text_piece3).setVisibility(View.GONE);

		String bmpId;					//画像名

		// These defaults survive only when std is outside 1 to 3; the progress classes give piece
		// sizes in unscaled units, which are multiplied by SCALE to get bitmap pixels.
		int stageCnt = 0;
		int WCnt = 8;
		int HCnt = 2;
		int pieceW = 20;
		int pieceH = 25;
		int pieceCnt = 0;
		boolean unLockFlg = false;
		switch (std) {
		case 1:
			stageCnt = PieceLogD.clearCnt;
			WCnt = PieceLogD.WCnt;
			HCnt = PieceLogD.HCnt;
			pieceW = PieceLogD.pieceW * SCALE;
			pieceH = PieceLogD.pieceH * SCALE;
			pieceCnt = PieceLogD.pieceCnt;
			unLockFlg = PieceLogD.unLockFlg;
			break;
		case 2:
			stageCnt = PieceLogC.clearCnt;
			WCnt = PieceLogC.WCnt;
			HCnt = PieceLogC.HCnt;
			pieceW = PieceLogC.pieceW * SCALE;
			pieceH = PieceLogC.pieceH * SCALE;
			pieceCnt = PieceLogC.pieceCnt;
			unLockFlg = PieceLogC.unLockFlg;
			break;
		case 3:
			stageCnt = PieceLogB.clearCnt;
			WCnt = PieceLogB.WCnt;
			HCnt = PieceLogB.HCnt;
			pieceW = PieceLogB.pieceW * SCALE;
			pieceH = PieceLogB.pieceH * SCALE;
			pieceCnt = PieceLogB.pieceCnt;
			unLockFlg = PieceLogB.unLockFlg;
			break;
		default:
			finish();
			break;
		}
		

		// stageCnt 1: the mask image is shown with a white grid over it, and every piece not yet
		// earned is covered, with pieces earned in row-major order.
		if(stageCnt == 1){
			/*標準タイムアタッククリア*/
			bmpId = "piece" + std + "1" + SCALE + "s";
			Bitmap tempBmp = ImageCache.getImage(bmpId);
			if(tempBmp == null){
				tempBmp = getPngToBitmap(bmpId);
				ImageCache.setImage(bmpId ,tempBmp);
			}
			//Bitmapの中身を新規に作る
			bmpBase = tempBmp.copy(Bitmap.Config.ARGB_8888, true);

			// Row r = pieceCnt / WCnt holds the next piece, and c = pieceCnt % WCnt is its column.
			// Rows after r are covered entirely; in row r, cells from column c on are covered.
			// Example: WCnt 8 and pieceCnt 10 give r 1 and c 2, so row 0 and the first two cells
			// of row 1 show the image.
			for(int j = 0; j < bmpBase.getHeight(); j++){
				for(int i = 0; i < bmpBase.getWidth(); i++){
					// Lines fall on every multiple of pieceW and pieceH, plus the last column and
					// row, which closes the border when the size is not an exact multiple.
					if(j % pieceH == 0 || i % pieceW == 0
					|| j == bmpBase.getHeight() - 1 || i == bmpBase.getWidth() - 1){
						bmpBase.setPixel(i, j, Color.rgb(255, 255, 255)); 
					}else if(j > (pieceCnt / WCnt) * pieceH){
						if(j > (pieceCnt / WCnt + 1) * pieceH){
							bmpBase.setPixel(i, j, Color.rgb(134, 206, 203));
						}else if(i > (pieceCnt % WCnt) * pieceW){
							bmpBase.setPixel(i, j, Color.rgb(134, 206, 203));
						}
					}
				}
			}
			((ImageView) findViewById(R.id.piece_image1)).setImageBitmap(bmpBase);
			// The puzzle is complete once pieceCnt reaches WCnt * HCnt, e.g. 16 for an 8 x 2 grid;
			// only then does the first button appear and start stage std * 10 + 1.
			if(pieceCnt < (WCnt * HCnt)){
				((TextView) findViewById(R.id.piece_cnt)).setText("Piece : " + pieceCnt + " / " + (WCnt * HCnt));
				((TextView) findViewById(R.id.piece_description)).setText("標準タイムクリアで、ピースが手にはいるかも！");
				button_piece1.setVisibility(View.GONE);

			}else{
				((TextView) findViewById(R.id.piece_cnt)).setText("コンプリート！");
				((TextView) findViewById(R.id.piece_description)).setText("ブレイク、ブレイク 開始！");
				button_piece1.setVisibility(View.VISIBLE);
				button_piece1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// -1 matches no MODE_ constant, so the mode comparison in
						// PixelBreakView.surfaceCreated differs for any MODE_ value and
						// Main.chgMode runs.
						Main.mode = -1;
						Main.stage = std * 10 + 1;
						goPlay(Main.MODE_PIECE);
					}
				});
			}
		}else if(stageCnt == 2){
			/*標準クリア*/
			bmpId = "piece" + std + "1" + SCALE;
			// stageCnt 2: the cleared image fills the first slot and the mask image the second.
			bmpBase = ImageCache.getImage(bmpId);
			if(bmpBase == null){
				bmpBase = getPngToBitmap(bmpId);
				ImageCache.setImage(bmpId ,bmpBase);
			}
			((ImageView) findViewById(R.id.piece_image1)).setImageBitmap(bmpBase);

			bmpId = bmpId + "s";
			bmpBase = ImageCache.getImage(bmpId);
			if(bmpBase == null){
				bmpBase = getPngToBitmap(bmpId);
				ImageCache.setImage(bmpId ,bmpBase);
			}
			((ImageView) findViewById(R.id.piece_image2)).setImageBitmap(bmpBase);

			// The first button starts stage std * 10 + 2 and is shown only when unLockFlg is set;
			// its listener is installed either way but cannot be clicked while the button is
			// hidden.
			if(unLockFlg){
				button_piece1.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.piece_cnt)).setText("ハバネエロ解錠！！");
				((TextView) findViewById(R.id.piece_description)).setText("ブレイク、ブレイク 開放だ\uff5e♪");
			}else{
				button_piece1.setVisibility(View.GONE);
				((TextView) findViewById(R.id.piece_cnt)).setText("ハバネエロ施錠中？！");
				((TextView) findViewById(R.id.piece_description)).setText("上位標準タイムをクリアして解錠だ\uff5e♪");
			}

			findViewById(R.id.piece_image2).setVisibility(View.VISIBLE);
			findViewById(R.id.text_piece2).setVisibility(View.VISIBLE);
			button_piece2.setVisibility(View.VISIBLE);
			button_piece1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Main.mode = -1;
					Main.stage = std * 10 + 2;
					goPlay(Main.MODE_PIECE);
				}
			});
			button_piece2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Main.mode = -1;
					Main.stage = std * 10 + 1;
					goPlay(Main.MODE_PIECE);
				}
			});
		}else if(stageCnt == 3){
			/*ハバネエロ解錠*/
			bmpId = "piece" + std + "2" + SCALE;
			bmpBase = ImageCache.getImage(bmpId);
			if(bmpBase == null){
				bmpBase = getPngToBitmap(bmpId);
				ImageCache.setImage(bmpId ,bmpBase);
			}
			((ImageView) findViewById(R.id.piece_image1)).setImageBitmap(bmpBase);

			bmpId = "piece" + std + "1" + SCALE;
			bmpBase = ImageCache.getImage(bmpId);
			if(bmpBase == null){
				bmpBase = getPngToBitmap(bmpId);
				ImageCache.setImage(bmpId ,bmpBase);
			}
			((ImageView) findViewById(R.id.piece_image2)).setImageBitmap(bmpBase);

			bmpId = bmpId + "s";
			bmpBase = ImageCache.getImage(bmpId);
			if(bmpBase == null){
				bmpBase = getPngToBitmap(bmpId);
				ImageCache.setImage(bmpId ,bmpBase);
			}
			((ImageView) findViewById(R.id.piece_image3)).setImageBitmap(bmpBase);

			((TextView) findViewById(R.id.piece_cnt)).setText("開放完了!");
			((TextView) findViewById(R.id.piece_description)).setText("ありがとう♪");

			findViewById(R.id.text_piece2).setVisibility(View.VISIBLE);
			findViewById(R.id.text_piece3).setVisibility(View.VISIBLE);
			findViewById(R.id.piece_image2).setVisibility(View.VISIBLE);
			findViewById(R.id.piece_image3).setVisibility(View.VISIBLE);
			button_piece2.setVisibility(View.VISIBLE);
			button_piece3.setVisibility(View.VISIBLE);
			button_piece2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Main.mode = -1;
					Main.stage = std * 10 + 2;
					goPlay(Main.MODE_PIECE);
				}
			});
			button_piece3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Main.mode = -1;
					Main.stage = std * 10 + 1;
					goPlay(Main.MODE_PIECE);
				}
			});
		}
	}

	/**
	 * Reads the whole file from app-private storage in 1 KB chunks, then decodes the bytes. On a
	 * missing file or a read error the stack trace is printed and null is returned; callers in
	 * screenMod put the result in ImageCache as it is.
	 */
	private Bitmap getPngToBitmap(String fileName){
		Bitmap bm = null;			//返り値
		try {
			InputStream in = openFileInput(fileName + ".png");
			BufferedInputStream binput = new BufferedInputStream(in);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = binput.read(buffer)) >= 0) {
				out.write(buffer, 0, len);
			}
			byte[] byteData = out.toByteArray();
			bm = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
			in.close();
			binput.close();
			out.close();

			return bm;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bm;
	}

    /**
     * Looks in getFilesDir(), the directory openFileOutput writes to, so it sees exactly the names
     * saveBitmapToPng creates.
     */
    private boolean isFile(String fileName) {
    	File file = new File(getFilesDir().getPath() + "/" + fileName + ".png");
    	return file.exists();
    }

	/**
	 * Writes a mutable ARGB copy of bmp, so the caller's bitmap is never the one saved. For a
	 * nonzero bmpType, that copy and a second copy are first handed to BreakCore.ChangBitmap, and
	 * whatever it leaves in the first copy is written. MODE_PRIVATE replaces an existing file;
	 * failures are only logged.
	 */
	private Bitmap saveBitmapToPng(String fileName, Bitmap bmp, int bmpType){
		Bitmap tempBmp;					//BreakCoreに渡すBitmap
		Bitmap bm = bmp.copy(Bitmap.Config.ARGB_8888, true);
		/* 操作用Bitmap作成 */
		if(bmpType != 0){
			tempBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
			/* ジャンプ画像を作る */
			breakCore.ChangBitmap(bm, tempBmp, bmpType);
		}

		/* Bitmapセーブ */
		try {
			OutputStream out = openFileOutput(fileName + ".png", MODE_PRIVATE);
			// The quality argument is ignored for PNG, which is lossless.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			Log.i("list", fileName + ".png" + " create success!");
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("list", fileName + ".png" + " can't create");
		}

		return bm;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Progress may change while PlayActivity runs, so the lobby is rebuilt each time it
		// returns to the foreground.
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
