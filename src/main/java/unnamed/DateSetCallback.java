/*
 * Implemented inline by DateClickListener, which stores the date in the row's item.
 */
package unnamed;

/**
 * Receives the date picked in MetadataAdapter's date dialog, as yyyy-MM-dd.
 */
public interface DateSetCallback {
    void onDateSet(String date);
}
