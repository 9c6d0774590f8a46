/*
 * Receives KML or KMZ files opened into the app through intent data, copies each into the app
 * cache and passes the cached path to JavaScript as an "IncomingFile" event through
 * FileIntentModule. handleIncomingFile runs from onCreate and onNewIntent, and also from onStart
 * while no file has been handled yet. When no module instance exists at send time, the path waits
 * in pendingFilePath, and onResume starts retries once per second. After a successful copy,
 * hasProcessedInitialIntent is set and the intent's data is cleared, so later lifecycle calls skip
 * that intent.
 */
package at.zenvebex.mapin

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.util.Log
import android.webkit.MimeTypeMap
import at.zenvebex.mapin.nativemodules.fileintent.FileIntentModule
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.swmansion.rnscreens.fragment.restoration.RNScreensFragmentFactory
import java.io.File
import java.io.FileOutputStream

class MainActivity : ReactActivity() {

  /**
   * Set only after a KML or KMZ file has been copied and sent; while false, onStart re-runs
   * handling for an intent that still carries data.
   */
  private var hasProcessedInitialIntent = false
  /**
   * Holds a cached path that could not be delivered yet; cleared once it is emitted or once the
   * retries give up.
   */
  private var pendingFilePath: String? = null

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "mapinr"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, this.mainComponentName, fabricEnabled)

  override fun onCreate(savedInstanceState: Bundle?) {
    // Set up the FragmentFactory before calling super.onCreate
    supportFragmentManager.fragmentFactory = RNScreensFragmentFactory()

    // Disable state restoration; processed intents are tracked manually
    super.onCreate(null)

    // Handle initial intent
    handleIncomingFile(intent)
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    setIntent(intent)
    handleIncomingFile(intent)
  }

  override fun onStart() {
    super.onStart()
    // Handle the initial intent if it has not been processed yet
    if (!hasProcessedInitialIntent) {
      if (intent?.data != null) {
        handleIncomingFile(intent)
      }
    }
  }

  override fun onResume() {
    super.onResume()

    // Check if there's a pending file path from before JavaScript was ready
    pendingFilePath?.let { filePath ->
      Log.d(TAG, "onResume: Attempting to send pending file")
      tryToSendPendingFile(filePath)
    }
  }

  /**
   * Each miss schedules the next attempt 1000 ms later on the main looper, so attempts 0 through 9
   * retry and attempt 10 drops the path, roughly ten seconds in all.
   */
  private fun tryToSendPendingFile(filePath: String, attempt: Int = 0) {
    val fileIntentModule = FileIntentModule.getInstance()
    if (fileIntentModule != null) {
      Log.d(TAG, "FileIntentModule available, sending pending file: $filePath")
      fileIntentModule.emitFilePathEvent("IncomingFile", filePath)
      pendingFilePath = null
    } else {
      if (attempt < 10) {
        Log.d(TAG, "FileIntentModule not available yet, retry ${attempt + 1}/10")
        Handler(Looper.getMainLooper()).postDelayed({
          tryToSendPendingFile(filePath, attempt + 1)
        }, 1000)
      } else {
        Log.e(TAG, "FileIntentModule not available after 10 seconds, giving up")
        pendingFilePath = null
      }
    }
  }

  private fun handleIncomingFile(intent: Intent?) {
    val uri = intent?.data ?: return
    Log.d(TAG, "Handling incoming file: $uri")

    val contentResolver = contentResolver
    // An unresolved MIME type becomes "", which matches neither KML type string below, so
    // detection then rests on the file name alone.
    val type = contentResolver.getType(uri) ?: ""
    var fileName = getFileNameFromUri(this, uri) ?: "imported_file"

    // Ensure extension exists if not in fileName
    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
    // For example, a name "map" whose MIME type maps to extension "kml" becomes "map.kml"; names
    // already ending in kml or kmz are left as they are.
    if (!fileName.endsWith("kml") && !fileName.endsWith("kmz") && !extension.isNullOrEmpty()) {
       fileName += ".$extension"
    }

    val isKml = type == "application/vnd.google-earth.kml+xml" || fileName.endsWith(".kml", ignoreCase = true)
    val isKmz = type == "application/vnd.google-earth.kmz" || fileName.endsWith(".kmz", ignoreCase = true)

    // Copy the file to the cache directory
    if (isKml || isKmz) {
        // File(fileName).name keeps only the last path segment, so the copy lands directly in
        // cacheDir, replacing any earlier file with the same name.
        val cacheFile = File(cacheDir, File(fileName).name)
        try {
            // If the provider gives no stream, the method returns without marking the intent
            // processed, so onStart may try it again.
            val inputStream = contentResolver.openInputStream(uri) ?: return
            inputStream.use { input ->
                FileOutputStream(cacheFile).use { output ->
                    input.copyTo(output)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Could not read incoming file: $uri", e)
            return
        }

        val filePath = cacheFile.absolutePath
        Log.d(TAG, "Sending file path to JS: $filePath")
        sendFilePathToJS(filePath)
        hasProcessedInitialIntent = true

        // Clear intent data so it is not processed again
        intent?.data = null
    }
  }

  /**
   * Prefers the provider's DISPLAY_NAME for content URIs; otherwise falls back to the last path
   * segment, e.g. "/files/trip.kmz" gives "trip.kmz", and returns null when the URI has no path.
   */
  private fun getFileNameFromUri(context: Context, uri: Uri): String? {
    var result: String? = null
    if (uri.scheme == "content") {
      context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
          val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
          if (index >= 0) {
            result = cursor.getString(index)
          }
        }
      }
    }
    if (result == null) {
      result = uri.path
      val cut = result?.lastIndexOf('/')
      if (cut != -1) {
        result = result?.substring(cut!! + 1)
      }
    }
    return result
  }

  /**
   * Emits at once when the module instance exists; otherwise stores the path so onResume can retry
   * delivery.
   */
  private fun sendFilePathToJS(filePath: String) {
    val fileIntentModule = FileIntentModule.getInstance()
    if (fileIntentModule != null) {
      Log.d(TAG, "Sending file path via FileIntentModule: $filePath")
      fileIntentModule.emitFilePathEvent("IncomingFile", filePath)
    } else {
      Log.d(TAG, "FileIntentModule not available yet, storing file path for later: $filePath")
      pendingFilePath = filePath
    }
  }

  companion object {
    private const val TAG = "MainActivity"
  }
}
