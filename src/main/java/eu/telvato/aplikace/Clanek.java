/*
 * Shows one article, identified by nid, in a WebView. On first creation onCreateView requests the
 * article JSON with ConnectToInternet and registers itself as the callback; processFinish turns
 * the JSON into an HTML page through parsuj and hands it to vykresli. vykresli keeps the finished
 * HTML in webViewString, and onSaveInstanceState stores it together with nid. After recreation
 * onCreateView renders the saved HTML without another request. Only when the saved HTML is empty,
 * meaning nothing had been rendered yet, is the article requested again.
 */
package eu.telvato.aplikace;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Clanek extends Fragment implements AsyncResponse {

    /**
     * Inflated layout that vykresli searches for the WebView and the progress bar, so it must
     * exist before any result is rendered.
     */
    View view;
    String protocol = "http";
    String host = "www.portal.example";
    String file = "app_android/www/homepage/clanek/";
    /**
     * Article id appended to the request path. On a fresh start it holds whatever was assigned to
     * this field before the view is created; after recreation it comes from the saved state.
     */
    String nid;
    /**
     * Last rendered HTML. It stays empty until vykresli runs, and onCreateView uses that emptiness
     * to decide whether to request the article again.
     */
    String webViewString="";
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.clanek,container,false);

        URL url = null;
        if(savedInstanceState!=null) nid=savedInstanceState.getString("nid");
        // a článek, který se před otočením nestihl stáhnout, se stahuje znovu
        if(savedInstanceState!=null && !savedInstanceState.getString("clanek").equals("")){
            vykresli(savedInstanceState.getString("clanek"));
        }else{
            try {
                // The id is appended directly to the file path, so each article has its own
                // address under the same endpoint.
                url = new URL(protocol, host, file + nid);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // The fetched text comes back through processFinish, which renders it; the progress
            // indicator stays visible until then.
            ConnectToInternet connectToInternet = new ConnectToInternet(getActivity());
            connectToInternet.asyncResponse=this;
            connectToInternet.execute(url);
        }
        return view;
    }
    @Override
    public void processFinish(String output) {//výstup z pomocné třídy AsyncTask(spolupráce internetem)
        // Wraps the article markup in a full document whose stylesheet link is relative, so it
        // resolves against the asset base URL set in vykresli.
        String html="<!DOCTYPE html>\n" +
                "<html>\n" +
                "    <head>\n" +
                "        <title>Advanced CSS</title>\n" +
                "        <meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" />\n" +
                "        <link rel=\"stylesheet\" href=\"node.css\" />\n" +
                "    </head>\n" +
                "    <body>\n" +
                parsuj(output)+"\n" +
                "</body></html>";

        vykresli(html);
    }
    public void vykresli(String text){
        // Stored before loading so that a later onSaveInstanceState keeps exactly what is on
        // screen.
        webViewString=text;
        WebView clanek = (WebView)view.findViewById(R.id.webViewClanek);
        // The asset base URL lets relative references in the page, such as node.css, load from the
        // app's assets.
        clanek.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "charset=utf-8", null);
        view.findViewById(R.id.clanek_progress).setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("clanek",webViewString);
        outState.putString("nid",nid);
    }

    /**
     * Reads nine keys of the article object in a fixed order. One try block covers the whole loop,
     * so the first missing or mistyped key stops parsing. The fields not yet reached keep their
     * empty defaults, and the page is still built from them.
     */
    public String parsuj(String output){
        String node_title="",node_created="",node_revisions_teaser="";
        String node_revisions_body="";
        String autor_photo="",autor_photo_nolink="";
        String thumbnail_path="";
        String autor_autor_nolink="",autor_autor="";
        try {
            JSONObject jsonObjectClanek = new JSONObject(output);
            String[] lista={"node_title","node_created","node_revisions_teaser","thumbnail_path","node_revisions_body","autor_photo","autor_photo_nolink","autor_autor_nolink","autor_autor"};
            for(int a=0;a<lista.length;a++) {
                String hodnota = jsonObjectClanek.getString(lista[a]).trim();
                switch (a){
                    case 0:
                        node_title=hodnota;
                        break;
                    case 1:
                        node_created=hodnota;
                        break;
                    case 2:
                        // A JSON null value arrives here as the text null, which must not appear
                        // in the page, so the empty default is kept.
                        if(!hodnota.equals("null"))
                        node_revisions_teaser=hodnota;
                        break;
                    case 3:
                        if(!hodnota.equals("null"))
                        thumbnail_path = hodnota;
                        break;
                    case 4:
                        // relative image sources get the site's address prepended
                        String telo=hodnota;
                        String[] casti=telo.split("src=\"");
                        telo="";
                        for(int b=0;b<casti.length;b++){
                            if(b!=(casti.length-1))
                            telo=telo+casti[b]+"src=\"http://www.portal.example/";
                            else
                                telo=telo+casti[b];
                        }
                        node_revisions_body = telo;
                        break;
                    case 5:
                        // Cases 5 to 8 read their key again as an array and collapse its author
                        // names into paragraph markup through autori.
                        autor_photo=autori(jsonObjectClanek.getJSONArray("autor_photo"));
                        break;
                    case 6:
                        autor_photo_nolink=autori(jsonObjectClanek.getJSONArray("autor_photo_nolink"));
                        break;
                    case 7:
                        autor_autor_nolink=autori(jsonObjectClanek.getJSONArray("autor_autor_nolink"));
                        break;
                    case 8:
                        autor_autor =autori(jsonObjectClanek.getJSONArray("autor_autor"));
                        break;
                    default:
                        break;
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        String foto="";
        // The photo row is added only when at least one photo credit name exists, whether linked
        // or not.
        if(!(autor_photo+autor_photo_nolink).equals("")) {
            foto = "<tr>\n" +
                    "<td>\n" +
                    "</td>\n" +
                    "<td id=\"autor_td\">\n" +
                    "<div class=\"autor\">Foto:</div>\n" +
                    "<div class=\"content\"><div id=\"profil_jmeno\"><div>" + autor_photo+autor_photo_nolink + "</div>" +
                    "</div></div>\n" +
                    "</td>\n" +
                    "</tr>\n";
        }
        String textClanku="<article>" +
                "<div class=\"content clear-block\">\n" +
                "    <header id=\"article\">\n" +
                "        <h1 id=\"node_h1\">"+node_title+"</h1>\n" +
                "        <div class=\"fullnode-info\">"+node_created+"</div>\n" +
                "    </header>\n" +
                "\n";
        // The lead image block is emitted only when a thumbnail path was found; that path is
        // appended to the site address.
        if(!thumbnail_path.equals("")) {
            textClanku += "    <div class=\"field field-type-filefield field-field-perex-image\">\n" +
                    "        <div class=\"field-items\">\n" +
                    "            <div class=\"field-item odd\">\n" +
                    "                <img src=\"http://www.portal.example/" + thumbnail_path + "\" class=\"imagecache imagecache-clanky\" >       \n" +
                    "            </div>\n" +
                    "        </div>\n" +
                    "    </div>\n";
        }
        // Teaser and body are inserted as raw HTML without escaping; only the [NEJKOMENT] marker
        // is removed from the body.
        textClanku+="    <div class=\"field field-type-text field-field-perex\">\n" +
                "        <div class=\"field-items\">\n" +
                "            <div class=\"field-item odd\">\n" +
                "" + node_revisions_teaser + "            </div>\n" +
                "        </div>\n" +
                "    </div>\n" +
                "" + node_revisions_body.replace("[NEJKOMENT]","") + "</div>";



        textClanku+= "<table id=\"autor_table\">\n" +
                "<tbody><tr>\n" +
                "<td></td>\n" +
                "<td id=\"autor_td\">\n";
        // The Autor label appears only when some author name exists, while the name container is
        // written either way.
        if(!autor_autor .equals("")||!autor_autor_nolink.equals(""))
        textClanku+="<div class=\"autor\">Autor:</div>\n";
        textClanku+="<div class=\"content\"><div id=\"profil_jmeno\"><div>"+autor_autor +autor_autor_nolink+"</div>" +
                "</div></div>\n" +
                "</td>\n" +
                "</tr>\n" +
                ""+foto+"</tbody>"+
                "</article>";

        return textClanku;
    }
    /**
     * Concatenates each entry's name as a paragraph. Entries whose name is JSON null are skipped,
     * because the library's null sentinel compares equal to null. An entry lacking name, or one
     * that is not an object, ends the loop and returns the names collected so far.
     */
    private String autori(JSONArray autoriJson){
        String autori="";

        try {
            for (int a = 0; a < autoriJson.length(); a++) {
                JSONObject autor = autoriJson.getJSONObject(a);
                if(!autor.get("name").equals(null)) {
                    String name = autor.getString("name");
                    autori+="<p>"+name+"</p>";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return autori;
    }
}
