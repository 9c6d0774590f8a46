/*
 * Mutable record shared across an import run: the collected network links, a stop flag and a count
 * of imported placemarks.
 */
package at.zenvebex.mapin.nativemodules.parser.data;

import at.zenvebex.android.entity.KmlNetworkLink;

import java.util.ArrayList;
import java.util.List;

public class XMLHandleStatus {
  private List<KmlNetworkLink> networkLinks = null;
  private boolean stopped = false;
  private int numberOfPlacemarkImported = 0;

  public XMLHandleStatus() {
    networkLinks = new ArrayList<KmlNetworkLink>();
  }

  public List<KmlNetworkLink> getNetworkLinks() {
    // Returns the live list, so changes made through it change this record.
    return networkLinks;
  }

  public void addNetworkLinks(KmlNetworkLink networkLink) {
    networkLinks.add(networkLink);
  }

  public int getNumberOfPlacemarkImported() {
    return numberOfPlacemarkImported;
  }

  public void setNumberOfPlacemarkImported(int numberOfPlacemarkImported) {
    // Replaces the count rather than adding to it.
    this.numberOfPlacemarkImported = numberOfPlacemarkImported;
  }

  public boolean isStopped() {
    return stopped;
  }

  public void setStopped(boolean stopped) {
    this.stopped = stopped;
  }


}
