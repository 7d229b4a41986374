/*
 * A base for background tasks. sendRequest performs a blocking GET and returns the body as text,
 * so it belongs off the main thread, and parseReply maps that text to a class with Gson.
 * doInBackground returns null here, so a task that needs a result has to override it.
 */
package tw.com.brideren;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solvarix.util.StringUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseRequestTask<Params, Result> extends AsyncTask<Params,Params,Result> {
	
	protected String sendRequest(String urlString) {
		HttpURLConnection conn = null;
 
        try {
        	URL url = new URL(urlString);
            conn = (HttpURLConnection)url.openConnection();
            // Connecting and reading each wait up to 30 seconds; a timeout throws, and the method
            // then returns null.
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
 
            // For an HTTP error status this call throws, so such replies also end as null rather
            // than as the error body.
            InputStream inputStream = conn.getInputStream();
            String output = StringUtil.convertInputStream(inputStream);
            
            if (inputStream != null) {
            	inputStream.close();
            }
            
            
            return output;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // Runs on both the success path and the exception path.
            if (conn != null) conn.disconnect();
        }
	}
	
	/** The reply as the given type: null for no reply, or for one that is not that JSON (an error page). */
	protected <T> T parseReply(String reply, Class<T> type) {
		try {
			return new Gson().fromJson(reply, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected Result doInBackground(Params... params) {
		return null;
	}

}
