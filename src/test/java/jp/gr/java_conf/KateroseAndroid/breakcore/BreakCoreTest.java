/*
 * Exercises BreakCore on real ARGB bitmaps under Robolectric at scale 2: a 320x320 field with the
 * bar on row 256, 60 px wide. Helpers build a field from a view bitmap holding a red band and
 * advance one CalProcess frame. Coordinates are packed as a signed 16-bit x in the low half of an
 * int and y in the high half. Each ball slot is three ints: position, velocity and live flag. Each
 * test calls a BreakCore method, then checks the res counters, the slot arrays and the field
 * pixels it changed.
 */
package jp.gr.java_conf.KateroseAndroid.breakcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * breakcore を実際の Bitmap で動かす。SCALE 2: 画面 320 × 320、バーは 256 行目、幅 60。
 */
@RunWith(RobolectricTestRunner.class)
public class BreakCoreTest {

	/**
	 * Base sizes 160, 128 and 30 times S give 320, 256 and 60.
	 */
	private static final int S = 2, W = 160 * S, BAR = 128 * S, BAR_W = 30 * S;
	/**
	 * COVER is the colour the tests expect where the picture is hidden; RED fills every test
	 * block.
	 */
	private static final int COVER = Color.rgb(134, 206, 203), RED = Color.rgb(200, 10, 20);

	private final BreakCore bc = new BreakCore();
	/**
	 * balls has 10 slots of three ints, which the ten-ball cap below relies on. falls uses the
	 * same stride: position, colour, live flag.
	 */
	private final int[] res = new int[6], balls = new int[30], falls = new int[300], item = new int[8];
	private final int[] ef = new int[100];

	private static Bitmap bmp(int w, int h) {
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	private static void rect(Bitmap b, int l, int t, int r, int btm) {
		// Fills the half-open rectangle [l, r) x [t, btm); r must exceed l and btm must exceed t.
		int[] px = new int[(r - l) * (btm - t)];
		Arrays.fill(px, RED);
		b.setPixels(px, 0, r - l, l, t, r - l, btm - t);
	}

	/** top から rows 行、全幅にブロックを並べた画面 */
	private Bitmap band(int top, int rows, int hp) {
		Bitmap view = bmp(W, W), field = bmp(W, W);
		rect(view, 0, top, W, top + rows);
		// Type 0 copies the view's opaque pixels into the field as blocks of strength hp.
		bc.SetBlocks(res, field, view, S, 0, hp, balls, falls);
		return field;
	}

	private void frame(Bitmap field, int barLeft) {
		bc.CalProcess(res, field, balls, falls, barLeft, BAR, BAR_W, S, item);
	}

	private static int pack(int x, int y) {
		// x is masked so a negative x cannot spill into y. For example, pack(-2, 2) = 0x0002FFFE.
		return (x & 0xffff) | (y << 16);
	}

	private static int x(int v) {
		// The short cast sign-extends, so a low half of 0xFFFE reads back as -2.
		return (short) (v & 0xffff);
	}

	private static int y(int v) {
		return (short) (v >> 16);
	}

	private static boolean isEmpty(int v) {
		// An empty slot has 0xffff in the low half; a live x of -1 would look the same.
		return (v & 0xffff) == 0xffff;
	}

	private void ball(int slot, int x, int y, int dx, int dy) {
		balls[slot * 3] = pack(x, y);
		balls[slot * 3 + 1] = pack(dx, dy);
		balls[slot * 3 + 2] = 1;
	}

	@Test
	public void setBlocksMakesBlocksOfTheViewByType() {
		Bitmap view = bmp(W, 200 * S), field = bmp(W, W);
		rect(view, 10, 10, 20, 20);		// 100 画素
		rect(view, 0, 250, 10, 270);	// 250..255 行の 60 画素だけがバーより上
		rect(view, 30, 390, 40, 400);	// 画面の外
		// Live flags are set so the test can see that SetBlocks clears them.
		balls[2] = 1;
		falls[2] = 1;

		// 100 pixels from the first rect plus the 60 above the bar; the rect at rows 390..399 is
		// outside the 320-row field.
		assertEquals(160, bc.SetBlocks(res, field, view, S, 0, 1, balls, falls));
		assertEquals(160, res[1]);
		assertEquals(0, balls[2]);
		assertEquals(0, falls[2]);
		assertEquals(RED, field.getPixel(15, 15));
		assertEquals(0, field.getPixel(5, BAR));

		assertEquals(160, bc.SetBlocks(res, field, view, S, 1, 3, balls, falls));
		// The expected alpha encodes strength: hp 3 gives 0xFD here, and hp 2 gives 0xFE in a
		// later test.
		assertEquals(0xFD, field.getPixel(15, 15) >>> 24);
		bc.SetBlocks(res, field, view, S, 5, 1, balls, falls);
		assertEquals(COVER, field.getPixel(15, 15));

		// 17, 18 は下の 70*SCALE 行 (260..399) を上端へ
		assertEquals(200, bc.SetBlocks(res, field, view, S, 17, 1, balls, falls));
		assertEquals(COVER, field.getPixel(5, 0));
		assertEquals(COVER, field.getPixel(35, 139));
		assertEquals(0, field.getPixel(15, 15));
		assertEquals(200, bc.SetBlocks(res, field, view, S, 18, 1, balls, falls));
	}

	@Test
	public void ballBreaksBlockBouncesAndBarCatchesTheFallingBlock() {
		Bitmap field = band(100, 4, 1);
		assertEquals(1, bc.AddBalls(balls, W / 2, BAR, 1));
		// Steps until the first frame that breaks something, capped at 200 frames.
		for (int f = 0; f < 200 && res[3] == 0; f++) frame(field, 0);
		int broken = res[3];
		assertTrue(broken > 0);
		assertEquals(1, res[0]);
		assertTrue(y(balls[1]) > 0);
		// 4 rows of 320 less the broken pixels.
		assertEquals(4 * W - broken, res[1]);
		assertEquals(broken, res[2]);
		assertEquals(RED, falls[1]);
		int fx = x(falls[0]);
		// An alpha below 0xF0 is what the test takes as a falling-block pixel.
		assertTrue(field.getPixel(fx, y(falls[0])) >>> 24 < 0xF0);

		// Kills the ball so only the falling blocks are left to catch.
		balls[2] = 0;
		int defence = 0;
		for (int f = 0; f < 200 && res[2] > 0; f++) {
			frame(field, fx - BAR_W / 2);
			defence += res[4];
		}
		assertEquals(0, res[2]);
		// Each caught block adds one to res[4] in its frame, so the total equals the number
		// broken.
		assertEquals(broken, defence);

		// バーから外れたら退場、バーの上なら跳ね返って 1 個増える
		ball(0, 100, 240, 0, S);
		for (int f = 0; f < 10; f++) frame(field, 200);
		assertEquals(0, res[0]);
		assertEquals(0, balls[2]);
		ball(0, 100, 240, 0, S);
		for (int f = 0; f < 10; f++) frame(field, 80);
		assertEquals(2, res[0]);
		assertTrue(y(balls[1]) < 0);
		assertTrue(y(balls[4]) < 0);

		// 9 個が同時に跳ね返っても、増えるのは balls の空き (10 個まで) だけ
		Arrays.fill(balls, 0);
		// Nine balls sit one frame above a full-width bar (W is passed as the width below). Nine
		// bounces leave only one free slot, so the count caps at 10.
		for (int k = 0; k < 9; k++) ball(k, 10 + 30 * k, BAR - S - 1, 0, S);
		bc.CalProcess(res, field, balls, falls, 0, BAR, W, S, item);
		assertEquals(10, res[0]);
	}

	@Test
	public void item1GoesThroughAndStrength2TakesTwoHits() {
		Bitmap field = band(100, 4, 1);
		// A nonzero item[0] lets the ball pass through blocks. Moving up through rows 100..103 it
		// breaks 8 pixels and keeps rising.
		item[0] = 100;
		ball(0, 100, 120, 0, -S);
		int broken = 0;
		for (int f = 0; f < 15; f++) {
			frame(field, 0);
			broken += res[3];
		}
		assertEquals(8, broken);
		assertTrue(y(balls[0]) < 100);
		assertTrue(y(balls[1]) < 0);
		assertEquals(0, field.getPixel(100, 101));

		item[0] = 0;
		field = band(100, 1, 2);
		assertEquals(0xFE, field.getPixel(100, 100) >>> 24);
		for (int hits = 1; hits <= 2; hits++) {
			ball(0, 100, 110, 0, -S);
			broken = 0;
			// Steps until the ball turns downward, that is, until it has hit something.
			for (int f = 0; f < 10 && y(balls[1]) < 0; f++) {
				frame(field, 0);
				broken += res[3];
			}
			assertTrue(y(balls[1]) > 0);
			// A strength-2 block survives the first hit; the second breaks 2 pixels.
			assertEquals(hits == 1 ? 0 : 2, broken);
		}
		assertTrue(field.getPixel(100, 100) >>> 24 < 0xF0);	// 落下ブロックになった
		assertEquals(W - 2, res[1]);
	}

	@Test
	public void blocksMoveDownAndLinesScrollIn() {
		Bitmap base = bmp(W, 200 * S), field = bmp(W, W);
		base.eraseColor(RED);
		base.setPixel(5, 258, 0);
		// The base is all red except a clear pixel at (5, 258). Type 18 takes rows 260..399, which
		// is 70*S rows of W pixels.
		bc.SetBlocks(res, field, base, S, 18, 1, balls, falls);
		assertEquals(W * 70 * S, res[1]);
		frame(field, 0);
		assertEquals(1, res[5]);

		// Scrolling from row 260 steps back S rows to 258 and adds two lines less the clear pixel.
		// Existing rows shift down by 2, so the cover colour appears at row 141.
		assertEquals(1, bc.CalPieceMove(res, field, base, S, 8, 1, 260));
		assertEquals(258, res[0]);
		assertEquals(2 * W - 1, res[1]);
		assertEquals(COVER, field.getPixel(0, 0));
		assertEquals(0, field.getPixel(5, 0));
		assertEquals(COVER, field.getPixel(0, 141));
		frame(field, 0);
		assertEquals(0, res[5]);
		assertEquals(W * 71 * S - 1, res[1]);
		// At position 0 nothing is left to scroll in, so it returns 0.
		assertEquals(0, bc.CalPieceMove(res, field, base, S, 8, 1, 0));

		// CalProcessMove: バーの行に届いたブロックは消えて res[5] に数えられる
		field = band(BAR - 3, 3, 1);
		bc.CalProcessMove(res, field, balls, falls, 0, BAR, BAR_W, S, item);
		assertEquals(2 * W, res[5]);
		assertEquals(W, res[1]);
		assertEquals(RED, field.getPixel(0, BAR - 1));
		assertEquals(0, field.getPixel(0, BAR - 3));
	}

	@Test
	public void pauseItemsBreakBlocksInFieldAndView() {
		Bitmap field = band(0, 200, 1), view = bmp(W, W);
		// CalPause copies the field into the view, as sameAs checks.
		bc.CalPause(res, field, view, balls, falls);
		assertEquals(W * 200, res[1]);
		assertTrue(view.sameAs(field));

		// 爆弾: (100, 100, 40, 40) に内接する円
		bc.CalItemBomb(res, field, view, balls, falls, 100, 100, 40, 40);
		int bomb = res[3];
		assertTrue(bomb > 1200 && bomb < 1300);
		assertEquals(W * 200 - bomb, res[1]);
		assertEquals(0, field.getPixel(120, 120));
		assertEquals(RED, field.getPixel(100, 100));

		// レーザー: 248..252 列
		bc.CalItemLaser(res, field, view, balls, falls, 250);
		// Five columns centred on 250 over 200 filled rows gives 1000.
		assertEquals(5 * 200, res[3]);
		assertEquals(0, field.getPixel(248, 0));
		assertEquals(RED, field.getPixel(253, 0));
		assertEquals(RED, field.getPixel(247, 199));

		// ショット: 最初の呼び出し (frame 1) で空にし、2*SCALE ずつ上がって最初のブロックを壊す
		Arrays.fill(ef, pack(10, 10));
		bc.CalItemShot(res, field, view, ef, 50, BAR, 1);
		assertEquals(pack(50, BAR - 2 * S), ef[0]);
		assertTrue(isEmpty(ef[1]));
		// Later calls pass -1 as x and the frame count rises; the shot climbs until it breaks row
		// 199 at column 50.
		for (int f = 0; f < 100 && res[3] == 0; f++) bc.CalItemShot(res, field, view, ef, -1, BAR, f + 2);
		assertEquals(1, res[3]);
		assertTrue(isEmpty(ef[0]));
		assertEquals(0, field.getPixel(50, 199));
		assertEquals(RED, field.getPixel(50, 198));

		// ホーミングレーザー: 下から 100 個 (199 行の 0..100 列、50 は壊れている)
		bc.CalItemHomingLaser(res, field, view, ef, 0);
		assertEquals(100, res[3]);
		for (int v : ef) assertEquals(199, y(v));
		assertEquals(100, x(ef[99]));
		assertEquals(RED, field.getPixel(101, 199));
		assertTrue(view.sameAs(field));

		// 整列: 120 列の爆弾の穴 (100..139 行) が詰まる
		bc.CalItemAlignmentBlock(field, view);
		assertEquals(RED, field.getPixel(120, 120));
		assertEquals(RED, field.getPixel(120, 159));
		assertEquals(0, field.getPixel(120, 160));
		assertTrue(view.sameAs(field));
	}

	@Test
	public void concentrateAndFallBlockGetFillEfBalls() {
		Bitmap field = bmp(W, W), view = bmp(W, W);
		ball(0, 10, 20, S, -S);
		ball(1, 30, 40, -S, S);
		// Flag 0 saves each live ball's position in ef and moves the ball to (150, 60), keeping
		// its velocity; flag 1 below empties ef.
		bc.CalItemConcentrate(field, view, balls, ef, 150, 60, 0);
		assertEquals(pack(10, 20), ef[0]);
		assertEquals(pack(30, 40), ef[1]);
		assertTrue(isEmpty(ef[2]));
		assertEquals(pack(150, 60), balls[0]);
		assertEquals(pack(150, 60), balls[3]);
		assertEquals(pack(-S, S), balls[4]);
		bc.CalItemConcentrate(field, view, balls, ef, 150, 60, 1);
		for (int v : ef) assertTrue(isEmpty(v));

		falls[0] = pack(5, 6);
		falls[2] = 1;
		falls[9] = pack(7, 8);
		falls[11] = 1;
		// Falling slots 0 and 3 are live, and their positions land in ef at the same slot indexes.
		bc.CalItemFallBrockAllGet(res, field, view, falls, ef, 0, 1);
		assertEquals(2, res[2]);
		assertEquals(0, res[3]);
		assertEquals(4, res[4]);
		assertEquals(pack(5, 6), ef[0]);
		assertEquals(pack(7, 8), ef[3]);
		assertTrue(isEmpty(ef[1]));
		assertEquals(0, falls[2] + falls[11]);
	}

	@Test
	public void changBitmapMakesMaskAndGreyPieces() {
		Bitmap dest = bmp(3, 1);
		dest.setPixel(0, 0, Color.rgb(200, 100, 50));
		dest.setPixel(1, 0, Color.WHITE);
		Bitmap src = bmp(3, 1);
		src.setPixel(2, 0, RED);
		// 5: 自分の色を半分の明るさに (覆い色ではない)
		assertEquals(2, bc.ChangBitmap(src, dest, 5));
		assertEquals(Color.rgb(100, 50, 25), src.getPixel(0, 0));
		assertEquals(Color.rgb(127, 127, 127), src.getPixel(1, 0));
		assertEquals(0, src.getPixel(2, 0));

		assertEquals(2, bc.ChangBitmap(src, dest, 8));
		// Mode 8 greys the pixel: (200, 100, 50) gives 124, which matches luma weights 0.299,
		// 0.587 and 0.114 (59.8 + 58.7 + 5.7).
		assertEquals(Color.rgb(124, 124, 124), src.getPixel(0, 0));
		assertEquals(Color.WHITE, src.getPixel(1, 0));
		assertEquals(0, src.getPixel(2, 0));
	}
}
