/*
 * Loads a drawable resource into an ImageView off the UI thread at roughly a requested square
 * size. BitmapWorkerTask runs decodeSmallerBitmapFromResource in the background. That method reads
 * the bounds, takes a whole-number sample factor from calculateInSampleSize and scales down any
 * excess that remains. onPostExecute sets the result only if the view still exists.
 */
package com.brividex.nuilibs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.brividex.cloud.CTrace;

import java.lang.ref.WeakReference;

public class BitmapHelper {

    /**
     * Divides each source side by the requested side, floors the result and returns the smaller
     * factor, so neither side drops below the request. For a 1000x600 image and a 300x300 request,
     * the factors are 3 and 2, giving 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        int widthSampleSize = (int) Math.floor((float)options.outWidth / (float)reqWidth);
        int heightSampleSize = (int) Math.floor((float)height / (float)reqHeight);


        if(widthSampleSize <= heightSampleSize) {
            CTrace.Log("BitmapHelper - calculateInSampleSize -> Requested bitmap size = " + reqWidth + "x" + reqHeight + " sampleSize=" + widthSampleSize);
            return widthSampleSize;
        }

        CTrace.Log("BitmapHelper - calculateInSampleSize -> Requested bitmap size = " + reqWidth + "x" + reqHeight + " sampleSize=" + heightSampleSize);
        return heightSampleSize;
    }

    private static Bitmap decodeSmallerBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

        // A non-square request becomes a square of its larger side, so 200x300 becomes 300x300.
        if(reqHeight != reqWidth) {
            reqWidth = Math.max(reqHeight, reqWidth);
            reqHeight = reqWidth;
        }

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);


        int height = options.outHeight;
        int width = options.outWidth;

        // When the source is smaller than the request on either side, the target shrinks to the
        // source's shorter side, so sample factors stay at least 1 and nothing is enlarged.
        if(height < reqHeight || width < reqWidth)
        {
            reqWidth = reqHeight = Math.min(height, width);
        }

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap b = BitmapFactory.decodeResource(res, resId, options);

        // Scale down if the sampled bitmap is still larger than requested
        if(b.getHeight() > reqHeight || b.getWidth() > reqWidth) {

            // Scales to exactly reqWidth by reqHeight, so a non-square source is stretched into
            // the square; the sampled original is recycled once the copy exists.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, reqWidth, reqHeight, false);
            b.recycle();

            return scaledBitmap;
        }

        return b;
    }

    /**
     * Captures the decode parameters at construction, because execute() is called with no
     * arguments.
     */
    static class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private Resources res;
        private int resId;
        private int reqWidth;
        private int reqHeight;

        public BitmapWorkerTask(ImageView imageView, Resources res, int resId, int reqWidth, int reqHeight) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<>(imageView);
            this.res = res;
            this.resId = resId;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(Integer... params) {
            return decodeSmallerBitmapFromResource(res, resId,
                    reqWidth, reqHeight);
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Skips the update when decoding yielded null or the view was collected while the task
            // ran.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    CTrace.Log("BitmapHelper - BitmapWorkerTask.onPostExecute -> Loaded bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
                    imageView.setImageBitmap(bitmap);
                    System.gc();
                }
            }
        }
    }

    /**
     * Returns at once, and the bitmap appears later on the UI thread; calling this again for the
     * same view starts another independent task.
     */
    public static void loadSampledBitmapAsync(ImageView imageView, Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapWorkerTask task = new BitmapWorkerTask(imageView, res, resId, reqWidth, reqHeight);
        task.execute();
    }
}
