/*
 * Collects map layers from a WMS GetCapabilities XML document as a SAX handler. startDocument
 * resets the working state. startElement and endElement track the open element path in
 * elementStack and read attributes and text by their context, and characters gathers text into a
 * buffer that each start tag clears. Each Layer nested inside another Layer becomes a WMSLayer
 * once it has a bounding box in a known projection, while the outer Layer fills the shared
 * WMSLayerGroup. endDocument then copies the chosen image format, the GetMap URL and the document
 * version into every collected layer.
 */
package at.zenvebex.android.mapext;

import at.zenvebex.android.projection.CRS84;
import at.zenvebex.android.projection.EPSG31256;
import at.zenvebex.android.projection.EPSG32635;
import at.zenvebex.android.projection.EPSG3301;
import at.zenvebex.android.projection.EPSG3857;
import at.zenvebex.android.projection.EPSG4326;
import at.zenvebex.android.projection.EPSG900913;
import at.zenvebex.android.projection.Projection;
import at.zenvebex.mapin.nativemodules.parser.mapext.WMSLayer;
import at.zenvebex.mapin.nativemodules.parser.mapext.WMSLayerGroup;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Only element local names (ln) are matched, which SAX supplies only when namespace processing is
 * on; the qualified name argument is never read.
 */
public class WMSParserHandler extends DefaultHandler {
  
  /**
   * Text of the element being read; cleared at every start tag, so at an end tag it holds a leaf
   * element's own text, untrimmed.
   */
  private StringBuilder buffer;
  /**
   * True between the start and end of Capability; elements outside it, other than the root, are
   * ignored.
   */
  private boolean inCapability;
  /**
   * Local names of the open elements, root first; the last entry is the parent of the element
   * being handled.
   */
  private List<String> elementStack;
  /**
   * Layer under construction; replaced at each nested Layer start and not cleared after it is
   * stored.
   */
  private WMSLayer currentLayer;
  /**
   * Bounding boxes of the current nested layer, keyed by upper-cased CRS/SRS code; emptied after
   * each nested Layer ends.
   */
  private HashMap<String, WMSBoundingBox> layerBoxes;
  /**
   * Bounding boxes of the top Layer under Capability, the fallback for nested layers with no
   * usable box of their own.
   */
  private HashMap<String, WMSBoundingBox> capabilityBoxes;
  /**
   * Formats listed under Request/GetMap, in document order.
   */
  private List<String> formats;
  private String version = null;
  /**
   * Upper-cased CRS/SRS codes of the top Layer; only consulted when a layer takes a CRS84 box.
   */
  private List<String> srsNames;
  /**
   * GetMap OnlineResource href; the last match in the document wins.
   */
  private String mapUrl = null;
  /**
   * These two are filled across parses, since startDocument does not reset them.
   */
  private List<WMSLayer> layers = new ArrayList<WMSLayer>();
  private WMSLayerGroup layerGroup = new WMSLayerGroup();
  
  
  /**
   * Returns the live list, not a copy; complete only after endDocument has set format, URL and
   * version.
   */
  public List<WMSLayer> getWmsLayerList(){
	  return layers;
  }
  public WMSLayerGroup getWmsLayerGroup(){
	  return layerGroup;
  }
  
  /**
   * Must run before any element callback, since the other callbacks dereference these collections.
   */
  @Override
  public void startDocument() {
    this.buffer = new StringBuilder();
    this.inCapability = false;
    this.layerBoxes = new HashMap<String, WMSBoundingBox>();
    this.capabilityBoxes = new HashMap<String, WMSBoundingBox>();
    this.formats = new ArrayList<String>();
    this.elementStack = new ArrayList<String>();
    this.srsNames = new ArrayList<String>();
  }

  @Override
  public void endDocument() {
    // Picks the first of these types the server lists, whatever order it lists them in: for
    // formats [image/gif, image/jpeg] the result is image/jpeg; if none match, null.
    String mapFormat = (this.formats.contains("image/png") ? "image/png" :
      (this.formats.contains("image/jpeg") ? "image/jpeg" :
          (this.formats.contains("image/png8") ? "image/png8" :
              (this.formats.contains("image/png24") ? "image/png24" :
                  (this.formats.contains("image/png32") ? "image/png32" :
                      (this.formats.contains("image/gif") ? "image/gif" : null))))));

    // A URL without '?' gets one added so query parameters can be appended directly; a URL that
    // already has '?' is left as is.
    if (this.mapUrl != null && !this.mapUrl.contains("?")) {
      this.mapUrl += "?";
    }
    Gson gson = new Gson();
    // Every layer gets the same format, URL and version.
    for (WMSLayer layer : layers) {
      layer.setFormat(mapFormat);
      layer.setMapUrl(this.mapUrl);
      layer.setVersion(this.version);
    }
    
  }

  @Override
  public void startElement(String uri, String ln, String name, Attributes atts) {
    try {
      // Read before ln is pushed, so these are the enclosing element and its parent; empty strings
      // when the stack is shallower.
      String parentElement = this.elementStack.size() > 0 ? this.elementStack.get(this.elementStack.size() - 1) : "";
      String gparentElement = this.elementStack.size() > 1 ? this.elementStack.get(this.elementStack.size() - 2) : "";
      // Clears the text so the buffer holds only text that follows this start tag.
      buffer.setLength(0);
      if (ln.equals("WMS_Capabilities") || ln.equals("WMT_MS_Capabilities")) {
        // Handled even outside Capability; null if the root has no version attribute.
        this.version = atts.getValue("version");
      } else if (ln.equals("Capability")) {
        this.inCapability = true;
      } else if (this.inCapability) {
        if (ln.equals("Layer")) {
          // Only a Layer directly inside another Layer starts a new WMSLayer; the top Layer under
          // Capability describes the group.
          if (parentElement.equals("Layer")) {
        	  this.currentLayer = new WMSLayer();
          }
        } else if (ln.equals("BoundingBox")) {
          // CRS wins over SRS when both are present; the chosen attribute's name, lower-cased,
          // becomes the box's projName and later the request's parameter name.
          String srsName = (atts.getIndex("CRS") >= 0) ? "crs" : ((atts.getIndex("SRS") >= 0) ? "srs" : null);
          if (srsName != null) {
            WMSBoundingBox box = new WMSBoundingBox();
            box.setProjName(srsName);

            // A missing or non-numeric coordinate throws here, the outer catch drops the whole
            // box, and the element is still pushed.
            box.setMinX(Double.valueOf(atts.getValue("minx").trim()));
            box.setMinY(Double.valueOf(atts.getValue("miny").trim()));
            box.setMaxX(Double.valueOf(atts.getValue("maxx").trim()));
            box.setMaxY(Double.valueOf(atts.getValue("maxy").trim()));
            
            // Boxes of a nested layer go to layerBoxes, those of the top layer to capabilityBoxes,
            // and a box under any other parent is dropped; a second box with the same code
            // replaces the first.
            if (parentElement.equals("Layer") && gparentElement.equals("Layer")) {
              this.layerBoxes.put(((srsName.equals("crs") ? atts.getValue("CRS") : atts.getValue("SRS")).trim().toUpperCase()), box);
            } else if (parentElement.equals("Layer") && gparentElement.equals("Capability")) {
              this.capabilityBoxes.put(((srsName.equals("crs") ? atts.getValue("CRS") : atts.getValue("SRS")).trim().toUpperCase()), box);
            }
          }
        } else if (ln.equals("OnlineResource")) {
          // Accepts OnlineResource whose parent is Get, with GetMap three levels above that parent
          // and Request above GetMap; the two levels between are not checked, and the size test
          // keeps index size - 5 non-negative.
          if (parentElement.equals("Get") && (this.elementStack.size() > 4) &&
              this.elementStack.get(this.elementStack.size() - 4).equals("GetMap") &&
              this.elementStack.get(this.elementStack.size() - 5).equals("Request")) {
            // Read by qualified name, so the attribute must carry the literal xlink prefix.
            this.mapUrl = atts.getValue("xlink:href");
          }
        } else if (ln.equals("LegendURL")) {
          if (parentElement.equals("Style") && gparentElement.equals("Layer")) {
        	  if (this.currentLayer != null) {
        		  // Each size is parsed on its own, so a missing or bad width leaves height
        		  // parsing unaffected.
        		  try { this.currentLayer.setWidth(Integer.parseInt(atts.getValue("width").trim())); } catch(Exception ex) {};
        		  try { this.currentLayer.setHeight(Integer.parseInt(atts.getValue("height").trim())); } catch(Exception ex) {};
        	  }
          }
        }
      }
      // Pushed after the checks above so that parentElement is never the element itself.
      elementStack.add(ln);
    } catch(Exception ex) {
      // Ignore, but keep the stack in step with endElement's pop.
      elementStack.add(ln);
    }
  }

  @Override
  public void endElement(String uri, String ln, String name) {
    try {
      // Pops first, so parentElement below is the enclosing element, the same one startElement saw
      // for this element.
      if (this.elementStack.size() > 0) this.elementStack.remove(this.elementStack.size() - 1);
      String parentElement = this.elementStack.size() > 0 ? this.elementStack.get(this.elementStack.size() - 1) : "";
      String gparentElement = this.elementStack.size() > 1 ? this.elementStack.get(this.elementStack.size() - 2) : "";
      if (ln.equals("Capability")) {
        this.inCapability = false;
      } else if (this.inCapability) {
        if (ln.equals("Layer")) {
          // Finishes a nested layer: choose a projection and a box, and store the layer only if
          // both exist.
          if (parentElement.equals("Layer")) {
            if (this.currentLayer != null) {
          	  WMSBoundingBox box = null;
          	  // Layer boxes are tried in the fixed order EPSG900913, EPSG3857, EPSG4326, CRS84,
          	  // EPSG3301, EPSG32635, EPSG31256; a layer with boxes for EPSG4326 and EPSG3857 gets
          	  // EPSG3857 and its box.
          	  if (this.layerBoxes.containsKey(Projection.PROJ.EPSG900913.getName())) {
            	  // First choice
            	  this.currentLayer.setProjection(new EPSG900913());
            	  box = this.layerBoxes.get(Projection.PROJ.EPSG900913.getName());
              } else if (this.layerBoxes.containsKey(Projection.PROJ.EPSG3857.getName())) {
            	  // 2nd choice
            	  this.currentLayer.setProjection(new EPSG3857());
            	  box = this.layerBoxes.get(Projection.PROJ.EPSG3857.getName());
              } else if (this.layerBoxes.containsKey(Projection.PROJ.EPSG4326.getName())) {
            	  // 3rd choice
            	  this.currentLayer.setProjection(new EPSG4326());
            	  box = this.layerBoxes.get(Projection.PROJ.EPSG4326.getName());
              } else if (this.layerBoxes.containsKey(Projection.PROJ.CRS84.getName())) {
            	  // 4th choice
            	  this.currentLayer.setProjection(this.srsNames.contains(Projection.PROJ.EPSG4326.getName()) ? new EPSG4326() : new CRS84());
            	  box = this.layerBoxes.get(Projection.PROJ.CRS84.getName());
              } else if (this.layerBoxes.containsKey(Projection.PROJ.EPSG3301.getName())) {
            	  // 5th choice
            	  this.currentLayer.setProjection(new EPSG3301());
            	  box = this.layerBoxes.get(Projection.PROJ.EPSG3301.getName());
              } else if (this.layerBoxes.containsKey(Projection.PROJ.EPSG32635.getName())) {
            	  this.currentLayer.setProjection(new EPSG32635());
            	  box = this.layerBoxes.get(Projection.PROJ.EPSG32635.getName());
              } else if (this.layerBoxes.containsKey(Projection.PROJ.EPSG31256.getName())) {
            	  this.currentLayer.setProjection(new EPSG31256());
            	  box = this.layerBoxes.get(Projection.PROJ.EPSG31256.getName());
              } 
          	  // When no box of the layer's own matched, the top layer's boxes are tried in the
          	  // same order but without EPSG4326 and CRS84.
          	  if (box == null || this.currentLayer.getProjection() == null) {
          		  // Try if we have global bounding boxes
                	  if (this.capabilityBoxes.containsKey(Projection.PROJ.EPSG900913.getName())) {
                		  // First choice
                    	  this.currentLayer.setProjection(new EPSG900913());
                    	  box = this.capabilityBoxes.get(Projection.PROJ.EPSG900913.getName());
                      } else if (this.capabilityBoxes.containsKey(Projection.PROJ.EPSG3857.getName())) {
                    	  // 2nd choice
                    	  this.currentLayer.setProjection(new EPSG3857());
                    	  box = this.capabilityBoxes.get(Projection.PROJ.EPSG3857.getName());
                      } else if (this.capabilityBoxes.containsKey(Projection.PROJ.EPSG3301.getName())) {
                    	  this.currentLayer.setProjection(new EPSG3301());
                    	  box = this.capabilityBoxes.get(Projection.PROJ.EPSG3301.getName());
                      } else if (this.capabilityBoxes.containsKey(Projection.PROJ.EPSG32635.getName())) {
                    	  this.currentLayer.setProjection(new EPSG32635());
                    	  box = this.capabilityBoxes.get(Projection.PROJ.EPSG32635.getName());
                      } else if (this.capabilityBoxes.containsKey(Projection.PROJ.EPSG31256.getName())) {
                    	  this.currentLayer.setProjection(new EPSG31256());
                    	  box = this.capabilityBoxes.get(Projection.PROJ.EPSG31256.getName());
                      } 
          	  }
          	  // A layer with no box in any listed projection is left out of layers.
          	  if (box != null && this.currentLayer.getProjection() != null){ 
          		  this.currentLayer.setMinX(box.getMinX());
          		  this.currentLayer.setMinY(box.getMinY());
          		  this.currentLayer.setMaxX(box.getMaxX());
          		  this.currentLayer.setMaxY(box.getMaxY());
          		  // projName is crs or srs, the attribute the box came from, not the projection
          		  // code.
          		  this.currentLayer.setProjName(box.getProjName());
          		  this.layers.add(this.currentLayer);
          	  }
              // Cleared even for dropped layers, so the next sibling starts without these boxes.
              this.layerBoxes.clear();
            }
          }
        } else if (ln.equals("Format")) {
          // Only formats under Request/GetMap count, not those of other requests.
          if (parentElement.equals("GetMap") && gparentElement.equals("Request")) { formats.add(buffer.toString()); }
        } else if (ln.equals("Name")) {
          // Spaces become %20 because names go into the GetMap query unencoded: "roads main"
          // becomes "roads%20main".
          String value = buffer.toString().replace(" ","%20");
          // A Style Name under any parent sets the style, but only if a current layer exists.
          if (parentElement.equals("Style")) {
            if (this.currentLayer != null) this.currentLayer.setStyleName(value);
          } else if (parentElement.equals("Layer") && gparentElement.equals("Layer")) {
            if (this.currentLayer != null) this.currentLayer.setLayerName(value);
          } else if (parentElement.equals("Layer") && gparentElement.equals("Capability")) {
            this.layerGroup.setLayerName(value);
          }
        } else if (ln.equals("Abstract")) {
          if (parentElement.equals("Layer") && gparentElement.equals("Layer")) {
            if (this.currentLayer != null) this.currentLayer.setLayerAbstract(buffer.toString());
          } else if (parentElement.equals("Capability")) {
            this.layerGroup.setLayerAbstract(buffer.toString());
          }
        } else if (ln.equals("Title")) {
          if (parentElement.equals("Layer") && gparentElement.equals("Layer")) {
            if (this.currentLayer != null) this.currentLayer.setLayerTitle(buffer.toString());
          } else if (parentElement.equals("Layer") && gparentElement.equals("Capability")) {
            this.layerGroup.setLayerTitle(buffer.toString());
          }
        } else if (ln.equals("CRS")) {
          // Collected only from the top Layer; CRS lists of nested layers are ignored.
          if (parentElement.equals("Layer") && gparentElement.equals("Capability")) {
            this.srsNames.add(buffer.toString().toUpperCase());
          }
        } else if (ln.equals("SRS")) {
          if (parentElement.equals("Layer") && gparentElement.equals("Capability")) {
            this.srsNames.add(buffer.toString().toUpperCase());
          }
        }
      }
    } catch(Exception ex) {
      // Ignore
    }
  }

  @Override
  public void characters(char ch[], int start, int length) {
    // SAX may split one text node over several calls, so text is appended, not replaced.
    this.buffer.append(new String(ch, start, length));
  }

}
