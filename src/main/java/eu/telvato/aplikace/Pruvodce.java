/*
 * Builds an expandable list that ExpandableAdapter fills from the pruvodce_kapitoly and
 * pruvodce_obsah string arrays. Two WebViews frame the list: a header showing the perex text and a
 * footer showing the closing text.
 */
package eu.telvato.aplikace;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;

public class Pruvodce extends Fragment{

	ExpandableListView expandableListView;

		public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedState)
	{
		String[] ELKapitoly = getResources().getStringArray(R.array.pruvodce_kapitoly);
		String[] ELObsah = getResources().getStringArray(R.array.pruvodce_obsah);

		View view = inflater.inflate(R.layout.pruvodce,container,false);
		expandableListView = (ExpandableListView)view.findViewById(R.id.elwPruvodce);

		WebView header = (WebView)getActivity().getLayoutInflater().inflate(R.layout.pruvodce_header, null);
		WebView footer = (WebView)getActivity().getLayoutInflater().inflate(R.layout.pruvodce_footer, null);
		
		// Both pages use the same opening and closing resources, so only the middle string differs
		// between the header and the footer.
		String perex = getString(R.string.html_header_ncss) + getString(R.string.pruvodcePerex)+getString(R.string.html_footer);
		String dole = getString(R.string.html_header_ncss) + getString(R.string.pruvodceFooter)+getString(R.string.html_footer);
		
		header.loadDataWithBaseURL("file:///android_asset/", perex, "text/html","charset=utf-8", null);
		footer.loadDataWithBaseURL("file:///android_asset/", dole, "text/html","charset=utf-8", null);

		// The header and footer are added before setAdapter, the order that older Android list
		// views require.
		expandableListView.addHeaderView(header);
		expandableListView.addFooterView(footer);

		ExpandableAdapter expandableAdapter = new ExpandableAdapter(getActivity(), ELKapitoly, ELObsah);

		expandableListView.setAdapter(expandableAdapter);

		return view;
	}

}
