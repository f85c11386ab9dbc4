/*
 * Keeps eight item counts in static fields and stores them in a private app file as eight
 * big-endian ints, 32 bytes in all. init stores the Context and then loads, and save and load both
 * use that Context, so init must run first or they throw NullPointerException. add and a
 * successful dec change one count and then rewrite the whole file, while isItem and getList only
 * read the fields. When no file exists yet, load picks starting counts by BaseLogStatus tier and
 * writes them out at once.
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
public final class ItemLogActive {
//------------------------------
// フィールド
//------------------------------
private static final String FILENAME = "itemlogactive.dat";
/**
 * Set only by init. save and load call methods on it, so it must be non-null before either runs.
 */
private static Context context;
/**
 * Counts for itemType 1 to 8. They are public, so a direct write changes memory only and reaches
 * the file at the next save.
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
        ItemLogActive.context = context;
        // Loading right after the Context is stored fills the counts from the file, or seeds and
        // writes defaults if the file is missing.
        load();
    }
//------------------------------
// アイテムリスト取得
//------------------------------
    public static int[] getList()
    {
        // A new array is built on each call, so callers get a snapshot and writing to it does not
        // touch the fields. The index is itemType minus 1, e.g. itemType 3 is res[2].
        int[] res = {item01,item02,item03,item04,item05,item06,item07,item08};
        return res;
    }
//------------------------------
// アイテム追加
//------------------------------
    public static void add(int itemType,int plusCnt)
    {
        // An itemType outside 1 to 8 matches no case, so nothing changes and nothing is saved.
        // plusCnt is added with no sign check, so a negative value can take a count below zero,
        // after which isItem and dec treat the item as absent.
        switch(itemType) {
            case 1:
                ItemLogActive.item01 += plusCnt;
                save();
            break;
            case 2:
                ItemLogActive.item02 += plusCnt;
                save();
            break;
            case 3:
                ItemLogActive.item03 += plusCnt;
                save();
            break;
            case 4:
                ItemLogActive.item04 += plusCnt;
                save();
            break;
            case 5:
                ItemLogActive.item05 += plusCnt;
                save();
            break;
            case 6:
                ItemLogActive.item06 += plusCnt;
                save();
            break;
            case 7:
                ItemLogActive.item07 += plusCnt;
                save();
            break;
            case 8:
                ItemLogActive.item08 += plusCnt;
                save();
            break;
        }
    }
//------------------------------
// アイテム減算
//------------------------------
    public static boolean dec(int itemType)
    {
        // Starts true and is cleared when the count is zero or less or the type is unknown, and
        // the file is rewritten only on a real decrement. Example: with item01 at 1, the first
        // call returns true and leaves 0, and a second call returns false and leaves 0.
        boolean res = true;
        switch(itemType) {
            case 1:
                // The count must be above zero, so dec by itself cannot push a count below zero.
                if(ItemLogActive.item01 > 0){
                    ItemLogActive.item01 -= 1;
                    save();
                }else{
                    res = false;
                }
            break;
            case 2:
                if(ItemLogActive.item02 > 0){
                    ItemLogActive.item02 -= 1;
                    save();
                }else{
                    res = false;
                }
            break;
            case 3:
                if(ItemLogActive.item03 > 0){
                    ItemLogActive.item03 -= 1;
                    save();
                }else{
                    res = false;
                }
            break;
            case 4:
                if(ItemLogActive.item04 > 0){
                    ItemLogActive.item04 -= 1;
                    save();
                }else{
                    res = false;
                }
            break;
            case 5:
                if(ItemLogActive.item05 > 0){
                    ItemLogActive.item05 -= 1;
                    save();
                }else{
                    res = false;
                }
            break;
            case 6:
                if(ItemLogActive.item06 > 0){
                    ItemLogActive.item06 -= 1;
                    save();
                }else{
                    res = false;
                }
            break;
            case 7:
                if(ItemLogActive.item07 > 0){
                    ItemLogActive.item07 -= 1;
                    save();
                }else{
                    res = false;
                }
            break;
            case 8:
                if(ItemLogActive.item08 > 0){
                    ItemLogActive.item08 -= 1;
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
        // Gives true only when the count for itemType is above zero, and false for unknown types.
        // Unlike dec it changes nothing and does not save.
        boolean res = true;
        switch(itemType) {
            case 1:
                if(ItemLogActive.item01 <= 0){
                    res = false;
                }
            break;
            case 2:
                if(ItemLogActive.item02 <= 0){
                    res = false;
                }
            break;
            case 3:
                if(ItemLogActive.item03 <= 0){
                    res = false;
                }
            break;
            case 4:
                if(ItemLogActive.item04 <= 0){
                    res = false;
                }
            break;
            case 5:
                if(ItemLogActive.item05 <= 0){
                    res = false;
                }
            break;
            case 6:
                if(ItemLogActive.item06 <= 0){
                    res = false;
                }
            break;
            case 7:
                if(ItemLogActive.item07 <= 0){
                    res = false;
                }
            break;
            case 8:
                if(ItemLogActive.item08 <= 0){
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
       // openFileOutput in MODE_PRIVATE replaces any existing content, so each call writes all
       // eight counts afresh. An IOException is dropped: the fields keep their values and the
       // caller is not told.
       try (FileOutputStream fos = context.openFileOutput(
               FILENAME,Context.MODE_PRIVATE)) {
           //アイテムログの保存
           DataOutputStream dos = new DataOutputStream(fos);
           // This write order, item01 to item08, must match the read order in load.
           dos.writeInt(ItemLogActive.item01);
           dos.writeInt(ItemLogActive.item02);
           dos.writeInt(ItemLogActive.item03);
           dos.writeInt(ItemLogActive.item04);
           dos.writeInt(ItemLogActive.item05);
           dos.writeInt(ItemLogActive.item06);
           dos.writeInt(ItemLogActive.item07);
           dos.writeInt(ItemLogActive.item08);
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
            // A FileNotFoundException here means no file exists yet, and that case is treated as a
            // first run.
            fis = context.openFileInput(FILENAME);
        } catch (FileNotFoundException e) {
            // The tier checks run in order and the first true one wins; if none is true, the
            // smallest set applies. With isLite true, getList then returns {10,2,2,1,1,0,0,0}.
            if(BaseLogStatus.isLite()){
                ItemLogActive.item01 = 10;
                ItemLogActive.item02 = 2;
                ItemLogActive.item03 = 2;
                ItemLogActive.item04 = 1;
                ItemLogActive.item05 = 1;
                ItemLogActive.item06 = 0;
                ItemLogActive.item07 = 0;
                ItemLogActive.item08 = 0;
            }else if(BaseLogStatus.isNomal()){
                ItemLogActive.item01 = 15;
                ItemLogActive.item02 = 3;
                ItemLogActive.item03 = 3;
                ItemLogActive.item04 = 2;
                ItemLogActive.item05 = 2;
                ItemLogActive.item06 = 1;
                ItemLogActive.item07 = 1;
                ItemLogActive.item08 = 1;
            }else if(BaseLogStatus.isPremium()){
                ItemLogActive.item01 = 20;
                ItemLogActive.item02 = 4;
                ItemLogActive.item03 = 4;
                ItemLogActive.item04 = 3;
                ItemLogActive.item05 = 3;
                ItemLogActive.item06 = 2;
                ItemLogActive.item07 = 2;
                ItemLogActive.item08 = 2;
            }else{
                ItemLogActive.item01 = 5;
                ItemLogActive.item02 = 1;
                ItemLogActive.item03 = 1;
                ItemLogActive.item04 = 0;
                ItemLogActive.item05 = 0;
                ItemLogActive.item06 = 0;
                ItemLogActive.item07 = 0;
                ItemLogActive.item08 = 0;
            }

            //ファイルが無ければ
            save();
            // The save above has just written these defaults, so there is nothing to read, and the
            // next load finds the file.
            return;
        }

        // A file shorter than 32 bytes throws EOFException, which is dropped. Counts read before
        // the end get the file values, and the rest keep what they held.
        try (DataInputStream dis = new DataInputStream(fis)) {
            //アイテムログの読込み
            ItemLogActive.item01 = dis.readInt();
            ItemLogActive.item02 = dis.readInt();
            ItemLogActive.item03 = dis.readInt();
            ItemLogActive.item04 = dis.readInt();
            ItemLogActive.item05 = dis.readInt();
            ItemLogActive.item06 = dis.readInt();
            ItemLogActive.item07 = dis.readInt();
            ItemLogActive.item08 = dis.readInt();
            fis.close();
        } catch (IOException e) {}
    }
}
