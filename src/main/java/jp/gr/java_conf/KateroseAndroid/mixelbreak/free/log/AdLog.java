/*
 * Counts ad displays in a 100-step cycle and grants rewards, saving its counters to a private file
 * after each step. add() advances adCnt, and the call that finds adCnt at 99 restarts the cycle
 * and grants either a bonus bullet or a shop coin through BaseLogStatus. Between those calls,
 * every fifth count may also grant a coin. init must run first, because add, save and load all use
 * the stored context.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log;

import android.content.Context;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.R;

/**
 * 広告報酬ログ
 *
 */
public final class AdLog {

	/** ファイル名 */
	private static final String FILENAME = "adlog.dat";

	/** コンテキスト */
	private static Context context;

	/** ボーナスバレット発動回数 */
	public static int bounceCnt = 0;

	/** 広告発動回数 */
	public static int adCnt = 93;

	/** 広告発動回数 合計 */
	public static long totalAdCnt = 0;

	/** その他情報 */
	public static String etc = "";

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
	 * 広告表示報酬
	 *
	 */
	public static void add() {

		// Draws 0 to 99, so "ran < n" holds with n percent chance.
		int ran = new Random().nextInt(100);
		if (adCnt == 99) {

			adCnt = 0;
			totalAdCnt += 100;

			// The bullet chance drops one point for each bullet already won here, with a floor of
			// 1 percent: with bounceCnt 30 the chance is 70 percent, and from 99 on it stays at 1
			// percent.
			int bonusRate = 100 - bounceCnt;
			if (bonusRate < 1) {
				bonusRate = 1;
			}

			if (ran < bonusRate) {

				bounceCnt++;
				BaseLogStatus.bounceCnt++;
				BaseLogStatus.save();

				Toast toast = Toast.makeText(context, context
						.getString(R.string.ad_bonus_bullet), Toast.LENGTH_LONG);
				toast.setGravity(8, 0, 0);
				toast.show();

			} else {

				BaseLogStatus.shopCoin++;
				BaseLogStatus.save();

				Toast toast = Toast.makeText(context, context
						.getString(R.string.ad_bonus_coin), Toast.LENGTH_LONG);
				toast.setGravity(8, 0, 0);
				toast.show();
			}

		} else {

			// From the starting value 93, the counter reaches 95 on the second call (a coin
			// chance) and 99 on the sixth, so the seventh call ends the cycle.
			adCnt++;

			// Until a bullet has been won here, every multiple of five gives a coin; after that,
			// it gives one only with 70 percent chance.
			if (adCnt % 5 == 0 && (bounceCnt == 0 || ran < 70)) {

				BaseLogStatus.shopCoin++;
				BaseLogStatus.save();

				Toast toast = Toast.makeText(context, context
						.getString(R.string.ad_bonus_coin), Toast.LENGTH_LONG);
				toast.setGravity(8, 0, 0);
				toast.show();
			}
		}

		save();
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

			// Field order must match load(), which reads the same sequence back.
			dos.writeInt(bounceCnt);
			dos.writeInt(adCnt);
			dos.writeLong(totalAdCnt);
			dos.writeUTF(etc);

			dos.flush();
			dos.close();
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
			// With no file yet, writes the current in-memory values so the next load finds one.
			save();
			return;
		}

		try {
			DataInputStream dis = new DataInputStream(fis);

			// If reading fails partway, the fields already read keep their new values and the rest
			// stay as they were, since the exception is ignored.
			bounceCnt = dis.readInt();
			adCnt = dis.readInt();
			totalAdCnt = dis.readLong();
			etc = dis.readUTF();

			dis.close();
			fis.close();
		} catch (IOException e) {
		}
	}
	
}
