/*
 * Declares the entry points of the native library "breakcore", which is loaded when the class is
 * initialized. Every method here is implemented in native code and takes int arrays, Bitmaps and
 * plain int values. Each returns an int, except GetKey, which returns a String.
 */
package jp.gr.java_conf.KateroseAndroid.breakcore;

import android.graphics.Bitmap;

public class BreakCore {
	
	/**
	 * These are instance methods, so callers need a BreakCore object. None of them has a Java
	 * body, so their behavior is set entirely by the loaded library.
	 */
	public native String GetKey(String key);
	public native int CalPause(int[] itemData, Bitmap field, Bitmap view,
			int[] flashSquare, int[] flashLine);
	public native int CalProcess(int[] input, Bitmap field, int[] stock,
			int[] nowpieces, int nowpiecesi, int v, int ve,
			int flg, int[] itemscore);
	public native int CalProcessMove(int[] input, Bitmap field, int[] stock,
			int[] nowpieces, int nowpiecesi, int v, int ve,
			int flg, int[] itemscore);
	public native int AddBalls(int[] state, int contxt,
			int fodx, int fody);
	public native int SetBlocks(int[] lvl, Bitmap field, Bitmap view,
			int contxt, int fodx, int fody, int[] nxt, int[] nextblocks);
	public native int CalPieceMove(int[] input, Bitmap field, Bitmap view,
			int fodlx, int fodrx, int foddx, int fodux);
	public native int CalItemLaser(int[] itemData, Bitmap field, Bitmap view,
			int[] FlashLaser, int[] LaserPos, int fodaddlayer);
	public native int CalItemHomingLaser(int[] itemData, Bitmap field, Bitmap view,
			int[] FlashHomingLaser, int fodhld);
	public native int CalItemFallBrockAllGet(int[] itemData, Bitmap field, Bitmap view,
			int[] nextblocks, int[] FlashBrick, int fodab,int fodns);
	public native int CalItemBomb(int[] input, Bitmap field, Bitmap view,
			int[] FlashBomb, int[] BombPara, int fodrr, int fodsr, int fodar,
			int fodad);
	public native int CalItemConcentrate(Bitmap field, Bitmap view,
			int[] nextblocks, int[] FlashConce, int fodab, int fodns,
			int fodns2);
	public native int CalItemShot(int[] itemData, Bitmap field, Bitmap view,
			int[] FlashShot, int fodsr, int fodslc, int fodauto);

	public native int CalItemAlignmentBlock(Bitmap field, Bitmap ataribuff);

	public native int ChangBitmap(Bitmap src, Bitmap dest, int col);
	
	static {
		// Runs once, at class initialization, before any native method can be called. If the
		// library cannot be found or loaded, System.loadLibrary throws UnsatisfiedLinkError and
		// the class cannot be used.
		System.loadLibrary("breakcore");
	}
}
