/*
 * Binds a list of article rows, each a map of column names to text, into list items that show
 * title, date, teaser and a thumbnail. getView fills each recycled row and attaches a click
 * handler that, after a connectivity check, swaps in a Clanek fragment for the row's nid. The host
 * must be a MainActivity, because the offline path calls its dialogInternet.
 */
package eu.telvato.aplikace;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ListViewAdapter extends BaseAdapter {
	ArrayList<Map<String, String>> data;
	FragmentActivity activity;
	
   
   public ListViewAdapter(ArrayList<Map<String, String>> data, FragmentActivity activity)
   {
      this.data = data;
      this.activity = activity;
   }
           
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	

        // Rows are inflated only when no recycled view is offered; otherwise every field below is
        // overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.radek_claneky, null);
        }
        
        WebView wv = (WebView) convertView.findViewById(R.id.webViewRadekClanky);
        TextView nadpis = (TextView) convertView.findViewById(R.id.nadpis);
        TextView datum = (TextView) convertView.findViewById(R.id.datum);
        TextView obsah = (TextView) convertView.findViewById(R.id.obsah);
        
        nadpis.setText(data.get(position).get("node_title"));
        datum.setText(data.get(position).get("node_created"));
        obsah.setText(data.get(position).get("node_revisions_teaser"));
                
        // A missing image is marked by the literal text null, so every row needs a thumbnail_path
        // entry; a real path is HTML-escaped and appended to the site root inside a full-width img
        // page.
        if(!data.get(position).get("thumbnail_path").equals("null")){
        	String obrazek = "<!DOCTYPE html>"+
        			" <html><body style=\"width:100%;height:100%\"> <img src=\"http://www.portal.example/" +
        					TextUtils.htmlEncode(data.get(position).get("thumbnail_path")) + "" +
        					"\" style=\"display:block;margin:auto;width:100%;\">" +
        					"</body></html>";
        	wv.loadData(obrazek, "text/html", "utf-8");
        }else{
        	wv.loadUrl("file:///android_asset/akt_default_img.html");
        }
        
        convertView.setId(position);
		// A fresh listener per bind captures the current position, so a recycled view opens its
		// new row, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(kontrolaPripojeni()){
					Clanek clanek = new Clanek();
					clanek.nid = data.get(position).get("nid");
					
					FragmentManager fm = activity.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					// Adding to the back stack lets Back return from the article to this list.
					ft.replace(R.id.oneFragment, clanek).addToBackStack(null).commit();
				}
			}
		});
  		
        return convertView;
    }
    
    private boolean kontrolaPripojeni(){
    	ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		boolean vysledek;
		if(ni != null && ni.isConnected()){
			vysledek = true;
		}else{
			((MainActivity)activity).dialogInternet(R.string.internet_clanky);
			vysledek = false;
		}
		return vysledek;
    }
}
