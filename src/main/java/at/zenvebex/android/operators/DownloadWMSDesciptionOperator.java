/*
 * Downloads a WMS GetCapabilities XML document to a timestamped file under the stored path, parses
 * it into a list of WMSLayer objects plus a group, and passes both to the KMLHelper, all inside
 * doInBackground. The parse collects the offered image formats, the GetMap URL, the version and
 * the layer tree. onPreExecute shows a cancellable spinner dialog, and onProgressUpdate rewrites
 * its message with throttled percentages. onPostExecute dismisses the dialog, deletes the
 * downloaded file and hands the layers to the callback unless the task was cancelled. The two
 * parser methods share the layers and layerGroup fields: the top-level one resets them, and the
 * recursive one appends leaf layers to the list it is given.
 */
package at.zenvebex.android.operators;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import at.zenvebex.android.R;
import at.zenvebex.android.data.Default;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.mapin.nativemodules.parser.mapext.WMSLayer;
import at.zenvebex.mapin.nativemodules.parser.mapext.WMSLayerGroup;
import at.zenvebex.android.projection.CRS84;
import at.zenvebex.android.projection.EPSG2180;
import at.zenvebex.android.projection.EPSG31256;
import at.zenvebex.android.projection.EPSG32635;
import at.zenvebex.android.projection.EPSG3301;
import at.zenvebex.android.projection.EPSG3857;
import at.zenvebex.android.projection.EPSG4326;
import at.zenvebex.android.projection.EPSG900913;
import at.zenvebex.android.projection.Projection;
import at.zenvebex.android.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.mapsforge.core.model.BoundingBox;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.DownloadCancelListener;

/**
 * Class implement download single wms description file
 *
 */
public class DownloadWMSDesciptionOperator extends AsyncTask<Void, Void, Void>{
	/**
	 * KML Helper object instance
	 */
	private KMLHelper kmlHelper;
	
	/**
	 * Download wms description file url
	 */
	private String serviceUrl;
	
	private final String logTag = "DownloadWMS";
	/**
	 * data callback object
	 */
	private final DownloadWMSDesciptionCallback callback;
	/**
	 * store path in local storage
	 */
	private final String storePath;
	
	/**
	 * global context
	 */
	private final Context context;
	
	/**
	 * downloaded percentage
	 */
	private int progress;
	
	/**
	 * last progress update time for the ui
	 */
	private long lastProgressUpdate = 0;
	
	/**
	 * downloaded file size in readable format for ui
	 */
	private String fileSizeText = "";
	
	/**
	 * downloaded file instance
	 */
	private File outputFile;
	
	/**
	 * downloading progress dialog
	 */
	private ProgressDialog progressDialog;

	/**
	 * Filled by parserWMSLayerNode(Node) and read by doInBackground and onPostExecute. It stays
	 * null when no top-level Layer is found under Capability, and it is set back to null whenever
	 * an exception escapes the download or parsing, so the callback then receives null.
	 */
	private List<WMSLayer> layers;
	/**
	 * Holds the Title, Abstract and Name of the top-level Layer element; it is replaced by a new
	 * object on each call to parserWMSLayerNode(Node).
	 */
	private WMSLayerGroup layerGroup;
	
	/**
	 * Called on the UI thread from onPostExecute with the parsed layers, which may be null; it is
	 * not called when the task was cancelled.
	 */
	public interface DownloadWMSDesciptionCallback {
		/**
		 * download completion callback
		 * @param layers layers parsed from the wms description file
		 */
		void onCompleted(List<WMSLayer> layers);
	}
	
	/**
	 * contruct method
	 * @param context global environments
	 * @param serviceUrl download url
	 * @param callback downloading completed callback method
	 */
	public DownloadWMSDesciptionOperator(Context context, KMLHelper kmlHelper, String serviceUrl, 
			DownloadWMSDesciptionCallback callback) {
		// Trimmed once here; doInBackground later rewrites this same field by appending the
		// request and service query parameters.
		this.serviceUrl = serviceUrl.trim();
		this.callback = callback;
		this.context = context;
		this.progress = 0;
		// The download directory comes from the "pref_stored_paths" preference, falling back to
		// Default.STORE_PATH; doInBackground appends "/wms_<millis>.xml" to it.
		this.storePath = PreferenceManager.getDefaultSharedPreferences(context).getString(
				"pref_stored_paths", Default.STORE_PATH);
		this.kmlHelper = kmlHelper;
	}

	@Override
	@SuppressLint("DefaultLocale")
	protected Void doInBackground(Void... params) {
		try {
			// Each missing parameter is appended with "?" when the URL has no query yet and with
			// "&" otherwise, so "host/wms" becomes "host/wms?request=GetCapabilities&service=WMS".
			// The contains checks are case sensitive, so a URL holding "REQUEST=GetCapabilities"
			// still gets the parameter appended.
			if(!serviceUrl.contains("request=GetCapabilities")){
				serviceUrl = serviceUrl+(serviceUrl.contains("?")?"&":"?")+"request=GetCapabilities";
			}
			if(!serviceUrl.contains("service=WMS")){
				serviceUrl = serviceUrl+(serviceUrl.contains("?")?"&":"?")+"service=WMS";
			}
			// Naming the file by the current time in milliseconds keeps successive downloads into
			// the same directory from sharing a file name.
			this.outputFile = new File(storePath+"/wms_"+ 
					String.valueOf(Calendar.getInstance().getTimeInMillis())+".xml");
			
			HttpURLConnection connection = null;
			InputStream input = null;
			OutputStream output = null;
			try {
				String requestUrl = serviceUrl;
				if(!serviceUrl.startsWith("http://") && !serviceUrl.startsWith("https://")
						&& !serviceUrl.startsWith("ftp://")){
					requestUrl = "http://"+serviceUrl;
				}
				connection = (HttpURLConnection) (new URL(requestUrl)
						.openConnection());
				connection.connect();
				// For any other response code no output file is created, so the exists check below
				// skips parsing and the callback receives the still-null layers.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					long fileSize = connection.getContentLength();
					this.fileSizeText = Utils.readableFileSize(fileSize);
					byte data[] = new byte[2048];
					long total = 0;
					int count;
					input = connection.getInputStream();
					output = new FileOutputStream(outputFile);

					while ((count = input.read(data)) != -1) {
						total += count;
						// The reported content length is the divisor for the percentage: after
						// 1024 of 4096 bytes, progress is 1024*100/4096 = 25. publishProgress
						// fires for every chunk, and onProgressUpdate decides which of those calls
						// reach the dialog.
						progress = (int) (total * 100 / fileSize);
						this.publishProgress();
						output.write(data, 0, count);
						// Cancellation is checked after each chunk has been written, so the loop
						// stops at a chunk boundary.
						if (isCancelled()) {
							break;
						}
					}
					// progress is forced to 100 only when the read loop ended without
					// cancellation.
					if (!isCancelled()) {
						progress = 100;
					}
				}
			} catch (IOException ex) {
			} finally {
				// The connection and both streams are released whether the copy finished, threw or
				// was cancelled; errors while closing are ignored.
				if (connection != null) {
					connection.disconnect();
				}
				try {
					if (output != null) {
						output.flush();
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException ex) {
				}
			}
			// A cancelled task returns here, so neither parsing nor the KMLHelper call happens.
			if(isCancelled()){
				return null;
			}
			// The file exists only if the HTTP 200 branch opened the output stream.
			if(outputFile.exists()){
				// Parse the downloaded capabilities document
				FileInputStream stream = new FileInputStream(outputFile);
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = builder.parse(stream);
				// normalize merges adjacent text nodes, so each getTextContent call below reads
				// one joined string.
				doc.getDocumentElement().normalize();
				Element rootTag = doc.getDocumentElement();
				List<String> formats = new ArrayList<String>();
				String getMapUrl = null;
				String version = null;
				// version stays null when the root element has no version attribute; the value is
				// copied onto every layer further down.
				if(rootTag.hasAttribute("version")){
					version = rootTag.getAttribute("version");
				}
				// Only the first Capability element is searched, and only its direct children are
				// examined. If Capability is missing, item(0) yields null and the resulting
				// exception is caught by the outer handler.
				NodeList capabilityNodeList = doc.getElementsByTagName("Capability").item(0).getChildNodes();
				int capabilityNodeListCount = capabilityNodeList.getLength();
				for (int i = 0; i < capabilityNodeListCount; i++) {
					String itemName = capabilityNodeList.item(i).getNodeName();
					// Within Request only the first GetMap element is read. All of its Format
					// texts are collected, and the xlink:href of the first OnlineResource whose
					// parent is named "Get" becomes the GetMap URL.
					if(itemName.equals("Request")){
						Element requestElement = (Element) capabilityNodeList.item(i);
						Element getMapElement = (Element)requestElement.getElementsByTagName("GetMap").item(0);
						NodeList formatNodeList = getMapElement.getElementsByTagName("Format");
						int formatNodeListListCount = formatNodeList.getLength();
						for (int j = 0; j < formatNodeListListCount; j++) {
							formats.add(formatNodeList.item(j).getTextContent());
						}
						//get map url
						NodeList onlineResourceList = getMapElement.getElementsByTagName("OnlineResource");
						int onlineResourceListCount = onlineResourceList.getLength();
						for (int j = 0; j < onlineResourceListCount; j++) {
							Node parentNode = onlineResourceList.item(j).getParentNode();
							if(parentNode.getNodeName().equals("Get")){
								Element onlineResourceElement = (Element) onlineResourceList.item(j);
								// The attribute is looked up by its qualified name "xlink:href"
								// because a default DocumentBuilderFactory is not namespace aware.
								getMapUrl = onlineResourceElement.getAttribute("xlink:href");
								break;
							}
						}
					}else if(itemName.equals("Layer")){
						// Every call resets layers and layerGroup, so when Capability has several
						// direct Layer children, only the results of the last one remain.
						parserWMSLayerNode(capabilityNodeList.item(i));
					}
				}
				
				//select format
					String format = null;
					// The first match in a fixed order wins: PNG, JPEG, PNG8, PNG24, PNG32, then
					// GIF. With formats ["image/gif", "image/jpeg"], "image/jpeg" is chosen.
					// Matching is exact, so a value with extra parameters matches none of them.
					if(formats.contains("image/png")){
						format = "image/png";
					}else if(formats.contains("image/jpeg")){
						format = "image/jpeg";
					}else if(formats.contains("image/png8")){
						format = "image/png8";
					}else if(formats.contains("image/png24")){
						format = "image/png24";
					}else if(formats.contains("image/png32")){
						format = "image/png32";
					}else if(formats.contains("image/gif")){
						format = "image/gif";
					}
					if(getMapUrl!=null && !getMapUrl.contains("?")){
						getMapUrl+="?";
					}
					// Format, map URL and version are set on the layers only when both a format
					// and a GetMap URL were found; otherwise the layers are left without them.
					if(format != null && getMapUrl != null){
						for (WMSLayer layer : layers) {
							layer.setFormat(format);
							layer.setMapUrl(getMapUrl);
							layer.setVersion(version);
						}
					}
				
				stream.close();
				
				// The group and its leaf layers go to the KMLHelper here on the background thread,
				// before the callback receives the same list in onPostExecute.
				kmlHelper.addWMSLayer(layerGroup, layers);
			}
		} catch (Exception ex) {
			Log.e(logTag, "Failed to load WMS description", ex);
			// Every failure lands here, including a parse error or a missing Capability, GetMap or
			// Layer element. layers is set to null, and that null is what the callback receives.
			layers = null;
		}
		return null;
	}
	
    /**
     * before running show the loading progress dialog
     */
    @Override
    protected void onPreExecute() {
    	// setCancelable(false) stops back presses and outside taps from closing the dialog. That
    	// leaves the negative button, whose DownloadCancelListener is given this task.
    	progressDialog = new ProgressDialog(context);
    	progressDialog.setMessage(context.getString(R.string.msg_loading_wms));
    	progressDialog.setCancelable(false);
    	progressDialog.setIndeterminate(true);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
    			context.getString(R.string.label_cancel), 
    			new DownloadCancelListener(this));
    	progressDialog.show();
    	super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        //hide the dialog
        if(progressDialog != null && progressDialog.isShowing()){
        	progressDialog.dismiss();
        }
        
        // The downloaded XML is deleted on every run that reaches onPostExecute, whether or not
        // parsing succeeded.
        if(outputFile != null && outputFile.exists()){
        	//delete task file
        	outputFile.delete();
        }
        // layers may be null here after a non-200 response or a failure.
        if(!isCancelled() && callback != null){
        	callback.onCompleted(layers);
        }
        super.onPostExecute(result);
    }
    @Override
    protected void onCancelled() {
    	// onCancelled runs instead of onPostExecute for a cancelled task, so the dialog is
    	// dismissed here. Any exception from dismissing is ignored.
    	try{
	    	if(progressDialog != null && progressDialog.isShowing()){
	    		progressDialog.dismiss();
	    	}
    	}catch(Exception ex){
    		
    	}
    	super.onCancelled();
    }

	@Override
	protected void onProgressUpdate(Void... values) {
		// The dialog message is refreshed at most once per 500 ms, except that a progress of 0 or
		// 100 always gets through. For example, a call 300 ms after the last refresh at 42% is
		// dropped. The message reads "<downloading>(<size>) 42%".
		long nowTime = Calendar.getInstance().getTimeInMillis();
		if(progressDialog != null
				&& progressDialog.isShowing() 
				&& (nowTime - lastProgressUpdate > 500 || progress == 0 || progress == 100)){
			lastProgressUpdate = nowTime;
			progressDialog.setMessage(
					String.format("%s(%s) %d%%", context.getString(R.string.downloading),
					this.fileSizeText,progress));
		}
		super.onProgressUpdate(values);
	}
	
	/**
	 * Reads the top-level Layer element: its Title, Abstract and Name go into a fresh layerGroup.
	 * Its CRS or SRS codes and bounding box are gathered as inherited values, and each child Layer
	 * is handed to the recursive overload together with the newly created shared layers list.
	 */
	public void parserWMSLayerNode(Node node){
		layers = new ArrayList<WMSLayer>();
		layerGroup = new WMSLayerGroup();
		NodeList layerNodeChildreList = node.getChildNodes();
		int childrenCount = layerNodeChildreList.getLength();
		
		String childProjName = null;
		List<String> childProjs = new ArrayList<String>();
		BoundingBox childBounds = null;
		double westLon,eastLon,southLat,northLat;
		
		for (int i = 0; i < childrenCount; i++) {
			if(!(layerNodeChildreList.item(i) instanceof Element)){
				continue;
			}
			Element element = (Element) layerNodeChildreList.item(i);
			String tagName = element.getNodeName();
			if(tagName.equals("Title")){
				layerGroup.setLayerTitle(element.getTextContent());
			}else if(tagName.equals("Abstract")){
				layerGroup.setLayerAbstract(element.getTextContent());
			}else if(tagName.equals("Name")){
				layerGroup.setLayerName(element.getTextContent());
			}else if(tagName.equals("LatLonBoundingBox")){
				// BoundingBox takes min latitude, min longitude, max latitude and max longitude,
				// so y maps to latitude and x to longitude. For example, minx=9, miny=46, maxx=17,
				// maxy=49 gives latitude 46 to 49 and longitude 9 to 17.
				childBounds = new BoundingBox(
						Double.valueOf(element.getAttribute("miny").trim()),
						Double.valueOf(element.getAttribute("minx").trim()),
						Double.valueOf(element.getAttribute("maxy").trim()),
						Double.valueOf(element.getAttribute("maxx").trim())
						);
			}else if(tagName.equals("EX_GeographicBoundingBox")){
				// The four values are reset to 0 for each element, so a bound missing from
				// EX_GeographicBoundingBox becomes 0 in the resulting box.
				westLon = 0;
				eastLon = 0;
				southLat = 0;
				northLat = 0;
				NodeList exGeographicBoxChildren = element.getChildNodes();
				int exGeographicBoxChildrenCount = exGeographicBoxChildren.getLength();
				for (int j = 0; j < exGeographicBoxChildrenCount; j++) {
					if(exGeographicBoxChildren.item(j).getNodeName().equals("westBoundLongitude")){
						westLon = Double.valueOf(exGeographicBoxChildren.item(j).getTextContent());
					}
					else if(exGeographicBoxChildren.item(j).getNodeName().equals("eastBoundLongitude")){
						eastLon = Double.valueOf(exGeographicBoxChildren.item(j).getTextContent());
					}
					else if(exGeographicBoxChildren.item(j).getNodeName().equals("southBoundLatitude")){
						southLat = Double.valueOf(exGeographicBoxChildren.item(j).getTextContent());
					}
					else if(exGeographicBoxChildren.item(j).getNodeName().equals("northBoundLatitude")){
						northLat = Double.valueOf(exGeographicBoxChildren.item(j).getTextContent());
					}
				}
				childBounds = new BoundingBox(southLat, westLon, northLat, eastLon);
			}else if(tagName.equals("CRS")){
				// Codes are upper-cased before being compared with projection names. childProjName
				// records the tag kind of the last one seen, either "crs" or "srs".
				childProjName = "crs";
				childProjs.add(element.getTextContent().toUpperCase());
			}else if(tagName.equals("SRS")){
				childProjName = "srs";
				childProjs.add(element.getTextContent().toUpperCase());
			}else if(tagName.equals("Layer")){
				// Children are handled in document order, so a nested Layer receives only the
				// bounds and projection kind collected before it, and elements after it do not
				// change its bounds.
				parserWMSLayerNode(childProjs, childBounds, childProjName, layers, element);
			}
		}
	}
	
	/**
	 * Recurses through nested Layer elements. A Layer with Layer children is only a container;
	 * each leaf becomes one WMSLayer appended to layers, provided a projection and a projection
	 * kind can be found. Intermediate containers pass their parent's values on unchanged, so
	 * inherited codes and bounds always come from the top-level Layer.
	 */
	public void parserWMSLayerNode(List<String> parentProjs, BoundingBox parentBounds, 
			String parentProjName, List<WMSLayer> layers,Node node){
		boolean isLeaf = true;//no layer child
		NodeList layerNodeChildreList = node.getChildNodes();
		int childrenCount = layerNodeChildreList.getLength();
		for (int i = 0; i < childrenCount; i++) {
			Node item = layerNodeChildreList.item(i);
			// Every child node is tested by name, including non-element nodes, which never match
			// "Layer".
			if(item.getNodeName().equals("Layer")){
				isLeaf = false;
				parserWMSLayerNode(parentProjs, parentBounds, parentProjName, layers, item);
			}
		}
		if(isLeaf){
			WMSLayer layer = new WMSLayer();
			String childProjName = null;
			List<String> childProjs = new ArrayList<String>();
			BoundingBox childBounds = null;
			double westLon,eastLon,southLat,northLat;
			for (int i = 0; i < childrenCount; i++) {
				if(!(layerNodeChildreList.item(i) instanceof Element)){
					continue;
				}
				Element element = (Element) layerNodeChildreList.item(i);
				String tagName = element.getNodeName();
				if(tagName.equals("Title")){
					layer.setLayerTitle(element.getTextContent());
				}else if(tagName.equals("Abstract")){
					layer.setLayerAbstract(element.getTextContent());
				}else if(tagName.equals("Name")){
					// Spaces in layer names, and in style names below, are replaced with %20; this
					// is the only escaping done here.
					layer.setLayerName(element.getTextContent().replace(" ", "%20"));
				}else if(tagName.equals("LatLonBoundingBox")){
					childBounds = new BoundingBox(
							Double.valueOf(element.getAttribute("miny").trim()),
							Double.valueOf(element.getAttribute("minx").trim()),
							Double.valueOf(element.getAttribute("maxy").trim()),
							Double.valueOf(element.getAttribute("maxx").trim())
							);
				}else if(tagName.equals("EX_GeographicBoundingBox")){
					westLon = 0;
					eastLon = 0;
					southLat = 0;
					northLat = 0;
					NodeList exGeographicBoxChildren = element.getChildNodes();
					int exGeographicBoxChildrenCount = exGeographicBoxChildren.getLength();
					for (int j = 0; j < exGeographicBoxChildrenCount; j++) {
						if(exGeographicBoxChildren.item(j).getNodeName().equals("westBoundLongitude")){
							westLon = Double.valueOf(exGeographicBoxChildren.item(j).getTextContent());
						}
						else if(exGeographicBoxChildren.item(j).getNodeName().equals("eastBoundLongitude")){
							eastLon = Double.valueOf(exGeographicBoxChildren.item(j).getTextContent());
						}
						else if(exGeographicBoxChildren.item(j).getNodeName().equals("southBoundLatitude")){
							southLat = Double.valueOf(exGeographicBoxChildren.item(j).getTextContent());
						}
						else if(exGeographicBoxChildren.item(j).getNodeName().equals("northBoundLatitude")){
							northLat = Double.valueOf(exGeographicBoxChildren.item(j).getTextContent());
						}
					}
					childBounds = new BoundingBox(southLat, westLon, northLat, eastLon);
				}else if(tagName.equals("Style")){//get style
					NodeList styleChildren = element.getChildNodes();
					int styleChildrenCount = styleChildren.getLength();
					for (int j = 0; j < styleChildrenCount; j++) {
						String styleChildName = styleChildren.item(j).getNodeName();
						// Only the first Name child of a Style is used, and when a layer has
						// several Style elements, the last one processed sets the style name.
						if(styleChildName.equals("Name")){
							layer.setStyleName(styleChildren.item(j).getTextContent().replace(" ", "%20"));
							break;
						}
					}
				}
				else if(tagName.equals("CRS")){
					childProjName = "crs";
					childProjs.add(element.getTextContent().toUpperCase());
				}else if(tagName.equals("SRS")){
					childProjName = "srs";
					childProjs.add(element.getTextContent().toUpperCase());
				}
			}
			// The leaf's own values take precedence: missing bounds fall back to the parent's box,
			// and a missing projection kind falls back to the parent's.
			if(childBounds == null){
				childBounds = parentBounds;
			}
			if(childProjName == null){
				childProjName = parentProjName;
			}
			//select projection
			if(childProjs.contains(Projection.PROJ.EPSG900913.getName())){
				layer.setProjection(new EPSG900913());
			}else if(childProjs.contains(Projection.PROJ.EPSG3857.getName())){
				layer.setProjection(new EPSG3857());
			}else if(childProjs.contains(Projection.PROJ.EPSG4326.getName())){
				layer.setProjection(new EPSG4326());
			}else if(childProjs.contains(Projection.PROJ.CRS84.getName())){
				if(parentProjs.contains(Projection.PROJ.EPSG4326.getName())){
					layer.setProjection(new EPSG4326());
				}else{
					layer.setProjection(new CRS84());
				}
			}else if(childProjs.contains(Projection.PROJ.EPSG3301.getName())){
				layer.setProjection(new EPSG3301());
			}else if(childProjs.contains(Projection.PROJ.EPSG2180.getName())){
				layer.setProjection(new EPSG2180());
			}else if(childProjs.contains(Projection.PROJ.EPSG32635.getName())){
				layer.setProjection(new EPSG32635());
			}else if(childProjs.contains(Projection.PROJ.EPSG31256.getName())){
				layer.setProjection(new EPSG31256());
			}
		
			// When none of the leaf's codes matched, the parent's list is searched in the same
			// order, this time without the CRS84 substitution.
			if(layer.getProjection() == null){
				if(parentProjs.contains(Projection.PROJ.EPSG900913.getName())){
					layer.setProjection(new EPSG900913());
				}else if(parentProjs.contains(Projection.PROJ.EPSG3857.getName())){
					layer.setProjection(new EPSG3857());
				}else if(parentProjs.contains(Projection.PROJ.EPSG4326.getName())){
					layer.setProjection(new EPSG4326());
				}else if(parentProjs.contains(Projection.PROJ.CRS84.getName())){
					layer.setProjection(new CRS84());
				}else if(parentProjs.contains(Projection.PROJ.EPSG3301.getName())){
					layer.setProjection(new EPSG3301());
				}else if(parentProjs.contains(Projection.PROJ.EPSG2180.getName())){
					layer.setProjection(new EPSG2180());
				}else if(parentProjs.contains(Projection.PROJ.EPSG32635.getName())){
					layer.setProjection(new EPSG32635());
				}else if(parentProjs.contains(Projection.PROJ.EPSG31256.getName())){
					layer.setProjection(new EPSG31256());
				}
			}
			
			// Leaves with no resolvable projection or projection kind are dropped. Bounds are
			// stored with longitude as X and latitude as Y, and hasBound is false when neither the
			// leaf nor its parent supplied a box.
			if(childProjName != null && layer.getProjection() != null){
				//set bound
				if(childBounds != null){
					layer.setMinX(childBounds.minLongitude);
					layer.setMinY(childBounds.minLatitude);
					layer.setMaxX(childBounds.maxLongitude);
					layer.setMaxY(childBounds.maxLatitude);
					layer.setHasBound(true);
				}else{
					layer.setHasBound(false);
				}
				layer.setProjName(childProjName);
				
				layers.add(layer);
			}
		}
	}
}
