/*
 * Shows one HTML page in a WebView, built from the string resource whose id the id field holds and
 * wrapped in shared header and footer strings.
 */
package eu.telvato.aplikace;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class TextFragment extends Fragment {

	
	int id =R.string.o_aplikaci_text;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.text_view, container, false);
		

		String html = getString(R.string.html_header_ncss) + getString(id) + getString(R.string.html_footer);
	
		
		WebView wv = (WebView)view.findViewById(R.id.text_view);
		
		
		wv.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "charset=utf-8", null);

		return view;
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		outState.putInt("text", this.id);
		
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The id is saved under "text" and read back here. onCreate runs before onCreateView, so a
		// recreated fragment shows the same page. If the key is missing, the id falls back to
		// o_aplikaci_text.
		if(savedInstanceState != null){
			id = savedInstanceState.getInt("text", R.string.o_aplikaci_text);
		}
	}
	
}
