/*
 * Builds one shop tab's item list and runs its coin purchases. onCreate reads the ITEM_GRP_ID
 * extra (1 or 2) and fills an ItemBean list from parallel resource arrays, with quantities and
 * prices chosen by the player's tier from BaseLogStatus. ListAdapter renders each item as a row
 * with three buy buttons; each opens a confirmation dialog whose OK handler takes coins through
 * BaseLogStatus.decCoin, records the stock in ItemLogActive or ItemLogPause, and refreshes the
 * coin label and the list. The analytics session is opened in onCreate, flushed in onPause and
 * stopped in onDestroy, so these callbacks must keep that order.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BaseLogStatus;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.ItemLogActive;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.ItemLogPause;

public class ShopTabChildActivity extends ListActivity {
	/**
	 * Intent extra key chosen by the caller: 1 lists the active items, 2 lists the pause items,
	 * and any other value (including a missing extra, which reads as 0) closes the activity.
	 */
	public final static String ITEM_GRP_ID = "ITEM_GRP_ID";
	
	/**
	 * Shared by all purchase handlers to log events, so it must be started in onCreate before any
	 * row can be clicked.
	 */
	GoogleAnalyticsTracker tracker;
	ListAdapter adapter;
	/**
	 * Holds only the most recently created confirmation dialog, so onDestroy can dismiss it if it
	 * is still on screen.
	 */
	AlertDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tracker = GoogleAnalyticsTracker.getInstance();
		
		// Start the tracker in manual dispatch mode...
		tracker.startNewSession("UA-XXXXXXXX-X", this);
		
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.shop_list_activity_view);		
		
		((TextView) findViewById(R.id.shop_list_coin)).setText(Long.toString(BaseLogStatus.shopCoin));
		
		Intent intent = getIntent();
		// もらったitemIdによって注文画面をかえる
		List<ItemBean> list = new ArrayList<ShopTabChildActivity.ItemBean>();
		int itemId = intent.getIntExtra(ITEM_GRP_ID, 0);
		switch (itemId) {
		case 1:
			((TextView) findViewById(R.id.shop_list_detail)).setText(R.string.shop_tab1_detail);
			
			// Names, current counts, icons, details, quantities and prices are parallel arrays
			// read at the same index i, so each must have at least as many entries as the names
			// array.
			String aname[] = getResources().getStringArray(R.array.active_items);
			int anowcnt[] = ItemLogActive.getList();
			TypedArray aicon = getResources().obtainTypedArray(R.array.active_items_icon);
			String adetail[] = getResources().getStringArray(R.array.active_items_detail);
			
			int abuycnt[];
			int abuycoin[];
			// Tiers are checked in this order and the first match wins; a player who is none of
			// lite, normal or premium gets the free price table.
			if (BaseLogStatus.isLite()) {
				abuycnt = getResources().getIntArray(R.array.active_item_quantity_lite);
				abuycoin = getResources().getIntArray(R.array.active_item_coin_lite);
			} else if (BaseLogStatus.isNomal()) {
				abuycnt = getResources().getIntArray(R.array.active_item_quantity_nomal);
				abuycoin = getResources().getIntArray(R.array.active_item_coin_nomal);
			} else if (BaseLogStatus.isPremium()) {
				abuycnt = getResources().getIntArray(R.array.active_item_quantity_premium);
				abuycoin = getResources().getIntArray(R.array.active_item_coin_premium);
			} else {
				abuycnt = getResources().getIntArray(R.array.active_item_quantity_free);
				abuycoin = getResources().getIntArray(R.array.active_item_coin_free);
			}
			
			for (int i = 0; i < aname.length; i++) {
				// The item number is the 1-based position (i + 1); it is the key passed to
				// ItemLogActive.add and is appended to the analytics label.
				list.add(new ItemBean(1, i + 1, aname[i], aicon.getDrawable(i), adetail[i], anowcnt[i], abuycnt[i], abuycoin[i], null));
			}
			// The drawables were already pulled out in the loop, so the TypedArray can be released
			// here.
			aicon.recycle();
			break;
		case 2:
			((TextView) findViewById(R.id.shop_list_detail)).setText(R.string.shop_tab2_detail);
			
			String pname[] = getResources().getStringArray(R.array.pause_items);
			int pnowcnt[] = ItemLogPause.getList();
			TypedArray picon = getResources().obtainTypedArray(R.array.pause_items_icon);
			String pdetail[] = getResources().getStringArray(R.array.pause_items_detail);
			
			int pbuycnt[];
			int pbuycoin[];
			if (BaseLogStatus.isLite()) {
				pbuycnt = getResources().getIntArray(R.array.pause_item_quantity_lite);
				pbuycoin = getResources().getIntArray(R.array.pause_item_coin_lite);
			} else if (BaseLogStatus.isNomal()) {
				pbuycnt = getResources().getIntArray(R.array.pause_item_quantity_nomal);
				pbuycoin = getResources().getIntArray(R.array.pause_item_coin_nomal);
			} else if (BaseLogStatus.isPremium()) {
				pbuycnt = getResources().getIntArray(R.array.pause_item_quantity_premium);
				pbuycoin = getResources().getIntArray(R.array.pause_item_coin_premium);
			} else {
				pbuycnt = getResources().getIntArray(R.array.pause_item_quantity_free);
				pbuycoin = getResources().getIntArray(R.array.pause_item_coin_free);
			}
			
			for (int i = 0; i < pname.length; i++) {
				list.add(new ItemBean(2, i + 1, pname[i], picon.getDrawable(i), pdetail[i], pnowcnt[i], pbuycnt[i], pbuycoin[i], null));
			}
			picon.recycle();
			break;
		// finish() does not return early, so an empty list still gets an adapter below before the
		// activity closes.
		default:
			finish();
			break;
		}
		
		adapter = new ListAdapter(this, list);
		setListAdapter(adapter);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		// Sends any queued analytics events each time the screen leaves the foreground.
		tracker.dispatch();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stop the tracker when it is no longer needed.
		tracker.stopSession();
		if (dialog != null) dialog.dismiss();
	}
	
	/**
	 * Caches one row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ShopViewHolder {
		TextView shop_item_name;
		ImageView shop_item_icon;
		TextView shop_item_detail;
		TextView shop_item_nowcnt;
		TextView shop_item_buycnt;
		TextView shop_item_buycoin;
		TextView text_price_suf;
		
		Button buyButton;
		Button buySet10;
		Button buySetLimit;
	}
	
	/**
	 * Binds ItemBean objects to rows and wires the buy buttons; each handler closes over its row's
	 * item and changes that same object, so a purchase shows after notifyDataSetChanged without
	 * rebuilding the list.
	 */
	private class ListAdapter extends ArrayAdapter<ItemBean> {
		private ShopViewHolder holder;
		/**
		 * Reset to false each time a dialog opens and set to true by the first successful record,
		 * so one OK click records the purchase only once.
		 */
		boolean buyFlg;
		
		public ListAdapter(Context context, List<ItemBean> objects) {
			super(context, R.layout.shop_list_row, objects);
		}		
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ItemBean item = getItem(position);
			
			// The hidden row layout is returned without a tag, so a recycled hidden row is treated
			// like no view at all and a full row is inflated instead.
			if (convertView == null || (convertView != null && convertView.getTag() == null)) {
				convertView = inflater.inflate(R.layout.shop_list_row, null);
				holder = new ShopViewHolder();
				holder.shop_item_name = (TextView) convertView.findViewById(R.id.shop_item_name);
				holder.shop_item_icon = (ImageView) convertView.findViewById(R.id.shop_item_icon);
				holder.shop_item_detail = (TextView) convertView.findViewById(R.id.shop_item_detail);
				holder.shop_item_nowcnt = (TextView) convertView.findViewById(R.id.shop_item_nowcnt);
				holder.shop_item_buycnt = (TextView) convertView.findViewById(R.id.shop_item_buycnt);
				holder.shop_item_buycoin = (TextView) convertView.findViewById(R.id.shop_item_buycoin);
				holder.text_price_suf = (TextView) convertView.findViewById(R.id.text_price_suf);
				
				holder.buyButton = (Button) convertView.findViewById(R.id.buyButton);
				holder.buySet10 = (Button) convertView.findViewById(R.id.buySet10);
				holder.buySetLimit = (Button) convertView.findViewById(R.id.buySetLimit);
				convertView.setTag(holder);
			} else {
				holder = (ShopViewHolder) convertView.getTag();
			}
			
			// A buy quantity of 0 marks an item that cannot be sold in this tier; such rows get
			// the hidden layout and no listeners.
			if (item.buyCount > 0) {
				holder.shop_item_name.setText(item.name);
				
				holder.shop_item_icon.setImageDrawable(item.icon);				
				
				holder.shop_item_detail.setText(item.detail);
				holder.shop_item_nowcnt.setText(String.valueOf(item.nowCount));
				holder.shop_item_buycnt.setText(String.valueOf(item.buyCount));
				holder.shop_item_buycoin.setText(String.valueOf(item.buyCoin));
				holder.text_price_suf.setText(R.string.text_coin);
				
				// The suffix defaults to the coin text and only kind 3 switches it; the items
				// built in onCreate are kinds 1 and 2.
				if (item.kind == 3) holder.text_price_suf.setText(R.string.text_jpy);
				
				holder.buyButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// This check only decides whether to open the dialog; the coins are
						// actually taken later by decCoin when OK is pressed.
						if (BaseLogStatus.shopCoin >= item.buyCoin) {
							buyFlg = false;
							
							// 確認メッセージ表示
							AlertDialog.Builder dlg = new AlertDialog.Builder(v.getContext());
							dlg.setIcon(item.icon);
							dlg.setTitle(getString(R.string.shop_buy_confirm));
							String tempstr = getString(R.string.shop_buy_confirm_msg);
							// The confirm message template marks the item name with #1 and the
							// quantity with #2; a single buy always shows 1.
							tempstr = tempstr.replace("#1", item.name).replace("#2", "1");
							dlg.setMessage(tempstr);
							// postive
							dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Records a purchase only when the kind matches, decCoin
									// reports success and buyFlg is still false; the stock grows
									// by one buy unit, e.g. nowCount 4 and buyCount 3 become 7.
									if (item.kind == 1 && BaseLogStatus.decCoin(item.buyCoin)
											&& !buyFlg) {
										// フラグがfalseの場合のみ追加する
										buyFlg = true;
										tracker.trackEvent("Shop", "Active", "item0" + String.valueOf(item.no), 1);
										
										// 個数を+1して
										ItemLogActive.add(item.no, item.buyCount);
										// アイテム個数更新
										item.nowCount += item.buyCount;
										
										Toast toast = Toast.makeText(ShopTabChildActivity.this, getString(R.string.shop_buy_comp), Toast.LENGTH_SHORT);
										toast.setGravity(8, 0, 0);
										toast.show();
									}
									if (item.kind == 2 && BaseLogStatus.decCoin(item.buyCoin)
											&& !buyFlg) {
										buyFlg = true;
										tracker.trackEvent("Shop", "Pause", "item0" + String.valueOf(item.no), 1);
										
										// 個数を+1して
										ItemLogPause.add(item.no, item.buyCount);
										// アイテム個数更新
										item.nowCount += item.buyCount;
										
										Toast toast = Toast.makeText(ShopTabChildActivity.this, getString(R.string.shop_buy_comp), Toast.LENGTH_SHORT);
										toast.setGravity(8, 0, 0);
										toast.show();
									}
									((TextView) findViewById(R.id.shop_list_coin)).setText(Long.toString(BaseLogStatus.shopCoin));
									// Rebinds the visible rows so the new nowCount appears.
									adapter.notifyDataSetChanged();
								}
							});
							// negative
							dlg.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							// Overwrites the field, so only this latest dialog is dismissed in
							// onDestroy.
							dialog = dlg.create();
							dialog.show();
						} else {
							// コインが足らない表示
							Toast toast = Toast.makeText(ShopTabChildActivity.this, getString(R.string.shop_buy_poor), Toast.LENGTH_SHORT);
							toast.setGravity(8, 0, 0);
							toast.show();
						}
					}
				});
				// Buys ten units at once: with buyCoin 5 and buyCount 3, it needs 50 coins and
				// adds 30 items.
				holder.buySet10.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Needs ten times the unit price on hand before the dialog can open.
						if (BaseLogStatus.shopCoin >= item.buyCoin * 10) {
							buyFlg = false;
							
							// 確認メッセージ表示
							AlertDialog.Builder dlg = new AlertDialog.Builder(v.getContext());
							dlg.setIcon(item.icon);
							dlg.setTitle(getString(R.string.shop_buy_confirm) + ":" + getString(R.string.button_buyset10));
							String tempstr = getString(R.string.shop_buy_confirm_msg);
							tempstr = tempstr.replace("#1", item.name);
							// The message shows the item count, not the number of sets, e.g. 30
							// for buyCount 3.
							tempstr = tempstr.replace("#2", "" + item.buyCount * 10);
							dlg.setMessage(tempstr);
							// postive
							dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Takes ten unit prices in one decCoin call and records ten
									// buy units under the same item number, with the analytics
									// label ending in _10.
									if (item.kind == 1 && BaseLogStatus.decCoin(item.buyCoin * 10)
											&& !buyFlg) {
										buyFlg = true;
										tracker.trackEvent("Shop", "Active", "item0" + String.valueOf(item.no) + "_10", 1);
										
										// 個数を+10して
										ItemLogActive.add(item.no, item.buyCount * 10);
										// アイテム個数更新
										item.nowCount += item.buyCount * 10;
										
										Toast toast = Toast.makeText(ShopTabChildActivity.this, getString(R.string.shop_buy_comp), Toast.LENGTH_SHORT);
										toast.setGravity(8, 0, 0);
										toast.show();
									}
									if (item.kind == 2 && BaseLogStatus.decCoin(item.buyCoin * 10)
											&& !buyFlg) {
										buyFlg = true;
										tracker.trackEvent("Shop", "Pause", "item0" + String.valueOf(item.no) + "_10", 1);
										
										// 個数を+10して
										ItemLogPause.add(item.no, item.buyCount * 10);
										// アイテム個数更新
										item.nowCount += item.buyCount * 10;
										
										Toast toast = Toast.makeText(ShopTabChildActivity.this, getString(R.string.shop_buy_comp), Toast.LENGTH_SHORT);
										toast.setGravity(8, 0, 0);
										toast.show();
									}
									((TextView) findViewById(R.id.shop_list_coin)).setText(Long.toString(BaseLogStatus.shopCoin));
									adapter.notifyDataSetChanged();
								}
							});
							// negative
							dlg.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							
							dialog = dlg.create();
							dialog.show();
						} else {
							// コインが足らない表示
							Toast toast = Toast.makeText(ShopTabChildActivity.this, getString(R.string.shop_buy_poor), Toast.LENGTH_SHORT);
							toast.setGravity(8, 0, 0);
							toast.show();
						}
					}
				});
				// Spends as much of the balance as whole units allow, computed from the coins held
				// when the button is pressed.
				holder.buySetLimit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 指定アイテム１品の価格からコインで購入可能な最大数を割り出して
						final int ibuycnt = (int) (BaseLogStatus.shopCoin / item.buyCoin);
						// Integer division drops the remainder: with 250 coins and buyCoin 30,
						// ibuycnt is 8, costing 240 and leaving 10 coins; below one unit price it
						// is 0 and the not-enough-coins toast shows.
						if (ibuycnt > 0) {
							buyFlg = false;
							
							// 確認メッセージ表示
							AlertDialog.Builder dlg = new AlertDialog.Builder(v.getContext());
							dlg.setIcon(item.icon);
							dlg.setTitle(getString(R.string.shop_buy_confirm) + ":" + getString(R.string.button_buysetlimit));
							String tempstr = getString(R.string.shop_buy_confirm_msg);
							tempstr = tempstr.replace("#1", item.name);
							tempstr = tempstr.replace("#2", "" + ibuycnt);
							dlg.setMessage(tempstr);
							// postive
							dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The count is fixed when the dialog opens, so the charge is
									// buyCoin times that count even if the balance changed since;
									// a decCoin failure records nothing.
									if (item.kind == 1 && BaseLogStatus.decCoin(item.buyCoin * ibuycnt)
											&& !buyFlg) {
										buyFlg = true;
										tracker.trackEvent("Shop", "Active", "item0" + String.valueOf(item.no) + "_Limit", 1);
										
										// 個数を＋買える個数で追加
										ItemLogActive.add(item.no, item.buyCount * ibuycnt);
										// アイテム個数更新
										item.nowCount += item.buyCount * ibuycnt;
										
										Toast toast = Toast.makeText(ShopTabChildActivity.this, getString(R.string.shop_buy_comp), Toast.LENGTH_SHORT);
										toast.setGravity(8, 0, 0);
										toast.show();
									}
									if (item.kind == 2 && BaseLogStatus.decCoin(item.buyCoin * ibuycnt)
										&& !buyFlg) {
										buyFlg = true;
										tracker.trackEvent("Shop", "Pause", "item0" + String.valueOf(item.no) + "_Limit", 1);
										
										// 個数を＋買える個数で追加
										ItemLogPause.add(item.no, item.buyCount * ibuycnt);
										// アイテム個数更新
										item.nowCount += item.buyCount * ibuycnt;
										
										Toast toast = Toast.makeText(ShopTabChildActivity.this, getString(R.string.shop_buy_comp), Toast.LENGTH_SHORT);
										toast.setGravity(8, 0, 0);
										toast.show();
									}
									((TextView) findViewById(R.id.shop_list_coin)).setText(Long.toString(BaseLogStatus.shopCoin));
									adapter.notifyDataSetChanged();
								}
							});
							// negative
							dlg.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							
							dialog = dlg.create();
							dialog.show();
						} else {
							// コインが足らない表示
							Toast toast = Toast.makeText(ShopTabChildActivity.this, getString(R.string.shop_buy_poor), Toast.LENGTH_SHORT);
							toast.setGravity(8, 0, 0);
							toast.show();
						}
					}
				});
			} else {
				// 購入不可アイテムは非表示
				convertView = inflater.inflate(R.layout.shop_list_row_hidden, null);
			}
			
			// Returns either the bound full row or a freshly inflated hidden row.
			return convertView;
		}
	}
	
	/**
	 * 商品１つの情報管理クラス
	 */
	@SuppressWarnings("unused")
	private class ItemBean {
		/**
		 * onCreate sets this only to 1 or 2, and the OK handlers use it to pick ItemLogActive or
		 * ItemLogPause.
		 */
		private int kind = 0;		// 商品種別(1=起動時効果系、2=仕切り直し系、3=avoid系)
		private int no = 0;			// 商品種別毎の連番(ログで使用)
		private String name = "";
		private String detail = "";	// 説明文
		
		private int nowCount = 0;	// 現在の個数
		/**
		 * Also scales every bulk purchase: ten sets add buyCount * 10 and a max buy adds buyCount
		 * * ibuycnt.
		 */
		private int buyCount = 0;	// 購入単位数
		private int buyCoin = 0;	// 購入価格
		/**
		 * onCreate always passes null here, and no code reads it.
		 */
		private String itemId = "";	// 課金用商品ID
		
		private Drawable icon;
		
		private ItemBean (
				int kind,
				int no,
				String name,
				Drawable icon,
				String detail,
				int nowCount,
				int buyCount,
				int buyCoin,
				String itemId
		) {
			// Fields are stored as given with no checks, so a null name or icon reaches the row
			// views and the dialogs unchanged.
			this.kind = kind;
			this.no = no;
			this.name = name;
			this.icon = icon;
			this.detail = detail;
			
			this.nowCount = nowCount;
			this.buyCount = buyCount;
			this.buyCoin = buyCoin;
			this.itemId = itemId;
		}
	}
}
