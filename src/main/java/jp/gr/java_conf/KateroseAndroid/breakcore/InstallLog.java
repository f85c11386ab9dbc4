/*
 * Counts how many entries of a given activity list belong to a fixed set of package names, and
 * turns that count into a multiplied total. init clears all counters and flags, then tallies
 * matches into insCnt and sets premiumFlg for one package. setCnt must be called after init to
 * derive incCnt and bounceCnt, because init leaves bounceCnt at zero. All state is static and
 * shared.
 */
package jp.gr.java_conf.KateroseAndroid.breakcore;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.Iterator;
import java.util.List;

public final class InstallLog {

    public static int ALL_APP_CNT = 85;
	public static int bounceCnt = 0;
	public static int insCnt = 0;
	public static int incCnt = 0;
	public static boolean premiumFlg = false;
	public static boolean onFlg = false;
	
	/**
	 * The multiplier starts at 2, doubles when premiumFlg is set and gains one when onFlg is set.
	 * For example, insCnt 3 with both flags gives incCnt 5 and bounceCnt 15; with neither flag it
	 * gives 6.
	 */
	public static void setCnt(){
		incCnt = 2;
		if( premiumFlg ) incCnt*=2;
		if( onFlg ) incCnt++;
		bounceCnt = insCnt * incCnt;
	}
	
	/**
	 * A null list fails at iterator(). Each matching entry adds one to insCnt, so a package that
	 * appears in two entries counts twice.
	 */
	public static void init(List<ResolveInfo> pkgAppsList){
		// インストールアプリの数を取得
		bounceCnt =0;
		insCnt = 0;
        onFlg = false;
        premiumFlg = false;
		Iterator<ResolveInfo> it = pkgAppsList.iterator();
		while (it.hasNext()) {
			ResolveInfo ri = it.next();
			ActivityInfo ai = ri.activityInfo;
			String pkgName = "";
			boolean insflg = false;
		
			// ブラックジャック回数
			for(int h=0; h<13; h++){
				// Zero-pads the number to two digits: h=0 gives "01", and h=12 gives "013", cut to
				// "13". This covers suffixes 01 to 13 under each of six prefixes.
				String vplus = "0"+(h+1);
				vplus = vplus.substring(vplus.length()-2, vplus.length());
				pkgName = "jp.gr.java_conf.KateroseAndroid.blackjackgmr.hq.ja"+vplus;
				if(pkgName.equals(ai.packageName)){
					insCnt++;
					insflg = true;
					break;
				}
				pkgName = "jp.gr.java_conf.KateroseAndroid.blackjackgmr.ja"+vplus;
				if(pkgName.equals(ai.packageName)){
					insCnt++;
					insflg = true;
					break;
				}
				pkgName = "jp.gr.java_conf.KateroseAndroid.blackjackgmr.lite.ja"+vplus;
				if(pkgName.equals(ai.packageName)){
					insCnt++;
					insflg = true;
					break;
				}
				pkgName = "jp.gr.java_conf.KateroseAndroid.blackjackgmr.hq.en"+vplus;
				if(pkgName.equals(ai.packageName)){
					insCnt++;
					insflg = true;
					break;
				}
				pkgName = "jp.gr.java_conf.KateroseAndroid.blackjackgmr.en"+vplus;
				if(pkgName.equals(ai.packageName)){
					insCnt++;
					insflg = true;
					break;
				}
				pkgName = "jp.gr.java_conf.KateroseAndroid.blackjackgmr.lite.en"+vplus;
				if(pkgName.equals(ai.packageName)){
					insCnt++;
					insflg = true;
					break;
				}
			}
			// A numbered match has already counted this entry, so the single-name checks below are
			// skipped.
			if(insflg) continue;
			
			// ブックラック
			pkgName = "jp.gr.java_conf.KateroseAndroid.blackjackgmr.bookrack";
			if(pkgName.equals(ai.packageName)){
				insCnt++;
				continue;
			}
			
			// Moe droid
			pkgName = "jp.gr.java_conf.KateroseAndroid.moedroidbreak";
			if(pkgName.equals(ai.packageName)){
				insCnt++;
				continue;
			}
			// Shrine Maiden
			pkgName = "jp.gr.java_conf.KateroseAndroid.shrinemaidenbreak";
			if(pkgName.equals(ai.packageName)){
				insCnt++;
				continue;
			}
			// mixel break
			pkgName = "jp.gr.java_conf.KateroseAndroid.mixelbreak.free";
			if(pkgName.equals(ai.packageName)){
				insCnt++;
				continue;
			}
			// korekita break
			pkgName = "jp.gr.java_conf.KateroseAndroid.korekitabreak.ad2012";
			if(pkgName.equals(ai.packageName)){
				insCnt++;
				continue;
			}
			// pixel break
			pkgName = "jp.gr.java_conf.KateroseAndroid.pixelbreak.free";
			if(pkgName.equals(ai.packageName)){
				insCnt++;
				continue;
			}
			// プレミアム版は倍率を上げる
			pkgName = "jp.gr.java_conf.KateroseAndroid.pixelbreak.premium";
			if(pkgName.equals(ai.packageName)){
				premiumFlg = true;
				insCnt++;
				continue;
			}
		}
	}
}
