/*
 * Resolves the app's launcher activity as a device would, builds it, clears the first-start
 * consent dialog when one is up, and then hands each screen's root view to show. show prints every
 * visible text that printTexts finds in a depth-first walk, then draws the view into an ARGB
 * bitmap and writes it as a PNG.
 */
package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): launches the app's launcher intent under Robolectric as a new user,
 * prints the texts each screen shows and saves PNGs of them under target/. Not a test; surefire
 * runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// asSubclass throws if the launcher is not a TitleActivity, so a changed launcher stops
		// the run instead of capturing the wrong screen.
		TitleActivity title = (TitleActivity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(TitleActivity.class), launch).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		// When startup showed no dialog, the latest dialog is null or already closed, and the
		// title is captured straight away.
		if (d != null && d.isShowing()) {
			show("dialog", d.getWindow().getDecorView(), "target/start-dialog.png");
			// 同意して進む
			((CheckBox) d.findViewById(R.id.chk_charging_dialog)).setChecked(true);
			((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		// Runs main-looper work due within the next 100 ms, so delayed posts from startup land
		// before the title is captured.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		show(launch.getComponent().getShortClassName(), title.getWindow().getDecorView(), "target/start-title.png");
	}

	private static void show(String name, View root, String png) throws Exception {
		System.out.println("== " + name + " ==");
		printTexts(root);
		// The bitmap takes the view's laid-out size; a root whose width or height is 0 would make
		// createBitmap throw.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// FileOutputStream does not create directories, so target/ must already exist.
		FileOutputStream out = new FileOutputStream(png);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("(screen saved to " + png + ")");
	}

	private static void printTexts(View v) {
		// Returning on any view that is not VISIBLE skips its whole subtree, and empty texts are
		// left out, so only what a user could read is printed.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
