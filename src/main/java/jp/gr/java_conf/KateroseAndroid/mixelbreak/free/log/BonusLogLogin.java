/*
 * Grants a once-per-day login bonus and keeps the last login day, the current streak and the total
 * login count in a private file. login() compares the stored day with yesterday to decide whether
 * today is new and whether the streak continues, then saves. loginItem() then adds coins to
 * BaseLogStatus and may give items through ItemLogActive or ItemLogPause via setItem. The three
 * bonus strings are left for the caller to show after login() returns true. init must run first,
 * since the context supplies both the file and the message text.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.R;

/**
 * ログインボーナス関連記録
 *
 */
public final class BonusLogLogin {

	/** ファイル名 */
	private static final String FILENAME = "bonusloglogin.dat";

	/** コンテキスト */
	private static Context context;

	/** 連続ログイン回数 */
	public static int continuCnt = 0;

	/** 累計ログイン回数 */
	public static int totalCnt = 1;

	/** 最終ログイン日 */
	public static int loginDate = 0;

	/** その他情報 */
	public static String etc = "";

	/** ログイン時出力文字列1行目 */
	public static String bonus1 = "";

	/** ログイン時出力文字列2行目 */
	public static String bonus2 = "";

	/** ログイン時出力文字列3行目 */
	public static String bonus3 = "";

	/** ログイン毎のコイン */
	private static int locinCoin = 10;

	/**
	 * 初期化
	 *
	 * @param aContext
	 *            コンテキスト
	 */
	public static void init(final Context aContext) {
		context = aContext;
		load();
	}

	/**
	 * ログイン
	 *
	 * @return 正常にログインできたかどうか true:ログイン出力する false:ログイン出力しない
	 */
	public static boolean login() {

		// Days are yyyyMMdd digits read as an int, so a later day is always a larger number and
		// plain comparisons order them.
		TimeZone tz1 = TimeZone.getTimeZone("Asia/Tokyo");
		Calendar cal = Calendar.getInstance(tz1);
		cal.add(Calendar.DATE, -1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		int befDate = Integer.parseInt(sdf.format(cal.getTime()));

		// A stored day after yesterday means today was already counted, so nothing is granted.
		if (loginDate > befDate) {
			// 今日ログイン済み
			return false;
		}

		// The streak counts consecutive days after the first: logging in on two days in a row
		// gives 1, and any gap resets it to 0.
		if (loginDate == befDate) {
			// 昨日ログイン済み(連続)
			continuCnt++;
		} else {
			// 連続ではなくなった
			continuCnt = 0;
		}
		// totalCnt starts at 1, so the first counted login makes it 2.
		totalCnt++;
		loginDate = Integer.parseInt(sdf.format(Calendar.getInstance(tz1)
				.getTime()));
		// The day is saved before any rewards, which save coin and item data on their own.
		save();

		loginItem();

		return true;
	}

	/**
	 * ログイン時報酬
	 *
	 */
	private static void loginItem() {

		// Every counted login gives locinCoin coins (10). The second and third lines are cleared
		// so text from an earlier login does not linger.
		bonus1 = context.getString(R.string.login_bonus_msg1) + "："
				+ locinCoin + context.getString(R.string.coin);
		bonus2 = "";
		bonus3 = "";

		BaseLogStatus.shopCoin += locinCoin;
		BaseLogStatus.save();

		// Every fifth total login gives an item scaled by how many such milestones have passed: a
		// totalCnt of 10 calls setItem(2).
		if (totalCnt % 5 == 0) {
			bonus2 = context.getString(R.string.login_bonus_msg2) + "："
					+ setItem(totalCnt / 5);
		}

		// A streak of one or more adds a streak item chosen from the streak length.
		if (continuCnt > 0) {
			bonus3 = context.getString(R.string.login_bonus_msg3) + "："
					+ setItem(continuCnt);
		}
	}

	/**
	 * ログイン回数からアイテム提供
	 *
	 * @param baseCnt
	 *            ログイン回数
	 */
	private static String setItem(final int baseCnt) {

		String res = "";

		// Draws 0 to 9: values below 5 pick an active item and the rest a pause item, an even
		// split.
		int ran = new Random().nextInt(10);

		if (baseCnt > 0) {

			int addCntLv1 = 1;
			int addCntLv2 = 2;
			int addCnt = addCntLv1;
			// From a count of 40 on, two of the item are given instead of one.
			if (baseCnt >= 40) {
				addCnt = addCntLv2;
			}

			// The count cycles through eight item levels in bands of five. 0 to 4 gives level 1, 5
			// to 9 level 2, and so on up to 35 to 39 for level 8; for example, 47 gives two items
			// of level 2.
			int jCnt = baseCnt % 40;

			if (jCnt < 5) {
				if (ran < 5) {
					ItemLogActive.add(1, addCnt);
					// The text starts with a line break and a full-width space, so the item
					// appears indented on its own line after the label.
					res = "\n　"
							+ context
									.getString(R.string.login_bonus_ai1)
							+ "× " + addCnt;
				} else {
					ItemLogPause.add(1, addCnt);
					res = "\n　"
							+ context
									.getString(R.string.login_bonus_pi1)
							+ "× " + addCnt;
				}
			} else if (jCnt < 10) {
				if (ran < 5) {
					ItemLogActive.add(2, addCnt);
					res = "\n　"
							+ context
									.getString(R.string.login_bonus_ai2)
							+ "× " + addCnt;
				} else {
					ItemLogPause.add(2, addCnt);
					res = "\n　"
							+ context
									.getString(R.string.login_bonus_pi2)
							+ "× " + addCnt;
				}
			} else if (jCnt < 15) {
				if (ran < 5) {
					ItemLogActive.add(3, addCnt);
					res = "\n　"
							+ context
									.getString(R.string.login_bonus_ai3)
							+ "× " + addCnt;
				} else {
					ItemLogPause.add(3, addCnt);
					res = "\n　"
							+ context
									.getString(R.string.login_bonus_pi3)
							+ "× " + addCnt;
				}
			} else if (jCnt < 20) {
				if (ran < 5) {
					ItemLogActive.add(4, addCnt);
					res = "\n　"
							+ context
									.getString(R.string.login_bonus_ai4)
							+ "× " + addCnt;
				} else {
					ItemLogPause.add(4, addCnt);
					res = "\n　"
							+ context
									.getString(R.string.login_bonus_pi4)
							+ "× " + addCnt;
				}
			} else if (jCnt < 25) {
				if (ran < 5) {
					ItemLogActive.add(5, addCnt);
					res = "\n　"
							+ context
									.getString(R.string.login_bonus_ai5)
							+ "× " + addCnt;
				} else {
					ItemLogPause.add(5, addCnt);
					res = "\n　"
							+ context
									.getString(R.string.login_bonus_pi5)
							+ "× " + addCnt;
				}
			} else if (jCnt < 30) {
				if (ran < 5) {
					ItemLogActive.add(6, addCnt);
					res = "\n　"
							+ context
									.getString(R.string.login_bonus_ai6)
							+ "× " + addCnt;
				} else {
					ItemLogPause.add(6, addCnt);
					res = "\n　"
							+ context
									.getString(R.string.login_bonus_pi6)
							+ "× " + addCnt;
				}
			} else if (jCnt < 35) {
				if (ran < 5) {
					ItemLogActive.add(7, addCnt);
					res = "\n　"
							+ context
									.getString(R.string.login_bonus_ai7)
							+ "× " + addCnt;
				} else {
					ItemLogPause.add(7, addCnt);
					res = "\n　"
							+ context
									.getString(R.string.login_bonus_pi7)
							+ "× " + addCnt;
				}
			} else if (jCnt < 40) {
				if (ran < 5) {
					ItemLogActive.add(8, addCnt);
					res = "\n　"
							+ context
									.getString(R.string.login_bonus_ai8)
							+ "× " + addCnt;
				} else {
					ItemLogPause.add(8, addCnt);
					res = "\n　"
							+ context
									.getString(R.string.login_bonus_pi8)
							+ "× " + addCnt;
				}
			}
		}
		// A count of zero or less grants nothing and returns the empty string.
		return res;
	}

	/**
	 * 保存
	 *
	 */
	public static void save() {

		try {
			FileOutputStream fos = context
					.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);

			// Write order must match the read order in load().
			dos.writeInt(continuCnt);
			dos.writeInt(totalCnt);
			dos.writeInt(loginDate);
			dos.writeUTF(etc);

			dos.flush();
			fos.close();
		} catch (IOException e) {
		}
	}

	/**
	 * ロード
	 *
	 */
	public static void load() {

		FileInputStream fis;
		try {
			fis = context.openFileInput(FILENAME);
		} catch (FileNotFoundException e) {

			// 未作成
			TimeZone tz1 = TimeZone.getTimeZone("Asia/Tokyo");
			// With no file yet, the last login is set to today. A login() later the same day then
			// grants nothing, and one on the next day counts as consecutive.
			Calendar cal = Calendar.getInstance(tz1);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			loginDate = Integer.parseInt(sdf.format(cal.getTime()));

			save();
			return;
		}

		try {
			DataInputStream dis = new DataInputStream(fis);

			// If a read fails, the earlier fields keep the file's values and the rest stay
			// unchanged.
			continuCnt = dis.readInt();
			totalCnt = dis.readInt();
			loginDate = dis.readInt();
			etc = dis.readUTF();

			fis.close();

		} catch (IOException e) {
		}
	}
}
