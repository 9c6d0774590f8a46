package at.zenvebex.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImageUtils {
    /**
     * Filepath in bitmap konvertieren.
     *
     * @param filePath Pfad im device file system
     * @param size     Maximale Größe des Bild
     */
    public static Bitmap getBitmapFromFile(String filePath, int size) {
        // Two passes: the first reads only width and height, the second decodes with the sample
        // size derived from them.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // zuerst nur zur Größenbestimmung laden
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        options.inInputShareable = false;
        BitmapFactory.decodeFile(filePath, options);
        // Und kleinere bitmap laden
        options.inSampleSize = calculateInSampleSize(options, size, size);
        options.inJustDecodeBounds = false;
        // Returns null if the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Uri in bitmap konvertieren.
     *
     * @param size    Maximale Größe erzeugter Bitmap
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, int size) {
        // Returns null whenever the file behind the uri is not found or any exception occurs;
        // nothing is thrown to the caller.
        Bitmap bmp = null;
        try {
            boolean uriExists = false;
            // Content uris are resolved through the MediaStore DATA column, file uris are checked
            // directly, and other schemes give null. A uri without a scheme ends in the catch
            // below.
            if (uri.getScheme().equals("content")) {
                Cursor c= context.getContentResolver().query(uri,new String[]{MediaStore.MediaColumns.DATA},null,null,null);
                if (c!=null){
                    try {
                        if (c.moveToFirst()){
                            String file = c.getString(0);
                            if (new File(file).exists()) uriExists = true;
                        }
                    } finally {
                        c.close();
                    }
                }
            }else if (uri.getScheme().equals("file") && (new File(uri.getPath()).exists())){
                uriExists = true;
            }

            if (uriExists) {
                // Nur Auflösung extrahieren
                InputStream in = context.getContentResolver().openInputStream(uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inPurgeable = true;
                options.inInputShareable = false;
                BitmapFactory.decodeStream(in, null, options);
                if (in != null) {
                    in.close();
                }

                options.inSampleSize = calculateInSampleSize(options, size, size);
                options.inJustDecodeBounds = false;

                // Bild erzeugen
                in = context.getContentResolver().openInputStream(uri);
                bmp = BitmapFactory.decodeStream(in, null, options);
                if (in != null) {
                    in.close();
                }

            }
        } catch (FileNotFoundException e) {
            // Fehler Behandlung
        } catch (Exception e) {
            // Fehler Behandlung
        }
        return bmp;
    }

    /**
     * Resize bitmap auf die Grösse von size.
     * @param bitmap Zu resizende Bitmap
     * @param maxSize Maximale Grösse auf welche die Bitmap verkleinert werden soll
     *
     * @return neue bitmap, die resized wurde
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSize) {
        // Larger bitmaps come out exactly maxSize by maxSize, because each side is scaled on its
        // own. Example: 400x200 with maxSize 100 gives 100x100.
        if (null == bitmap) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (maxSize >= width && maxSize >= height) {
            // A bitmap that already fits is returned unchanged and stays usable; larger ones are
            // recycled below, and the caller must stop using them.
            return bitmap;
        }
        float scaleWidth = (float) maxSize / width;
        float scaleHeight = (float) maxSize / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        // Original freigeben, zurückgegeben wird die skalierte Kopie
        bitmap.recycle();
        return resized;
    }

    /**
     * @param options   {@link BitmapFactory.Options}
     * @param reqWidth  {@link Integer}
     * @param reqHeight {@link Integer}
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Uses the smaller of the two rounded ratios. Example: 4000x3000 with 1000x1000 requested
        // gives min(4, 3) = 3, so one side may stay larger than requested.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = Math.round((float) height / (float) reqHeight);
            int halfWidth = Math.round((float) width / (float) reqWidth);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }
        return inSampleSize;

    }

    /**
     * Return einen neuangelegten Bitmap der aus bmp1 + bmp2 besteht
     *   +-----+
     *   | bm2 |
     *   +-----+
     *   | bm1 |
     *   +-----+
     *   @param bmp1 bottom bitmap
     *   @param bmp2 top bitmap
     *   @return neuer bitmap
     **/
    public static Bitmap combineTwoImage(Bitmap bmp1,Bitmap bmp2) {
        // Stacks bmp2 above bmp1, each centred horizontally on a canvas as wide as the wider one.
        // Example: a 100x40 bmp1 under a 60x20 bmp2 gives 100x60, with bmp2 offset 20 px.
        Bitmap bmp;
        int width = (bmp1.getWidth() > bmp2.getWidth()) ?bmp1.getWidth(): bmp2.getWidth();
        int height =bmp1.getHeight() + bmp2.getHeight();
        // The result is a new ARGB_8888 bitmap; neither input is changed or recycled.
        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);
        float width1 = bmp2.getWidth() > bmp1.getWidth() ? 0 : ((float)(bmp1.getWidth() - bmp2.getWidth()))/2f;
        canvas.drawBitmap(bmp2,width1, 0f, null);

        float width2 = bmp1.getWidth() > bmp2.getWidth() ? 0 : ((float)(bmp2.getWidth() - bmp1.getWidth()))/2f;

        canvas.drawBitmap(bmp1, width2, (float) bmp2.getHeight(), null);
        return bmp;
    }

    /**
     * Return a new bitmap with bmp1 drawn over bmp2, both horizontally centered
     * and aligned at the top edge.
     *   @param bmp1 foreground bitmap
     *   @param bmp2 background bitmap
     *   @return new bitmap
     **/
    public static Bitmap combineTwoImageMid(Bitmap bmp1,Bitmap bmp2) {
        Bitmap bmp;
        int width = (bmp1.getWidth() > bmp2.getWidth()) ?bmp1.getWidth(): bmp2.getWidth();
        // Width and height each come from the larger input. bmp1 is drawn last, so it covers bmp2
        // where they overlap.
        int height = Math.max(bmp1.getHeight(), bmp2.getHeight()) ;
        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);
        float width1 = bmp2.getWidth() > bmp1.getWidth() ? 0 : ((float)(bmp1.getWidth() - bmp2.getWidth()))/2f;
        canvas.drawBitmap(bmp2,width1, 0f, null);

        float width2 = bmp1.getWidth() > bmp2.getWidth() ? 0 : ((float)(bmp2.getWidth() - bmp1.getWidth()))/2f;

        canvas.drawBitmap(bmp1, width2, 0f, null);
        return bmp;
    }
}
