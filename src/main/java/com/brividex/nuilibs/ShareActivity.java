package com.brividex.nuilibs;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brividex.cloud.CFlightInfoWrap;
import com.brividex.cloud.CJRpcArray;
import com.brividex.cloud.CJRpcUploadQueueData;
import com.brividex.cloud.CJRpcUploadResult;
import com.brividex.cloud.CJShareConfig;
import com.brividex.cloud.COudieRpc;
import com.brividex.cloud.CStreamFile;
import com.brividex.cloud.CWebState;
import com.brividex.cloud.cloudConstants;
import com.brividex.cloud.eRpcUploadDestination;
import com.brividex.recorder.SettingsActivity;
import com.brividex.recorder.User;

import java.io.File;
import java.util.ArrayList;

/**
 * Uploads one flight to one contest platform. The caller sets flight_path and selected_config
 * before starting it. The flight is queued in User.QUEUE_PATH with its ".<file>.uqd" descriptor,
 * and a FlightUploadQueue run uploads it.
 */
public class ShareActivity extends ActionBarActivity implements View.OnClickListener {
	public static String flight_path;
	public static CJShareConfig selected_config;

	private eRpcUploadDestination destination;
	private EditText etPilot, etContest;
	private TextView tvStatus;
	private ProgressBar pbShare;
	private Button btUpload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);

		destination = getDestination(selected_config);
		((TextView) findViewById(R.id.tvShareFlight)).setText(new File(flight_path).getName());
		((TextView) findViewById(R.id.tvSharePlatform)).setText(selected_config.getName());
		etPilot = (EditText) findViewById(R.id.etSharePilot);
		etContest = (EditText) findViewById(R.id.etShareContest);
		// Only a Soaringspot upload goes to a contest.
		if (destination == eRpcUploadDestination.erud_SOARINGSPOT)
			etContest.setVisibility(View.VISIBLE);
		tvStatus = (TextView) findViewById(R.id.tvShareStatus);
		pbShare = (ProgressBar) findViewById(R.id.pbShare);
		btUpload = (Button) findViewById(R.id.buttonShareUpload);
		btUpload.setOnClickListener(this);
		findViewById(R.id.buttonShareCancel).setOnClickListener(this);
	}

	/**
	 * The destination of the platform the cloud lists under this name.
	 */
	static eRpcUploadDestination getDestination(CJShareConfig config) {
		String name = config.getName() != null ? config.getName().toLowerCase() : "";

		if (name.contains("olc"))
			return eRpcUploadDestination.erud_OLC;
		if (name.contains("soaringspot"))
			return eRpcUploadDestination.erud_SOARINGSPOT;
		return eRpcUploadDestination.erud_UNKNOWN;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonShareCancel) {
			finish();
			return;
		}

		String queuePath = User.QUEUE_PATH;
		if (!queueFlight(queuePath, flight_path, destination, etPilot.getText().toString().trim(), etContest.getText().toString().trim())) {
			tvStatus.setText(FlightUploadResult.getErudNiceName(this, destination) + ": " + getString(R.string.ErrorUploading));
			return;
		}

		btUpload.setEnabled(false);
		pbShare.setVisibility(View.VISIBLE);
		tvStatus.setText(R.string.Uploading);
		// The queue asks CWebState whether the connection is allowed, so it gets the current one, as
		// the recorder's service gives it on every change.
		CWebState.SetCurrentConnection(Functions.checkNet(this));
		int uploadVia = getSharedPreferences("default", MODE_PRIVATE).getInt(SettingsActivity.SETTING_UPLOAD_VIA, SettingsActivity.DEFAULT_UPLOAD_VIA);
		new FlightUploadQueue(this, queuePath, uploadVia) {
			@Override
			protected void onPostExecute(ArrayList<FlightUploadResult> aful) {
				super.onPostExecute(aful);
				showResults(aful);
			}
		}.execute();
	}

	/**
	 * Copies the flight into the queue folder (which ends with a separator) and writes its
	 * descriptor beside it, so the next queue run uploads it to destination for pilot; contestId
	 * is the Soaringspot contest. The file date is the day of the first fix, "yyyy-MM-dd".
	 */
	public static boolean queueFlight(String queuePath, String flightPath, eRpcUploadDestination destination, String pilot, String contestId) {
		File flight = new File(flightPath);
		File folder = new File(queuePath);
		folder.mkdirs();
		if (!Functions.copyFile(flight, new File(folder, flight.getName())))
			return false;

		String firstFix = CFlightInfoWrap.GetFlightInfo(flightPath).getFirstFix();
		CJRpcUploadQueueData data = new CJRpcUploadQueueData();
		data.setFileName(flight.getName());
		data.setDestination(destination);
		data.setUsername(pilot);
		data.setFileDate(firstFix.length() >= 10 ? firstFix.substring(0, 10) : "");
		data.setContestId(contestId);

		CStreamFile sf = new CStreamFile(queuePath + "." + flight.getName() + ".uqd", cloudConstants.NFF_READWRITE);
		boolean written = COudieRpc.WriteUploadQueueData(sf, data);
		sf.delete();
		return written;
	}

	/**
	 * Shows this flight's successes and failures, with the claim link of an upload and the error of
	 * a failure. The queue also reports the other flights waiting in it; they are left out.
	 */
	private void showResults(ArrayList<FlightUploadResult> aful) {
		String name = new File(flight_path).getName();
		StringBuilder text = new StringBuilder();

		for (FlightUploadResult ful : aful) {
			if (!ful.fileName.equals(name))
				continue;
			ful.message = FlightUploadResult.getMessage(ful.uploadResults, this, ful.type);
			text.append(ful.message);
			CJRpcArray results = FlightUploadResult.getResults(ful.uploadResults, ful.type);
			for (int i = 0; i < results.GetSize(); i++) {
				CJRpcUploadResult result = results.GetUploadResult(i);
				String detail = ful.type == FlightUploadResult.TYPE_SUCCESS ? result.getLink() : result.getErrors();
				if (detail != null && detail.length() > 0)
					text.append("\n").append(detail);
			}
			text.append("\n");
		}

		pbShare.setVisibility(View.GONE);
		btUpload.setEnabled(true);
		tvStatus.setText(text.toString().trim());
	}
}
