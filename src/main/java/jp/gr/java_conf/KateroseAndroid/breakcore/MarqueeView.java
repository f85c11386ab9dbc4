/*
 * Draws one line of text that scrolls from the right edge to the left, driven by a Runnable that
 * re-posts itself every FRAME_MS milliseconds. The constructor reads style attributes once: text,
 * colours, size, repeat limit and per-frame step. startMarquee resets the position to the view
 * width and starts the loop. Each step moves textX left, counts a pass once the text has fully
 * left the view and wraps it back, and stops after repeatLimit passes when that limit is positive.
 * clearMarquee ends the loop, and onDraw paints the background and then the text at textX.
 */
package jp.gr.java_conf.KateroseAndroid.breakcore;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 文字列を横に流して表示するView
 * 属性: text, textColor, background, textSize, repeatLimit (0:無制限), textMoveSpeed (1コマの移動px)
 */
public class MarqueeView extends View {

	/** 1コマの間隔 (ms) */
	private static final int FRAME_MS = 30;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text;
	private int background;
	private int repeatLimit;
	private int textMoveSpeed;

	/** 文字列の左端位置 */
	private float textX;
	/** 流し終えた回数 */
	private int repeatCnt;
	private boolean running = false;

	private final Runnable mover = new Runnable() {
		public void run() {
			// Checked first so that a callback already queued does nothing once clearMarquee or
			// the repeat limit has cleared running.
			if (!running) return;
			textX -= textMoveSpeed;
			// A pass ends only when the text's right end is left of x 0. For example, at width 320
			// with a 100 px text and step 2, that takes (320 + 100) / 2 = 210 frames.
			if (textX + paint.measureText(text) < 0) {
				repeatCnt++;
				if (repeatLimit > 0 && repeatCnt >= repeatLimit) {
					running = false;
				}
				// Wrapping happens even on the last pass, so the stopped text rests just off the
				// right edge.
				textX = getWidth();
			}
			invalidate();
			if (running) postDelayed(this, FRAME_MS);
		}
	};

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MarqueeView);
		text = a.getString(R.styleable.MarqueeView_text);
		if (text == null) text = "";
		paint.setColor(a.getColor(R.styleable.MarqueeView_textColor, Color.WHITE));
		background = a.getColor(R.styleable.MarqueeView_background, Color.TRANSPARENT);
		// The default size is 16 density-independent pixels, converted with the screen density.
		paint.setTextSize(a.getDimension(R.styleable.MarqueeView_textSize, 16 * getResources().getDisplayMetrics().density));
		repeatLimit = a.getInt(R.styleable.MarqueeView_repeatLimit, 0);
		textMoveSpeed = a.getInt(R.styleable.MarqueeView_textMoveSpeed, 2);
		a.recycle();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	/** 右端から流し始める */
	public void startMarquee() {
		// Removing any queued step first keeps a repeated start from running two loops at double
		// speed.
		removeCallbacks(mover);
		textX = getWidth();
		repeatCnt = 0;
		running = true;
		postDelayed(mover, FRAME_MS);
	}

	/** 流すのをやめる */
	public void clearMarquee() {
		running = false;
		removeCallbacks(mover);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Height is the font's ascent-to-descent span plus vertical padding; width takes whatever
		// the parent offers.
		int h = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(background);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so subtracting it puts the baseline where glyph tops meet the top
		// padding.
		canvas.drawText(text, textX, getPaddingTop() - fm.ascent, paint);
	}
}
