/*
 * Lobby for the two piece-collection stages chosen by the STD extra, 4 or 5. onCreate picks a
 * pixel SCALE from the shorter screen side, and makeBMP writes a processed copy of the stage
 * drawable to spiece<std>.png in private storage if that file is absent. On each resume, screenMod
 * reads progress from PieceLogA or PieceLogS and branches on clearCnt. At 1 it draws a grid over
 * the cached image, covers unearned pieces and offers play once all are collected. At 2 it shows
 * the original and cached images with a replay button. Both buttons set Main.mode and Main.stage
 * before goPlay starts PlayActivity.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PieceLogA;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.PieceLogS;

/**
 * マルチステージロビー
 */
public class LobbyPiece2Activity extends Activity {

	// デバッグ用タグ
	private static final String TAG = "LobbyPiece2Activity";
	/**
	 * Used only by saveBitmapToPng.
	 */
	private BreakCore bc = new BreakCore();
	/**
	 * Multiplier of 2 to 4 that screenMod applies to the logged piece sizes.
	 */
	private int SCALE;
	private int std;

	

	/**
	 * 画面生成時の処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Uses the shorter side so the result is the same in either orientation: a 720 x 1280
		// screen gives 720, which is 588 or more, so SCALE is 4.
		int minSize = Math.min(metrics.widthPixels, metrics.heightPixels);

		if(minSize >= 588){
			SCALE = 4;
		}else if(minSize >= 442){
			SCALE = 3;
		}else if(minSize >= 295){
			SCALE = 2;
		}else{
			// Screens under 295 px are closed, and SCALE stays 0.
			finish();
		}

		setContentView(R.layout.lobby_piece2);

		// 難易度
		std	= getIntent().getIntExtra("STD", 1);

		// ステージの画像を生成
		makeBMP();

		// タイトル
		int titleId = 0;
		// Only 4 and 5 have titles; any other value finishes and returns before the title view is
		// set.
		switch (std) {
			case 4 :  titleId = R.string.button_agame;  break;
			case 5 :  titleId = R.string.button_sgame;  break;
			default :finish();return;
		}

		TextView text_lobby_title = (TextView) findViewById(R.id.text_lobby_title);
		text_lobby_title.setText("■" + getString(titleId));

	}
	/**
	 * Builds the cache only when the file is absent, so the conversion runs once and screenMod
	 * reuses the stored PNG afterwards.
	 */
	private void makeBMP(){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap tempBase;
		String bmpId = "spiece" + std;
		if(!isFile(bmpId)){
			tempBase = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("piece" + std, "drawable", getPackageName()), options);
			// Type 8 makes saveBitmapToPng pass both copies to ChangBitmap before writing.
			saveBitmapToPng(bmpId, tempBase, 8);
		}
	}
	
	/**
	 * ステージ開始
	 * @param mode
	 */
	private void goPlay(int mode) {
		Intent intent = new Intent(LobbyPiece2Activity.this, PlayActivity.class);
		intent.putExtra("MODE", mode);
		startActivity(intent);
	}

	/**
	 * 画面モード設定
	 */
	private void screenMod() {

		Bitmap bmpBase;
		Button button_piece1 = (Button) findViewById(R.id.button_piece1);
		Button button_piece2 = (Button) findViewById(R.id.button_piece2);
		// Hides every optional view first, so each branch below shows only its own views.
		button_piece1.setVisibility(View.GONE);
		button_piece2.setVisibility(View.GONE);
		findViewById(R.id.piece_image2).setVisibility(View.GONE);
		findViewById(R.id.text_piece2).setVisibility(View.GONE);

		int stageCnt = 0;
		// Fallback values that the two known stages overwrite.
		int puzzleWCnt = 8;
		int puzzleHCnt = 2;
		int pieceW = 20;
		int pieceH = 25;
		int pieceCnt = 0;

		final int PIECE_MENUTOP			 		= 1;
		// ブロックがあるものには背景かぶせる、なくなるものには目隠しする
		switch (std) {
			case 4 :  
				stageCnt	= PieceLogA.clearCnt;
				puzzleWCnt	= PieceLogA.WCnt;
				puzzleHCnt	= PieceLogA.HCnt;
				pieceW 		= PieceLogA.pieceW * SCALE;
				pieceH 		= PieceLogA.pieceH * SCALE;
				pieceCnt 	= PieceLogA.pieceCnt;
				break;
			case 5 :  
				stageCnt	= PieceLogS.clearCnt;
				puzzleWCnt	= PieceLogS.WCnt;
				puzzleHCnt	= PieceLogS.HCnt;
				pieceW 		= PieceLogS.pieceW * SCALE;
				pieceH 		= PieceLogS.pieceH * SCALE;
				pieceCnt 	= PieceLogS.pieceCnt;
				break;
			default :finish();break;
		}
		
		if(stageCnt == PIECE_MENUTOP){	// １つ目
			String bmpId = "spiece" + std;
			Bitmap tempBmp = getPngToBitmap(bmpId);
			// Copied as mutable, since setPixel needs a mutable bitmap.
			bmpBase = tempBmp.copy(Bitmap.Config.ARGB_8888, true);
			for(int j = 0; j < bmpBase.getHeight(); j++){
				for(int i = 0; i < bmpBase.getWidth(); i++){
					// Pixels on every multiple of the piece size, plus the last row and column,
					// become white grid lines. With pieceW = 20 * 4 = 80, columns 0, 80, 160 and
					// so on are white.
					if(j % pieceH == 0 || i % pieceW == 0 || j == bmpBase.getHeight() - 1 || i == bmpBase.getWidth() - 1){
						bmpBase.setPixel(i, j, Color.rgb(255, 255, 255));
					}else 	if(j > pieceCnt / puzzleWCnt * pieceH){
						if(j > (pieceCnt / puzzleWCnt + 1) * pieceH){
							bmpBase.setPixel(i, j, Color.rgb(134, 206, 203));
						}else if(i > pieceCnt % puzzleWCnt * pieceW){
							bmpBase.setPixel(i, j, Color.rgb(134, 206, 203));
						}						
					}
				}
			}
			
			((ImageView) findViewById(R.id.piece_image1)).setImageBitmap(bmpBase);
			// Until every piece is collected, shows the count and keeps the play button hidden.
			if(pieceCnt < puzzleWCnt * puzzleHCnt){
				((TextView) findViewById(R.id.piece_cnt)).setText("Piece : " + pieceCnt + " / " + puzzleWCnt * puzzleHCnt);
				((TextView) findViewById(R.id.piece_description)).setText(R.string.p_msg6);
				button_piece1.setVisibility(View.GONE);
			}else{
				((TextView) findViewById(R.id.piece_cnt)).setText(R.string.p_msg1);
				((TextView) findViewById(R.id.piece_description)).setText(R.string.p_msg7);
				button_piece1.setVisibility(View.VISIBLE);
				button_piece1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Both buttons set the same state, so play starts with stage std in
						// Main.MODE_MPIEC.
						Main.mode = -1;
						Main.stage = std;
						goPlay(Main.MODE_MPIEC);
					}
				});
			}
		}else if(stageCnt == 2){	// リプレイ用
			// Replay view: the original drawable goes in the first image and the cached PNG in the
			// second.
			bmpBase = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("piece" + std, "drawable", getPackageName()));
			((ImageView) findViewById(R.id.piece_image1)).setImageBitmap(bmpBase);
			String bmpId = "spiece" + std;
			bmpBase = getPngToBitmap(bmpId);
			((ImageView) findViewById(R.id.piece_image2)).setImageBitmap(bmpBase);
			((TextView) findViewById(R.id.piece_cnt)).setText(R.string.p_msg2);
			((TextView) findViewById(R.id.piece_description)).setText(" ");
			findViewById(R.id.text_piece2).setVisibility(View.VISIBLE);
			findViewById(R.id.piece_image2).setVisibility(View.VISIBLE);
			button_piece2.setVisibility(View.VISIBLE);
			button_piece2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Main.mode = -1;
					Main.stage = std;
					goPlay(Main.MODE_MPIEC);
					
				}
			});
		}
	}
	/**
	 * pngファイル読み込み
	 */
	private Bitmap getPngToBitmap(String fileName){
		// Reads the whole file into memory and decodes it. It returns null when the file is
		// missing or cannot be read.
		Bitmap bm = null;
		try {
			InputStream in = openFileInput(fileName + ".png");
			BufferedInputStream binput = new BufferedInputStream(in);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			//一時保存用byte配列
			byte[] buffer = new byte[1024];
			int len = 0;
			//バッファに保存しながら出力ストリームに書き込む
			while((len = binput.read(buffer)) >= 0){
				out.write(buffer, 0, len);
			}
			byte[] byteData = out.toByteArray();
			bm = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
			in.close();
			binput.close();
			out.close();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * ファイル存在チェック
	 * @param fileName
	 * @return
	 */
	private boolean isFile(String fileName){
		// Same directory that openFileInput and openFileOutput use, so this checks the file
		// written by saveBitmapToPng.
		String pathFile = this.getFilesDir().getPath() + "/" + fileName + ".png";
		File target = new File(pathFile);
		return target.exists();
	}

	/**
	 * 画像保存
	 * @param fileName
	 * @param bmp
	 * @param bmpType
	 * @return
	 */
	private Bitmap saveBitmapToPng(String fileName, Bitmap bmp, int bmpType) {
		// The returned copy is the one written to disk. bmpType 0 writes an unchanged copy; any
		// other value passes both copies and the type to ChangBitmap first.
		Bitmap bm = bmp.copy(Bitmap.Config.ARGB_8888, true);
		if(bmpType != 0){
			Bitmap tempBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
			bc.ChangBitmap(bm, tempBmp, bmpType);
			// The second copy is needed only for the ChangBitmap call and is released right after.
			tempBmp.recycle();
		}

		try {
			// MODE_PRIVATE replaces any existing file. PNG is lossless, so the quality of 100 has
			// no effect.
			OutputStream out = openFileOutput(fileName + ".png", MODE_PRIVATE);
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

	/**
	 * アクションスタート時の処理
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Redrawn on every resume so progress changed during play shows when returning here.
		screenMod();
	}

	/** 
	 * アクション一時中断時の処理 
	 */ 
	@Override
	protected void onPause() {
		super.onPause();
	}

	/** 
	 * アクション停止時の処理 
	 */ 
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
