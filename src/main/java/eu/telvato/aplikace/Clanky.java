/*
 * Shows a paged list of article summaries and loads further pages as the user scrolls to the
 * bottom. The argument druh picks one of two list endpoints, and strankovani is the page number
 * appended to it. Each downloaded page comes back through processFinish, is parsed by parsuj into
 * maps and appended to data. naplnView then rebuilds the adapter over the whole list. data,
 * strankovani and the list position are saved in onSaveInstanceState and restored in onCreateView,
 * so a recreated fragment that already had articles redraws without downloading.
 */
package eu.telvato.aplikace;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Clanky extends Fragment implements AsyncResponse,AbsListView.OnScrollListener {
    View view;
    /**
     * Set by a touch scroll and cleared when a page request starts, so each touch scroll can
     * trigger at most one further page.
     */
    boolean stav;
    String protocol = "http";
    String host = "www.portal.example";
    String file = "app_android/www/homepage/clanky/";
    String file2 = "app_android/www/homepage/aktuality/";
    /**
     * strankovani is the zero-based index of the last requested page, druh selects the endpoint,
     * and predchoziPrvni remembers the previous first visible row so that scrolling up can be
     * detected.
     */
    int strankovani=0,druh,predchoziPrvni;
    /**
     * All articles loaded so far, one map of field name to text per article, in download order.
     * Pages are only ever appended.
     */
    ArrayList<Map<String,String>> data=new ArrayList<>();
    boolean stazeno=false;
    int pruchod=0;
    /**
     * Limits the offline toast to one showing until the next scroll-triggered request is actually
     * started.
     */
    boolean showToast=true;

    /**
     * Value 0 selects the file path and 1 selects file2. Any other value leaves the request URL
     * null.
     */
    public static Clanky newInstance(int i){
        Clanky fragment=new Clanky();
        Bundle args=new Bundle();
        args.putInt("witch",i);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            druh=getArguments().getInt("witch");
    }
    /**
     * Requests page strankovani of the selected list. When there is no connection, the whole
     * fragment is instead replaced by HomeFragment in the oneFragment container.
     */
    private void stahniClanky(){
        URL url=null;
        if(kontrolaPripojeni()){
            try {
                switch (druh){
                    case 0:
                        url=new URL(protocol,host,file+strankovani);
                        break;
                    case 1:
                        url=new URL(protocol,host,file2+strankovani);
                        break;
                    default:
                        break;
                }
            }catch(MalformedURLException e){
                e.printStackTrace();
            }
            ConnectToInternet connectToInternet=new ConnectToInternet(getActivity());
            connectToInternet.asyncResponse=this;
            connectToInternet.execute(url);
            stazeno=true;
        }else{
            HomeFragment home=new HomeFragment();
            FragmentManager manager=getFragmentManager();
            manager.beginTransaction().replace(R.id.oneFragment,home).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.clanky, container, false);
        // A new instance starts with an empty list, so it takes over the saved list and page
        // number. An instance that kept its own data skips this step.
        if (savedInstanceState != null && data.isEmpty()) { // nová instance po otočení nebo obnově procesu
            data = (ArrayList<Map<String, String>>) savedInstanceState.getSerializable("seznamClanku");
            strankovani = savedInstanceState.getInt("strankovani");
        }
        // Nothing to show yet, so the first page is requested and the list is built later in
        // naplnView.
        if ((data.isEmpty() && savedInstanceState == null)||data.size()<=0) {
            stahniClanky();
        } else {
            int prvni=0;
            ListView l=(ListView) view.findViewById(R.id.listViewClanky);
            if(savedInstanceState!=null) {
                l.onRestoreInstanceState(savedInstanceState.getParcelable("listViewState"));
                prvni=savedInstanceState.getInt("prvni");
                // With saved state present, the saved list replaces data again before the adapter
                // is created.
                data = (ArrayList<Map<String, String>>) savedInstanceState.getSerializable("seznamClanku");//obnovuje data o článcích
            }
            ListViewAdapter listViewAdapter = new ListViewAdapter(data, getActivity());//pomocná třída
            l.setAdapter(listViewAdapter);
            l.setSelection(prvni);
            // The footer spinner is added only once. It sits after the last article and is what
            // the user sees while the next page loads.
            if (l.getFooterViewsCount() == 0) {
                ProgressBar progressBar=new ProgressBar(getActivity());
                l.addFooterView(progressBar);
            }
            l.setOnScrollListener(this);
            view.findViewById(R.id.clanky_progress).setVisibility(View.GONE);
        }
        return view;//vrací layout fragmentu
    }
    @Override
    public void onPause() {
        super.onPause();
        stazeno=false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("seznamClanku",data);//ukládá data
        outState.putInt("strankovani",strankovani);
        if(view!=null){
            // The list position is saved only while a layout exists; both the first visible row
            // and the full list state are kept.
            ListView l=(ListView) view.findViewById(R.id.listViewClanky);
            outState.putInt("prvni",l.getFirstVisiblePosition());
            outState.putParcelable("listViewState",l.onSaveInstanceState());
        }
    }

    @Override
    public void processFinish(String output) {//výstup z pomocné třídy AsyncTask(spolupráce internetem)
        // The result may arrive while no view exists. The page is still kept in data and appears
        // the next time the view is built.
        data.addAll(parsuj(output));
        if (view != null) {
            naplnView();
        }
    }
    public void naplnView(){
        ListView l=(ListView) view.findViewById(R.id.listViewClanky);
        if(l.getFooterViewsCount()==0){
            ProgressBar progressBar=new ProgressBar(view.getContext());
            l.addFooterView(progressBar);
        }
        ListViewAdapter listViewAdapter = new ListViewAdapter(data, getActivity());//pomocná třída
        l.setAdapter(listViewAdapter);
        // Positions the list so the first visible row lies 11 rows before the end; with 40
        // articles loaded that is row 29.
        l.setSelection(data.size() - 11);
        l.setOnScrollListener(this);
        view.findViewById(R.id.clanky_progress).setVisibility(View.GONE);
    }

    /**
     * Turns a JSON array of article objects into maps of every key to its trimmed text value. If
     * parsing fails midway, the articles completed before the failure are returned and the one in
     * progress is dropped.
     */
    public ArrayList<Map<String,String>> parsuj(String output){
        ArrayList<Map<String, String>> clanky=new ArrayList<>();

        try{
            JSONArray jsonArrayClanky = new JSONArray(output);
            for (int a = 0; a < jsonArrayClanky.length(); a++) {
                JSONObject jsonObjectClanek = jsonArrayClanky.getJSONObject(a);
                Map<String, String> mapClanek = new HashMap<String, String>();
                for (int b = 0; b < jsonObjectClanek.length(); b++) {
                    String name = jsonObjectClanek.names().get(b).toString().trim();
                    // Values that are not strings, such as numbers or JSON null, are stored
                    // through toString, so null becomes the text null.
                    String value = jsonObjectClanek.get(name).toString().trim();
                    // teaser is shortened to at most 220 characters
                    int length=220;
                    if(value.length()<length)
                        length=value.length();

                    if(name.equals("node_revisions_teaser")){
                        value=value.substring(0,length)+"...";
                    }
                    mapClanek.put(name, value);
                }
                clanky.add(mapClanek);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return clanky;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState==SCROLL_STATE_TOUCH_SCROLL){
            stav=true;
        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Scrolling back up resets pruchod, which must be 0 for the next page to load.
        if(predchoziPrvni>firstVisibleItem){
            pruchod=0;
        }
        predchoziPrvni=firstVisibleItem;

                // at the end of the list the next page is downloaded
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && stav && pruchod == 0 && kontrolaPripojeni()) {
                    // Reached when the last row is on screen after a touch scroll and the device
                    // is online; totalItemCount includes the footer spinner. Example: 20 articles
                    // plus the footer give 21 rows, so first row 14 with 7 rows visible triggers
                    // the load.
                    try{
                        stav=false;
                        // The page number is advanced before the request, so after the initial
                        // page 0 the first scroll fetches page 1. It is not decremented if the
                        // request fails.
                        strankovani++;
                        URL url=null;
                        switch (druh) {
                            case 0:
                                url = new URL(protocol, host, file + strankovani);
                                break;
                            case 1:
                                url = new URL(protocol, host, file2 + strankovani);
                                break;
                            default:
                                break;
                        }
                        ConnectToInternet connectToInternet=new ConnectToInternet();
                        connectToInternet.asyncResponse=this;
                        connectToInternet.execute(url);
                        showToast = true;
                    }catch (MalformedURLException e){
                        e.printStackTrace();
                    }


                }

    }
    /**
     * Returns whether an active network is connected. When it is not, a toast is shown, but only
     * while showToast allows it.
     */
    private boolean kontrolaPripojeni(){
        boolean online=false;
        ConnectivityManager cm=(ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=cm.getActiveNetworkInfo();

        if(networkInfo!=null&&networkInfo.isConnected()){
            online=true;
        }else{
            if(showToast){
                Toast toast=Toast.makeText(getActivity(),getActivity().getString(R.string.internet_dalsi_clanky), Toast.LENGTH_SHORT);
                toast.show();
                showToast=false;
            }
        }
        return online;
    }

}
