/*
 * Posts form fields as a UTF-8 URL-encoded body to a configured URL in the background and reports
 * the outcome through a status-bar notification. onPreExecute shows an indeterminate-progress
 * notification, doInBackground sends the first parameter list, and onPostExecute replaces that
 * notification with a thank-you title or shows a toast on failure. The url, i and fragmentActivity
 * fields must be set before execute, since the callbacks read them.
 */
package eu.telvato.aplikace;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpReciveData extends AsyncTask<List<NameValuePair>, Integer, Boolean>{
	String url;
	/**
	 * Chooses the success title: zero selects the first message, any other value the second.
	 */
	int i;
	FragmentActivity fragmentActivity;
	NotificationManager notificationManager;
	Notification notification;
	
	Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			int mCount = 0;
			while (mCount < 35) {
				mCount++;
				SystemClock.sleep(500);
				notification.contentView.setProgressBar(R.id.pbNotification, 0, 0, true);
				notificationManager.notify(1, notification);
			}
		}
	}
	);

	@Override
	protected void onPreExecute() {
		makeNotification("Dojím...", true);
	}
	
	@Override
	protected Boolean doInBackground(List<NameValuePair>... params) {
		try {
			 
        	DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(params[0], "UTF-8"));
            
            httpClient.execute(httpPost);
            // Shutting down the connection manager releases the client's connections after the
            // single request.
            httpClient.getConnectionManager().shutdown();
            
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
        return true;
	}
	
	
	/**
	 * Every call posts under the id R.id.pbNotification, so the final message replaces the
	 * progress notification instead of adding a second one. Tapping it opens the gallery page
	 * through an ACTION_VIEW intent, built on a back stack of the activity's declared parents.
	 */
	private void makeNotification(String title, Boolean progress){
        
        NotificationCompat.Builder mBuilder =
        		new NotificationCompat.Builder(fragmentActivity)
        		.setSmallIcon(R.drawable.ic_launcher)
        		
        		.setContentTitle(title);
        
        
        //NASTAVENÍ AKCE JEST UDÁLOST
        String urlGalerie = "http://m.portal.example/fotogalerie/vase-fotky";
        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
        resultIntent.setData(Uri.parse(urlGalerie));
        
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(fragmentActivity);
        stackBuilder.addParentStack(fragmentActivity);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
            stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        
        final NotificationManager mNotificationManager =
            (NotificationManager) fragmentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            
        if(progress){
	        new Thread(new Runnable(){
		        @Override
		        public void run() {
		            // A maximum and progress of zero with indeterminate set to true gives the
		            // endless progress bar.
		            mBuilder.setProgress(0,0,true);
		            mNotificationManager.notify(R.id.pbNotification, mBuilder.build());
		        }            
		    }
	        ).start();
        }else{
        	mNotificationManager.notify(R.id.pbNotification, mBuilder.build());
        }
        
		
	}
	
		
	@Override
	protected void onPostExecute(Boolean b) {
		if(b){
			if(i == 0) makeNotification("Aktualita nadojena, děkujeme.", false);
			else makeNotification("Fotka nadojena, děkujeme.", false);
		}else{
			// Any exception caught in doInBackground ends here with a long toast.
			Toast.makeText(fragmentActivity, "Nastali potíže, zkuste to prosím později", Toast.LENGTH_LONG).show();
		}
	}
}
