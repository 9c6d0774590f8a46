/*
 * Carries progress and control state for an XML import. It has a list of KmlNetworkLink entries
 * added one at a time through addNetworkLinks, a stopped flag that callers set and poll, and a
 * count of imported placemarks. getNetworkLinks returns the list itself rather than a copy, so
 * callers see later additions and can change it.
 */
package at.zenvebex.android.data;

import at.zenvebex.android.entity.KmlNetworkLink;

import java.util.ArrayList;
import java.util.List;

public class XMLHandleStatus  {

	private List<KmlNetworkLink> networkLinks = null;
	private boolean stopped = false;
	private int numberOfPlacemarkImported = 0;
	
	public XMLHandleStatus(){
		networkLinks = new ArrayList<KmlNetworkLink>();
	}
	public List<KmlNetworkLink> getNetworkLinks() {
		return networkLinks;
	}
	public void addNetworkLinks(KmlNetworkLink networkLinks2) {
		this.networkLinks.add(networkLinks2);
	}

	public int getNumberOfPlacemarkImported() {
		return numberOfPlacemarkImported;
	}

	public void setNumberOfPlacemarkImported(int numberOfPlacemarkImported) {
		this.numberOfPlacemarkImported = numberOfPlacemarkImported;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}
	
}
