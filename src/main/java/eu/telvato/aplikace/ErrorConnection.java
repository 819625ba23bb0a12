/*
 * Fragment showing the error_connection layout, which DownStream.onPostExecute puts into the
 * oneFragment container when the menu cannot be loaded.
 */
package eu.telvato.aplikace;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ErrorConnection extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.error_connection, container, false);
    }

}
