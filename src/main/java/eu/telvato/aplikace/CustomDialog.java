/*
 * Builds an AlertDialog whose content depends on the druh argument set by one of the factory
 * methods. With druh 1 it shows a list of strings and reports the tapped index through
 * DialogClick. With druh 2 it shows an HTML file from the assets in a WebView. Any other value
 * shows an HTML string resource, wrapped between header and footer resources, with an optional
 * button. Every input travels in the argument Bundle, so the dialog can be rebuilt after
 * recreation.
 */
package eu.telvato.aplikace;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;

public class CustomDialog extends DialogFragment {

    /**
     * Receiver for list taps. It is not part of the arguments, so after recreation it is null and
     * the target fragment is used instead; that fragment must implement DialogClick or the cast
     * fails.
     */
    DialogClick dialogClick=null;
    public interface DialogClick{
        public void dialogClick(int polozka);
    }
    public CustomDialog(){}

    /**
     * message is a string resource id, and 0 means no body is shown. A null button leaves the
     * dialog without a button but cancelable.
     */
    public static CustomDialog newInstance(int druh,String title, int message, String button){
        CustomDialog frag=new CustomDialog();
        Bundle args=new Bundle();
        args.putInt("druh",druh);
        args.putString("title",title);
        args.putInt("message",message);
        args.putString("button",button);
        frag.setArguments(args);
        return frag;
    }
    public static CustomDialog newInstance(int druh, String[] polozky){
        CustomDialog customDialog=new CustomDialog();
        Bundle args=new Bundle();
        args.putInt("druh",druh);
        args.putStringArray("polozky",polozky);
        customDialog.setArguments(args);
        return customDialog;
    }
    /**
     * Always uses druh 2, the asset-file variant; asset is a path inside the app's assets.
     */
    public static CustomDialog newInstanceWithAssets(String asset){
        Bundle bundle=new Bundle();
        bundle.putString("asset",asset);
        bundle.putInt("druh",2);
        CustomDialog customDialog=new CustomDialog();
        customDialog.setArguments(bundle);
        return customDialog;
    }
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        switch (getArguments().getInt("druh")){
            case 1:
                builder.setItems(getArguments().getStringArray("polozky"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //po obnovení dialogu (např. otočením) odpovídá cílový fragment
                        if(dialogClick==null) dialogClick=(DialogClick) getTargetFragment();
                        dialogClick.dialogClick(which);
                    }
                });
                break;
            case 2:
                try {
                    String file=getArguments().getString("asset");
                    InputStream inputStream=getActivity().getAssets().open(file);
                    // The file is read in one call into a buffer sized by available(). On an
                    // IOException the dialog is created without content or button.
                    int size=inputStream.available();
                    byte[] buffer=new byte[size];
                    inputStream.read(buffer);
                    inputStream.close();

                    String data=new String(buffer);
                    WebView webView=new WebView(getActivity());
                    // The asset base URL lets relative links in the file resolve to other asset
                    // files.
                    webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8",null);
                    builder.setView(webView);
                    builder.setNeutralButton("OK",null);

                }catch (IOException e){
                    e.printStackTrace();
                }

                break;
            default:
                String title=getArguments().getString("title");
                int message=getArguments().getInt("message");
                String button=getArguments().getString("button");

                if(message!=0){
                    WebView webView=new WebView(getActivity());
                    // The resource text forms the page body between the fixed header and footer
                    // strings.
                    String data=getResources().getString(R.string.html_header_changelog)+getResources().getString(message)+getResources().getString(R.string.html_footer);
                    webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8",null);
                    builder.setView(webView);
                }

                if(button!=null) {
                    builder.setNeutralButton(button, null);
                }else{
                    builder.setCancelable(true);
                }
                break;
        }

        return builder.create();
    }
}
