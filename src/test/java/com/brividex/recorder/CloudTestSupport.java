package com.brividex.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brividex.cloud.CJAccount;
import com.brividex.cloud.CloudServerStandIn;
import com.brividex.nuilibs.CloudHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/** Shared set-up of the cloud account and upload tests (issues 4 and 5). */
class CloudTestSupport {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A fresh cloud, no login, empty flight folders; AsyncTasks run at once on execute. */
	static void reset() {
		CloudServerStandIn.reset();
		CloudHandler.loggedIn = false;
		CloudHandler.offline = false;
		User.setUserId(0);
		delete(new File(GPSLogger.FLIGHT_PATH));
		new File(GPSLogger.FLIGHT_PATH).mkdirs();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		network(ConnectivityManager.TYPE_WIFI);
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** The active network: a connected TYPE_WIFI or TYPE_MOBILE, or -1 for none. */
	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Creates an account on the cloud stand-in through the app's own call; nobody stays logged in. */
	static long account(String mail, String password, String first, String last) {
		CJAccount account = new CJAccount();
		account.setEmail(mail);
		account.setPassword(password);
		account.setFirstName(first);
		account.setLastName(last);
		CloudHandler.createAccount(account);
		long id = CloudHandler.login(mail, password).ValueLong;
		CloudHandler.logout();
		return id;
	}

	/** An IGC file of six fixes a second apart, moving fast (a takeoff) or standing still. */
	static File igc(String folder, String name, boolean takeoff) throws IOException {
		new File(folder).mkdirs();
		File file = new File(folder, name);
		FileWriter out = new FileWriter(file);
		out.write("AXXX001\r\nHFDTE010824\r\nHFGTYGLIDERTYPE:Ventus\r\n");
		for (int i = 0; i < 6; i++)
			out.write(String.format(Locale.US, "B1200%02d46%05dN01400000EA0050000500\r\n", i, takeoff ? i * 20 : 0));
		out.close();
		return file;
	}

	static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
