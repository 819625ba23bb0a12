/*
 * Background task that parses a JSON array of objects and writes each object as a Databaze row of
 * string keys and values. It then reports on the UI thread whether the JSON count equals the
 * database count. activity and vykresliOjdezdy must be set before execute.
 */
package eu.telvato.aplikace;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NaplnDB extends AsyncTask<String, Integer, Map<String,Integer>>{

    /**
     * Callback receiving true only when both counts match.
     */
    public interface VykresliOjdezdy{
        public void mameplnouDB(Boolean ok);
    }
    public VykresliOjdezdy vykresliOjdezdy;
    public FragmentActivity activity;
    public FragmentManager fragmentManager;




    /**
     * Naplní databázi řádky z JSON pole
     * @param params - JSON s odjezdy
     * @return - počet záznamů v JSON a v databázi, při chybě null
     */
    @Override
        protected Map<String, Integer> doInBackground(String... params) {

            // Uses the application context of activity, so activity must be set before execute.
            Databaze db = new Databaze(activity.getApplicationContext());
            JSONArray jsa = null;
            Map<String,Integer> mapa = null;

            try {
                jsa = new JSONArray(params[0]);
                for (int i = 0; i < jsa.length(); i++) {
                    JSONObject jso = jsa.getJSONObject(i);
                    Map<String,String> mapaRadek = new HashMap<>();
                    // Every value is read with getString, so numbers are stored as text.
                    for (int k = 0; k < jso.length(); k++)
                    {
                        String key = jso.names().get(k).toString();
                        String hodnota = jso.getString(key);
                        mapaRadek.put(key,hodnota);

                    }

                    db.pridejRadek(mapaRadek);

                }

                // The count map is created only after all rows are inserted. A JSON error leaves
                // it null, while rows already inserted stay.
                mapa = new HashMap<>();
                mapa.put("jsonPocet",jsa.length());
                mapa.put("dbPocet",db.pocetRadkuDB());
                db.close();


            } catch (JSONException e) {
                e.printStackTrace();
                db.close();
            }

            return mapa;
        }


    /**
     * Metoda, ktera se provadi na UI vlakne po provedeni doInBackground
     * @param result
     */
    @Override
        protected void onPostExecute(Map<String, Integer> result) {
            Boolean ok = false;
            if (result != null) {
                int jsonPocet = result.get("jsonPocet");
                int dbPocet = result.get("dbPocet");


                // Example: 120 JSON objects and a reported database count of 120 gives true; 118
                // gives false.
                if (jsonPocet == dbPocet){
                    ok = true;
                }
            }

            // A null result, after a JSON error, reports false.
            vykresliOjdezdy.mameplnouDB(ok);

        }
    }
