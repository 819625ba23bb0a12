/*
 * Holds a fixed array of three strings, each null until set.
 */
package eu.telvato.aplikace;

public class StringsRow {

	String[] strings = new String[3];

}
