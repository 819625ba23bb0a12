/*
 * Builds a screen with an expandable list whose chapters and contents come from the
 * otviracky_kapitoly and otviracky_obsah string arrays, which are passed together to
 * ExpandableAdapter. Before the adapter is set, a WebView inflated from the pruvodce_footer layout
 * is added below the list and loaded with an HTML page holding only an empty paragraph.
 */
package eu.telvato.aplikace;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;

public class Otviracky extends Fragment{

	ExpandableListView expandableListView;
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedState)
	{
		String[] otviracky_kapitoly = getResources().getStringArray(R.array.otviracky_kapitoly);
		String[] otviracky_obsah = getResources().getStringArray(R.array.otviracky_obsah);

		View view = inflater.inflate(R.layout.otviracky,container,false);
		expandableListView = (ExpandableListView)view.findViewById(R.id.eLVOtviracky);

		WebView footer = (WebView)getActivity().getLayoutInflater().inflate(R.layout.pruvodce_footer, null);

		String dole = "<p></p>";
		footer.loadDataWithBaseURL("file:///android_asset/", dole, "text/html","charset=utf-8", null);

		
	
		// The footer is added before setAdapter, the order that older Android list views require
		// for footer views.
		expandableListView.addFooterView(footer);

		ExpandableAdapter expandableAdapter = new ExpandableAdapter(getActivity(),otviracky_kapitoly,otviracky_obsah);

		expandableListView.setAdapter(expandableAdapter);

		return view;
	}

}
