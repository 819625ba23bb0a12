package eu.telvato.aplikace;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the next three departures for each of two directions, each row with a live countdown that
 * replaces itself when it reaches zero.
 */
public class Odjezdy2 extends Fragment implements View.OnClickListener{

	View view;
	/**
	 * Every started timer is added here so that stopCounters can cancel it before its rows are
	 * removed.
	 */
	List<CountDownTimer> cdt = new ArrayList<CountDownTimer>();  // seznam běžících odpočtů


	@Override
	public void onResume() {    // Odjezdy
		super.onResume();
		if (view != null) zobraz ((MainActivity) getActivity());
	}

	private void zobraz(MainActivity activity) {
		vykresli();
		// This must run after vykresli, because it reads rows 2 and 3 of each table, and those
		// only exist once the tables are drawn.
		kontrolaTabulky();
		activity.findViewById(R.id.odjezdy_progress).setVisibility(View.GONE);
	}

	private void kontrolaTabulky() {   //metoda kontrolující, zda se v tabulce nevyskytnou duplicitní spoje
		for(int i=0; i<2; i++){
			TableLayout table = findTable(i);
			
			// Child 0 is the header, so children 2 and 3 are the second and third departures. A
			// repeat shows up here when the row appended by onFinish matches the one above it.
			TableRow row = (TableRow) table.getChildAt(3);  //spodní řádek tabulky
			TextView cas2 = (TextView)row.findViewById(R.id.cas);
			TextView linka2 = (TextView)row.findViewById(R.id.linka);
			String cas2s = (String) cas2.getText();
			String linka2s = (String) linka2.getText();
			
			TableRow row1 = (TableRow) table.getChildAt(2);   //druhý řádek tabulky se spojem pro kontrolu duplicity
			TextView cas1 = (TextView)row1.findViewById(R.id.cas);
			TextView linka1 = (TextView)row1.findViewById(R.id.linka);
			String cas1s = (String) cas1.getText();
			String linka1s = (String) linka1.getText();
			
			// A duplicate clears and redraws both tables and restarts all timers, not only this
			// table. The loop then reads the freshly drawn rows.
			if(cas1s.equals(cas2s) && linka1s.equals(linka2s)){    //podmínka pro duplicitu na stejné vazbě spoje
								
				/*
				 * A pak aktualizuj tabulku
				 */
				stopCounters();
				// The timers were cancelled just above, so no onFinish runs against a row removed
				// here.
				flushViews();
				vykresli();
				
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    //inicializace
		view = inflater.inflate(R.layout.odjezdy_v2, container, false);
		return view;
	}

	@Override
	public void onPause() {    // Odjezdy
		super.onPause();
		// The countdowns stop while the fragment is paused. onResume draws the tables again with
		// new timers.
		stopCounters();
	}

	/**
	 * Cancels all countdowns and skips null entries. Clearing the list keeps it from growing
	 * across redraws.
	 */
	private void stopCounters() {    // Odjezdy
		for(int i = 0; i<cdt.size(); i++){
			CountDownTimer cdr = cdt.get(i);
			if(cdr != null) cdr.cancel();
		}
		cdt.clear();    // smaže countDownTimery
	}

	/**
	 * Clears both tables and adds a header plus up to three departures to each, normally returning
	 * 6. Running timers are not cancelled here; callers cancel them first.
	 */
	public int vykresli() {

		flushViews();
		int numRows = 0;
		for (int i = 0; i < 2; i++) {                     // naplnění obou tabulek (oba směry)
			TableLayout table = findTable(i);
			table.addView(createHeader(i));
			numRows += createRow(table, i, 3, false);
		}
		return numRows;


	}

	/**
	 * Index 0 is TLupHill and 1 is TLdownHill. Any other index returns null.
	 */
	private TableLayout findTable(int i) {
		TableLayout table = null;
		switch (i) {
		case 0: table = (TableLayout) view.findViewById(R.id.TLupHill); break;
		case 1: table = (TableLayout) view.findViewById(R.id.TLdownHill); break;
		}
		return table;
	}

	/**
	 * The "::::::" text stays only for an index other than 0 or 1.
	 */
	private View createHeader(int i) {

		String text = "::::::";
		switch (i) {
		case 0: text = getActivity().getString(R.string.toczu); break;
		case 1: text = getActivity().getString(R.string.todejvicka); break;
		}
		LinearLayout headerLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.odjezdy_tab_header, null);
		((TextView)headerLayout.findViewById(R.id.thtext)).setText(text);
		return headerLayout;
	}

	/**
	 * Each row i gets style chooseStyle(numRows - i). With numRows 3 the rows get styles 3, 2 and
	 * 1. An appended row (numRows 1) gets style 1. Returns the number of rows added.
	 */
	private int createRow(TableLayout table, final int smer, int numRows, boolean next) {

		List<Map> resultset = select(smer, numRows, next);

		for(int i = 0; i < resultset.size(); i++)    {

			LayoutInflater inflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.odjezdy_row, null, false);

			TableRow row = (TableRow)view;       
			final TextView odpocet = (TextView)row.findViewById(R.id.odpocet);
			TextView cas = (TextView)row.findViewById(R.id.cas);
			TextView linka = (TextView)row.findViewById(R.id.linka);

			Calendar cal = Calendar.getInstance(Locale.getDefault());   //vytvoření instance Calendar pro aktuální lokalizaci

			Time t = new Time();   //čas odjezdu; datum se nastavuje kvůli posunu na další den
			// Time.set takes second, minute, hour, day, month and year. Its month is 0-based, like
			// Calendar.MONTH.
			t.set(0, Integer.valueOf(resultset.get(i).get("minuta").toString()), Integer.valueOf(resultset.get(i).get("hodina").toString()), cal.get(Calendar.DATE), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));   //odjezd v dnešní den
			long milliseconds = t.toMillis(false) - System.currentTimeMillis();    //milisekundy do odjezdu
			if(milliseconds < 0){     // odjezd už dnes proběhl, posun na další den
				if(cal.get(Calendar.DATE) == cal.getMaximum(Calendar.DAY_OF_MONTH)) t.set(0, Integer.valueOf(resultset.get(i).get("minuta").toString()), Integer.valueOf(resultset.get(i).get("hodina").toString()), 1, cal.get(Calendar.MONTH)+1, cal.get(Calendar.YEAR));  //další den na začátku následujícího měsíce
				else 	t.set(0, Integer.valueOf(resultset.get(i).get("minuta").toString()), Integer.valueOf(resultset.get(i).get("hodina").toString()), cal.get(Calendar.DAY_OF_MONTH)+1, cal.get(Calendar.MONTH), cal.get(Calendar.YEAR)); //další den v tomtéž měsíci
				milliseconds = t.toMillis(false) - System.currentTimeMillis();   //znovu výpočet milisekund do odjezdu
			}

			CountDownTimer countDownTimer = new CountDownTimer(milliseconds, 1000)   //odpočet do odjezdu, onTick() se volá každou sekundu
			{
				@Override
				public void onTick(long millisUntilFinished)    //millisUntilFinished = zbývající čas do odjezdu v milisekundách
				{
					// Worked example: 4 min 59 s gives delta 4 and shows "04 : 59". 7 min 20 s
					// gives delta 8 and shows "8 min.". Exactly 5:00 shows "6 min.".
					int delta = (int) (millisUntilFinished/60000);    //zbývající celé minuty
					delta = (delta<5? delta : (delta+1));   // od 5 minut výš se zobrazuje zaokrouhleno nahoru
					if(delta < 5){
						int sec = (int) ((millisUntilFinished%60000) / 1000);    //zbývající sekundy

						odpocet.setText(new DecimalFormat("00").format(delta)+" : "+new DecimalFormat("00").format(sec)+"");    //formatuje délku intervalu
					}
					else{
						odpocet.setText(new DecimalFormat("0").format(delta)+" min.");
					}
				}
				@SuppressWarnings("deprecation")
				@Override
				public void onFinish() {
					// The row is found through the countdown's parent, and the table through its
					// grandparent.
					TableRow row = (TableRow) odpocet.getParent();
					TableLayout TL = (TableLayout)odpocet.getParent().getParent();
					TL.removeView(row);
					// After the removal, children 1 and 2 are the former second and third rows.
					// They take styles 3 and 2, moving up one place.
					for(int i= 1; i<3; i++){
						TableRow row2 = (TableRow)TL.getChildAt(i);
						TextView tw = (TextView)row2.findViewById(R.id.odpocet);
						tw.setTextAppearance(getActivity(), chooseStyle(4-i));  //po odstranění řádku se zbylým řádkům posune styl
					}
					// With next set, select returns only the third nearest departure, which fills
					// the freed bottom slot. Its timer also goes into cdt.
					createRow(TL, smer, 1, true);
					kontrolaTabulky();    //aktualizace tabulky kvůli případnému výskytu duplicit
				}
			};

			// An hour stored as 24 is shown as "0", without the leading zero.
			String hodina = new DecimalFormat("00").format(Integer.valueOf(resultset.get(i).get("hodina").toString()));
			if(hodina.equals("24"))	hodina="0";
			cas.setText(hodina+" : "+new DecimalFormat("00").format(Integer.valueOf(resultset.get(i).get("minuta").toString())));
			linka.setText(resultset.get(i).get("linka").toString());
			odpocet.setTextAppearance(getActivity(), chooseStyle(numRows - i));
			// The row is in the table before its timer starts. The timer is registered so it can
			// be cancelled.
			table.addView(view);
			countDownTimer.start();
			cdt.add(countDownTimer);
		}
		return resultset.size();
	}

	private List<Map> select(int smer, int numRows, boolean next) {    //smer=směr jízdy, numRows=počet řádků, next=vrací jen jeden další spoj
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);         //ziskani aktualního data a času
		int minuta = calendar.get(Calendar.MINUTE);
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		int day_svatek = calendar.get(Calendar.DAY_OF_MONTH);   //den a měsíc pro rozpoznání svátků
		int month_svatek = calendar.get(Calendar.MONTH) + 1;    //Calendar.MONTH začíná nulou
		// DAY_OF_WEEK 1 (Sunday) maps to den 2, and 7 (Saturday) maps to den 1. All other days map
		// to 0.
		switch(day){
			case Calendar.SUNDAY: day = 2;break; //neděle
			case Calendar.SATURDAY: day = 1;break; //sobota
			default: day = 0;break;   //pracovní den
		}
		if(     (day_svatek==1 && month_svatek==1) //Nový rok
				|| (day_svatek==8 && month_svatek==5)  //Den vítězství
				|| (day_svatek==5 && month_svatek==7)  //Cyril a Metoděj
				|| (day_svatek==6 && month_svatek==7)  //Jan Hus
				|| (day_svatek==28 && month_svatek==9)  // Den české státnosti
				|| (day_svatek==28 && month_svatek==10)  // Vznik ČSR
				|| (day_svatek==17 && month_svatek==11)  // Den boje za svobodu a demokracii
				|| (day_svatek==1 && month_svatek==5)  //Svátek práce
				|| (day_svatek==24 && month_svatek==12)    //Štědrý den
				|| (day_svatek==25 && month_svatek==12)     //Vánoce
				|| (day_svatek==26 && month_svatek==12))    //Druhý svátek vánoční
		{
			day = 0;
		}

		// Selects the rest of the current hour after the current minute, plus all later hours, for
		// this direction and day code. The result is ordered by time and capped at 10 rows.
		String sql = "SELECT * FROM O WHERE (smer = " + smer + " and hodina = " + hour + " and den = " + day + " and minuta > " + minuta + ") or " +
				"(smer = " + smer + " and hodina > " + hour + " and den = " + day + ") ORDER BY hodina ASC, minuta ASC, linka ASC LIMIT 0,10";
		Databaze d = new Databaze(getActivity());
		List<Map> resultSet  = d.vyberRadek(sql);
		//      odstranění spojů, které už v aktuální hodině odjely
		Iterator<Map> it = resultSet.iterator();
		while (it.hasNext()) {
			Map map = it.next();
			Integer m = Integer.decode((map.get("minuta").toString()));
			Integer ho = Integer.decode((map.get("hodina").toString()));
			// ho is unboxed here, so this compares values. A departure in the current minute
			// counts as gone.
			if (m <= minuta && ho == hour) {
				it.remove();
			}
		}

		/* Pokud dnes nezbývají aspoň tři spoje, doplní se spoji dalšího dne
		 */
		
		if(resultSet.size()<3){
			// The next day's code: 0 becomes 1, 1 becomes 2, and 2 wraps to 0. With next set, they
			// supply the third departure once fewer than three are left today.
			if(day == 2)    day =0;
			else day++;

			// hodina >= 0 matches every hour, so this takes the first three departures of that
			// day.
			String sql2 = "SELECT * FROM O WHERE smer = " + smer + " and hodina >= 0 and den = " + day + " ORDER BY hodina ASC, minuta ASC LIMIT 0,3";
			resultSet.addAll(d.vyberRadek(sql2));
		}
		d.close();
		// Both branches need at least three rows in resultSet.
		return (next?resultSet.subList(2,3):resultSet.subList(0,3) );   //vrátí tři nejbližší spoje, případně jen třetí z nich
	}


	/**
	 * Position 3 (top row) gets busOdpocet2, 2 gets busOdpocet1 and 1 gets busOdpocet. Anything
	 * else gets 0.
	 */
	private int chooseStyle(int i) {    //nastavuje styl dle pořadí v tabulce
		switch (i) {
		case 3: return R.style.busOdpocet2;
		case 2: return R.style.busOdpocet1;
		case 1: return R.style.busOdpocet;
		default: return 0;
		}
	}

	private void flushViews() {                     // Remove all rows of the views
		TableLayout tlup = (TableLayout) view.findViewById(R.id.TLupHill);
		TableLayout tldow = (TableLayout) view.findViewById(R.id.TLdownHill);
		tlup.removeAllViews();
		tldow.removeAllViews();
	}


	//***********************************************************************************************************
	// OnClick listener
	//***********************************************************************************************************
	
	@Override
	public void onClick(View v) {  //zobrazí odjezdy, pokud databáze obsahuje data
		// Departures are shown only when the database holds more than 600 rows. Otherwise the
		// click does nothing. The running timers are cancelled before their rows are redrawn.
		Databaze d = new Databaze(getActivity());
		if(d.pocetRadkuDB() > 600 ) {
			getActivity().findViewById(R.id.odjezdy_progress).setVisibility(View.GONE);
			stopCounters();
			zobraz((MainActivity)getActivity());
		}
		d.close();

	}

	
	
}
