/*
 * Defines the SQLite schema for the game's local database file and hands it to Android's
 * SQLiteOpenHelper, which runs onCreate when the file is first created and onUpgrade when
 * DB_VERSION is higher than the stored version. There are three tables: base data for challenge
 * stages, challenge-mode records, and a general table grouped by a type column. An upgrade drops
 * all three tables and rebuilds them, so any saved records are discarded.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PixelBreakDB extends SQLiteOpenHelper {

	static final String	DB_FILENAME	= "pixel_break.db";
	/**
	 * Raising this value makes the helper call onUpgrade the next time an existing database file
	 * is opened.
	 */
	static final int	DB_VERSION	= 1;

	// 「チャレンジ面(基本情報)」
	//		id:主キー
	//		stage_type:ステージタイプ(OneWay,U-Turn,etc)
	//		scale:面の大きさ(メモリ)
	//		name:名前
	//		go_score:クリアに必要なスコア
	//		*_base_frame:基準フレーム数
	static final String	CT_CHALL_BASE = "create table chall_base (" +
			"  id integer primary key, " +
			"stage_type integer not null, " +
			"scale integer not null, " +
			"name text not null, " +
			"go_score integer not null, " +
			"d_base_frame integer not null, " +
			"c_base_frame integer not null, " +
			"b_base_frame integer not null, " +
			"a_base_frame integer not null, " +
			"s_base_frame integer not null" +
			");";
	static final String	DT_CHALL_BASE = "drop table chall_base;";
	// 「チャレンジモード」
	//		stage_type:ステージタイプ(OneWay,U-Turn,etc)
	//		scale:面の大きさ(メモリ)
	//		star_score:スターつきスコアボーダー
	//		star_time:スターつきタイムボーダー
	//		favorit:好物マークのON/OFF(Favorit:1、Usually:0)
	//		hi_score_formal:正式なハイスコア(0:未記録、1:記録あり)
	//		fa_frame_formal:正式な最短フレーム
	//		hi_score_informal:便宜的なハイスコア(0:未記録、1:記録あり)
	//		fa_frame_informal:便宜的なフレーム
	static final String	CT_CHALL = "create table chall (" +
			"  stage_type integer primary key, " +
			"scale integer not null, " +
			"star_score integer not null, " +
			"star_time integer not null, " +
			"favorit integer not null, " +
			"hi_score_formal integer not null, " +
			"fa_frame_formal integer not null, " +
			"hi_score_informal integer not null, " +
			"fa_frame_informal integer not null" +
			");";
	/**
	 * Because stage_type is the primary key of chall, each stage type can have only one record.
	 */
	static final String	DT_CHALL	= "drop table chall;";
	// 「その他全般」 ※[type]は レコードの 大まかな分類 を表す
	//		id:主キー
	//		type:分類
	//		sort:ソート順
	//		name:名前
	//		value:値
	static final String	CT_ETC		= "create table etc (" +
			"  id integer primary key, " +
			"type integer not null, " +
			"sort integer not null, " +
			"name text, " +
			"value integer" +
			");";
	static final String	DT_ETC		= "drop table etc;";

	/**
	 * The file is not opened or created here; the helper does that on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public PixelBreakDB( final Context context ) {
		super( context, DB_FILENAME, null, DB_VERSION );
		return;
	}

	@Override
	public void onCreate( final SQLiteDatabase db ) {
		// テーブルの作成.
		db.execSQL( CT_CHALL_BASE );
		db.execSQL( CT_CHALL );
		db.execSQL( CT_ETC );
		return;
	}

	@Override
	public void onUpgrade( final SQLiteDatabase db, final int oldVersion, final int newVersion ) {
		// テーブルの破棄.
		db.execSQL( DT_CHALL_BASE );
		db.execSQL( DT_CHALL );
		db.execSQL( DT_ETC );
		// テーブルの再作成.
		onCreate( db );
		return;
	}
}
