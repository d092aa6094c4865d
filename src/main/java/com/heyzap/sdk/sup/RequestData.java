/*
 * Loads the ad's data in the background, once, from prepareRequest. It decodes the base URL, posts
 * the parameters request, hands the response to DataHolder, checks the enabled flag, and downloads
 * up to four bitmaps. Each stage returns false on failure, which leaves ads disabled.
 * onPostExecute then runs on the UI thread and enables showing only on success.
 */
package com.heyzap.sdk.sup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class RequestData extends AsyncTask<String, Void, Boolean> {
	/**
	 * Selects which DataHolder bitmap field a download fills.
	 */
	public enum BitmapType {
		C_ACTIVE, C_PASSIVE, I_LOGO, I_MAIN
	}
	

    protected Boolean doInBackground(String... urls) {
    	try {
    		// urls[0] is the Base64 form of the base URL; endpoint names are appended directly to
    		// the decoded string.
    		byte[] data = Base64.decode(urls[0]);
    		DataHolder.urlSrc = new String(data, "UTF-8");
    	} catch (Base64DecoderException e) {
    		AdActivity.log("Error " + e.getMessage());
    		return false;
    	} catch (UnsupportedEncodingException e) {
    		AdActivity.log("Error " + e.getMessage());
			return false;
		}      
        
        try {
        	AdActivity.log("parametersRequest");
        	
        	AdActivity.log("url " + DataHolder.urlSrc + "parameters_request.php?" + DataHolder.getSendData());
    		HttpClient httpclient = new DefaultHttpClient();
    		HttpPost httppost = new HttpPost(DataHolder.urlSrc + "parameters_request.php?" + DataHolder.getSendData());
    		ResponseHandler<String> responseHandler = new BasicResponseHandler();
    		String responseBody = httpclient.execute(httppost, responseHandler);
			// executeParameters catches its own errors and turns them into enabled=false.
			DataHolder.executeParameters(responseBody);
    	} catch (Exception e) {
    		AdActivity.log("Error " + e.getMessage());
    		return false;
    	}
    	
    	
    	try {
    		// A missing enabled key throws here and is caught as a failure.
    		if (!DataHolder.parameters.get("enabled").equals("true")) {
    			AdActivity.log("enabled == false");
    			return false;
    		}
		} catch (Exception e) {
			AdActivity.log("Error " + e.getMessage());
			return false;
		}
    	
    	try {
    		AdActivity.log("request ca-img-url");
    		// Each image key is optional: a missing key skips the download, while a key whose
    		// download fails aborts the whole load.
    		if (DataHolder.parameters.containsKey("ca-img-url") && 
				!bitmapResponse(BitmapType.C_ACTIVE, downloadBitmap(DataHolder.parameters.get("ca-img-url")))) {
				return false;
			}
		} catch (Exception e) {
			AdActivity.log("Error " + e.getMessage());
			return false;
		}
    	
    	try {
    		AdActivity.log("request cp-img-url");
    		if (DataHolder.parameters.containsKey("cp-img-url") &&
    			!bitmapResponse(BitmapType.C_PASSIVE, downloadBitmap(DataHolder.parameters.get("cp-img-url")))) {
    			return false;
    		}
		} catch (Exception e) {
			AdActivity.log("Error " + e.getMessage());
			return false;
		}
    	
    	try {
    		AdActivity.log("request lg-img-url");
    		if (DataHolder.parameters.containsKey("lg-img-url") &&
				!bitmapResponse(BitmapType.I_LOGO, downloadBitmap(DataHolder.parameters.get("lg-img-url")))) {
				return false;
			}
		} catch (Exception e) {
			AdActivity.log("Error " + e.getMessage());
			return false;
		}   	
    	
    	try {
    		AdActivity.log("request mn-img-url");
			// Russian locales get their own main image
			String localeString = Locale.getDefault().toString();
			// Only these exact locale strings use mn-img-url-ru; there the default mn-img-url key
			// is not used at all.
			if (localeString.equals("ru_RU") || localeString.equals("RU") || localeString.equals("ru")) {
				if (DataHolder.parameters.containsKey("mn-img-url-ru") &&
					!bitmapResponse(BitmapType.I_MAIN, downloadBitmap(DataHolder.parameters.get("mn-img-url-ru")))) {
					return false;
				}
			} else if (DataHolder.parameters.containsKey("mn-img-url") &&
					   !bitmapResponse(BitmapType.I_MAIN, downloadBitmap(DataHolder.parameters.get("mn-img-url")))) {
				return false;
			}
		} catch (Exception e) {
			AdActivity.log("Error " + e.getMessage());
			return false;
		}
    	AdActivity.log("completed");
		return true;
    }
    
    protected void onPostExecute(Boolean result) {
    	AdActivity.log("RESULT: " + result);
    	// A false result leaves ads disabled, and because isStarted stays set, no retry happens.
    	if (result) {
    		AdActivity.dataRequestCompleted();	
    	}	    	
    }
    
    /**
     * Only the first URL is used; any network or decode failure returns null.
     */
    private Bitmap downloadBitmap(String... urls) {
    	String url = urls[0];
    	Bitmap bitmap = null;
    	try {
    		InputStream in = new URL(url).openStream();
    		bitmap = BitmapFactory.decodeStream(in);
    		in.close();
    	} catch (Exception e) {
    		AdActivity.log("Error " + e.getMessage());
    	}
    	return bitmap;
    }
    
    /**
     * Returns true only when the bitmap is non-null and stored.
     */
    private boolean bitmapResponse(BitmapType bitmapType, Bitmap bitmap) {
		boolean result = false;
		if (bitmap != null) {
			try {
				switch (bitmapType) {
				case C_PASSIVE:
					DataHolder.bitmapCPassive = bitmap;
					break;
				case C_ACTIVE:
					DataHolder.bitmapCActive = bitmap;
					break;
				case I_MAIN:
					DataHolder.bitmapIMain = bitmap;
					break;
				case I_LOGO:
					DataHolder.bitmapILogo = bitmap;
					break;
				}
				result = true;
			} catch (Exception e) {
				AdActivity.log("Error " + e.getMessage());
			}
		}
		return result;
	}
}
