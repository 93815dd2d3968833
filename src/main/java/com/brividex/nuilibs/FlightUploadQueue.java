/*
 * Runs as an AsyncTask that works through a folder of queued flight uploads in the background,
 * with one queue-data file per flight and destination. For each entry it checks the stored result
 * file and uploads to the chosen destination when that has not yet succeeded and the network
 * setting allows it. It then saves the outcome, prunes stale failures and collects success and
 * failure summaries for the caller. Queue data, result files and flight files are all located by
 * prefixing the static queuePath, so the static helpers use the path of the most recently
 * constructed queue. Byte progress reported through TransferProgress is turned into percentages
 * and published to the UI thread.
 */
package com.brividex.nuilibs;

import android.content.Context;
import android.os.AsyncTask;

import com.brividex.cloud.CEHLConsts;
import com.brividex.cloud.CExControls;
import com.brividex.cloud.CExchange;
import com.brividex.cloud.CHashList;
import com.brividex.cloud.CJAccount;
import com.brividex.cloud.CJContest;
import com.brividex.cloud.CJRpcArray;
import com.brividex.cloud.CJRpcUploadQueueData;
import com.brividex.cloud.CJRpcUploadResult;
import com.brividex.cloud.COudieRpc;
import com.brividex.cloud.CSSpot;
import com.brividex.cloud.CStreamFile;
import com.brividex.cloud.CTrace;
import com.brividex.cloud.CWebState;
import com.brividex.cloud.ICloudSecrets;
import com.brividex.cloud.cloudConstants;
import com.brividex.cloud.cloudJNI;
import com.brividex.cloud.eRpcUploadDestination;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FlightUploadQueue extends AsyncTask<Void, Integer, ArrayList<FlightUploadResult>> implements CloudHandler.ProgressCallBackObject {
    /**
     * Name of the flight being uploaded; set just before each upload method publishes -1, and
     * cleared after each queue entry.
     */
    protected String currentFileName;
    /**
     * Static, so it is shared by every task: it stays true until the first task's onPostExecute
     * runs.
     */
    public static boolean first_run = true;
    /**
     * Joined to file names by plain concatenation, so it must end with a path separator; for
     * example, "/q/" and "f.igc" give "/q/f.igc" for the flight and "/q/.f.igc.uqd" for its queue
     * data.
     */
    private static String queuePath;
    private int internetSetting;
    private boolean isRunning;
    private Context context;

    public FlightUploadQueue(Context context, String _queuePath, int _internetSetting) {
        this.context = context;
        internetSetting = _internetSetting;
        isRunning = true;

        queuePath = _queuePath;

        currentFileName = null;
    }

    /**
     * Converts bytes sent to a percent: pos 512 of size 2048 gives 25, size 0 gives 0, and values
     * over 100 are clamped. It always returns true.
     */
    @Override
    public boolean TransferProgress(long pos, long size) {
        int perc = 0;
        if (size > 0) perc = (int) (pos * 100 / size);
        if (perc > 100) perc = 100;

        publishProgress(perc);
        return true;
    }

    public static String getFileUploadQueuePath(String fileName) {
        return queuePath + "." + fileName + ".uqd";
    }

    /**
     * Returns the parsed queue data, or null when the file does not exist or cannot be read.
     */
    public static CJRpcUploadQueueData readUploadQueueData(String fuqpath) {
        File f = new File(fuqpath);

        if (f.exists()) {
            CJRpcUploadQueueData fuqd = new CJRpcUploadQueueData();
            CStreamFile sf = new CStreamFile(fuqpath, cloudConstants.NFF_READ);

            if (COudieRpc.ReadUploadQueueData(sf, fuqd)) {
                sf.delete();

                return fuqd;
            } else sf.delete();
        }

        return null;
    }

    public static String getFileUploadResultPath(String fileName) {
        return queuePath + "." + fileName + ".ur";
    }

    private void saveUploadResult(String fileName, CJRpcUploadResult ju) {
        CStreamFile sf = new CStreamFile(getFileUploadResultPath(fileName), cloudConstants.NFF_READWRITE);

        COudieRpc.WriteUploadResult(sf, ju);

        sf.delete();
    }

    private void deleteUploadResult(String fileName, eRpcUploadDestination dest) {
        CStreamFile sf = new CStreamFile(getFileUploadResultPath(fileName), cloudConstants.NFF_READWRITE);

        COudieRpc.DeleteUploadResult(sf, dest);

        sf.delete();
    }

    /**
     * Returns an empty array rather than null when no result file exists, so callers can loop over
     * it directly.
     */
    public static CJRpcArray readUploadResults(String fileName) {
        CJRpcArray jra = new CJRpcArray();
        String path = getFileUploadResultPath(fileName);

        if (new File(path).exists()) {
            CStreamFile sf = new CStreamFile(path, cloudConstants.NFF_READWRITE);

            COudieRpc.ReadUploadResults(sf, jra);

            sf.delete();
        }

        return jra;
    }

    /**
     * Returns the first non-null result whose destination matches, or null when none does.
     */
    public static CJRpcUploadResult findUploadResult(eRpcUploadDestination dest, CJRpcArray ja) {
        CJRpcUploadResult jr;

        for (int i = 0; i < ja.GetSize(); ++i) {
            jr = ja.GetUploadResult(i);

            if (jr != null) {
                if (jr.getDestination() == dest) return jr;
            }
        }

        return null;
    }

    public static CJRpcUploadResult findUploadResultInFile(eRpcUploadDestination dest, String fileName) {
        return findUploadResult(dest, readUploadResults(fileName));
    }

    /**
     * With no username, any successful result counts. Otherwise the result must be successful and
     * its username must match ignoring case, so a flight uploaded under "Pilot" counts as uploaded
     * for "pilot" but not for another account.
     */
    public static boolean alreadyUploaded(eRpcUploadDestination dest, String fileName, String username) {
        CJRpcUploadResult jr = findUploadResultInFile(dest, fileName);

        if (jr != null) {
            if (username == null) {
                if (jr.getResult()) return true;
            } else if (jr.getResult() && jr.getUsername().compareToIgnoreCase(username) == 0) return true;
        }

        return false;
    }

    private void reportUploadEvent(CJRpcUploadResult ju) {
        if (ju != null) {
            if (ju.getResult()) {
                String logs = "Upload to " + ju.getDestination().toString() + " success";

                CrashlyticsSingleton.getInstance().logEvent(logs);
            } else {
                String logs = "Upload to " + ju.getDestination().toString() + " failed";

                CrashlyticsSingleton.getInstance().logEvent(logs);
            }
        }
    }

    /**
     * Removes stored failures for every destination except the one this queue entry targets, so
     * the entry's own result, saved just before, stays.
     */
    private void deleteFailedResults(String fileName, CJRpcUploadQueueData qd) {
        CJRpcArray jra = readUploadResults(fileName);
        CJRpcUploadResult ju;

        for (int i = 0; i < jra.GetSize(); ++i) {
            ju = jra.GetUploadResult(i);

            if (ju.getDestination() != qd.getDestination() && !ju.getResult()) deleteUploadResult(fileName, ju.getDestination());
        }
    }

    @Override
    protected ArrayList<FlightUploadResult> doInBackground(Void... params) {
        File folder = new File(queuePath);
        String curFile, filePath;
        CJRpcUploadQueueData qdata;
        CJRpcUploadResult jur;
        CJRpcArray jra;
        ArrayList<FlightUploadResult> aful = new ArrayList<FlightUploadResult>();
        // Only hidden queue-data files are taken, which matches the names built by
        // getFileUploadQueuePath.
        File[] listOfQueueFiles = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.charAt(0) == '.' && name.endsWith(".uqd");
            }
        });

        // listFiles returns null when the folder is missing or unreadable; the task then returns
        // an empty list.
        if (listOfQueueFiles != null) {
            for (File fileEntry : listOfQueueFiles) {
                qdata = readUploadQueueData(fileEntry.getPath());

                if (qdata != null) {
                    curFile = qdata.getFileName();
                    filePath = queuePath + curFile;
                    jur = null;

                    // Skips the network when the stored result already shows success for this
                    // destination and user; jur then stays null and nothing new is saved.
                    if (!alreadyUploaded(qdata.getDestination(), qdata.getFileName(), qdata.getUsername())) {
                        if (CWebState.CanDownload(internetSetting)) {
                            // A destination other than the three known ones gets a failed result
                            // under the unknown destination.
                            if (qdata.getDestination() == eRpcUploadDestination.erud_SEEYOUCLOUD) jur = uploadToSeeYouCloud(qdata);
                            else if (qdata.getDestination() == eRpcUploadDestination.erud_OLC) jur = uploadToOLC(qdata);
                            else if (qdata.getDestination() == eRpcUploadDestination.erud_SOARINGSPOT) jur = uploadToSSpot(qdata);
                            else jur = new CJRpcUploadResult(eRpcUploadDestination.erud_UNKNOWN, false, 0, "Upload target does not exist!", qdata.getUsername(), "", "", "");

                            reportUploadEvent(jur);
                        } else {
                            CTrace.Log("NUILibs - FlightUploadQueue - NO INTERNET ACCESS");
                            String error = context.getString(R.string.NoInternetConnection);
                            // If some connection exists, the network setting blocked the upload
                            // rather than a missing connection, so the message is swapped.
                            int connType = Functions.checkNet(context);

                            if (connType != cloudConstants.CONNECTIONTYPE_NONE) error = context.getString(R.string.UploadAllowedOverWifiOnly);

                            jur = new CJRpcUploadResult(qdata.getDestination(), false, 0, error, qdata.getUsername(), "", "", "");
                        }
                    } else {
                        CTrace.Log("NUILibs - FlightUploadQueue - uploadTo " + qdata.getDestination() + " "+ curFile + " ALREADY UPLOADED");

                        // Only while first_run is set is the flight file itself deleted for
                        // entries that were already uploaded.
                        if (first_run) {
                            CTrace.Log("NUILibs - FlightUploadQueue - Do DELETE uploaded flights");

                            Functions.deleteFlight(filePath, true);
                        }
                    }

                    if (jur != null) saveUploadResult(curFile, jur);
                    else CTrace.Log("NUILibs - FlightUploadQueue - doInBackground fur==NULL!");

                    // Results are read back after saving and pruning, so the summaries match the
                    // file on disk, including successes from earlier runs for other destinations.
                    deleteFailedResults(curFile, qdata);
                    jra = readUploadResults(curFile);

                    FlightUploadResult ful;

                    // One flight can yield two entries, one holding its successful results and one
                    // its failed ones.
                    if (FlightUploadResult.getResults(jra, FlightUploadResult.TYPE_SUCCESS).GetSize() > 0) {
                        ful = new FlightUploadResult(curFile, filePath, jra, FlightUploadResult.TYPE_SUCCESS, qdata);
                        aful.add(ful);
                    }

                    if (FlightUploadResult.getResults(jra, FlightUploadResult.TYPE_FAILED).GetSize() > 0) {
                        ful = new FlightUploadResult(curFile, filePath, jra, FlightUploadResult.TYPE_FAILED, qdata);
                        aful.add(ful);
                    }
                } else CTrace.Log("NUILibs - FlightUploadQueue - doInBackground ReadUploadQueueData returned FALSE!");

                // Cleared whether or not the entry could be read.
                currentFileName = null;
            }
        }

        return aful;
    }

    /**
     * Runs on the UI thread after the background loop; from here on first_run is false for every
     * later task.
     */
    @Override
    protected void onPostExecute(ArrayList<FlightUploadResult> aful) {
        isRunning = false;
        first_run = false;

        super.onPostExecute(aful);
    }

    public synchronized boolean isRunning() {
        return isRunning;
    }

    /**
     * Logs in with the queued credentials, uploads unless the flight's hash is already on the
     * cloud, and logs out before returning.
     */
    private CJRpcUploadResult uploadToSeeYouCloud(CJRpcUploadQueueData qdata) {
        String curFile = qdata.getFileName();
        String file = queuePath + curFile;
        String replyPath = queuePath + "." + curFile + ".seeyou";
        Result csr;
        CJAccount account = new CJAccount();
        String uname = qdata.getUsername();
        CJRpcUploadResult jur;

        currentFileName = curFile;
        publishProgress(-1);

        csr = CloudHandler.login(qdata.getUsername(), qdata.getPassword());

        CTrace.Log("NUILibs - FlightUploadQueue - uploadToSeeYouCloud LOGIN results: " + csr.toDebugString());

        // The display name is the first and last name joined by a space. If both are empty the
        // result is a single space of length 1, so the queued username is used instead.
        if (CloudHandler.getAccount(account)) {
            uname = account.getFirstName() + " " + account.getLastName();

            if (uname.length() <= 1) uname = qdata.getUsername();
        } else CTrace.Log("NUILibs - FlightUploadQueue - uploadToSeeYouCloud GETME failed");

        // A positive ValueLong is taken as a successful login; otherwise the failed result keeps
        // the login's HTTP code and errors.
        if (csr.ValueLong > 0) {
            if (Functions.isAssetOnCloud(CloudHandler._cloud, account, curFile, qdata.getHash(), replyPath) > 0) {
                CTrace.Log("NUILibs - FlightUploadQueue - " + curFile + " ALREADY ON CLOUD");

                // A flight already on the cloud counts as success with code 0, without uploading
                // again.
                jur = new CJRpcUploadResult(eRpcUploadDestination.erud_SEEYOUCLOUD, true, 0, "Fligh already on cloud", account.getEmail(), "", uname, "");
            } else {
                csr = Functions.uploadToCUC(file, replyPath, this);

                CTrace.Log("NUILibs - FlightUploadQueue - FLIGHT " + curFile + " UPLOADED: " + csr.toDebugString());

                // Success needs both a true Result and an HTTP code below 400; null errors, email
                // and name become empty strings.
                jur = new CJRpcUploadResult(eRpcUploadDestination.erud_SEEYOUCLOUD, csr.Result && csr.HttpCode < 400,
                        (int) csr.HttpCode, csr.Errors != null ? csr.Errors : "",
                        account.getEmail() != null ? account.getEmail() : "",
                        "", uname == null ? "" : uname, "");
            }
        } else {
            jur = new CJRpcUploadResult(eRpcUploadDestination.erud_SEEYOUCLOUD, false, (int) csr.HttpCode, csr.Errors, account.getEmail(), "", uname, "");
        }

        // Replace the raw "invalid_grant" login error with a readable message
        if (jur.getCode() == 400 && jur.getErrors().compareToIgnoreCase("invalid_grant") == 0) jur.setErrors(context.getString(R.string.InvalidUnamePass));

        // Reached on every path, after success or failure alike.
        CloudHandler.logout();

        return jur;
    }

    /**
     * Uploads by passing named parameters to CExchange.UploadToOLC. The glider type is the first
     * value of the OLC glider-type constants, and the app version name is sent as the upload
     * software version.
     */
    private CJRpcUploadResult uploadToOLC(CJRpcUploadQueueData qdata) {
        String curFile = qdata.getFileName();
        String uname = qdata.getUsername();
        boolean result;
        String glider_type, upload_software_version;
        CEHLConsts ecl;
        CHashList recs = new CHashList();
        CExControls resv = new CExControls();
        String path = queuePath + curFile;
        // The temporary zip and index files go in the app's cache directory.
        String zipPath = context.getCacheDir().getPath() + "/olc_zip_temp.zip";
        String xmlPath = context.getCacheDir().getPath() + "/index.xml";
        String olclink;

        currentFileName = curFile;
        publishProgress(-1);

        ecl = new CEHLConsts();
        ecl.Init(CEHLConsts.kind.e_OLC_GliderType);
        glider_type = ecl.GetValue(0);
        upload_software_version = Functions.getAppVersionName(context);

        recs.Add("zip_path", zipPath);
        recs.Add("igc_path", path);
        recs.Add("xml_path", xmlPath);
        recs.Add("flight_type", glider_type);
        recs.Add("upload_software_version", upload_software_version);
        recs.Add("form_login_pilot", uname);

        result = CExchange.UploadToOLC(recs, null, resv);
        // The claim link is built whether or not the upload succeeded.
        olclink = Functions.getOlcClaimLink(resv, uname, glider_type);

        long error_code;
        String error = "";

        // On failure, the error text and code come from the first control returned; on success the
        // code is 0 and the error is empty.
        if (!result) {
            error = resv.GetControl(0).getErrors();
            error_code = resv.GetControl(0).getCode();
        } else error_code = 0;

        CTrace.Log("NUILibs - FlightUploadQueue OLC - FLIGHT " + curFile + " UPLOAD RESULT: " + result);

        return new CJRpcUploadResult(eRpcUploadDestination.erud_OLC, result, (int) error_code, error, uname, "", "", olclink);
    }

    /**
     * Uploads the flight file to a contest, passing this task as the progress callback.
     */
    private CJRpcUploadResult uploadToSSpot(CJRpcUploadQueueData qdata) {
        String curFile = qdata.getFileName();
        String uname = qdata.getUsername();
        boolean result;
        // One-element arrays act as output parameters that UploadFileProgress fills.
        String[] link = new String[1];
        String[] error = new String[1];
        int[] httpCode = new int[1];
        CSSpot sspot = new CSSpot(new ICloudSecrets(cloudJNI.CreateNewCloudSecrets(), true));
        CJContest contest = new CJContest();
        String path = queuePath + curFile;

        currentFileName = curFile;
        publishProgress(-1);

        // Contest id comes from the queued upload data
        try {
            contest.setId(Long.parseLong(qdata.getContestId()));
        } catch (Exception e) {
            // A missing or non-numeric contest id becomes -1 instead of stopping the upload.
            contest.setId(-1);
        }

        CStreamFile sf = new CStreamFile(path, cloudConstants.NFF_READWRITE);
        result = sspot.UploadFileProgress(contest, qdata.getUsername(), qdata.getFileDate(), curFile, sf, link, httpCode, error, this);
        sf.delete();
        if (!result) {
            // The destination's own message is wrapped; for example, "timeout" becomes "Error
            // uploading to SSpot (timeout)".
            error[0] = "Error uploading to SSpot (" + error[0] + ")";
        }

        CTrace.Log("NUILibs - FlightUploadQueue SSpot - FLIGHT " + curFile + " UPLOAD RESULT: " + result);

        return new CJRpcUploadResult(eRpcUploadDestination.erud_SOARINGSPOT, result, httpCode[0], error[0], uname, link[0], "", "");
    }
}
