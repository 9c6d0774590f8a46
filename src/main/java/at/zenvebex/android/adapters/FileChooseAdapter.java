/*
 * Lists KmlFile entries with a name and an icon chosen by kind: folders, KMZ and KML files get
 * fixed drawables, while PNG, JPG and SVG files get a thumbnail tinted with the default pin
 * colour. Thumbnails are kept in an LRU cache keyed by file path plus colour, so scrolling back to
 * a row reuses the bitmap instead of loading it again. The pin colour is read from shared
 * preferences once, when the adapter is built.
 */
package at.zenvebex.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.android.entity.KmlFile;
import at.zenvebex.android.utils.Utils;

import java.util.List;

import unnamed.FileChooseViewHolder;
import unnamed.ThumbnailCache;

public class FileChooseAdapter extends ArrayAdapter<KmlFile> {
    private final Context context;
    private LruCache<String, Bitmap> thumbnailCache;
    private Integer accentColor;
    private Integer pinColor;

    public FileChooseAdapter(Context context, List<KmlFile> files) {
        super(context, R.layout.file_choose_item, files);
        this.context = context;

        // Use 1/8th of the maximum heap, in kilobytes, for this memory cache.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024L) / 8;
        // The size is in kilobytes: for a 256 MB maximum heap, 268435456 / 1024 = 262144, and one
        // eighth of that is 32768.
        thumbnailCache = new ThumbnailCache(this, cacheSize);
        accentColor = ContextCompat.getColor(context, R.color.pin_icon_default_color);
        // Read once here, so a changed "pref_default_pin_color" preference takes effect only for a
        // new adapter; falls back to the pin_default_color resource when unset.
        pinColor = PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_default_pin_color", ContextCompat.getColor(context, R.color.pin_default_color));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileChooseViewHolder holder;
        KmlFile file = getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.file_choose_item, null);

            holder = new FileChooseViewHolder(this);
            holder.filename = (TextView) convertView.findViewById(R.id.file_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);

            convertView.setTag(holder);
        } else {
            holder = (FileChooseViewHolder) convertView.getTag();
        }


        // Both branches set the background because a recycled row may still carry the selected
        // highlight.
        if (file.isSelected()) {
            convertView.setBackgroundResource(R.color.list_item_selected);
        } else {
            convertView.setBackgroundResource(R.drawable.row_bg_file);
        }
        holder.filename.setText(file.getFilename());

        if (file.isDirectory()) {
            holder.icon.setImageResource(R.drawable.ic_folder);
        } else {
            // Must be non-null for files, since equals is called on it; the comparisons are
            // case-sensitive, so an upper-case extension falls through to the generic icon.
            String fileType = file.getFileType();

            if (fileType.equals("png") || fileType.equals("jpg") || fileType.equals("svg")) {
                Bitmap thumb = null;
                String path = file.getFilePath();
                // The key joins path and colour int, e.g. "/a/b.png" with colour -65536 gives
                // "/a/b.png-65536", so the same file tinted differently is cached separately.
                thumb = getCachedBitmap(path + pinColor);
                if (thumb == null) {
                    // Loaded from the file only on a cache miss; a null result means no thumbnail
                    // could be made and leads to the generic icon below.
                    thumb = Utils.getIconBitmapFromFile(pinColor, path);
                }
                if (thumb != null) {
                    String key = path + pinColor;
                    // Stores only on a miss, so a bitmap just taken from the cache is not put
                    // again.
                    if (getCachedBitmap(key) == null && thumb != null)
                        thumbnailCache.put(key, thumb);

                    holder.icon.setImageBitmap(thumb);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_file_generic);
                }
            } else if (fileType.equals("kmz")) {
                holder.icon.setImageResource(R.drawable.ic_file_kmz);
            } else if (fileType.equals("kml")) {
                holder.icon.setImageResource(R.drawable.ic_file_kml);
            } else {
                holder.icon.setImageResource(R.drawable.ic_file_generic);
            }
        }
        return convertView;
    }

    private Bitmap getCachedBitmap(final String key) {
        Bitmap thumbLoaded = thumbnailCache.get(key);

        return thumbLoaded;
    }
}
