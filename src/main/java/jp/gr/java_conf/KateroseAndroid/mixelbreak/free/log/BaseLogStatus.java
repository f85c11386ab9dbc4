/*
 * Holds the player's main persistent status as static fields shared by the rest of the game:
 * license tier, bonus bullets, shop coins, accumulated points, and several dialog and billing
 * flags. The four tier checks read type, whose codes are listed on the field. Coins are spent
 * through decCoin, which saves on success. Other classes change fields directly and call save()
 * themselves. Every field is written in one fixed sequence that load() reads back, so a new field
 * must go in the same spot in both.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 基本ログ<br>
 * セーブデータ<br>
 * ステータス関連
 * 
 */
public final class BaseLogStatus {

	/** ファイル名 */
	private static final String FILENAME = "baselogstatus.dat";

	/** ライセンス状態種類 0:フリー 1:ライト 2:ノーマル 3:プレミアム */
	public static int type = 0;

	/** VersionCode */
	public static int versionCode = 0;

	/** ボーナスバレット数 */
	public static int bounceCnt = 10;

	/** 所有ショップコイン */
	public static long shopCoin = 50;

	/** 累計ポイント */
	public static long battlePoint = 0;

	/** 起動時バージョンダイアログ出力フラグ true:出力 false:非出力 */
	public static boolean activeConfirmFlg = true;

	/** 起動時infoダイアログ出力フラグ true:出力 false:非出力 */
	public static boolean infoViewFlg = true;

	/** ポーズメニュー課金ボタン出力フラグ true:出力 false:非出力 */
	public static boolean chargViewFlg = false;

	/** 課金中フラグ true:課金 false:通常 */
	public static boolean chargingFlg = false;

	/** ベータ版フラグ true:ベータ版 false:ベータ版でない */
	public static boolean betaFlg = false;

	/** 課金移行フラグ (moveContentの状態) true:有 false:無 */
	public static boolean moveFlg = false;

	/** 課金移行内容 */
	public static String moveContent = "";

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
	 * フリーモード
	 * 
	 * @return フリーフラグ
	 */
	public static boolean isFree() {
		// For type 0 to 3, exactly one of the four tier checks is true; any other value makes all
		// four false.
		return type == 0;
	}

	/**
	 * ライトモード
	 * 
	 * @return ライトフラグ
	 */
	public static boolean isLite() {
		return type == 1;
	}

	/**
	 * ノーマルモード
	 * 
	 * @return ノーマルフラグ
	 */
	public static boolean isNomal() {
		return type == 2;
	}

	/**
	 * プレミアムモード
	 * 
	 * @return プレミアムフラグ
	 */
	public static boolean isPremium() {
		return type == 3;
	}

	/**
	 * Coin 消費可否確認
	 * 
	 * @return 消費可否 可能ならtrue
	 */
	public static boolean isCoin(final int decCnt) {

		// Only a check, so shopCoin is neither changed nor saved. With 50 coins, a decCnt of 50
		// passes and 51 fails.
		if (shopCoin - decCnt < 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Coin 消費
	 * 
	 * @return 消費可否 可能ならtrue
	 */
	public static boolean decCoin(final int decCnt) {

		// Applies the same test as isCoin, then deducts and saves; with 50 coins and decCnt 20, 30
		// remain.
		if (shopCoin - decCnt < 0) {
			return false;
		} else {
			shopCoin -= decCnt;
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

			dos.writeInt(type);
			dos.writeInt(versionCode);
			dos.writeInt(bounceCnt);
			dos.writeLong(shopCoin);
			dos.writeLong(battlePoint);
			dos.writeBoolean(activeConfirmFlg);
			dos.writeBoolean(infoViewFlg);
			dos.writeBoolean(chargViewFlg);
			dos.writeBoolean(chargingFlg);
			dos.writeBoolean(betaFlg);
			dos.writeBoolean(moveFlg);
			dos.writeUTF(moveContent);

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
			// This runs only when no file exists, so type still holds its in-memory value, which
			// is 0 unless set before this call. Any paid tier shows the billing button in the
			// pause menu.
			if (isLite()) {
				chargViewFlg = true;
			} else if (isNomal()) {
				chargViewFlg = true;
			} else if (isPremium()) {
				chargViewFlg = true;
			} else {
				chargViewFlg = false;
			}
			// Writes these defaults out so the next load reads a file.
			save();
			return;
		}

		try {
			DataInputStream dis = new DataInputStream(fis);

			// If reading stops early, the fields read so far keep the file's values and the rest
			// keep what they held, since the exception is ignored.
			type = dis.readInt();
			versionCode = dis.readInt();
			bounceCnt = dis.readInt();
			shopCoin = dis.readLong();
			battlePoint = dis.readLong();
			activeConfirmFlg = dis.readBoolean();
			infoViewFlg = dis.readBoolean();
			chargViewFlg = dis.readBoolean();
			chargingFlg = dis.readBoolean();
			betaFlg = dis.readBoolean();
			moveFlg = dis.readBoolean();
			moveContent = dis.readUTF();

			dis.close();
			fis.close();
		} catch (IOException e) {
		}
	}

}
