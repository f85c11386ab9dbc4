/*
 * Tracks a spendable action budget made of two pools, and saves both to a private file after each
 * change. One pool refills over time up to time_action_max; the other refills from items up to
 * item_action_max. decAction spends from the time pool first and only then from the item pool.
 * When no file exists yet, the time pool's cap and refill interval come from the license tier in
 * BaseLogStatus, so BaseLogStatus.init should run before init here for that tier to apply.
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
import java.util.Date;
import java.util.Locale;

/**
 * 基本動作量ログ<br>
 * セーブデータ<br>
 * 時間で回復する動作量とアイテムで回復する動作量を管理する
 * 
 */
public final class BaseLogActionAmount {

	/** ファイル名 */
	private static final String FILENAME = "baselogactionmount.dat";

	/** 時間動作量の加算間隔(分) */
	public static int time_add_minute = 8;

	/** 時間での動作量 */
	public static int time_action = 0;

	/** 時間での動作量 MAX */
	public static int time_action_max = 10;

	/** 時間での動作量 最終更新日時 */
	public static Date time_action_mod = new Date();

	/** アイテムでの動作量 */
	public static int item_action = 0;

	/** アイテムでの動作量 MAX */
	public static int item_action_max = 50;

	/** コンテキスト */
	private static Context context;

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
	 * 時間動作量 増加
	 * 
	 * @param addCnt
	 *            増加量
	 */
	public static void addTimeAction(final int addCnt, final Date addDate) {
		// Clamps at the cap: with 18 of 20 and addCnt 5 the pool becomes 20, and addDate is stored
		// however much was actually added.
		time_action = Math.min(time_action + addCnt, time_action_max);
		time_action_mod = addDate;
		save();
	}

	/**
	 * アイテム動作 増加
	 * 
	 * @param addCnt
	 *            増加量
	 */
	public static boolean addItemAction(final int addCnt) {
		// All or nothing: with 48 of 50, adding 3 is refused and nothing changes.
		if (item_action + addCnt > item_action_max) {
			return false;
		} else {
			item_action += addCnt;
			save();
			return true;
		}
	}

	/**
	 * 動作量消費
	 * 
	 * @return 消費可否 可能ならtrue
	 */
	public static boolean decAction(final int decCnt) {

		// Checks the two pools combined; with 3 time and 10 item actions, spending 14 is refused.
		if (time_action + item_action - decCnt < 0) {
			return false;
		} else {
			// The last-update time moves to now only when the time pool was full, so the stored
			// time marks when the pool dropped below its cap.
			if (time_action == time_action_max) {
				time_action_mod = new Date();
			}
			time_action -= decCnt;
			// Carries the shortfall into the item pool: with 3 time and 10 item actions, spending
			// 5 leaves time at -2, which becomes items 10 - 2 = 8 and time 0.
			if (time_action < 0) {
				item_action += time_action;
				time_action = 0;
			}
			save();
			return true;
		}
	}

	/**
	 * 保存
	 * 
	 */
	public static void save() {

		try {
			FileOutputStream fos = context.openFileOutput(FILENAME,
					Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);

			dos.writeInt(time_add_minute);
			dos.writeInt(time_action);
			dos.writeInt(time_action_max);
			// The date is stored as text in one fixed pattern, the Japanese default one, whatever
			// the device's language. load() parses it back with the same pattern.
			dos.writeUTF(new SimpleDateFormat("yyyy/MM/dd H:mm:ss", Locale.JAPAN).format(
					time_action_mod));
			dos.writeInt(item_action);
			dos.writeInt(item_action_max);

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

			// The tier sets the defaults and the pool starts full: lite gives 15 actions every 7
			// minutes, normal 20 every 6, premium 30 every 5, and any other type 10 every 8.
			if (BaseLogStatus.isLite()) {
				time_add_minute = 7;
				time_action = 15;
				time_action_max = 15;
			} else if (BaseLogStatus.isNomal()) {
				time_add_minute = 6;
				time_action = 20;
				time_action_max = 20;
			} else if (BaseLogStatus.isPremium()) {
				time_add_minute = 5;
				time_action = 30;
				time_action_max = 30;
			} else {
				time_add_minute = 8;
				time_action = 10;
				time_action_max = 10;
			}
			save();
			return;
		}

		try (DataInputStream dis = new DataInputStream(fis)) {

			// Read order mirrors save(). Exception is caught, so a date string that fails to parse
			// also ends the read and leaves the later fields unchanged.
			time_add_minute = dis.readInt();
			time_action = dis.readInt();
			time_action_max = dis.readInt();
			time_action_mod = new SimpleDateFormat("yyyy/MM/dd H:mm:ss", Locale.JAPAN).parse(dis.readUTF());
			item_action = dis.readInt();
			item_action_max = dis.readInt();

			dis.close();
			fis.close();
		} catch (Exception e) {
		}
	}

}
