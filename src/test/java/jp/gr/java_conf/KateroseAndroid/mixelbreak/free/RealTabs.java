/*
 * These shadows let a TabActivity's tabs run under Robolectric. Spec, Group and Host declare
 * nothing of their own. Children stands in for LocalActivityManager and builds each tab's activity
 * through a full lifecycle, keeping one instance per tab id.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's TabHost only records its tabs. These shadows let the framework's TabHost and
 * TabActivity run, and start each tab's activity as the device's LocalActivityManager does.
 */
@Implements(TabHost.class)
public class RealTabs extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowManagedDialogs {
	}

	@Implements(TabActivity.class)
	public static class Host extends Group {
	}

	@Implements(LocalActivityManager.class)
	public static class Children {
		/**
		 * A tab that is opened again gets the same instance back, so its state survives tab
		 * switches.
		 */
		private final Map<String, Activity> started = new HashMap<String, Activity>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			// A cached activity is reused and the new intent is ignored. Otherwise the class named
			// by the intent's component is built and taken through create, start, postCreate and
			// resume.
			current = started.get(id);
			if (current == null) {
				current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).create().start().postCreate(null).resume().get();
				// 端末では ActivityGroup の子は自分のアクションバーを持たない
				current.getActionBar().hide();
				started.put(id, current);
			}
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// The last tab started, or null before any tab has been started.
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.get(id);
		}
	}
}
