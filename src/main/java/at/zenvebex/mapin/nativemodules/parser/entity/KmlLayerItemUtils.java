/*
 * Saves the layer list as a JSON array in a private file named kmllayer.json in the app's files
 * directory. loadFromFile returns an empty list when the file is missing or unreadable or holds no
 * valid JSON, so callers always get a list. saveToFile replaces the whole file and drops any error
 * silently.
 */
package at.zenvebex.mapin.nativemodules.parser.entity;

import android.content.Context;

import at.zenvebex.mapin.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class KmlLayerItemUtils {

  private final static String kmlLayerFile = "kmllayer.json";

  public static List<KmlLayerItem> loadFromFile(Context context) {
    List<KmlLayerItem> result = null;
    File file = new File(context.getFilesDir(), kmlLayerFile);
    if (file.exists() && file.isFile()) {
      try {
        FileInputStream inputStream = new FileInputStream(file);
        String json = Utils.readFile(inputStream);
        Gson gson = new Gson();
        Type listType = new TypeToken<List<KmlLayerItem>>() {
        }.getType();
        // Gson returns null for an empty file, and the check below turns that into an empty list.
        result = gson.fromJson(json, listType);
      } catch (Exception ignored) {
      }

    }
    if (result == null) {
      result = new ArrayList<>();
    }

    return result;
  }


  public static void saveToFile(Context context, List<KmlLayerItem> kmlLayerItemList) {
    try {
      Gson gson = new Gson();
      // MODE_PRIVATE without MODE_APPEND replaces the previous contents instead of adding to them.
      FileOutputStream fos = context.openFileOutput(kmlLayerFile, Context.MODE_PRIVATE);
      fos.write(gson.toJson(kmlLayerItemList).getBytes());
      fos.close();
    } catch (Exception ignored) {
    }
  }


}
