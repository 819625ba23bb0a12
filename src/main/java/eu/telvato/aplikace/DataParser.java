/*
 * Turns a JSON array of flat objects into a list of string maps, one map per object, keyed by its
 * property names. Results accumulate in collectionAllArticles, which parse returns and never
 * clears, so repeated calls append.
 */
package eu.telvato.aplikace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {

    public Map<String,String> collectionOneArticle;
    public ArrayList<Map<String,String>> collectionAllArticles = new ArrayList<Map<String,String>>();

    /**
     * On a JSONException the objects already read stay in the list, the object being read is not
     * added, and the same list is returned either way.
     */
    public ArrayList<Map<String,String>> parse(String data) {
        try {
            JSONArray jsonArrayData = new JSONArray(data);
            for (int articleIndex=0; articleIndex < jsonArrayData.length(); articleIndex++) {
                JSONObject jsonObjectOneArticle = jsonArrayData.getJSONObject(articleIndex);
                collectionOneArticle = new HashMap<String, String>();
                for(int keyIndex = 0; keyIndex < jsonObjectOneArticle.length();keyIndex++){
                    String key = jsonObjectOneArticle.names().get(keyIndex).toString();
                    String value = jsonObjectOneArticle.getString(key);
                    collectionOneArticle.put(key, value);
                }
                collectionAllArticles.add(collectionOneArticle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return collectionAllArticles;
    }
}
