/*
 * Posts one tracking URL on a background thread and ignores the reply. A failed request calls
 * AdActivity.disable, so a single failed report stops later shows.
 */
package com.heyzap.sdk.sup;

import android.os.AsyncTask;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class RequestSend extends AsyncTask<String, Void, String> {
    protected String doInBackground(String... adUrl) {
        String responseBody;
        try {
    		HttpClient httpclient = new DefaultHttpClient();
    		HttpPost httppost = new HttpPost(adUrl[0]);
    		ResponseHandler<String> responseHandler = new BasicResponseHandler();
    		responseBody = httpclient.execute(httppost, responseHandler);
    	} catch (Exception e) {
    		// An empty body marks failure; onPostExecute does nothing with the result.
    		responseBody = "";
    		AdActivity.disable();
    		System.out.println("Error " + e.getMessage());
    	}
		return responseBody;
    }

    protected void onPostExecute(String result) {
    	
    }
}
