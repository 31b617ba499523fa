/*
 * Posts an empty form to the activity's info URL on a background thread and stores the HTTP status
 * in loadCount, which NoticeDialogRunnable later tests for 200. On 200 it decodes the body as
 * Shift_JIS and fills the activity's ad refresh count, update date, notice title and message. Back
 * on the UI thread, it passes maxRetries to the ads object if there is one.
 */
package jp.cysara.ghostlodge.ui;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class UpdateCheckTask extends AsyncTask<Void,Void,Void> {


	
	final GameActivity lodge;
	
	UpdateCheckTask(GameActivity ga){
		lodge=ga;
	}
	
	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(lodge.infoUrl);
		
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		String output="";
		try {
			post.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
			
		
			HttpResponse httpResponse = httpClient.execute(post);
			output=EntityUtils.toString(httpResponse.getEntity(), "Shift_JIS");
			// Set only when a response arrives; after an exception, loadCount keeps its earlier
			// value.
			lodge.loadCount=httpResponse.getStatusLine().getStatusCode();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			
			httpClient.getConnectionManager().shutdown();
			
			
		if(lodge.loadCount==200){

			// The first line holds the ad refresh interval, followed by the date, title and message.
			try{
			// With a first line reading "<label>30", p points just past the label and pe at the
			// first newline, so maxRetries becomes 30.
			int p=output.indexOf("広告更新頻度:")+"広告更新頻度:".length();
			int pe=output.indexOf("\n");
		lodge.maxRetries=Integer.parseInt(output.substring(p,pe));
		
		
		p=output.indexOf("更新日:")+"更新日:".length();
		 pe=output.indexOf("\n",p);
		lodge.updateDate = output.substring(p,pe);

		p=output.indexOf("TITLE:")+"TITLE:".length();
		 pe=output.indexOf("\n",p);
		lodge.noticeTitle = output.substring(p,pe);
		
		p=output.indexOf("MESSAGE:")+"MESSAGE:".length();
		
		// The message runs from its label to the end of the body, so it can span several lines.
		lodge.noticeMessage = output.substring(p);
		}catch(Exception e){e.printStackTrace(); }
		}
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if(lodge.ads!=null)lodge.ads.setReloadCount(lodge.maxRetries);
		
	}

	

}
