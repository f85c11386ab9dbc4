package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's ShadowActivity creates managed dialogs through onCreateDialog(int) alone, so the
 * args that the activities here read in onCreateDialog(int, Bundle) never arrive. This shadow,
 * named in robolectric.properties for every test, lets the device's own managed-dialog code run.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	protected final boolean showDialog(int id, Bundle args) {
		return reflector(ManagedDialogs.class, activity).showDialog(id, args);
	}

	@Implementation
	protected final void dismissDialog(int id) {
		reflector(ManagedDialogs.class, activity).dismissDialog(id);
	}

	@Implementation
	protected final void removeDialog(int id) {
		reflector(ManagedDialogs.class, activity).removeDialog(id);
	}

	@ForType(Activity.class)
	public interface ManagedDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
