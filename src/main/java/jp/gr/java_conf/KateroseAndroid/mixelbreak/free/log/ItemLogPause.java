/*
 * Holds a second, separate set of eight item counts in static fields, stored as eight big-endian
 * ints (32 bytes) in its own private file, apart from ItemLogActive's. init must run before any
 * save or load, because both call methods on the stored Context. add and successful dec calls
 * change one count and rewrite the file, while isItem and getList only read. With no file present,
 * load seeds the same tier-based defaults as ItemLogActive and saves them.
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
//Itenユーザーログ
//**********************************************************************
public final class ItemLogPause {
//------------------------------
// フィールド
//------------------------------
private static final String FILENAME = "itemlogpause.dat";
/**
 * Only init sets it, and save and load need it to be non-null.
 */
private static Context context;
/**
 * Counts for itemType 1 to 8. Direct writes to these public fields change memory only, and they
 * reach the file at the next save.
 */
public static int item01 = 0;
public static int item02 = 0;
public static int item03 = 0;
public static int item04 = 0;
public static int item05 = 0;
public static int item06 = 0;
public static int item07 = 0;
public static int item08 = 0;
//------------------------------
// 初期化
//------------------------------
    public static void init(Context context)
    {
        ItemLogPause.context = context;
        // Loading here means the counts reflect the file, or freshly seeded and saved defaults, as
        // soon as init returns.
        load();
    }
//------------------------------
// アイテムリスト取得
//------------------------------
    public static int[] getList()
    {
        // Each call returns a fresh array in itemType order, index itemType minus 1, so a caller
        // that changes it leaves the fields alone.
        int[] res = {item01,item02,item03,item04,item05,item06,item07,item08};
        return res;
    }
//------------------------------
// アイテム追加
//------------------------------
    public static void add(int itemType,int plusCnt)
    {
        // No default case, so an itemType other than 1 to 8 is ignored without a save. plusCnt is
        // not checked, so adding -3 to a count of 2 leaves -1.
        switch(itemType) {
            case 1:
                ItemLogPause.item01 += plusCnt;
                save();
            break;
            case 2:
                ItemLogPause.item02 += plusCnt;
                save();
            break;
            case 3:
                ItemLogPause.item03 += plusCnt;
                save();
            break;
            case 4:
                ItemLogPause.item04 += plusCnt;
                save();
            break;
            case 5:
                ItemLogPause.item05 += plusCnt;
                save();
            break;
            case 6:
                ItemLogPause.item06 += plusCnt;
                save();
            break;
            case 7:
                ItemLogPause.item07 += plusCnt;
                save();
            break;
            case 8:
                ItemLogPause.item08 += plusCnt;
                save();
            break;
        }
    }
//------------------------------
// アイテム減算
//------------------------------
    public static boolean dec(int itemType)
    {
        // Returns false for an unknown type or a count of zero or less, and in those cases no save
        // happens. Example: item05 at 2 gives true and 1, then true and 0, then false.
        boolean res = true;
        switch(itemType) {
            case 1:
                // Guarded above zero so a decrement cannot take a count negative.
                if(ItemLogPause.item01 > 0){
                    ItemLogPause.item01 -= 1;
                    save();
                }else{
                    res = false;
                }
            break;
            case 2:
                if(ItemLogPause.item02 > 0){
                    ItemLogPause.item02 -= 1;
                    save();
                }else{
                    res = false;
                }
            break;
            case 3:
                if(ItemLogPause.item03 > 0){
                    ItemLogPause.item03 -= 1;
                    save();
                }else{
                    res = false;
                }
            break;
            case 4:
                if(ItemLogPause.item04 > 0){
                    ItemLogPause.item04 -= 1;
                    save();
                }else{
                    res = false;
                }
            break;
            case 5:
                if(ItemLogPause.item05 > 0){
                    ItemLogPause.item05 -= 1;
                    save();
                }else{
                    res = false;
                }
            break;
            case 6:
                if(ItemLogPause.item06 > 0){
                    ItemLogPause.item06 -= 1;
                    save();
                }else{
                    res = false;
                }
            break;
            case 7:
                if(ItemLogPause.item07 > 0){
                    ItemLogPause.item07 -= 1;
                    save();
                }else{
                    res = false;
                }
            break;
            case 8:
                if(ItemLogPause.item08 > 0){
                    ItemLogPause.item08 -= 1;
                    save();
                }else{
                    res = false;
                }
            break;
            default:
                res = false;//アイテム不正にて減算できず
            break;
        }
        return res;
    }
//------------------------------
// アイテム保持有無
//------------------------------
    public static boolean isItem(int itemType)
    {
        // True only for a known type whose count is above zero. It only reads the fields.
        boolean res = true;
        switch(itemType) {
            case 1:
                if(ItemLogPause.item01 <= 0){
                    res = false;
                }
            break;
            case 2:
                if(ItemLogPause.item02 <= 0){
                    res = false;
                }
            break;
            case 3:
                if(ItemLogPause.item03 <= 0){
                    res = false;
                }
            break;
            case 4:
                if(ItemLogPause.item04 <= 0){
                    res = false;
                }
            break;
            case 5:
                if(ItemLogPause.item05 <= 0){
                    res = false;
                }
            break;
            case 6:
                if(ItemLogPause.item06 <= 0){
                    res = false;
                }
            break;
            case 7:
                if(ItemLogPause.item07 <= 0){
                    res = false;
                }
            break;
            case 8:
                if(ItemLogPause.item08 <= 0){
                    res = false;
                }
            break;
            default:
                res = false;//未知なるアイテム
            break;
        }
        return res;
    }
//------------------------------
// 保存
//------------------------------
    public static void save()
    {
       // MODE_PRIVATE overwrites the whole file on each call. Any IOException is swallowed, so a
       // failed write leaves only the in-memory counts updated.
       try (FileOutputStream fos = context.openFileOutput(
               FILENAME,Context.MODE_PRIVATE)) {
           //アイテムログの保存
           DataOutputStream dos = new DataOutputStream(fos);
           // The ints go out in item01 to item08 order, which load reads back one for one.
           dos.writeInt(ItemLogPause.item01);
           dos.writeInt(ItemLogPause.item02);
           dos.writeInt(ItemLogPause.item03);
           dos.writeInt(ItemLogPause.item04);
           dos.writeInt(ItemLogPause.item05);
           dos.writeInt(ItemLogPause.item06);
           dos.writeInt(ItemLogPause.item07);
           dos.writeInt(ItemLogPause.item08);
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
            // A missing file is the only case that takes the seeding branch below.
            fis = context.openFileInput(FILENAME);
        } catch (FileNotFoundException e) {
            // The first tier check that is true picks the defaults, and the final else covers no
            // tier matching, e.g. item01 gets 5 and item04 to item08 get 0.
            if(BaseLogStatus.isLite()){
                ItemLogPause.item01 = 10;
                ItemLogPause.item02 = 2;
                ItemLogPause.item03 = 2;
                ItemLogPause.item04 = 1;
                ItemLogPause.item05 = 1;
                ItemLogPause.item06 = 0;
                ItemLogPause.item07 = 0;
                ItemLogPause.item08 = 0;
            }else if(BaseLogStatus.isNomal()){
                ItemLogPause.item01 = 15;
                ItemLogPause.item02 = 3;
                ItemLogPause.item03 = 3;
                ItemLogPause.item04 = 2;
                ItemLogPause.item05 = 2;
                ItemLogPause.item06 = 1;
                ItemLogPause.item07 = 1;
                ItemLogPause.item08 = 1;
            }else if(BaseLogStatus.isPremium()){
                ItemLogPause.item01 = 20;
                ItemLogPause.item02 = 4;
                ItemLogPause.item03 = 4;
                ItemLogPause.item04 = 3;
                ItemLogPause.item05 = 3;
                ItemLogPause.item06 = 2;
                ItemLogPause.item07 = 2;
                ItemLogPause.item08 = 2;
            }else{
                ItemLogPause.item01 = 5;
                ItemLogPause.item02 = 1;
                ItemLogPause.item03 = 1;
                ItemLogPause.item04 = 0;
                ItemLogPause.item05 = 0;
                ItemLogPause.item06 = 0;
                ItemLogPause.item07 = 0;
                ItemLogPause.item08 = 0;
            }

            //ファイルが無ければ
            save();
            // The defaults were just saved above, so reading is skipped.
            return;
        }

        // If the file holds fewer than 32 bytes, EOFException is dropped, and counts past the end
        // keep their earlier values.
        try (DataInputStream dis = new DataInputStream(fis)) {
            //アイテムログの読込み
            ItemLogPause.item01 = dis.readInt();
            ItemLogPause.item02 = dis.readInt();
            ItemLogPause.item03 = dis.readInt();
            ItemLogPause.item04 = dis.readInt();
            ItemLogPause.item05 = dis.readInt();
            ItemLogPause.item06 = dis.readInt();
            ItemLogPause.item07 = dis.readInt();
            ItemLogPause.item08 = dis.readInt();
            fis.close();
        } catch (IOException e) {}
    }
}
