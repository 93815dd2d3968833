/*
 * Finds the launcher activity named in the app manifest, builds it through its whole start-up, and
 * prints the visible text of its window and of any dialog still showing. launcherActivity parses
 * the manifest with the standard DOM parser, and print walks the view tree. The manifest path is
 * relative, so the run must start in the module directory.
 */
package com.brividex.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Plays the host's part for the start command (see README): reads the MAIN/LAUNCHER activity from
 * the manifest, starts it under Robolectric and prints what the screen shows. Its name keeps it
 * out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Class<? extends Activity> launcher = launcherActivity(new File("src/main/AndroidManifest.xml"));
		Activity activity = Robolectric.buildActivity(launcher).setup().get();
		// Idling the main looper lets work posted during start-up, such as a dialog, run before
		// the screen is printed.
		ShadowLooper.idleMainLooper();
		System.out.println("== " + launcher.getSimpleName() + " ==");
		print(activity.getWindow().getDecorView(), "");
		// Only the most recent dialog is checked, and it is printed only while it is still
		// showing.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog ==");
			print(dialog.getWindow().getDecorView(), "");
		}
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> launcherActivity(File manifest) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest).getDocumentElement();
		NodeList activities = root.getElementsByTagName("activity");
		// Activities are scanned in manifest order, and the first one with a LAUNCHER category
		// wins; its intent action is not checked.
		for (int i = 0; i < activities.getLength(); i++) {
			Element activity = (Element) activities.item(i);
			NodeList categories = activity.getElementsByTagName("category");
			for (int j = 0; j < categories.getLength(); j++) {
				if ("android.intent.category.LAUNCHER".equals(((Element) categories.item(j)).getAttribute("android:name"))) {
					String name = activity.getAttribute("android:name");
					// A leading dot marks a name relative to the manifest's package attribute,
					// e.g. ".Main" in package "a.b" becomes "a.b.Main".
					if (name.startsWith("."))
						name = root.getAttribute("package") + name;
					return (Class<? extends Activity>) Class.forName(name);
				}
			}
		}
		// Reached only when no activity has a LAUNCHER category.
		throw new IllegalStateException("no launcher activity");
	}

	private static void print(View view, String indent) {
		// A view that is not visible is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + (view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
		// Children keep the same indent, so the output is a flat list in tree order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
