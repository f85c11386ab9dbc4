/*
 * Holds the grid size, appearance rate and piece size for one kind of piece, plus four progress
 * values, and persists only the progress values to a private app file. init stores the Context and
 * loads, and save and load both need that Context, so init comes first. On first run load finds no
 * file and writes out the current values.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

//**********************************************************************
//Ｄタイプピースのログの定義
//**********************************************************************
public final class PieceLogD {
//------------------------------
// フィールド
//------------------------------
private static final String FILENAME = "piecelogd.dat";
private static Context context;
//Ｄタイプピースの最大数	
public static int WCnt = 8;
public static int HCnt = 2;
/**
 * Worked out once when the class initializes, 8 * 2 = 16. A later change to WCnt or HCnt does not
 * update it.
 */
public static int MaxCnt = PieceLogD.WCnt * PieceLogD.HCnt;
//どれくらいの確率で出現するか
public static int rate = 70;
//牌の幅,高さ
public static int pieceW = 20;
public static int pieceH = 25;
//ピースをクリアした累計数
public static int pieceCnt = 0;
//ピースを何周クリアしたか
public static int clearCnt = 1;
//アンロックフラグ
public static boolean unLockFlg = false;
//その他
public static String etc = "";

//------------------------------
// 初期化
//------------------------------
    public static void init(Context context)
    {
        PieceLogD.context = context;
        load();
    }
//------------------------------
// 保存
//------------------------------
    public static void save()
    {
        // Writes 4 + 4 + 1 bytes, then etc as a 2-byte length plus modified UTF-8, so an empty etc
        // gives 11 bytes. rate, WCnt, HCnt and the piece sizes are not stored. An IOException is
        // dropped.
        try (FileOutputStream fos = context.openFileOutput(
                FILENAME,Context.MODE_PRIVATE)) {
            //ログの保存
            DataOutputStream dos = new DataOutputStream(fos);
            dos.writeInt(PieceLogD.pieceCnt);
            dos.writeInt(PieceLogD.clearCnt);
            dos.writeBoolean(PieceLogD.unLockFlg);
            dos.writeUTF(PieceLogD.etc);
            dos.flush();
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
            // A missing file makes save write the current fields, normally pieceCnt 0, clearCnt 1,
            // unLockFlg false and an empty etc, so the next load finds a file.
            fis = context.openFileInput(FILENAME);
        } catch (FileNotFoundException e) {
            //ファイルが無ければ
            save();
            return;
        }

        try (DataInputStream dis = new DataInputStream(fis)) {
            //ログの読込み
            // Must read in the same order save writes. A short file stops at the first field it
            // cannot read.
            PieceLogD.pieceCnt = dis.readInt();
            PieceLogD.clearCnt = dis.readInt();
            PieceLogD.unLockFlg = dis.readBoolean();
            PieceLogD.etc = dis.readUTF();
            fis.close();
        } catch (IOException e) {}
    }
}
