/*
 * Shows an image through its image matrix and keeps the total scale applied so far in curRatio.
 * zoom multiplies both the ratio and the matrix about a focus point, keeping earlier translation.
 * setCurRatio and matchwh replace the matrix with a plain scale about the origin, which drops any
 * earlier zoom centre.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 画像をMatrixで拡大縮小して表示するImageView
 */
public class MatrixImageView extends ImageView {

	private final Matrix matrix = new Matrix();

	/** 現在の倍率 */
	private float curRatio = 1f;

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/** 現在の倍率にratioを掛ける (x, y を中心に) */
	public void zoom(float ratio, float x, float y) {
		curRatio *= ratio;
		matrix.postScale(ratio, ratio, x, y);
		setImageMatrix(matrix);
	}

	/** 画像の幅と高さが画面に収まる倍率にする */
	public void matchwh(int viewWidth, int bmpWidth, int viewHeight, int bmpHeight) {
		// Takes the smaller ratio so both sides fit. For example, a 320x480 view with a 640x640
		// bitmap gives min(0.5, 0.75) = 0.5. A zero bitmap size gives an infinite ratio.
		setCurRatio(Math.min((float) viewWidth / bmpWidth, (float) viewHeight / bmpHeight));
	}

	public float getCurRatio() {
		return curRatio;
	}

	public void setCurRatio(float ratio) {
		curRatio = ratio;
		matrix.setScale(ratio, ratio);
		setImageMatrix(matrix);
	}
}
