package eu.telvato.aplikace;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stáhne text z URL (UTF-8) a na UI vlákně ho předá asyncResponse.processFinish; při chybě
 * předá prázdný řetězec. asyncResponse musí být nastavené před execute.
 */
public class ConnectToInternet extends AsyncTask<URL, Integer, String> {

    public AsyncResponse asyncResponse;

    public ConnectToInternet() {
    }

    /** Pro volání z fragmentů; ke stažení samotnému kontext potřeba není. */
    public ConnectToInternet(Context context) {
    }

    @Override
    protected String doInBackground(URL... urls) {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) urls[0].openConnection();
            InputStream inputStream = httpURLConnection.getInputStream();
            ByteArrayOutputStream obsah = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                obsah.write(buffer, 0, n);
            }
            inputStream.close();
            return obsah.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        asyncResponse.processFinish(result);
    }
}
