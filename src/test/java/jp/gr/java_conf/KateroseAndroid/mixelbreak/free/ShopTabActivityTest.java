/*
 * Drives the shop the way a user does: openShop clicks the title screen's shop button and builds
 * the shop from the intent it fires, tab picks a child screen by its tag, row renders one adapter
 * row, and confirm clicks a buy button, reads the dialog text and answers it. The tests then check
 * coins in BaseLogStatus and stock in ItemLogActive and ItemLogPause. Those fields are static and
 * outlive each test, so newFreeUser resets the coin and tier fields before every test and
 * backToFree restores the tier afterwards.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BaseLogStatus;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.ItemLogActive;
import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.ItemLogPause;

@RunWith(RobolectricTestRunner.class)
public class ShopTabActivityTest {

	@Before
	public void newFreeUser() {
		// Tier 0 is the one whose shop shows only the two tabs asserted below;
		// itemTheTierDoesNotSellIsHidden switches to 1 partway through, which is why backToFree
		// puts it back.
		BaseLogStatus.type = 0;
		// With betaFlg already true the title opens without the consent dialog, so the shop button
		// can be clicked straight away.
		BaseLogStatus.betaFlg = true;
		BaseLogStatus.shopCoin = 50;
	}

	@After
	public void backToFree() {
		BaseLogStatus.type = 0;
	}

	/** タイトルのショップボタンから店を開く */
	private ShopTabActivity openShop() {
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		title.findViewById(R.id.button_shop).performClick();
		Intent next = shadowOf(title).getNextStartedActivity();
		assertEquals(ShopTabActivity.class.getName(), next.getComponent().getClassName());
		// Building the shop from the captured intent gives it exactly the extras the title sent,
		// so the hand-off between the two screens is covered too.
		return Robolectric.buildActivity(ShopTabActivity.class, next).setup().get();
	}

	/** タブを選び、そのタブの画面を返す */
	private ShopTabChildActivity tab(ShopTabActivity shop, String label) {
		shop.getTabHost().setCurrentTabByTag(label);
		// The tag passed is the tab's label text; the cast holds for the tabs used here, each of
		// which hosts a ShopTabChildActivity.
		return (ShopTabChildActivity) shop.getCurrentActivity();
	}

	private View row(ShopTabChildActivity c, int position) {
		ListView list = c.getListView();
		// Asks the adapter for a fresh view instead of reading the ListView's children, so it
		// works before layout and, when called again after a purchase, shows the updated counts.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 押して確認ダイアログを出し、その文面を返してから OK / CANCEL を押す */
	private String confirm(View row, int buttonId, int which) {
		row.findViewById(buttonId).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(d).getMessage().toString();
		d.getButton(which).performClick();
		// The message is read before the click dismisses the dialog; idling the main looper then
		// runs whatever the click posted, so the caller's asserts see the new coins, counts and
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
		return msg;
	}

	@Test
	public void buyOneSetFromTitle() {
		ShopTabActivity shop = openShop();
		// フリー版: アクティブとポーズの 2 タブ、チャージのタブはない
		TabWidget tabs = shop.getTabHost().getTabWidget();
		assertEquals(2, tabs.getTabCount());
		assertEquals("ポーズ", text(tabs.getChildTabViewAt(1), R.id.tab_item_text));
		ShopTabChildActivity c = tab(shop, "アクティブ");
		assertEquals("50", text(c.getWindow().getDecorView(), R.id.shop_list_coin));

		View r = row(c, 0);
		assertEquals("貫通ボール", text(r, R.id.shop_item_name));
		assertNotNull(((ImageView) r.findViewById(R.id.shop_item_icon)).getDrawable());
		assertEquals("5", text(r, R.id.shop_item_nowcnt));
		assertEquals("3", text(r, R.id.shop_item_buycnt));
		assertEquals("10", text(r, R.id.shop_item_buycoin));

		// One set costs 10 and holds 3: 50 - 10 leaves 40 coins and the stock goes from 5 to 8.
		assertEquals("貫通ボール × 1 を購入しますか？", confirm(r, R.id.buyButton, DialogInterface.BUTTON_POSITIVE));
		assertEquals("購入しました", ShadowToast.getTextOfLatestToast());
		assertEquals(40, BaseLogStatus.shopCoin);
		assertEquals("40", text(c.getWindow().getDecorView(), R.id.shop_list_coin));
		assertEquals("8", text(row(c, 0), R.id.shop_item_nowcnt));

		// 再起動後も残る
		ItemLogActive.item01 = 0;
		// Zeroing the in-memory value before load proves the 8 comes from what the purchase saved,
		// not from the static field.
		ItemLogActive.load();
		assertEquals(8, ItemLogActive.item01);
		BaseLogStatus.shopCoin = 0;
		BaseLogStatus.load();
		assertEquals(40, BaseLogStatus.shopCoin);
	}

	@Test
	public void coinRulesAndPrices() {
		ShopTabActivity shop = openShop();
		ShopTabChildActivity c = tab(shop, "アクティブ");
		View r = row(c, 0);

		// CANCEL では何も変わらない
		confirm(r, R.id.buyButton, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(50, BaseLogStatus.shopCoin);
		assertEquals(5, ItemLogActive.item01);

		// 足りなければダイアログは出ずトースト (1 セット / 10 セット / 買えるだけ)
		ShadowAlertDialog.reset();
		BaseLogStatus.shopCoin = 9;
		// 9 coins is below even one set at 10, so all three buttons, including the
		// buy-as-many-as-possible one, must refuse.
		for (int id : new int[] { R.id.buyButton, R.id.buySet10, R.id.buySetLimit }) {
			ShadowToast.reset();
			r.findViewById(id).performClick();
			assertEquals("コインが足りません", ShadowToast.getTextOfLatestToast());
		}
		// 99 still falls one short of ten sets at 10 × 10 = 100.
		BaseLogStatus.shopCoin = 99;
		r.findViewById(R.id.buySet10).performClick();
		assertEquals("コインが足りません", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(5, ItemLogActive.item01);

		// 10 セット: 価格 10 倍、個数 3 × 10
		BaseLogStatus.shopCoin = 100;
		// Exactly 100 coins buys ten sets: 3 × 10 = 30 items, leaving 0 coins and stock 5 + 30 =
		// 35.
		assertEquals("貫通ボール × 30 を購入しますか？", confirm(r, R.id.buySet10, DialogInterface.BUTTON_POSITIVE));
		assertEquals(0, BaseLogStatus.shopCoin);
		assertEquals(35, ItemLogActive.item01);

		// 買えるだけ (ポーズのタブ): 45 コインで 10 コインのショット 2 個入りを 4 セット
		c = tab(shop, "ポーズ");
		BaseLogStatus.shopCoin = 45;
		r = row(c, 0);
		assertEquals("ショット", text(r, R.id.shop_item_name));
		// The limit button takes floor(45 / 10) = 4 sets at 10 coins each, 40 coins for 4 × 2 = 8
		// items, leaving 5 coins and stock 5 + 8 = 13.
		assertEquals("ショット × 4 を購入しますか？", confirm(r, R.id.buySetLimit, DialogInterface.BUTTON_POSITIVE));
		assertEquals(5, BaseLogStatus.shopCoin);
		assertEquals(5 + 8, ItemLogPause.item01);
		assertEquals("5", text(c.getWindow().getDecorView(), R.id.shop_list_coin));
		assertEquals("13", text(row(c, 0), R.id.shop_item_nowcnt));
	}

	@Test
	public void itemTheTierDoesNotSellIsHidden() {
		// フリー版はオートバーを売らない: 行はボタンも名前もない
		ShopTabChildActivity c = tab(openShop(), "アクティブ");
		// Row 7 has no buy button at all under tier 0 while row 6 still has one, so the check is
		// tied to that item and not to the end of the list.
		assertNull(row(c, 7).findViewById(R.id.buyButton));
		assertNotNull(row(c, 6).findViewById(R.id.buyButton));

		// ライト版は売る (ライト版の価格)
		BaseLogStatus.type = 1;
		Intent i = new Intent().putExtra(ShopTabChildActivity.ITEM_GRP_ID, 1);
		// Built directly with ITEM_GRP_ID 1 instead of through the title, so the child is created
		// after type is set to 1 and reads the new tier when it fills its list.
		c = Robolectric.buildActivity(ShopTabChildActivity.class, i).setup().get();
		View r = row(c, 7);
		assertEquals("オートバー", text(r, R.id.shop_item_name));
		assertEquals("50", text(r, R.id.shop_item_buycoin));
	}
}
