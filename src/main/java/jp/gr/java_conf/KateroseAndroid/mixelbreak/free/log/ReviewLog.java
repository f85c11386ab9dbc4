/*
 * Keeps two counters, two flags and a free-form string in static fields and stores them in a
 * private app file in one fixed order. init stores the Context and loads, creating the file from
 * the defaults if it is absent. isView combines the two flags into one answer.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ReviewLog {

	private static final String FILENAME = "reviewlog.dat";

	private static Context context;
	public static int bounceCnt = 0;
	public static int viewCnt = 0;
	public static boolean viewFlg = false;
	public static boolean sinceNoViewFlg = false;
	/**
	 * Written with writeUTF, so a value whose encoding passes 65535 bytes makes save throw
	 * UTFDataFormatException, which it drops.
	 */
	public static String etc = "";

	public static void init(Context aContext)
	{
		context = aContext;
		load();
	}
//------------------------------
// 表示状態
//------------------------------
	public static boolean isView()
	{
		// True only when viewFlg is set and sinceNoViewFlg is not, so sinceNoViewFlg overrides
		// viewFlg.
		return (viewFlg && !sinceNoViewFlg);
	}
//------------------------------
// 保存
//------------------------------
	public static void save()
	{
		try (FileOutputStream fos = context.openFileOutput(
				FILENAME,Context.MODE_PRIVATE)) {
			//レビューログの保存
			// Layout is int, int, two boolean bytes, then etc as a 2-byte length plus modified
			// UTF-8. load reads them in this order.
			DataOutputStream dos = new DataOutputStream(fos);
			dos.writeInt(bounceCnt);
			dos.writeInt(viewCnt);
			dos.writeBoolean(viewFlg);
			dos.writeBoolean(sinceNoViewFlg);
			dos.writeUTF(etc);
			dos.flush();
			dos.close();
			fos.close();
		} catch (IOException e) {}
	}
//------------------------------
// 読込み
//------------------------------
	public static void load()
	{
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(FILENAME);
		} catch (FileNotFoundException e) {
			//ファイルが無ければ
			save();
			return;
		}

		// A short file throws EOFException, which is dropped. Fields read before the end take the
		// file values, and the rest keep what they held.
		try (DataInputStream dis = new DataInputStream(fis)) {
			//レビューログの読込み
			bounceCnt = dis.readInt();
			viewCnt = dis.readInt();
			viewFlg = dis.readBoolean();
			sinceNoViewFlg = dis.readBoolean();
			etc = dis.readUTF();
			dis.close();
			fis.close();
		} catch (IOException e) {}
	}
}
