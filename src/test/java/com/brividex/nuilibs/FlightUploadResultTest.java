/*
 * Builds a result array with two successful uploads and one failed upload, then checks the joined
 * success message, the failure message and the count of failed results.
 */
package com.brividex.nuilibs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brividex.cloud.CJRpcArray;
import com.brividex.cloud.CJRpcUploadResult;
import com.brividex.cloud.eRpcUploadDestination;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlightUploadResultTest {

	@Test
	public void messagesListTheSuccessesAndTheFailures() {
		Context context = RuntimeEnvironment.getApplication();
		CJRpcArray results = new CJRpcArray();
		// The results are appended in this order, and the success message lists them in that
		// order, comma separated.
		results.AddUploadResult(new CJRpcUploadResult(eRpcUploadDestination.erud_SEEYOUCLOUD, true, 0, "", "pilot", "", "", ""));
		results.AddUploadResult(new CJRpcUploadResult(eRpcUploadDestination.erud_OLC, false, 3, "refused", "pilot", "", "", ""));
		// This result's sixth argument is not empty, and the expected message shows that text in
		// place of a destination label.
		results.AddUploadResult(new CJRpcUploadResult(eRpcUploadDestination.erud_SOARINGSPOT, true, 0, "", "pilot", "Club Cup", "", ""));

		assertEquals("Uploaded to Cloud, Club Cup", FlightUploadResult.getMessage(results, context, FlightUploadResult.TYPE_SUCCESS));
		assertEquals("Failed to upload to OLC", FlightUploadResult.getMessage(results, context, FlightUploadResult.TYPE_FAILED));
		assertEquals(1, FlightUploadResult.getResults(results, FlightUploadResult.TYPE_FAILED).GetSize());
	}
}
