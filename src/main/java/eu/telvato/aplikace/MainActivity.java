/*
 * Main screen that swaps screens inside the single container R.id.oneFragment, reached from a left
 * drawer, a home fragment and the options menu. onCreate reads the stored version code, check week
 * and timetable timestamp from the "telvato.eu" preferences. After an install or upgrade it shows
 * a changelog dialog. Otherwise, once per calendar week and only when online, it fetches a remote
 * timestamp; processFinish compares it with the stored one and starts a timetable download when
 * they differ. Clicks are dispatched by view tag in onClick. Every touch also goes through a
 * gesture filter, whose swipes step through the tabs of a TabHost when one is shown.
 */
package eu.telvato.aplikace;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the listener interfaces itself, so gestures, drawer and home clicks, async results
 * and menu clicks all come back to this one activity.
 */
public class MainActivity extends ActionBarActivity implements SimpleGestureFilter.SimpleGestureListener, View.OnClickListener, HomeFragment.StiknutiTlacitka, AsyncResponse, MenuItem.OnMenuItemClickListener {

    AlertDialog dialog;
    private LinearLayout mDrawerView;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private SimpleGestureFilter detector;

    /**
     * Set in onCreate when the stored version code is missing or older than the installed one; it
     * triggers the changelog and skips the weekly timestamp check for that launch.
     */
    boolean prvniSpusteni = false; //po instalaci aplikace bude jiná než default

    /**
     * Used as the stored timetable timestamp when the preferences have no "tsa" value yet.
     */
    static final long JR_TIMESTAMP = 1407956400L; //výchozí časové razítko jízdního řádu
    /**
     * Stored timestamp loaded in onCreate; processFinish compares the downloaded value against it.
     */
    long tsa;

    //jr skripty
    String protocol= "https";
    /**
     * protocol, host and the two file paths are joined with new URL(protocol, host, file):
     * fileJRTS in kontrolaTSS for the timestamp, fileJRSQL in stahniJR for the timetable data.
     */
    String host = "portal.example";
    String fileJRSQL = "app_android/www/homepage/jrsql";
    String fileJRTS = "app_android/www/homepage/jrt";

    /**
     * Address passed to DownStream by jidelnicek_stahni.
     */
    static final String JIDELNICEK_URL = "http://www.portal.example/app_android/www/homepage/jidelnicek";

    public VelocityTracker mVelocityTracker = null;

    /**
     * Sets this activity as click listener on every top-level item; onMenuItemClick returns false,
     * so the item then still reaches onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);

        for (int i = 0; i < menu.size(); i++)
        {
            menu.getItem(i).setOnMenuItemClickListener(this);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences sharedPreferences = getSharedPreferences("telvato.eu", MODE_PRIVATE);

        // 0 means no version was ever stored, which counts as a first run.
        int pVerze = sharedPreferences.getInt("verze", 0);

        int kontrolaTyden = sharedPreferences.getInt("kontrolaTyden", 0);

        tsa = sharedPreferences.getLong("tsa", JR_TIMESTAMP);

        SharedPreferences.Editor editor = getSharedPreferences("telvato.eu", MODE_PRIVATE).edit();

        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int verze = pinfo.versionCode;

        // Example: stored 3, installed 4 gives a first run and stores 4; stored 4, installed 4 is
        // a normal start.
        if (pVerze < verze || pVerze == 0){
            prvniSpusteni = true;
            editor.putInt("verze", verze);
        }

        // The check runs only when the week differs from the stored one, e.g. stored 32 and now
        // 33. When offline or on a first run the week is not stored, so a later launch tries
        // again.
        int tyden = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);

        if (tyden != kontrolaTyden && this.kontrolaInternetu() && !prvniSpusteni) {
            this.kontrolaTSS();
            editor.putInt("kontrolaTyden", tyden);
        }
        else
        {
            // Writes back the timestamp already held in tsa, which on a fresh install is the
            // JR_TIMESTAMP default.
            editor.putLong("tsa", this.tsa);
        }

        editor.commit();



        //Pokud je to poprve, tak se ukáze dialog
        if(prvniSpusteni){

            // Not cancelable, so the dialog only closes through its OK button.
            DialogFragment changeLog = CustomDialog.newInstance(0,"Co je v dojící aplikaci nového!", R.string.changelog,"OK");

            changeLog.setCancelable(false);
            changeLog.show(getSupportFragmentManager(),null);
        }


        //DRAWER MENU - nastavení
        this.makeDrawerMenu();

        // Only a fresh start adds HomeFragment; after recreation the fragment manager restores the
        // existing fragment, and adding again would stack a second one.
        if (savedInstanceState == null) {
            HomeFragment home = new HomeFragment();
            home.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.oneFragment, home).commit();

        }
        //Gesture
        detector = new SimpleGestureFilter(this,this);
        // The swipe limit is three quarters of the screen width, e.g. 1080 px wide gives 1080 -
        // 270 = 810.
        int sirkaOkna = getWindowManager().getDefaultDisplay().getWidth();
        detector.setSwipeMaxDistance(sirkaOkna - (sirkaOkna/4));



        //otestuj jestli to není intent
        Intent intent = getIntent();
        String akce = intent.getAction();



        // For a share (ACTION_SEND) the URI of the first ClipData item goes to VlozitAktuality
        // with id 2, replacing the home fragment without a back-stack entry.
        if (akce != null && akce.equalsIgnoreCase(Intent.ACTION_SEND)){
            ClipData sdilenyObrazek = intent.getClipData();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.oneFragment,VlozitAktuality.newInstance(2,sdilenyObrazek.getItemAt(0).getUri())).commit();
        }

    }


    /**kontrola časového razítka jízdního řádu na webu*/
    private void kontrolaTSS(){
        // Starts ConnectToInternet with this activity as asyncResponse, so the downloaded text
        // arrives in processFinish.
        URL url = null;
        try {
            url = new URL(this.protocol,this.host,this.fileJRTS);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ConnectToInternet stazeniRazitka = new ConnectToInternet();
        stazeniRazitka.asyncResponse = this;
        stazeniRazitka.execute(url);
    }

    /**
     * Metoda se spouští z AsyncTask
     * pokud se časové razítko liší od uloženého, provede dump
     *
     * @param result
     */

    @Override
    public void processFinish(String result) {
        // Reads element 0 of the JSON array as a long. A parse error returns early and leaves the
        // preferences untouched. Example: stored 100, remote 200 stores 200 and starts stahniJR;
        // equal values do nothing.
        long tss = 0;
        try {
            JSONArray jsaTS = new JSONArray(result);
            tss = jsaTS.getLong(0);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }


        if (tss != tsa){
            SharedPreferences.Editor editor = getSharedPreferences("telvato.eu", MODE_PRIVATE).edit();
            editor.putLong("tsa", tss);
            stahniJR();
            editor.commit();
        }

    }


    public void stahniJR(){

        URL urlJR = null;
        try {
            urlJR = new URL(this.protocol,this.host,this.fileJRSQL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // DumpJR gets this activity as a reference and runs the timetable download in the
        // background.
        DumpJR dj = new DumpJR();
        dj.activity = this;
        dj.execute(urlJR);
    }



    /**
     * True only when there is an active network and it reports connected; with no active network
     * it returns false.
     */
    public boolean check_connection() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
        {
            return true;
        }
        else
            {
                return false;
            }

    }

    /**Tlačítka pro Error - spustí nastavení internetu*/
    public void onErrButonClick(View button)
    {
        // Opens the system settings screen so the user can switch on a connection.
        Intent intentNastaveni = new Intent(android.provider.Settings.ACTION_SETTINGS);
        startActivity(intentNastaveni);
    }





    /** DrawerMenu*/

    /**
     * Metoda s které se spustí celý postup
     */
    public void makeDrawerMenu() {
        // Called from onCreate. It registers this activity as click listener on each drawer entry
        // so onClick dispatches them by tag, then ties a hamburger toggle to the toolbar.
        mDrawerTitle = getTitle();

        // Hamburger nastavení
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerView = (LinearLayout) mDrawerLayout.findViewById(R.id.left_drawer);

        //nastavení onclicku na leftMenu - co se provede po kliknutí
        mDrawerLayout.findViewById(R.id.leftClanky).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.leftJidelnicek).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.leftPruvodce).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.leftOdjezdy).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.leftOtviracky).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.leftOAplikaci).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.leftOnas).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.feedback).setOnClickListener(this);
        mDrawerLayout.findViewById(R.id.leftAktuality).setOnClickListener(this);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);


        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);

        // Hamburger nasatveni
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            // Empty overrides; opening and closing the drawer changes nothing else.
            public void onDrawerClosed(View view) {
            }
            public void onDrawerOpened(View drawerView) {
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // As the drawer listener, the toggle animates the hamburger icon while the drawer slides.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Enables the home button whose clicks mDrawerToggle handles in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // mDrawerToggle must already exist here, which holds because onCreate calls
        // makeDrawerMenu.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // mDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle action buttons
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**otviracky*/

    public void otviracky(View v){

        // Like the other navigation methods it replaces the one container, passes on the
        // activity's intent extras and adds a back-stack entry, so Back returns to the previous
        // screen.
        Otviracky fragmentot = new Otviracky();
        fragmentot.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.oneFragment,fragmentot).addToBackStack(null).commit();

    }

    public void odjezdy(View v){

        Odjezdy2 fragmentod = new Odjezdy2();
        fragmentod.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.oneFragment,fragmentod).addToBackStack(null).commit();

    }

    public void jidelnicek_stahni(View v){

        // DownStream fills the LinearLayout R.id.jidelnicek of the current layout with the
        // downloaded menu.
        DownStream downStream = new DownStream((LinearLayout)findViewById(R.id.jidelnicek));
        downStream.execute(MainActivity.JIDELNICEK_URL);

    }

    public void jidelnicek(View v){
        PrintFoodList pfl = new PrintFoodList();

        pfl.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.oneFragment,pfl).addToBackStack(null).commit();
    }


    public void seznamClanku(View v, int id){

        // Opens Clanky with argument 0; aktuality opens it with 1.
        getSupportFragmentManager().beginTransaction().replace(R.id.oneFragment,Clanky.newInstance(0)).addToBackStack(null).commit();

    }

    public void pruvodce(View v){
        Pruvodce fragmentPruvodce = new Pruvodce();
        fragmentPruvodce.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.oneFragment,fragmentPruvodce).addToBackStack(null).commit();
    }

    public void aktuality(int id){

        //Zobrazí dětský fragment, preáme mu, jaký má zobrazit set clanků
        getSupportFragmentManager().beginTransaction().replace(R.id.oneFragment,Clanky.newInstance(1)).addToBackStack("aktuality").commit();
   }

    /**
     * id is forwarded unchanged: 0 for a text item, 1 for a photo, and onCreate uses 2 for a
     * shared image.
     */
    public void vlozitAktuality(int id){

        //Zobrazí fragment pro vložení aktuality
        getSupportFragmentManager().beginTransaction().replace(R.id.oneFragment,VlozitAktuality.newInstance(id)).addToBackStack("vlozit").commit();


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The hardware menu key opens the drawer instead of the options menu.
                mDrawerLayout.openDrawer(Gravity.LEFT);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /** zobrazí toast coming soon*/
    public void comingSoon(View view){
        // Builds a custom toast view: white text on a green layout at least 60 px high.
        LinearLayout ll = new LinearLayout(this);
        TextView tv = new TextView(this);
        Toast t = new Toast(this);


        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20);
        tv.setText(R.string.coming_soon);

        ll.setBackgroundColor(Color.parseColor("#79c14a"));
        // Minimum width is display width minus 40 px, e.g. 720 becomes 680.
        ll.setMinimumWidth(widthOfDisplay(40));
        ll.setMinimumHeight(60);
        ll.setGravity(Gravity.CENTER);

        ll.addView(tv);
        t.setView(ll);
        t.setDuration(Toast.LENGTH_SHORT);
        t.show();
    }

    /*Vynásobí hodnotu hustotou displeje*/
    public int dpToPx(int dp){
        Resources r = getResources();
        float hustota = r.getDisplayMetrics().density;

        // Example: 10 dp at density 1.5 gives 15 px; fractions are truncated.
        return ((int) (dp*hustota));
    }

    /**vzje šířku displeje aby se dalo zarovnat na střed taostu*/
    public int widthOfDisplay(int potlaceni){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a display 1080 px wide with potlaceni 40 returns 1040.
        return (metrics.widthPixels - potlaceni);
    }
    /**
     * touch event dispatcher MotionEvent
     */
    public boolean dispatchTouchEvent(MotionEvent me){
        // The filter sees every touch first and its return value is ignored, so normal dispatch to
        // the views always follows.
        this.detector.onTouchEvent(me);

        return super.dispatchTouchEvent(me);
    }

    /**
     * gesture listerer pro beh napříč fragmento
     * @param direction
     */
    @Override
    public void onSwipe(int direction) {
        // Null when the current fragment has no TabHost. TabHost ignores indices outside its tabs,
        // so swiping past the first or last tab does nothing.
        TabHost th = (TabHost) findViewById(R.id.tabhost);
        switch (direction){
            case SimpleGestureFilter.SWIPE_LEFT: //swipe doleva - další záložka
                if (th != null) {
                    th.setCurrentTab(th.getCurrentTab() + 1);
                }
                break;
            case SimpleGestureFilter.SWIPE_RIGHT: //swipe doprava - předchozí záložka
                if (th != null) {
                    th.setCurrentTab(th.getCurrentTab() - 1);
                }
                break;
        }
    }

    @Override
    public void onDoubleTap() {

    }

    /**
     * onClick - podle tagu tlačítka otevře příslušnou část aplikace
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Each tag check runs in turn without else. Every view routed here, including the feedback
        // view matched by id, needs a non-null tag, because getTag().equals is called on it.
        if(v.getTag().equals(getResources().getString(R.string.tagPruvodce))) {
            this.pruvodce(v);
        }

        if(v.getTag().equals(getResources().getString(R.string.tagClanky))) {
            if(this.kontrolaInternetu()) {
                this.seznamClanku(v, 0);
            }
            else{
                this.dialogInternet(R.string.internet_clanky);
            }
        }

        if(v.getTag().equals(getResources().getString(R.string.tagJidelnicek))) {

            // The menu also opens offline when jidelnicek.xml exists in the app's external files
            // directory; the dialog appears only when both that file and a connection are missing.
            boolean soubor = new File(this.getExternalFilesDir(null), "jidelnicek.xml").exists();
            boolean internet = this.kontrolaInternetu();
            if (!internet && !soubor){
                this.dialogInternet(R.string.internet_jidelnicek);
            }
            else
            {
                this.jidelnicek(v);
            }

        }
        if(v.getTag().equals(getResources().getString(R.string.tagOjezdy))) {
            if(this.kontrolaInternetu()) {
                this.odjezdy(v);
            }
            else
            {
                // Offline, the departures screen still opens if the local database has rows; the
                // database is closed on both branches.
                Databaze dbj = new Databaze(this.getApplicationContext());
                if (dbj.pocetRadkuDB() > 0)
                {
                    dbj.close();

                    Odjezdy2 fragmentod = new Odjezdy2();
                    fragmentod.setArguments(getIntent().getExtras());
                    getSupportFragmentManager().beginTransaction().replace(R.id.oneFragment,fragmentod).addToBackStack(null).commit();
                }
                else{
                    dbj.close();
                    this.dialogInternet(R.string.internet_odjezdy);
                }
            }
        }

        if(v.getTag().equals(getResources().getString(R.string.tagOtviracky))) {
            this.otviracky(v);
        }
        if(v.getTag().equals(getResources().getString(R.string.tagAkce))) {
            this.comingSoon(v);
        }
        if(v.getTag().equals(getResources().getString(R.string.tagONas))) {
            this.textFragment(R.string.o_nas_text);
        }
        if(v.getTag().equals(getResources().getString(R.string.tagOAplikaci))) {
            this.textFragment(R.string.o_aplikaci_text);
        }

        if(v.getId() == R.id.feedback){

            // A mailto intent with a preset subject, shown through a chooser so the user picks the
            // mail app.
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "redakce@portal.example", null));

            email.putExtra(Intent.EXTRA_SUBJECT, "Android aplikace");

            this.startActivity(Intent.createChooser(email,"Odeslat názor"));
        }

        //AKTUALITY
        if(v.getTag().equals("tagAktuality")) {
            this.aktuality(1);
        }

        // The insert tags map to vlozitAktuality(0) for text and vlozitAktuality(1) for a photo.
        if(v.getTag().equals(getResources().getString(R.string.tagVlozitAktualitu))) {
            this.vlozitAktuality(0);
        }
        if(v.getTag().equals(getResources().getString(R.string.tagVlozitFoto))) {
            this.vlozitAktuality(1);
        }


        // Runs after every click, including home-fragment buttons forwarded through tlacitkoHome.
        mDrawerLayout.closeDrawer(mDrawerView);

    }

    /** zjístí jestli je připojen k internetu*/
    public boolean kontrolaInternetu(){
        // Used by onCreate for the weekly check and by onClick for the screens that need a
        // connection.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
        {
            return true;
        }
        else{
            return false;
        }
    }


    /**
     * OTEVREE FRAGMENT S KUSEM NECEHO
     * @param id
     */

    public void textFragment(int id){
        TextFragment txtfr = new TextFragment();
        // The string resource id is handed over through the public id field, not through fragment
        // arguments.
        txtfr.id = id;
        getSupportFragmentManager().beginTransaction().replace(R.id.oneFragment,txtfr).addToBackStack(null).commit();
    }

    public void dialogInternet(int idtext){

        // Shows the text of resource idtext with a single "ok" button whose null listener only
        // dismisses the dialog. It is not cancelable, so Back does not close it, and it is kept in
        // the dialog field.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Sorry, ale...");
        builder.setMessage(this.getString(idtext));

        builder.setPositiveButton("ok", null);

        this.dialog = builder.create();

        this.dialog.setCancelable(false);

        this.dialog.show();
    }

    /**
     * Implementace rozhraní v HomeFragment - reakce na kliknutí tlačítka Home
     * @param v
     */
    @Override
    public void tlacitkoHome(View v) {
        // Home-fragment buttons go through the same tag dispatch as drawer entries.
        this.onClick(v);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        // foto_action opens the photo form (1), akt_action the text form (0); returning false lets
        // onOptionsItemSelected run too.
        switch (menuItem.getItemId())
        {
            case R.id.foto_action:
                this.vlozitAktuality(1);
                break;
            case R.id.akt_action:
                this.vlozitAktuality(0);
                break;
        }
        return false;
    }


}
