/*
 * Stores display settings as one text record in a private file: title, pause and demo visibility
 * flags, self scale and a vertical view scale. save() first rebuilds etc from the fields, joining
 * them with a full-width vertical bar. load() splits that record back into the fields. init must
 * run before save or load, since both use the context.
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
 * その他情報記録 インスタンスを作らずに利用 ゲーム開始時に必ずinit!!
 *
 */
public final class EtcLog {

	/** ファイル名 */
	private static final String FILENAME = "etclog.dat";

	/** タイトルWB表示フラグ true:表示 false:非表示 */
	public static boolean titleWBFlg = false;

	/** ポーズ時表示フラグ true:表示 false:非表示 */
	public static boolean pauseViewFlg = false;

	/** デモ時表示フラグ true:表示 false:非表示 */
	public static boolean demoViewFlg = true;

	/** 自機大きさ */
	public static int selfScale = 1;

	/** 画面縦表示倍率 1000倍 */
	public static int viewScale = 1000;

	/** 保存用文字列 (各値を「｜」区切りで連結) */
	public static String etc = "";

	/** コンテキスト */
	private static Context context;

	/**
	 * 画面表示倍率取得
	 *
	 * @return 画面表示倍率
	 */
	public static float getViewScale() {
		// viewScale holds the factor times 1000, so 1000 gives 1.0 and 1250 gives 1.25.
		return viewScale / 1000f;
	}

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
	 * 保存
	 *
	 */
	public static void save() {

		// For example, true, false, true, 2 and 1250 become "1｜0｜1｜2｜1250". etc is overwritten
		// here, so any value set on it directly is lost.
		etc = (titleWBFlg ? "1" : "0") + "｜" + (pauseViewFlg ? "1" : "0") + "｜"
				+ (demoViewFlg ? "1" : "0") + "｜" + selfScale + "｜" + viewScale;

		try (FileOutputStream fos = context.openFileOutput(FILENAME,
					Context.MODE_PRIVATE)) {
			DataOutputStream dos = new DataOutputStream(fos);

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
			save();
			return;
		}

		try (DataInputStream dis = new DataInputStream(fis)) {

			etc = dis.readUTF();

			fis.close();

			String[] etcAry = etc.split("｜");

			titleWBFlg = "1".equals(etcAry[0]);
			pauseViewFlg = "1".equals(etcAry[1]);
			// A record with fewer parts leaves the missing trailing fields at their current
			// values, so shorter records still load.
			if (etcAry.length > 2) {
				demoViewFlg = "1".equals(etcAry[2]);
			}
			
			if (etcAry.length > 3) {
				selfScale = Integer.parseInt(etcAry[3]);
			}
			
			if (etcAry.length > 4) {
				viewScale = Integer.parseInt(etcAry[4]);
			}
		} catch (IOException e) {
		}
	}

}
