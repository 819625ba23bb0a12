/*
 * Inflates the food_list layout, passes its jidelnicek LinearLayout to a new DownStream and calls
 * execute with a web address before returning the view.
 */
package eu.telvato.aplikace;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class PrintFoodList extends Fragment {
	
	
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		View view = inflater.inflate(R.layout.food_list, container, false);
		DownStream downStream = new DownStream((LinearLayout)view.findViewById(R.id.jidelnicek));
		downStream.execute("http://www.aplikace.example/android/www/homepage/jidelnicek");

		return view;
	}
	
}
