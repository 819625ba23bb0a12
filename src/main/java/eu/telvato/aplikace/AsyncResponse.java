/*
 * Callback contract: an implementer receives the string result of a finished request through
 * processFinish.
 */
package eu.telvato.aplikace;

public interface AsyncResponse {
    void processFinish(String output);
}
