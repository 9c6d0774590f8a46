package com.alnoto.aroeffis.view.ar;

import com.alnoto.aroeffis.entity.Station;

import java.util.List;

/**
 * The interface for the augmented reality views
 * used in the ARActivity.
 */
public interface IARView {

	/**
	 * Callback when the stations has been updated.
	 *
	 * @param stationInRangeList the updated near stations
	 */
	void updateStations(List<Station> stationInRangeList);

	/**
	 * Callback when the view has been updated.
	 *
	 * @param orientation the current orientation
	 * @param maxDistance the maximal distance for showing the stations
	 */
	void updateView(float[] orientation, int maxDistance);
}
