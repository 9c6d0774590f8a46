package at.zenvebex.android.comparator;

import java.util.Comparator;
import java.util.HashMap;

/*
 * Sort a List<HashMap<String,Object>> by a given key
 */
public class HashmapListSorter implements Comparator<HashMap<String,Object>> {

	private String key;
	
	/**
	 * Sort a List<HashMap<String,Object>> by key
	 * @param key
	 */
	public HashmapListSorter(String key) {
		this.key = key;
	}

	/**
	 * Maps that hold the key sort before maps that lack it, and two maps lacking it compare equal.
	 * A key present with a null value compares as the text "null".
	 */
	public int compare(HashMap<String,Object> object1, HashMap<String,Object> object2) {
	    if (object1.containsKey(key)) {
	        if (object2.containsKey(key)) {
	            // Comparison ignores case, so "apple" and "Apple" compare equal.
	            return String.valueOf(object1.get(key)).compareToIgnoreCase(String.valueOf(object2.get(key))); // Sort by key
	        } else {
	            return -1;
	        }
	    } else {
	        if (object2.containsKey(key)) {
	            return 1;
	        } else {
	            return 0;
	        }
	    }
	}

}
