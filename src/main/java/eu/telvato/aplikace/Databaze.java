package eu.telvato.aplikace;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Databáze jízdního řádu: tabulka O (smer, hodina, minuta, den, linka), ze které Odjezdy2 vybírá
 * odjezdy. Jízdní řád se nahrává ve tvaru dumpu: první řádek jsou názvy sloupců oddělené
 * středníkem, každý další řádek jeden odjezd. Při založení se nahraje výchozí jízdní řád z assets
 * (soubor jrsql), dump stažený z webu ho pak nahradí.
 */
public class Databaze extends SQLiteOpenHelper {

    static final String JR_ASSET = "jrsql";

    public Activity activity;
    private final Context context;

    public Databaze(Context context) {
        super(context, "jizdni_rad.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE O (smer INTEGER, hodina INTEGER, minuta INTEGER, den INTEGER, linka TEXT)");
        try {
            InputStream inputStream = context.getAssets().open(JR_ASSET);
            nahraj(db, new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next());
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Nahradí jízdní řád v tabulce jízdním řádem z dumpu; dump bez jediného odjezdu (např. po
     * nezdařeném stažení) tabulku nechá, jak je.
     */
    public void dump(String dump) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("O", null, null);
            if (nahraj(db, dump) > 0) db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /** Vloží řádky dumpu do tabulky, vrací počet vložených řádků. */
    private int nahraj(SQLiteDatabase db, String dump) {
        String[] radky = dump.split("\n");
        String[] sloupce = radky[0].trim().split(";");
        int pocet = 0;
        for (int i = 1; i < radky.length; i++) {
            if (radky[i].trim().isEmpty()) continue;
            String[] hodnoty = radky[i].trim().split(";");
            Map<String, String> radek = new HashMap<>();
            for (int k = 0; k < sloupce.length; k++) {
                radek.put(sloupce[k], hodnoty[k]);
            }
            vloz(db, radek);
            pocet++;
        }
        return pocet;
    }

    public void pridejRadek(Map<String, String> radek) {
        vloz(getWritableDatabase(), radek);
    }

    private void vloz(SQLiteDatabase db, Map<String, String> radek) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> sloupec : radek.entrySet()) {
            values.put(sloupec.getKey(), sloupec.getValue());
        }
        db.insert("O", null, values);
    }

    public int pocetRadkuDB() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "O");
    }

    /** Každý řádek výsledku jako mapa název sloupce → hodnota. */
    public List<Map> vyberRadek(String sql) {
        List<Map> radky = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Map<String, String> radek = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                radek.put(cursor.getColumnName(i), cursor.getString(i));
            }
            radky.add(radek);
        }
        cursor.close();
        return radky;
    }
}
