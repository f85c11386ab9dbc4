/*
 * Builds the shop screen as a tab host whose tabs each embed ShopTabChildActivity. Every tab gets
 * an item-group id in the ITEM_GRP_ID extra: 1 for the first tab, 2 for the second, and 3 for a
 * third tab. The third tab is added only while BaseLogStatus.chargViewFlg is set. createTabSpec
 * inflates a custom header holding an icon and a label for each tab.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import jp.gr.java_conf.KateroseAndroid.mixelbreak.free.log.BaseLogStatus;

/********************************
 * 店版アクティビティ.<br>
 ********************************/
public class ShopTabActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_tab);
		setTitle(getString(R.string.button_shop)); //ロゴタイトルバーにタイトルをセットしておく
		TabHost host = this.getTabHost();

		// Only the first tab passes isSide as true, so only its header hides the separator.
		host.addTab(createTabSpec(host, R.drawable.selector_tab_action, getString(R.string.shop_tab1), 1 , true));
		host.addTab(createTabSpec(host, R.drawable.selector_tab_pause, getString(R.string.shop_tab2), 2 , false));
		if(BaseLogStatus.chargViewFlg) {
			host.addTab(createTabSpec(host, R.drawable.selector_tab_charging, getString(R.string.shop_tab3), 3 , false));
		}
	}

	/**
	 * Tab部生成.<br>
	 */
	private TabSpec createTabSpec(TabHost host,
			int iconRes, String label, int itemGrpId , boolean isSide) {
		LayoutInflater inflater = LayoutInflater.from(this);
		// The header is inflated with no parent because the tab host attaches it later as the tab
		// indicator.
		View v = inflater.inflate(R.layout.shop_tab_head, null);
		if (isSide) {
			View separator = v.findViewById(R.id.tab_item_separator);
			// A fully transparent separator keeps its space but is not drawn.
			separator.setBackgroundColor(Color.TRANSPARENT);
		}
		ImageView icon = (ImageView) v.findViewById(R.id.tab_item_icon);
		icon.setImageResource(iconRes);

		TextView text = (TextView) v.findViewById(R.id.tab_item_text);
		text.setText(label);
		//can also set any other View when creating the TabSpec
		TabSpec spec = host.newTabSpec(label);
		spec.setIndicator(v);
		Intent intent = new Intent();
		intent.setClass(this, ShopTabChildActivity.class);
		// The group id is the only value the child activity receives, so it is what tells the
		// tabs' contents apart.
		intent.putExtra(ShopTabChildActivity.ITEM_GRP_ID, itemGrpId);
		spec.setContent(intent);

		return spec;
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
