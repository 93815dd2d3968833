package com.brividex.nuilibs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.brividex.cloud.CCloud;
import com.brividex.cloud.CExControl;
import com.brividex.cloud.CExControls;
import com.brividex.cloud.CHashList;
import com.brividex.cloud.CJAccount;
import com.brividex.cloud.CJAsset;
import com.brividex.cloud.CJFileDetail;
import com.brividex.cloud.CJsonArray;
import com.brividex.cloud.CJsonConfigArray;
import com.brividex.cloud.CStreamFile;
import com.brividex.cloud.cloudConstants;
import com.brividex.cloud.eAssetScope;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the screens and services of the app.
 */
public class Functions {

	/**
	 * Crash and event reporting is on in this build.
	 */
	private static final boolean BUGSENSE_ENABLED = true;
	private static String curlLogName = "";
	public static final String OLC_CLAIM_URL = "https://olc.example/claim";

	public static void LogF(String tag, String message) {
		Log.d(tag, message);
	}

	public static boolean isBugsenseEnabled() {
		return BUGSENSE_ENABLED;
	}

	/**
	 * Names the app in the cloud library's transfer log.
	 */
	public static void setCurlLog(String name) {
		curlLogName = name;
	}

	/**
	 * Reports a failed cloud call as an event with the call's outcome.
	 */
	public static void reportEventAndErrorToBugsense(Context context, Result result, String event) {
		if (result != null)
			LogF(curlLogName, event + " " + result.toDebugString());
		CrashlyticsSingleton.getInstance().logEvent(event);
	}

	/**
	 * Does nothing for an empty message. Outside an activity the message is shown as a toast.
	 */
	public static void showErrorDialog(Context context, String message) {
		if (message == null || message.length() == 0)
			return;

		if (context instanceof Activity) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.Error);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void noInternetToast(Context context) {
		Toast.makeText(context, context.getString(R.string.NoInternetConnection), Toast.LENGTH_LONG).show();
	}

	/**
	 * Fills empty name fields from the part of the mail before '@', split at '.', '_' or '-':
	 * "jane.doe@example.org" gives "Jane" and "Doe".
	 */
	public static void parseNameFromMail(EditText etMail, EditText etFirstName, EditText etLastName) {
		String mail = etMail.getText().toString().trim();
		int at = mail.indexOf('@');
		if (at <= 0)
			return;

		String[] parts = mail.substring(0, at).split("[._\\-]+");
		String first = "", last = "";
		for (String part : parts) {
			if (part.length() == 0)
				continue;
			if (first.length() == 0)
				first = capitalize(part);
			else
				last = capitalize(part);
		}

		if (etFirstName.getText().toString().trim().length() == 0)
			etFirstName.setText(first);
		if (etLastName.getText().toString().trim().length() == 0)
			etLastName.setText(last);
	}

	private static String capitalize(String s) {
		return s.substring(0, 1).toUpperCase(Locale.US) + s.substring(1).toLowerCase(Locale.US);
	}

	/**
	 * Reads a UTC time "yyyy-MM-dd'T'HH:mm:ss'Z'"; an empty or unreadable text gives 0.
	 */
	public static long stringToMillis(String time) {
		if (time == null || time.length() == 0)
			return 0;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return sdf.parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * The type of the active connected network: CONNECTIONTYPE_WIFI, CONNECTIONTYPE_GSM for any
	 * other network, CONNECTIONTYPE_NONE when nothing is connected.
	 */
	public static int checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni == null || !ni.isConnected())
			return cloudConstants.CONNECTIONTYPE_NONE;
		if (ni.getType() == ConnectivityManager.TYPE_WIFI)
			return cloudConstants.CONNECTIONTYPE_WIFI;
		return cloudConstants.CONNECTIONTYPE_GSM;
	}

	public static boolean copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void openLinkInBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static String getAppVersionName(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The date this build of the app was made, "yyyy-MM-dd": the time of its package file.
	 */
	public static String getAppBuildDate(Context context) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return sdf.format(new Date(new File(context.getApplicationInfo().sourceDir).lastModified()));
	}

	/**
	 * The application name LiveTrack24 shows for this client.
	 */
	public static String getLT24AppVersion(Context context) {
		return "Recorder Android " + getAppVersionName(context);
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * A notification that opens activity when tapped.
	 */
	public static Notification generateSupportNotification(Context context, String title, String text, int icon, Class<?> activity,
			int requestCode, int priority, boolean autoCancel, boolean onlyAlertOnce) {
		Intent intent = new Intent(context, activity);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(icon);
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setContentIntent(pi);
		builder.setPriority(priority);
		builder.setAutoCancel(autoCancel);
		builder.setOnlyAlertOnce(onlyAlertOnce);
		builder.setOngoing(!autoCancel);

		return builder.build();
	}

	/**
	 * Uploads the flight at path to the cloud; the cloud's reply is written to replyPath. On success
	 * ValueLong is 0 and Result true; otherwise ValueLong is the error code, HttpCode the cloud's
	 * code and Errors its message.
	 */
	public static Result uploadToCUC(String path, String replyPath, CloudHandler.ProgressCallBackObject progress) {
		Result result = new Result();
		int[] code = new int[1];
		String[] error = new String[1];
		CJFileDetail fileDetail = new CJFileDetail();
		CStreamFile in = new CStreamFile(path, cloudConstants.NFF_READ);
		new File(replyPath).delete();
		CStreamFile out = new CStreamFile(replyPath, cloudConstants.NFF_READWRITE);

		result.Result = CloudHandler._cloud.UploadFileProgress(fileDetail, new File(path).getName(), in, out, code, error, progress);
		in.delete();
		out.delete();
		if (!result.Result)
			new File(replyPath).delete();

		result.HttpCode = code[0];
		result.Errors = error[0] != null ? error[0] : "";
		if (result.Result && result.HttpCode < 400)
			result.ValueLong = 0;
		else
			result.ValueLong = code[0] != 0 ? code[0] : -1;

		return result;
	}

	/**
	 * The number of the account's flights named fileName with this hash; when there is one, its
	 * cloud record is written to replyPath as an upload's reply would be.
	 */
	public static int isAssetOnCloud(CCloud cloud, CJAccount account, String fileName, String hash, String replyPath) {
		CHashList filter = new CHashList();
		filter.Add("name", fileName);
		filter.Add("hash", hash);
		String[] error = new String[1];
		CJsonArray assets = cloud.GetAssets(account, eAssetScope.atPrivate, 0, 1, filter, "", new int[] { 0 }, new int[] { 1 }, error);
		if (assets == null || assets.GetSize() == 0)
			return 0;

		CStreamFile out = new CStreamFile(replyPath, cloudConstants.NFF_READWRITE);
		cloud.ReadAsset((CJAsset) assets.Get(0), out);
		out.delete();
		return assets.GetSize();
	}

	/**
	 * The contest platforms the cloud lists; null when they can't be had.
	 */
	public static CJsonConfigArray getConfigs() {
		CJAccount account = new CJAccount();
		int[] code = new int[1];
		String[] error = new String[1];

		CloudHandler.getAccount(account);
		return CloudHandler._cloud.GetShareConfigs(account, code, error);
	}

	/**
	 * Offers to open the store page of the app named by project (1 is this recorder).
	 */
	public static void showUpgradeDialog(final Context context, int project) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.UpgradeNeeded);
		builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openLinkInBrowser(context, "market://details?id=" + context.getPackageName());
			}
		});
		builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * True for a flight that the cloud holds: its upload reply file stands beside it.
	 */
	public static boolean isFileFromCloud(String path) {
		File flight = new File(path);
		return new File(flight.getParentFile(), "." + flight.getName() + ".seeyou").exists();
	}

	/**
	 * The link where the pilot claims a flight uploaded to OLC, built from the flight key in OLC's
	 * answer; "" when the answer holds none.
	 */
	public static String getOlcClaimLink(CExControls resv, String username, String gliderType) {
		for (int i = 0; i < resv.GetSize(); i++) {
			CExControl control = resv.GetControl(i);
			if (control.getName().equals("flight_key") && control.getValue().length() > 0)
				return OLC_CLAIM_URL + "?key=" + Uri.encode(control.getValue()) + "&pilot=" + Uri.encode(username) + "&type=" + Uri.encode(gliderType);
		}
		return "";
	}

	/**
	 * Deletes the flight; with queueData also its upload descriptor beside it. The upload results
	 * stay, so the flight is not sent again to where it already went.
	 */
	public static void deleteFlight(String path, boolean queueData) {
		File file = new File(path);
		if (file.exists())
			file.delete();

		if (queueData) {
			File uqd = new File(file.getParent(), "." + file.getName() + ".uqd");
			if (uqd.exists())
				uqd.delete();
		}
	}
}
