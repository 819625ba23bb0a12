/*
 * Loads the weekly menu on a background thread and fills a five-day TabHost with it. onPreExecute
 * reads the stored menu week and the connection state on the UI thread. doInBackground then does
 * one of two things: it downloads the XML, saves a copy to app-specific external storage and
 * records the menu's week, or it parses the saved copy. onPostExecute builds the tabs through
 * printFoodList, obed and vecere, or shows the ErrorConnection fragment. The fields set in
 * onPreExecute (internet and both weeks) are read unchanged by the later steps, and the layout's
 * context must be a MainActivity, which several casts require.
 */
package eu.telvato.aplikace;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DownStream extends AsyncTask<String, String, Boolean> {
    /**
     * Connection state taken once in onPreExecute; a connection that drops or returns later in the
     * run is not noticed.
     */
    boolean internet;
    DOMParser domp;
    public LinearLayout ll;
    ProgressDialog dialog;
    SharedPreferences sharedPref;
    /**
     * ulozenyTyden is the week stored after the last download (0 when none), aktualniTyden the
     * current week of the year, den the day of week whose tab is selected.
     */
    int ulozenyTyden, aktualniTyden, den;
    /**
     * Each holds a start time and an end time separated by a line break; the end of VECERE_OD_DO
     * matches the 18.15 cut-off in printFoodList.
     */
    public static final String OBED_OD_DO = "11:15\n15:00", VECERE_OD_DO = "16:45\n18:15";
    static final String JIDELNICEK = "jidelnicek.xml";

    public DownStream (LinearLayout ll_){
        super();
        ll = ll_;
    }

    @Override
    public void onPreExecute(){
        // MODE_PRIVATE gives private preferences for the activity. The layout's context must be that
        // activity, and it must be a MainActivity (see the cast below).
        sharedPref = ((Activity) ll.getContext()).getPreferences(Activity.MODE_PRIVATE);
        Calendar calendar = new GregorianCalendar();
        aktualniTyden = calendar.get(Calendar.WEEK_OF_YEAR);

        ulozenyTyden = sharedPref.getInt("jidelnicek_tyden", 0);

        //referenc na instanci MainActivity a volani metody ktera testuje stav spojeni vraci bool hodnota true/false
        internet = ((MainActivity)ll.getContext()).check_connection();
        //dialog se zobrazi jen kdyz nacitame nova data
        if ((ulozenyTyden == 0 || aktualniTyden != ulozenyTyden || !hasExternalStoragePrivateFile(JIDELNICEK)) && internet) {
            // Shown only when doInBackground will download: this condition equals its own once the
            // connection is required, because without one nothing is fetched.
            dialog = ProgressDialog.show(ll.getContext(), null, ll.getContext().getText(R.string.nacitam_data));
        }
        
    }

    @Override
    public Boolean doInBackground(String... f_url){
        try {
            domp = new DOMParser();

            //If for know if the view is only up to date or if the view is out of date
            if ((aktualniTyden != ulozenyTyden && internet) || !hasExternalStoragePrivateFile(JIDELNICEK) || ulozenyTyden == 0) {
                if (!internet) {
                    return false;
                }
                URL url = new URL(f_url[0]);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                // The response is buffered into one byte array so it can be read twice, once by
                // the parser and once for the saved copy.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = is.read(buf)) >= 0) {
                    baos.write(buf, 0, n);
                }
                byte[] content = baos.toByteArray();
                InputStream is1 = new ByteArrayInputStream(content);
                domp.parseFood(is1);

                InputStream is2 = new ByteArrayInputStream(content);
                // The copy is saved before the date is read, so a download whose first date cannot
                // be parsed still replaces the file while the stored week stays as it was.
                zapisDoSouboru(is2);

                is.close();
                is1.close();
                is2.close();
                // Row 0 of the first lunch menu is the first day's date, expected as dd.MM.yyyy.
                // Empty lists, as after a failed parse, make get(0) throw, and the generic catch
                // turns that into false.
                String datum = domp.listLunchMenus.get(0).kolekceObedu.get(0).strings[0];

                Date date = new SimpleDateFormat("dd.MM.yyyy").parse(datum);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);

                // The stored week is the menu's own week, not the current one; when the two
                // differ, every later run with a connection downloads again.
                int week = cal.get(Calendar.WEEK_OF_YEAR);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("jidelnicek_tyden", week).commit();
            } else {
                // Reached offline with a stale week, or online with the current week stored; the
                // saved copy goes through the same parser as a download.
                File file = new File(ll.getContext().getExternalFilesDir(null), JIDELNICEK);
                InputStream is1 = new FileInputStream(file);
                domp.parseFood(is1);
                is1.close();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an unparsable date, an absent file or a network error, ends the
            // task with false, so onPostExecute shows the error fragment.
            return false;
        }
        return true;
    }

    private void zapisDoSouboru(InputStream is) {
        // Saved under getExternalFilesDir(null), the same app-specific path that
        // hasExternalStoragePrivateFile and the else branch of doInBackground read.
        File file = new File(ll.getContext().getExternalFilesDir(null), JIDELNICEK);
        try {
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int read;

                while ((read = is.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                output.flush();
            } finally {
                output.close();
            }
        } catch (Exception e) {
            // Write failures are only logged and do not fail the task; doInBackground still parses
            // the date and stores the week.
            Log.w("ExternalStorage", "Error writing " + file, e);
        }
    }

    /**
     * Deleting the copy makes the next run download, since doInBackground downloads whenever the
     * file is missing.
     */
    void deleteExternalStoragePrivateFile() {
        // Get path for the file on external storage.
        File file = new File(ll.getContext().getExternalFilesDir(null), JIDELNICEK);
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Checks the same app-specific path as zapisDoSouboru; both onPreExecute and doInBackground
     * call it.
     */
    boolean hasExternalStoragePrivateFile(String name) {
        File file = new File(ll.getContext().getExternalFilesDir(null), name);
        return file.exists();
    }

    public void onPostExecute(Boolean result){
        super.onPostExecute(result);
        // false when a download was needed and there was no connection, or the menu could not be
        // downloaded or read.
        if (result){
            printFoodList();
            if (dialog != null) dialog.dismiss();
        }else {
            if (dialog != null) dialog.dismiss();
            ErrorConnection errcon = new ErrorConnection();
            FragmentTransaction transaction = ((MainActivity) ll.getContext()).getSupportFragmentManager().beginTransaction();
            // Replaces whatever is in the oneFragment container; addToBackStack lets Back return
            // to the previous fragment.
            transaction.replace(R.id.oneFragment, errcon).addToBackStack(null).commit();
        }
    }

    private void printFoodList(){

        final TabHost tabHost = (TabHost)ll.findViewById(R.id.tabhost);
        // Calendar numbers Sunday 1 through Saturday 7, so Monday is 2. That is why
        // den - Calendar.MONDAY gives tab 0 for Monday.
        den = Calendar.getInstance().get(Calendar.DAY_OF_WEEK); //Kontrola dne

        final Context context = ll.getContext();

        //Kontrola času
        int hodiny = Calendar.getInstance().get(Calendar.HOUR_OF_DAY); //Nastaví aktuální dobu v hodinách
        int minuty = Calendar.getInstance().get(Calendar.MINUTE); //Nastaví aktuální dobu v minutách
        // Builds hours.minutes with two-digit minutes, so 18:05 gives "18.05" and 9:07 gives
        // "9.07", and the number compares like a clock time.
        String cas = hodiny + "." + (minuty < 10 ? "0" : "") + minuty;

        if (den != 0 && den != Calendar.SATURDAY && den != Calendar.SUNDAY){ //Pracovní dny

            Float casfloat = Float.valueOf(cas);
            // After 18:15 on a weekday the next day's tab is chosen: 18:16 gives 18.16, which is
            // greater than 18.15, while 18:15 gives 18.15, which is not. On Friday evening den
            // becomes SATURDAY, and the weekend branch below moves it to Monday.
            if (casfloat > 18.15)  { //Jestli je večer je další den
                den = den + 1; //Změní den na další
            }
        }
        if (den == 0 || den == Calendar.SATURDAY || den == Calendar.SUNDAY) { //Pro víkend, i páteční večer, kdy je další den sobota


            // Weekends, and Friday after 18:15, open Monday's tab with the weekend notice visible.
            den = Calendar.MONDAY; //Vždycky den nastaví na po
            TextView vikend_jidelnicek = (TextView)ll.findViewById(R.id.jidelnicek_vikend);
            vikend_jidelnicek.setVisibility(View.VISIBLE); //TextView s info o menu při víkendu
        }

        // Offline with a stored week that differs from the current one, the saved menu belongs to
        // another week, so a notice asks the user to connect.
        if (!internet && aktualniTyden != ulozenyTyden){
            TextView infotextview = (TextView)ll.findViewById(R.id.neni_pripojeni);
            infotextview.setText(R.string.pro_zobrazen_aktu_ln_ho_j_deln_ku_se_p_ipojte_k_internetu);
        }

        //jeden pruchod cyklem odpovida jednomu dni v tydnu, polozky menu z listu do layoutu
        for(int i=0;i<5;i++) {
            // Pass i fills the tab for day i; both lists must hold at least five entries, or
            // get(i) in obed or vecere throws here on the UI thread.
            LinearLayout tl = getLayout(i, tabHost);
            obed(i, context, tl);
            vecere(i, context, tl);

            tabHost.setup();
            // The tag is the day index as a string, and the change listener parses it back with
            // Integer.valueOf, so tags must stay numeric; getDay supplies the label and getTab the
            // content view.
            tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(getDay(i)).setContent(getTab(i)));
            tabHost.getTabWidget().getChildAt(i).setPadding(0,0,0,0);
            
        }

        // den is MONDAY to FRIDAY by now, so the index is 0 to 4; Thursday after 18:15 becomes
        // Friday, tab 4.
        tabHost.setCurrentTab(den - Calendar.MONDAY);

        tabHost.getTabWidget().setStripEnabled(true); //Zapne se zvýraznění
        tabHost.getTabWidget().setLeftStripDrawable(R.drawable.selectedtab); //Nastaví obrázek vlevo
        tabHost.getTabWidget().setRightStripDrawable(R.drawable.selectedtab); //Nastaví obrázek vpravo

        final int green = Color.parseColor("#47a529"); //Kód zelené barvy na pozadí
        // Only the starting tab is coloured here; the listener below moves this highlight to
        // whichever tab is chosen next.
        tabHost.getTabWidget().getChildAt(den - Calendar.MONDAY).setBackgroundColor(green); //Nastaví zelenou barvu na pozadí hlavičky
        TextView tabtext = (TextView) tabHost.getTabWidget().getChildAt(den - Calendar.MONDAY).findViewById(android.R.id.title); //Text tabu aktuálního dne
        tabtext.setTextColor(Color.parseColor("#ffffff")); //Nastavení bílý barvy

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() { //Jestliže se změní tab v menu
            @Override
            public void onTabChanged (String tabId){ //Vyvolaný listener
                for (int i = 0; i < 5; i++) {
                    // Every tab is repainted on each change: the selected one green with white
                    // text, all others transparent with black text.
                    if (i == Integer.valueOf(tabId)) { //Jestliže bylo změněno menu vyplní barvu pozadí a změní barvu
                        tabHost.getTabWidget().getChildAt(i).setBackgroundColor(green);
                        ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.TRANSPARENT); //Jinak smaže barvu
                        ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.parseColor("#000000")); //A nastaví text
                    }
                }
            }
        });



    }
    private CharSequence getDay(int i) {
        Integer year = Calendar.getInstance().get(Calendar.YEAR);
        CharSequence dnyMenu = null;
        // Row 0 of the day's lunch list is the date; the current year is removed from it, leaving
        // day and month with their dots, while a date from another year keeps its year.
        String datumMenu = domp.listLunchMenus.get(i).kolekceObedu.get(0).strings[0].replace(year.toString(), "");
        // Indexes 0 to 4 put a weekday abbreviation above the date; any other index returns null.
        switch (i){
            case 0:
                dnyMenu = "PO\n" + datumMenu;
                break;
            case 1:
                dnyMenu = "ÚT\n" + datumMenu;
                break;
            case 2:
                dnyMenu = "ST\n" + datumMenu;
                break;
            case 3:
                dnyMenu =  "ČT\n" + datumMenu;
                break;
            case 4:
                dnyMenu = "Pá\n" + datumMenu;
                break;
        }
        return dnyMenu;
    }

    /**
     * Maps day index 0 to 4 to its tab content id; any other index gives 0.
     */
    private int getTab(int i) {
        int tab = 0;
        switch (i){
            case 0:
                tab = R.id.tab0;
                break;
            case 1:
                tab = R.id.tab1;
                break;
            case 2:
                tab = R.id.tab2;
                break;
            case 3:
                tab = R.id.tab3;
                break;
            case 4:
                tab = R.id.tab4;
                break;
        }
        return tab;
    }

    /**
     * Finds the same containers that getTab names, cast to LinearLayout; any other index gives
     * null.
     */
    private LinearLayout getLayout(int i, TabHost tabHost) {
        LinearLayout layout = null;
        switch (i){
            case 0:
                layout = (LinearLayout) tabHost.findViewById(R.id.tab0);
                break;
            case 1:
                layout = (LinearLayout) tabHost.findViewById(R.id.tab1);
                break;
            case 2:
                layout = (LinearLayout) tabHost.findViewById(R.id.tab2);
                break;
            case 3:
                layout = (LinearLayout) tabHost.findViewById(R.id.tab3);
                break;
            case 4:
                layout = (LinearLayout) tabHost.findViewById(R.id.tab4);
                break;
        }
        return layout;
    }

    private void obed(int i, Context context, LinearLayout tl) {
        // Row 0 is the date and is skipped; rows 1 onward are dishes in the order DOMParser read
        // them.
        for (int k = 0; k <= domp.listLunchMenus.get(i).kolekceObedu.size() - 1; k++) { //Prehledá menu z daného dne a udělá smyčku přes všechna jidla
            // The cleaned text below is written back into the parser's own rows, not into a copy.
            StringsRow row = domp.listLunchMenus.get(i).kolekceObedu.get(k);

            if (k != 0) { //K=0 by znamenal datum

                //Nahrazení prebytečnych mezer v textu

                row.strings[0] = row.strings[0].replaceAll("\\s+", " "); //Zjednoduší mezery
                row.strings[0] = row.strings[0].replace("( ", "("); //Nahradí (_ na (
                row.strings[0] = row.strings[0].replace(" )", ")"); //Nahradí _) na )

                // Only the student price at index 1 is shown, and a ",00" ending is replaced, so
                // "25,00" becomes "25 Kč". Both name and student price must be present, because
                // both are dereferenced.
                row.strings[1] = row.strings[1].replace(",00", " Kč"); //Upraví částku

                // A name made only of whitespace has collapsed to a single space above and is
                // replaced by the no-cooking text.
                if (row.strings[0].equals(" ")) { //Jestliže není jídlo, zobrazí se toto
                    row.strings[0] = tl.getContext().getResources().getString(R.string.dnes_se_asi_nevari);
                }

                int jmeno = R.id.pol1_tv;
                int cena = R.id.pol1_cena;

                // Views are chosen by position, not by element name: rows 1 to 10 go to pol1,
                // pol2, std1 to std3, bj1, bj2, sp1, sp2 and sl1, so they line up only when the
                // document lists dishes in that order. Positions without a case keep the pol1
                // defaults.
                switch (k) {
                    case 1:
                        jmeno = R.id.pol1_tv;
                        cena = R.id.pol1_cena;
                        break;
                    case 2:
                        jmeno = R.id.pol2_tv;
                        cena = R.id.pol2_cena;
                        break;
                    case 3:
                        jmeno = R.id.std1_tv;
                        cena = R.id.std1_cena;
                        break;
                    case 4:
                        jmeno = R.id.std2_tv;
                        cena = R.id.std2_cena;
                        break;
                    case 5:
                        jmeno = R.id.std3_tv;
                        cena = R.id.std3_cena;
                        break;
                    case 6:
                        jmeno = R.id.bj1_tv;
                        cena = R.id.bj1_cena;
                        break;
                    case 7:
                        jmeno = R.id.bj2_tv;
                        cena = R.id.bj2_cena;
                        break;
                    case 8:
                        jmeno = R.id.sp1_tv;
                        cena = R.id.sp1_cena;
                        break;
                    case 9:
                        jmeno = R.id.sp2_tv;
                        cena = R.id.sp2_cena;
                        break;
                    case 10:
                        jmeno = R.id.sl1_tv;
                        cena = R.id.sl1_cena;
                        break;
                }
                ((TextView) tl.findViewById(jmeno)).setText(row.strings[0]);
                ((TextView) tl.findViewById(cena)).setText(row.strings[1]);
            }
        }
    }

    private void vecere(int i, Context context, LinearLayout tl) {
        // Handles dinner rows the same way obed handles lunch rows, skipping row 0 as the date and
        // cleaning name and student price in place.
        for (int k = 0; k <= domp.listDinnerMenus.get(i).kolekceVeceri.size() - 1; k++) {
            StringsRow row = domp.listDinnerMenus.get(i).kolekceVeceri.get(k);

            if (k != 0) {

                row.strings[0] = row.strings[0].replaceAll("\\s+", " "); //Zjednoduší mezery
                row.strings[0] = row.strings[0].replace("( ", "("); //Nahradí (_ na (
                row.strings[0] = row.strings[0].replace(" )", ")"); //Nahradí _) na )

                row.strings[1] = row.strings[1].replace(",00", " Kč"); //Upraví částku

                if (row.strings[0].equals(" ")) { //Jestliže není jídlo, zobrazí se toto
                    row.strings[0] = tl.getContext().getResources().getString(R.string.dnes_se_asi_nevari);
                }

                int jmeno = R.id.vpol1_tv;
                int cena = R.id.vpol1_cena;

                // Rows 1 to 6 go to vpol1, vpol2, vstd1 to vstd3 and vbj1; positions without a
                // case keep the vpol1 defaults.
                switch (k) {
                    case 1:
                        jmeno = R.id.vpol1_tv;
                        cena = R.id.vpol1_cena;
                        break;
                    case 2:
                        jmeno = R.id.vpol2_tv;
                        cena = R.id.vpol2_cena;
                        break;
                    case 3:
                        jmeno = R.id.vstd1_tv;
                        cena = R.id.vstd1_cena;
                        break;
                    case 4:
                        jmeno = R.id.vstd2_tv;
                        cena = R.id.vstd2_cena;
                        break;
                    case 5:
                        jmeno = R.id.vstd3_tv;
                        cena = R.id.vstd3_cena;
                        break;
                    case 6:
                        jmeno = R.id.vbj1_tv;
                        cena = R.id.vbj1_cena;
                        break;

                }
                ((TextView) tl.findViewById(jmeno)).setText(row.strings[0]);
                ((TextView) tl.findViewById(cena)).setText(row.strings[1]);

            }

        }


    }
}
