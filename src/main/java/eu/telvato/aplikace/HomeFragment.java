/*
 * Shows the home layout's table of buttons and hands each click up to the host activity. onAttach
 * keeps the host as the StiknutiTlacitka callback, onCreateView makes this fragment the listener
 * of each button, and onClick passes the clicked view on.
 */
package eu.telvato.aplikace;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

@SuppressWarnings("deprecation")
public class HomeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Left null when the host does not implement StiknutiTlacitka.
	 */
	StiknutiTlacitka tlacitka;
	
	public static interface StiknutiTlacitka {
		public void tlacitkoHome(View v);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if(activity instanceof StiknutiTlacitka){
			tlacitka = (StiknutiTlacitka) activity;
		}
		
	}
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.home, container, false);
		
		TableLayout tl = (TableLayout) mainView.findViewById(R.id.homeTL);
		for(int i=0; i < tl.getChildCount(); i++){
			TableRow tr = (TableRow) tl.getChildAt(i);
			for(int j=0; j < tr.getChildCount(); j++){
				// Each cell of each row must be a Button, or this cast fails.
				Button b = (Button) tr.getChildAt(j);
				b.setOnClickListener(this);
			}
		}
		return mainView;
	}
	
	@Override
	public void onClick(View v) {
		tlacitka.tlacitkoHome(v);
	}
}
