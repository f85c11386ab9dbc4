package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {

	@Test
	public void firstStartShowsConsent() {
		ActivityController<TitleActivity> c = Robolectric.buildActivity(TitleActivity.class).setup();
		TitleActivity a = c.get();
		assertEquals("Stage : Start", ((TextView) a.findViewById(R.id.text_refreshing)).getText().toString());
	}
}
