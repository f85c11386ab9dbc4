/*
 * breakcore: ボール・ブロック・アイテムの計算 (PlayScene とロビーから呼ばれる)
 *
 * C 側には状態を持たない。すべて渡された Bitmap と int 配列の中にある。
 * - 画素は Bitmap の getPixels / setPixels (Java のメソッド) で読み書きする
 * - 位置は (x & 0xffff) | (y << 16)
 * - ブロックは α >= 0xF0 の画素。残り耐久は α (0xFF なら次の一撃で壊れる)
 * - ボールと落下ブロックは低い α で描き、次の呼び出しの最初に消す
 * - balls / fallBlocks は 1 スロット 3 int: [0] 位置 [1] 速度 / 色 [2] 0 空き 1 使用中
 * - efBalls の空きは下位 16bit が 0xffff
 */
#include <jni.h>
#include <string.h>

#define COVER	0xFF86CECB	/* 覆い色 rgb(134, 206, 203) */
#define BALL	0xE0FFFFFF	/* ボールの色 */
#define FALL_A	0xC0000000	/* 落下ブロックの α */
#define EMPTY	(-1)		/* efBalls の空き */
#define ALPHA(p)	((unsigned)(p) >> 24)
#define ISBLK(p)	(ALPHA(p) >= 0xF0)
#define PACK(x, y)	((jint)(((unsigned)(x) & 0xffff) | ((unsigned)(y) << 16)))
#define PX(v)	((short)((v) & 0xffff))
#define PY(v)	((short)((unsigned)(v) >> 16))
#define ISEMPTY(v)	(((v) & 0xffff) == 0xffff)
#define FN(m)	Java_jp_gr_java_1conf_KateroseAndroid_breakcore_BreakCore_##m

typedef struct { jobject bmp; jintArray arr; jint *p; int w, h; } Img;

/* 1 フレーム分の作業場所 */
typedef struct { jint *p, *fb; int w, h, s, nf, cur, at; } Frame;

static jmethodID mid(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jclass c = (*env)->GetObjectClass(env, o);
	jmethodID m = (*env)->GetMethodID(env, c, name, sig);
	(*env)->DeleteLocalRef(env, c);
	return m;
}

/* Bitmap の画素を読む */
static void img_get(JNIEnv *env, jobject bmp, Img *m)
{
	m->bmp = bmp;
	m->w = (*env)->CallIntMethod(env, bmp, mid(env, bmp, "getWidth", "()I"));
	m->h = (*env)->CallIntMethod(env, bmp, mid(env, bmp, "getHeight", "()I"));
	m->arr = (*env)->NewIntArray(env, m->w * m->h);
	(*env)->CallVoidMethod(env, bmp, mid(env, bmp, "getPixels", "([IIIIIII)V"),
			m->arr, 0, m->w, 0, 0, m->w, m->h);
	m->p = (*env)->GetIntArrayElements(env, m->arr, NULL);
}

/* 片付け。put なら Bitmap へ書き戻す */
static void img_put(JNIEnv *env, Img *m, int put)
{
	(*env)->ReleaseIntArrayElements(env, m->arr, m->p, put ? 0 : JNI_ABORT);
	if (put)
		(*env)->CallVoidMethod(env, m->bmp, mid(env, m->bmp, "setPixels", "([IIIIIII)V"),
				m->arr, 0, m->w, 0, 0, m->w, m->h);
	(*env)->DeleteLocalRef(env, m->arr);
}

static jint *arr_get(JNIEnv *env, jintArray a, int *n)
{
	*n = (*env)->GetArrayLength(env, a);
	return (*env)->GetIntArrayElements(env, a, NULL);
}

static void arr_put(JNIEnv *env, jintArray a, jint *p)
{
	(*env)->ReleaseIntArrayElements(env, a, p, 0);
}

static void set_res(JNIEnv *env, jintArray res, int i, jint v)
{
	(*env)->SetIntArrayRegion(env, res, i, 1, &v);
}

/* 耐久 hp (1..15) のブロック色 */
static jint blk(jint col, int hp)
{
	if (hp < 1) hp = 1;
	if (hp > 15) hp = 15;
	return (jint)(((unsigned)col & 0xffffff) | (unsigned)(0x100 - hp) << 24);
}

static int count_blocks(Img *f)
{
	int i, n = 0;
	for (i = 0; i < f->w * f->h; i++)
		n += ISBLK(f->p[i]);
	return n;
}

/* ブロックを n 画素下へ。バーの行 bar に届いたものは消し、その数を返す */
static int shift(Img *f, int n, int bar)
{
	int x, y, lost = 0;
	jint q;
	for (y = bar - 1; y >= 0; y--)
		for (x = 0; x < f->w; x++) {
			q = f->p[y * f->w + x];
			if (!ISBLK(q)) continue;
			f->p[y * f->w + x] = 0;
			if (y + n < bar) f->p[(y + n) * f->w + x] = q;
			else lost++;
		}
	return lost;
}

/* 画面とポーズ画面の (x, y) のブロックを壊す。壊したら 1 */
static int brk(Img *f, Img *v, int x, int y)
{
	if (x < 0 || y < 0 || x >= f->w || y >= f->h || !ISBLK(f->p[y * f->w + x])) return 0;
	f->p[y * f->w + x] = 0;
	if (x < v->w && y < v->h) v->p[y * v->w + x] = 0;
	return 1;
}

/* アイテムの後始末: res[1] ブロック数 res[3] 壊した数 */
static jint item_end(JNIEnv *env, jintArray res, Img *f, Img *v, int broken)
{
	jint n = count_blocks(f);
	img_put(env, f, broken > 0);
	img_put(env, v, broken > 0);
	set_res(env, res, 1, n);
	set_res(env, res, 3, broken);
	return n;
}

/* (x, y) からの S×S にブロックがあるか */
static int anyblk(Frame *c, int x, int y)
{
	int i, j;
	for (j = y; j < y + c->s; j++)
		for (i = x; i < x + c->s; i++)
			if (i >= 0 && j >= 0 && i < c->w && j < c->h && ISBLK(c->p[j * c->w + i])) return 1;
	return 0;
}

/* S×S に触れたブロックに一撃ずつ。壊れたら攻撃点、空きがあれば落下ブロックに */
static void hit(Frame *c, int x, int y)
{
	int i, j;
	jint *q, *s;
	for (j = y; j < y + c->s; j++)
		for (i = x; i < x + c->s; i++) {
			if (i < 0 || j < 0 || i >= c->w || j >= c->h) continue;
			q = &c->p[j * c->w + i];
			if (!ISBLK(*q)) continue;
			if (ALPHA(*q) < 0xFF) { *q += 0x01000000; continue; }
			c->at++;
			while (c->cur < c->nf && c->fb[c->cur * 3 + 2]) c->cur++;
			if (c->cur < c->nf) {
				s = c->fb + c->cur * 3;
				s[0] = PACK(i, j);
				s[1] = *q;
				s[2] = 1;
			}
			*q = 0;
		}
}

/* 空きスロットに n 個まで、(x, y) のすぐ上から上向きに。入れた数を返す */
static int add_balls(jint *b, int nb, int x, int y, int n, int S)
{
	int i, k = 0;
	for (i = 0; i < nb && k < n; i++) {
		if (b[i * 3 + 2]) continue;
		b[i * 3] = PACK(x - S / 2, y - S);
		b[i * 3 + 1] = PACK(i * 2 % (2 * S + 1) - S, -S);	/* スロットごとに角度を変える */
		b[i * 3 + 2] = 1;
		k++;
	}
	return k;
}

/* 1 フレーム。move なら先にブロックを S 下げる (CalProcessMove) */
static jint process(JNIEnv *env, jintArray res, jobject field, jintArray jballs, jintArray jfalls,
		int barL, int barT, int barW, int S, jintArray jitem, int move)
{
	Img f;
	Frame c;
	jint item[8] = {0}, out[6] = {0}, *b, *s;
	int nb, i, x, y, dx, dy, nx, ny, bx, by, mid, through, room = 1, r5 = 0;

	img_get(env, field, &f);
	for (i = 0; i < f.w * f.h; i++)	/* 前回のボールと落下ブロックを消す */
		if (!ISBLK(f.p[i])) f.p[i] = 0;
	if (move) r5 = shift(&f, S, f.h * 4 / 5);
	i = (*env)->GetArrayLength(env, jitem);
	(*env)->GetIntArrayRegion(env, jitem, 0, i < 8 ? i : 8, item);
	through = item[0] > 0;
	b = arr_get(env, jballs, &nb);
	nb /= 3;
	c.p = f.p; c.w = f.w; c.h = f.h; c.s = S; c.cur = 0; c.at = 0;
	c.fb = arr_get(env, jfalls, &c.nf);
	c.nf /= 3;
	mid = barL + barW / 2;

	/* 落下ブロック: S 下へ (アイテム5 ならバーの中央へ寄る)。バーで受けたら防御点 */
	for (i = 0; i < c.nf; i++) {
		s = c.fb + i * 3;
		if (!s[2]) continue;
		x = PX(s[0]);
		y = PY(s[0]) + S;
		if (item[4] > 0)
			x += x < mid ? (mid - x < S ? mid - x : S) : (x - mid < S ? mid - x : -S);
		if (y >= barT && y < barT + S && x >= barL && x < barL + barW) {
			out[4] += item[2] > 0 ? 2 : 1;
			s[2] = 0;
		} else if (y >= f.h) s[2] = 0;
		else s[0] = PACK(x, y);
	}

	/* ボール */
	for (i = 0; i < nb; i++) {
		s = b + i * 3;
		if (s[2] != 1) continue;
		x = PX(s[0]); y = PY(s[0]);
		dx = PX(s[1]); dy = PY(s[1]);
		nx = x + dx; ny = y + dy;
		if (nx < 0) { nx = -nx; dx = -dx; }
		else if (nx > f.w - S) { nx = 2 * (f.w - S) - nx; dx = -dx; }
		if (ny < 0) { ny = -ny; dy = -dy; }
		if (through) hit(&c, nx, ny);	/* アイテム1: 貫通 */
		else if (anyblk(&c, nx, ny)) {
			bx = anyblk(&c, nx, y);
			by = anyblk(&c, x, ny);
			if (by || !bx) dy = -dy;
			if (bx || !by) dx = -dx;
			hit(&c, nx, ny);
			nx = x; ny = y;
		}
		if (dy > 0 && ny + S > barT) {
			if (nx + S <= barL || nx >= barL + barW) { s[2] = 0; continue; }	/* 落ちた */
			ny = barT - S;	/* バーで跳ね返る。角度は当たった位置で決まる */
			dy = -S;
			dx = (nx + S / 2 - mid) * 2 * S / barW;
			if (dx > S) dx = S;
			if (dx < -S) dx = -S;
			add_balls(b, nb, nx + S / 2, barT, 1, S);	/* 跳ね返すたびに 1 個増える */
		}
		s[0] = PACK(nx, ny);
		s[1] = PACK(dx, dy);
	}

	/* 描く */
	for (i = 0; i < c.nf; i++) {
		s = c.fb + i * 3;
		if (!s[2]) continue;
		out[2]++;
		x = PX(s[0]); y = PY(s[0]);
		if (x >= 0 && x < f.w && y < f.h && !ISBLK(f.p[y * f.w + x]))
			f.p[y * f.w + x] = (s[1] & 0xffffff) | FALL_A;
	}
	for (i = 0; i < nb; i++) {
		s = b + i * 3;
		if (s[2] != 1) continue;
		out[0]++;
		for (y = PY(s[0]); y < PY(s[0]) + S; y++)
			for (x = PX(s[0]); x < PX(s[0]) + S; x++)
				if (x >= 0 && y >= 0 && x < f.w && y < f.h && !ISBLK(f.p[y * f.w + x]))
					f.p[y * f.w + x] = BALL;
	}
	for (y = 0; y < f.h; y++)
		for (x = 0; x < f.w; x++)
			if (ISBLK(f.p[y * f.w + x])) {
				out[1]++;
				if (y >= 70 * S) room = 0;
			}
	arr_put(env, jballs, b);
	arr_put(env, jfalls, c.fb);
	img_put(env, &f, 1);
	out[3] = c.at;
	out[5] = move ? r5 : room;
	(*env)->SetIntArrayRegion(env, res, 0, 6, out);
	return out[0];
}

JNIEXPORT jint JNICALL FN(SetBlocks)(JNIEnv *env, jobject o, jintArray res, jobject field, jobject view,
		jint S, jint type, jint hp, jintArray balls, jintArray falls)
{
	Img f, v;
	jint out[6] = {0}, q, *p;
	int x, y, vy, oy = 0, bar, n;

	img_get(env, field, &f);
	img_get(env, view, &v);
	memset(f.p, 0, sizeof(jint) * f.w * f.h);
	bar = f.h * 4 / 5;
	if (type == 17 || type == 18) oy = v.h - 70 * S;	/* 下から 70*SCALE 行を上端へ */
	for (y = 0; y < bar; y++)
		for (x = 0; x < f.w && x < v.w; x++) {
			vy = y + oy;
			if (vy < 0 || vy >= v.h) continue;
			q = v.p[vy * v.w + x];
			if (!ALPHA(q)) continue;
			f.p[y * f.w + x] = blk(type == 0 ? q : (jint)COVER, hp);
			out[1]++;
		}
	img_put(env, &f, 1);
	img_put(env, &v, 0);
	p = arr_get(env, balls, &n);
	memset(p, 0, sizeof(jint) * n);
	arr_put(env, balls, p);
	p = arr_get(env, falls, &n);
	memset(p, 0, sizeof(jint) * n);
	arr_put(env, falls, p);
	(*env)->SetIntArrayRegion(env, res, 0, 6, out);
	return out[1];
}

/* SCALE は渡されないので、バーの位置 (BAR_TOP = 128*SCALE) から求める */
JNIEXPORT jint JNICALL FN(AddBalls)(JNIEnv *env, jobject o, jintArray balls, jint x, jint y, jint n)
{
	int S = y / 128, nb, k;
	jint *b = arr_get(env, balls, &nb);
	if (S < 1) S = 1;
	k = add_balls(b, nb / 3, x, y, n, S);
	arr_put(env, balls, b);
	return k;
}

JNIEXPORT jint JNICALL FN(CalProcess)(JNIEnv *env, jobject o, jintArray res, jobject field, jintArray balls,
		jintArray falls, jint barL, jint barT, jint barW, jint S, jintArray item)
{
	return process(env, res, field, balls, falls, barL, barT, barW, S, item, 0);
}

JNIEXPORT jint JNICALL FN(CalProcessMove)(JNIEnv *env, jobject o, jintArray res, jobject field, jintArray balls,
		jintArray falls, jint barL, jint barT, jint barW, jint S, jintArray item)
{
	return process(env, res, field, balls, falls, barL, barT, barW, S, item, 1);
}

/* 巻物: ブロックを下げ、base の movei-SCALE..movei-1 行を上端に入れる */
JNIEXPORT jint JNICALL FN(CalPieceMove)(JNIEnv *env, jobject o, jintArray res, jobject field, jobject base,
		jint S, jint type, jint hp, jint movei)
{
	Img f, b;
	jint out[2];
	int x, y, m, n;

	if (movei <= 0) return 0;
	m = movei > S ? movei - S : 0;
	n = movei - m;
	img_get(env, field, &f);
	img_get(env, base, &b);
	shift(&f, n, f.h * 4 / 5);
	out[1] = 0;
	for (y = 0; y < n; y++)
		for (x = 0; x < f.w && x < b.w; x++)
			if (m + y < b.h && ALPHA(b.p[(m + y) * b.w + x])) {
				f.p[y * f.w + x] = blk(COVER, hp);
				out[1]++;
			}
	img_put(env, &f, 1);
	img_put(env, &b, 0);
	out[0] = m;
	(*env)->SetIntArrayRegion(env, res, 0, 2, out);
	return 1;
}

/* ポーズ: 画面をそのままポーズ画面へ写す */
JNIEXPORT jint JNICALL FN(CalPause)(JNIEnv *env, jobject o, jintArray res, jobject field, jobject view,
		jintArray balls, jintArray falls)
{
	Img f, v;
	int x, y;
	jint n;

	img_get(env, field, &f);
	img_get(env, view, &v);
	for (y = 0; y < f.h && y < v.h; y++)
		for (x = 0; x < f.w && x < v.w; x++)
			v.p[y * v.w + x] = f.p[y * f.w + x];
	n = count_blocks(&f);
	img_put(env, &f, 0);
	img_put(env, &v, 1);
	set_res(env, res, 1, n);
	return n;
}

/* ショット: 2*SCALE ずつ上がり、ブロックに当たれば壊して消える */
JNIEXPORT jint JNICALL FN(CalItemShot)(JNIEnv *env, jobject o, jintArray res, jobject field, jobject view,
		jintArray shots, jint x, jint y, jint frame)
{
	Img f, v;
	int ns, i, k, S, sx, sy, br = 0;
	jint *s = arr_get(env, shots, &ns);

	img_get(env, field, &f);
	img_get(env, view, &v);
	S = f.w / 160 > 0 ? f.w / 160 : 1;
	if (frame == 1)	/* ショットの最初の呼び出し */
		for (i = 0; i < ns; i++) s[i] = EMPTY;
	if (x >= 0)
		for (i = 0; i < ns; i++)
			if (ISEMPTY(s[i])) { s[i] = PACK(x, y); break; }
	for (i = 0; i < ns; i++) {
		if (ISEMPTY(s[i])) continue;
		sx = PX(s[i]); sy = PY(s[i]);
		for (k = 1; k <= 2 * S && !brk(&f, &v, sx, sy - k); k++)
			;
		if (k <= 2 * S) { br++; s[i] = EMPTY; }
		else if (sy - 2 * S <= 0) s[i] = EMPTY;	/* 上端 */
		else s[i] = PACK(sx, sy - 2 * S);
	}
	arr_put(env, shots, s);
	return item_end(env, res, &f, &v, br);
}

/* 爆弾: 矩形 (x, y, w, h) に内接する円の中を壊す */
JNIEXPORT jint JNICALL FN(CalItemBomb)(JNIEnv *env, jobject o, jintArray res, jobject field, jobject view,
		jintArray balls, jintArray falls, jint x, jint y, jint w, jint h)
{
	Img f, v;
	int px, py, ex, ey, d = w < h ? w : h, br = 0;

	img_get(env, field, &f);
	img_get(env, view, &v);
	for (py = y > 0 ? y : 0; py < y + h && py < f.h; py++)
		for (px = x > 0 ? x : 0; px < x + w && px < f.w; px++) {
			ex = 2 * px + 1 - (2 * x + w);	/* 座標を 2 倍して中心からの距離 */
			ey = 2 * py + 1 - (2 * y + h);
			if (ex * ex + ey * ey <= d * d) br += brk(&f, &v, px, py);
		}
	return item_end(env, res, &f, &v, br);
}

/* レーザー: x-SCALE..x+SCALE の列を上端からバーまで壊す */
JNIEXPORT jint JNICALL FN(CalItemLaser)(JNIEnv *env, jobject o, jintArray res, jobject field, jobject view,
		jintArray balls, jintArray falls, jint x)
{
	Img f, v;
	int px, py, S, br = 0;

	img_get(env, field, &f);
	img_get(env, view, &v);
	S = f.w / 160 > 0 ? f.w / 160 : 1;
	for (py = 0; py < f.h * 4 / 5; py++)
		for (px = x - S; px <= x + S; px++)
			br += brk(&f, &v, px, py);
	return item_end(env, res, &f, &v, br);
}

/* 集中: batch*100.. のボールを (px, py) へ。元の位置を efBalls へ */
JNIEXPORT jint JNICALL FN(CalItemConcentrate)(JNIEnv *env, jobject o, jobject field, jobject view,
		jintArray balls, jintArray ef, jint px, jint py, jint batch)
{
	int nb, ne, i, k, n = 0;
	jint *b = arr_get(env, balls, &nb), *e = arr_get(env, ef, &ne);

	for (i = 0; i < ne && i < 100; i++) {
		k = batch * 100 + i;
		if (k < nb / 3 && b[k * 3 + 2] == 1) {
			e[i] = b[k * 3];
			b[k * 3] = PACK(px, py);
			n++;
		} else e[i] = EMPTY;
	}
	arr_put(env, balls, b);
	arr_put(env, ef, e);
	return n;
}

/* ホーミングレーザー: 下のブロックから 100 個まで壊す */
JNIEXPORT jint JNICALL FN(CalItemHomingLaser)(JNIEnv *env, jobject o, jintArray res, jobject field, jobject view,
		jintArray ef, jint frame)
{
	Img f, v;
	int ne, x, y, k = 0;
	jint *e = arr_get(env, ef, &ne);

	img_get(env, field, &f);
	img_get(env, view, &v);
	for (y = f.h - 1; y >= 0 && k < ne && k < 100; y--)
		for (x = 0; x < f.w && k < ne && k < 100; x++)
			if (brk(&f, &v, x, y)) e[k++] = PACK(x, y);
	for (x = k; x < ne; x++) e[x] = EMPTY;
	arr_put(env, ef, e);
	return item_end(env, res, &f, &v, k);
}

/* 落下ブロック全取り: batch*100.. の落下ブロックをバーで受ける */
JNIEXPORT jint JNICALL FN(CalItemFallBrockAllGet)(JNIEnv *env, jobject o, jintArray res, jobject field, jobject view,
		jintArray falls, jintArray ef, jint batch, jint item3)
{
	int nf, ne, i, k;
	jint out[3] = {0}, *fb = arr_get(env, falls, &nf), *e = arr_get(env, ef, &ne);

	for (i = 0; i < ne && i < 100; i++) {
		k = batch * 100 + i;
		if (k < nf / 3 && fb[k * 3 + 2]) {
			e[i] = fb[k * 3];
			fb[k * 3 + 2] = 0;
			out[0]++;
		} else e[i] = EMPTY;
	}
	out[2] = out[0] * (item3 > 0 ? 2 : 1);
	arr_put(env, falls, fb);
	arr_put(env, ef, e);
	(*env)->SetIntArrayRegion(env, res, 2, 3, out);
	return out[0];
}

/* 各列のブロックを順番と色を保って上に詰める */
static void align(Img *m)
{
	int x, y, k;
	jint q;
	for (x = 0; x < m->w; x++)
		for (y = k = 0; y < m->h; y++) {
			q = m->p[y * m->w + x];
			if (!ISBLK(q)) continue;
			m->p[y * m->w + x] = 0;
			m->p[k++ * m->w + x] = q;
		}
}

JNIEXPORT jint JNICALL FN(CalItemAlignmentBlock)(JNIEnv *env, jobject o, jobject field, jobject view)
{
	Img f, v;
	jint n;

	img_get(env, field, &f);
	img_get(env, view, &v);
	align(&f);
	align(&v);
	n = count_blocks(&f);
	img_put(env, &f, 1);
	img_put(env, &v, 1);
	return n;
}

/* dest を加工して src へ: 5 は半分の明るさ、8 はグレー。透明な画素は透明のまま */
JNIEXPORT jint JNICALL FN(ChangBitmap)(JNIEnv *env, jobject o, jobject src, jobject dest, jint type)
{
	Img s, d;
	int x, y, g, n = 0;
	jint q;
	unsigned a;

	img_get(env, src, &s);
	img_get(env, dest, &d);
	for (y = 0; y < s.h && y < d.h; y++)
		for (x = 0; x < s.w && x < d.w; x++) {
			q = d.p[y * d.w + x];
			a = ALPHA(q);
			if (a && type == 5) q = (jint)(a << 24 | ((unsigned)q >> 1 & 0x7f7f7f));
			else if (a && type == 8) {
				g = ((q >> 16 & 0xff) * 299 + (q >> 8 & 0xff) * 587 + (q & 0xff) * 114) / 1000;
				q = (jint)(a << 24 | (unsigned)g * 0x010101);
			} else if (!a) q = 0;
			s.p[y * s.w + x] = q;
			n += a != 0;
		}
	img_put(env, &s, 1);
	img_put(env, &d, 0);
	return n;
}
