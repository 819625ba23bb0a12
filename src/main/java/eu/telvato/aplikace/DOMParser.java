/*
 * Reads a weekly menu XML stream into per-day lunch and dinner row lists, which DownStream later
 * places into its tabs. parseFood walks every <den> element in document order. A <datum> child
 * adds a date row. Each <obed> or <vecere> child becomes one LunchMenu or DinnerMenu, whose rows
 * come from nameAndPrices, one per recognised dish element. Results accumulate in the two public
 * lists, which are never cleared, so a second call appends after the first, while a document that
 * fails to parse is only printed and adds nothing.
 */
package eu.telvato.aplikace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DOMParser {

	/**
	 * One entry per <obed> element, in document order; DownStream reads entries 0 to 4 as Monday
	 * to Friday.
	 */
	public List<LunchMenu> listLunchMenus = new ArrayList<LunchMenu>();
	/**
	 * One entry per <vecere> element, indexed the same way as listLunchMenus.
	 */
	public List<DinnerMenu> listDinnerMenus = new ArrayList<DinnerMenu>();

	public void parseFood(InputStream is) {

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities; not every parser supports these features
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported, keep the parser's defaults
		}

		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The whole document is parsed before either list is touched, so a SAXException or
			// IOException here leaves both lists unchanged.
			Document doc = db.parse(is);
			doc.normalize();
			Element root = doc.getDocumentElement();

			// list contener <den>
			NodeList nlDays = root.getElementsByTagName("den");
			// cycle for all nodes <den>
			for(int i = 0; i < nlDays.getLength(); i++){
				// getElementsByTagName searches all descendants, so a <den> at any depth below the
				// root counts, taken in document order.
				Node nDays = nlDays.item(i);
				// list contener in <den>
				NodeList nlDay = nDays.getChildNodes();
				// Both day lists are created per <den> and handed by reference to the menu
				// objects, so rows added later in the same <den> still reach them.
				List<StringsRow> kolekceObeduDen = new ArrayList<StringsRow>();
				List<StringsRow> kolekceVeceriDen = new ArrayList<StringsRow>();
				// cycle for all nodes in <den> <datum>, <obed>, <vecere>
				for(int j = 0; j < nlDay.getLength(); j++){
					// Child nodes include whitespace text nodes named "#text"; they match no
					// branch below and add nothing.
					Node nDay = nlDay.item(j);
					StringsRow row = new StringsRow();

					// if is <datum> get value to kolekceObedu[0] and kolekceVeceri[0]
					if (nDay.getNodeName().equalsIgnoreCase("datum")){
						// The same StringsRow object goes into both lists, so lunch and dinner
						// share one date row. It sits at index 0 only when <datum> comes before
						// <obed> and <vecere>, which DownStream relies on when it reads the date
						// from row 0 and skips row 0 when placing dishes.
						row.strings[0] = nDay.getTextContent();
						kolekceObeduDen.add(row);

						row.strings[0] = nDay.getTextContent();
						kolekceVeceriDen.add(row);
					}

					// if is <obed> get childNodes
					else if (nDay.getNodeName().equalsIgnoreCase("obed")){
						// Rows are appended in the document order of the dish elements, not in the
						// order of the checks below, and DownStream maps each row to a view by its
						// position. Names are compared ignoring case, and unrecognised elements
						// add nothing.
						NodeList nlLunch = nDay.getChildNodes();
						for(int k = 0; k < nlLunch.getLength(); k++){
							Node nLunch = nlLunch.item(k);
							StringsRow rowObed = new StringsRow();

							if (nLunch.getNodeName().equalsIgnoreCase("polevka1")){
								rowObed.strings = nameAndPrices(nLunch);
								kolekceObeduDen.add(rowObed);
							}
							else if (nLunch.getNodeName().equalsIgnoreCase("polevka2")){
								rowObed.strings = nameAndPrices(nLunch);
								kolekceObeduDen.add(rowObed);
							}
							else if (nLunch.getNodeName().equalsIgnoreCase("stdjidlo1")){
								rowObed.strings = nameAndPrices(nLunch);
								kolekceObeduDen.add(rowObed);
							}
							else if (nLunch.getNodeName().equalsIgnoreCase("stdjidlo2")){
								rowObed.strings = nameAndPrices(nLunch);
								kolekceObeduDen.add(rowObed);
							}
							else if (nLunch.getNodeName().equalsIgnoreCase("stdjidlo3")){
								rowObed.strings = nameAndPrices(nLunch);
								kolekceObeduDen.add(rowObed);
							}
							else if (nLunch.getNodeName().equalsIgnoreCase("sladkejidlo")){
								rowObed.strings = nameAndPrices(nLunch);
								kolekceObeduDen.add(rowObed);
							}
							else if (nLunch.getNodeName().equalsIgnoreCase("bezmjidlo1")){
								rowObed.strings = nameAndPrices(nLunch);
								kolekceObeduDen.add(rowObed);
							}
							else if (nLunch.getNodeName().equalsIgnoreCase("bezmjidlo2")){
								rowObed.strings = nameAndPrices(nLunch);
								kolekceObeduDen.add(rowObed);
							}
							else if (nLunch.getNodeName().equalsIgnoreCase("specialita1")){
								rowObed.strings = nameAndPrices(nLunch);
								kolekceObeduDen.add(rowObed);
							}
							else if (nLunch.getNodeName().equalsIgnoreCase("specialita2")){
								rowObed.strings = nameAndPrices(nLunch);
								kolekceObeduDen.add(rowObed);
							}
						}
						// add to kolekceObedu to kolekce list
						LunchMenu lm = new LunchMenu();
						// A <den> with several <obed> elements yields several LunchMenu entries
						// sharing this one list, which shifts the day indexes DownStream uses.
						lm.kolekceObedu = kolekceObeduDen;
						listLunchMenus.add(lm);
					}

					// if is <vecere> get childNodes
					else if (nDay.getNodeName().equalsIgnoreCase("vecere")){
						// Dinner recognises a smaller set of names, including bezmjidlo without a
						// number; lunch-only names such as sladkejidlo are ignored here.
						NodeList nlDinner = nDay.getChildNodes();
						for(int k = 0; k < nlDinner.getLength(); k++){
							Node nDinner = nlDinner.item(k);
							StringsRow rowVecere = new StringsRow();

							if (nDinner.getNodeName().equalsIgnoreCase("polevka1")){
								rowVecere.strings = nameAndPrices(nDinner);
								kolekceVeceriDen.add(rowVecere);
							}
							else if (nDinner.getNodeName().equalsIgnoreCase("polevka2")){
								rowVecere.strings = nameAndPrices(nDinner);
								kolekceVeceriDen.add(rowVecere);
							}
							else if (nDinner.getNodeName().equalsIgnoreCase("stdjidlo1")){
								rowVecere.strings = nameAndPrices(nDinner);
								kolekceVeceriDen.add(rowVecere);
							}
							else if (nDinner.getNodeName().equalsIgnoreCase("stdjidlo2")){
								rowVecere.strings = nameAndPrices(nDinner);
								kolekceVeceriDen.add(rowVecere);
							}
							else if (nDinner.getNodeName().equalsIgnoreCase("stdjidlo3")){
								rowVecere.strings = nameAndPrices(nDinner);
								kolekceVeceriDen.add(rowVecere);
							}
							else if (nDinner.getNodeName().equalsIgnoreCase("bezmjidlo")){
								rowVecere.strings = nameAndPrices(nDinner);
								kolekceVeceriDen.add(rowVecere);
							}
						}
						// add to kolekceVeceri to list
						DinnerMenu dm = new DinnerMenu();
						dm.kolekceVeceri = kolekceVeceriDen;
						listDinnerMenus.add(dm);
					}
				}
			}
		} catch (ParserConfigurationException e) {
			// Errors are printed only, so a caller sees a failure just as lists with fewer entries
			// than expected.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Get name and prices
	 * @param nFood
	 * @return nameAndPrice[name, price student, price other]
	 */
	private String[] nameAndPrices(Node nFood){
		// Index 0 holds nazev, 1 cena_student and 2 cena_ostatni; a missing child leaves its slot
		// null and a repeated one keeps the last value. For example a dish with only <nazev> and
		// <cena_student>25,00</cena_student> gives [name, "25,00", null].
		String[] nameAndPrice = new String[3];
		NodeList nlNAPs = nFood.getChildNodes();
		for (int i = 0; i < nlNAPs.getLength(); i++) {
			Node nNAPs = nlNAPs.item(i);
			if (nNAPs.getNodeName().equalsIgnoreCase("nazev")){
				nameAndPrice[0] = nNAPs.getTextContent();
			}
			else if (nNAPs.getNodeName().equalsIgnoreCase("cena_student")){
				nameAndPrice[1] = nNAPs.getTextContent();
			}
			else if (nNAPs.getNodeName().equalsIgnoreCase("cena_ostatni")){
				nameAndPrice[2] = nNAPs.getTextContent();
			}
		}
		return nameAndPrice;
	}
}
