package eu.telvato.aplikace;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL's text as UTF-8, hands it to Databaze.dump and records the time of the check.
 * activity must be the MainActivity whose check started the download, set before execute.
 */
public class DumpJR extends AsyncTask<URL, Integer, String> {

    public Activity activity;

    @Override
    protected String doInBackground(URL... urls) {
        String odpoved = null;
        HttpURLConnection httpURLConnection = null;
        BufferedReader bufferedReader;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        String radek = null;
        try {
            // A failure before or part-way through the read returns null, so no part of a
            // timetable is dumped.
            odpoved = "";
            httpURLConnection = (HttpURLConnection) urls[0].openConnection();
            inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            radek = bufferedReader.readLine();

            Boolean prvniRadek = true;
            while (radek != null) {
                if (prvniRadek) {
                    // Each line gets "\n" appended, so line endings are normalized and the result
                    // ends with a newline.
                    odpoved = radek + "\n";
                    prvniRadek = false;
                }else{
                    odpoved = odpoved + radek + "\n";
                }
                radek = bufferedReader.readLine();
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            odpoved = null;
        } finally {
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
        return odpoved; //sem logicky vstupuje jen text z řádků souborů
    }

    @Override
    protected void onPostExecute(String s) {
        // On a failure the stamp of the timetable still in the database is stored back, so the
        // next check downloads again.
        if (s == null) {
            activity.getSharedPreferences("telvato.eu", Activity.MODE_PRIVATE).edit().putLong("tsa", ((MainActivity) activity).tsa).commit();
            return;
        }
        Databaze databaze = new Databaze(activity.getApplicationContext());
        databaze.activity = activity;
        databaze.dump(s);

        SharedPreferences.Editor editor = activity.getSharedPreferences("telvato.eu", Activity.MODE_PRIVATE).edit();
        // Stored in seconds since the epoch under "posledniKontrola" in the "telvato.eu" preferences.
        editor.putLong("posledniKontrola", System.currentTimeMillis() / 1000L);
        editor.commit();
    }

}
