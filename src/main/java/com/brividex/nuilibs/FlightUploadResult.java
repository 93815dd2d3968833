/*
 * Holds the outcome of uploading one flight file, and turns a list of per-destination upload
 * results into filtered lists and a summary for the user. getResults and getMessage walk the same
 * CJRpcArray and pick entries by their success flag, as TYPE_FAILED or TYPE_SUCCESS asks.
 * getMessage names each destination through getErudNiceName.
 */
package com.brividex.nuilibs;

import android.content.Context;

import com.brividex.cloud.CJRpcArray;
import com.brividex.cloud.CJRpcUploadQueueData;
import com.brividex.cloud.CJRpcUploadResult;
import com.brividex.cloud.eRpcUploadDestination;

public class FlightUploadResult {
    public String fileName = null;
    public String filePath = null;
    public CJRpcArray uploadResults = null;
    public static int TYPE_FAILED = 0;
    public static int TYPE_SUCCESS = 1;
    /**
     * Defaults to TYPE_FAILED, so an instance built with the no-argument constructor counts as
     * failed until type is set.
     */
    public int type = TYPE_FAILED;
    public String message = "";
    public CJRpcUploadQueueData uqd = null;

    public FlightUploadResult(String fileName, String filePath, CJRpcArray uploadResults, int type, CJRpcUploadQueueData uqd) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.uploadResults = uploadResults;
        this.type = type;
        this.uqd = uqd;
    }

    public FlightUploadResult() {

    }

    /**
     * Three known destinations get display names: SeeYou Cloud from a string resource, and OLC and
     * Soaringspot as literals. Any other destination falls back to the enum's toString.
     */
    public static String getErudNiceName(Context context, eRpcUploadDestination erud) {
        if (erud == eRpcUploadDestination.erud_SEEYOUCLOUD)
            return context.getString(R.string.SeeYouCloud);
        else if (erud == eRpcUploadDestination.erud_OLC)
            return "OLC";
        else if (erud == eRpcUploadDestination.erud_SOARINGSPOT)
            return "Soaringspot";
        else
            return erud.toString();
    }

    /**
     * Copies the matching entries into a new array and leaves the input unchanged. A type other
     * than the two constants matches nothing and returns an empty array.
     */
    public static CJRpcArray getResults(CJRpcArray result, int type) {
        CJRpcArray resultFiltered = new CJRpcArray();
        for (int i = 0; i < result.GetSize(); i++) {
            CJRpcUploadResult uploadResult = result.GetUploadResult(i);
            if (type == TYPE_FAILED && !uploadResult.getResult()) {
                resultFiltered.AddUploadResult(uploadResult);
            } else if (type == TYPE_SUCCESS && uploadResult.getResult()) {
                resultFiltered.AddUploadResult(uploadResult);
            }
        }
        return resultFiltered;
    }

    /**
     * Joins the names of the matching destinations with commas and then adds the UploadedTo or
     * FailedUploadTo text in front. For example, failed entries for OLC and Soaringspot give the
     * FailedUploadTo text followed by " OLC, Soaringspot". With no match it returns "" and adds no
     * prefix.
     */
    public static String getMessage(CJRpcArray result, Context context, int type) {
        String message = "";
        int nbr = 0;
        for (int i = 0; i < result.GetSize(); i++) {
            CJRpcUploadResult uploadResult = result.GetUploadResult(i);
            if (type == TYPE_FAILED && !uploadResult.getResult()) {
                // A separator goes in only before the second and later names, so the list never
                // starts with a comma.
                if (nbr > 0) {
                    message += ", ";
                }
                message += getErudNiceName(context, uploadResult.getDestination());
                nbr++;
            } else if (type == TYPE_SUCCESS && uploadResult.getResult()) {
                if (nbr > 0) {
                    message += ", ";
                }
                // For a successful Soaringspot upload, a non-empty contest name is shown in place
                // of the destination name.
                if (uploadResult.getDestination() == eRpcUploadDestination.erud_SOARINGSPOT && uploadResult.getContestName().length() > 0)
                    message += uploadResult.getContestName();
                else
                    message += getErudNiceName(context, uploadResult.getDestination());
                nbr++;
            }
        }
        if (nbr > 0) {
            if (type == TYPE_SUCCESS) {
                message = context.getString(R.string.UploadedTo) + " " + message;
            } else if (type == TYPE_FAILED) {
                message = context.getString(R.string.FailedUploadTo) + " " + message;
            }
        }
        return message;
    }

    /**
     * Shows uploadResults only as "[...]" and leaves out uqd.
     */
    public String toDebugString() {
        return "FlightUploadResult {fileName:" + fileName + " filePath:" + filePath + " uploadResults:[...]" +
                " type:" + type + " message:" + message;
    }
}
