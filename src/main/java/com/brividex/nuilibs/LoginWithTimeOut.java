/*
 * Runs CloudHandler.login in the background and races it against a TIMEOUT_MS timer. Whichever
 * finishes first calls proceed and sets CloudHandler.offline to match.
 */
package com.brividex.nuilibs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

public abstract class LoginWithTimeOut implements CloudHandler.ProceedOffline{

    public final int TIMEOUT_MS = 5000;
    Context context;
    /**
     * Set by whichever of the timer and onPostExecute runs first, so the other one skips proceed.
     */
    boolean proceed;

    public void start(Context c, String username, String password) {
        proceed = false;
        context = c;
        new Login().execute(username, password);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // On timeout, proceed gets an empty Result with offline set to true.
                if (!proceed) {
                    proceed = true;
                    CloudHandler.offline = true;
                    proceed(new Result(), CloudHandler.offline);
                }
            }
        }, TIMEOUT_MS);
    }

    private class Login extends AsyncTask<String, Void, Result> {
        protected Result doInBackground(String... params) {
            return CloudHandler.login(params[0], params[1]);
        }

        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            if (!proceed) {
                proceed = true;
                CloudHandler.offline = false;
                proceed(result, CloudHandler.offline);
            } else {
                // A login that ends after the timeout only reaches loginEnded.
                loginEnded(result);
            }
        }
    }

    /**
     * Hook for a login that finishes late. By default it does nothing.
     */
    public void loginEnded(Result result) {

    }
}
