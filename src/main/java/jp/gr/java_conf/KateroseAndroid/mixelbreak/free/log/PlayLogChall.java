/*
 * Keeps the running totals of a challenge play in static fields and writes them to a private app
 * file in one fixed 25-byte layout. init stores the Context and loads, and save and load both need
 * it, so init must run first. save zeroes the score and frame totals whenever stageCnt is 0, and
 * load writes a fresh file through save when none exists.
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
//プレイデータ保存
//**********************************************************************
public final class PlayLogChall {
//------------------------------
// フィールド
//------------------------------
    private static final String FILENAME = "playlogchall.dat";
    private static Context context;
    public static int bounceCnt = 0;
    public static int stageCnt = 0;
    /**
     * Kept as long, with the frame total below, so the file layout holds 8 bytes for each.
     */
    public static long totalScore = 0L;
    public static long totalFrame = 0L;
    public static boolean useItemFlg = false;
//------------------------------
// 初期化
//------------------------------
    public static void init(Context context)
    {
        PlayLogChall.context = context;
        load();
    }
//------------------------------
// 保存
//------------------------------
    public static void save()
    {
        //ステージ数が0なら総スコアと総フレームを初期化
        if(PlayLogChall.stageCnt == 0){
            // This resets the fields in memory as well as in the file. Example: stageCnt 0 with
            // totalScore 500 leaves totalScore 0 both here and on disk after the call.
            PlayLogChall.totalScore = 0;
            PlayLogChall.totalFrame = 0;
        }

       try (FileOutputStream fos = context.openFileOutput(
               FILENAME,Context.MODE_PRIVATE)) {
           //チャレンジログの保存
           // Layout is int, int, long, long, one boolean byte: 4+4+8+8+1 = 25 bytes. load reads
           // them in the same order.
           DataOutputStream dos = new DataOutputStream(fos);
           dos.writeInt(PlayLogChall.bounceCnt);
           dos.writeInt(PlayLogChall.stageCnt);
           dos.writeLong(PlayLogChall.totalScore);
           dos.writeLong(PlayLogChall.totalFrame);
           dos.writeBoolean(PlayLogChall.useItemFlg);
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
            // On a first run stageCnt is still 0, so the save above also applies the zeroing rule
            // before writing the defaults.
            return;
        }

        try (DataInputStream dis = new DataInputStream(fis)) {
            //チャレンジログの読込み
            // A file shorter than 25 bytes throws EOFException. Fields read so far keep their new
            // values and the exception is dropped.
            PlayLogChall.bounceCnt = dis.readInt();
            PlayLogChall.stageCnt = dis.readInt();
            PlayLogChall.totalScore = dis.readLong();
            PlayLogChall.totalFrame = dis.readLong();
            PlayLogChall.useItemFlg = dis.readBoolean();
            dis.close();
            fis.close();
        } catch (IOException e) {}
    }
}
