/*
 * Persists the KML layer item list as JSON with Gson in the app-private file kmllayer.json.
 * loadFromFile never returns null: a missing file or any read or parse failure yields an empty
 * list. saveToFile rewrites the whole file and drops any failure silently.
 */
package at.zenvebex.android.entity;

import android.content.Context;

import at.zenvebex.android.utils.Utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.KmlLayerItemListType;

public class KmlLayerItemUtils {

  /**
   * Load list of KMLLayerItems from json file.
   * 
   * @param context
   * @return
   */
  public static List<KmlLayerItem> loadFromFile(Context context) {
    List<KmlLayerItem> list = null;
    // Same directory that openFileOutput writes to, so this reads the file saveToFile wrote.
    File file = new File(context.getFilesDir(), "kmllayer.json");
    
    if (file.exists() && file.isFile()) {
      try {
        FileInputStream fis = new FileInputStream(file);
        String json = Utils.readFile(fis);
        Gson gson = new Gson();
        list = gson.fromJson(json, new KmlLayerItemListType().getType());
      } catch (Exception e) {
        list = null;
      }
    }
    // Also covers JSON that Gson decodes to null, such as an empty file.
    if (list == null) {
      list = new ArrayList<KmlLayerItem>();
    }
    return list;
  }

  /**
   * Save list of KMLLayerItems with json to file.
   * 
   * @param context
   * @param list
   */
  public static void saveToFile(Context context, List<KmlLayerItem> list) {
    try {
      Gson gson = new Gson();
      FileOutputStream outputStream;
      outputStream = context.openFileOutput("kmllayer.json", Context.MODE_PRIVATE);
      outputStream.write(gson.toJson(list).getBytes());
      outputStream.close();
    } catch (Exception e) {
      // ignore
    }
  }

}
