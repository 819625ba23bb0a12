/*
 * Holds a lunch menu as a growable list of StringsRow entries.
 */
package eu.telvato.aplikace;

import java.util.ArrayList;
import java.util.List;

public class LunchMenu {
	List<StringsRow> kolekceObedu = new ArrayList<StringsRow>();
}
