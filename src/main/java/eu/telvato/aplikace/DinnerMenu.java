/*
 * Holds one day's dinner rows as DOMParser.parseFood fills them.
 */
package eu.telvato.aplikace;

import java.util.ArrayList;
import java.util.List;

public class DinnerMenu {
	List<StringsRow> kolekceVeceri = new ArrayList<StringsRow>();
}
