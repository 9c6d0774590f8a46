/*
 * Mutable bean for one bounding box: every field starts at 0 or null and is filled through its
 * setter, and nothing checks that the minimum values lie below the maximum ones.
 */
package at.zenvebex.android.mapext;

/**
 * A BoundingBox element of a WMS capabilities document, with the name of the attribute ("crs" or
 * "srs") that gave its projection.
 */
public class WMSBoundingBox {

	private String projName;
	private double minX;
	private double minY;
	private double maxX;
	private double maxY;

	public String getProjName() {
		return projName;
	}

	public void setProjName(String projName) {
		this.projName = projName;
	}

	public double getMinX() {
		return minX;
	}

	public void setMinX(double minX) {
		this.minX = minX;
	}

	public double getMinY() {
		return minY;
	}

	public void setMinY(double minY) {
		this.minY = minY;
	}

	public double getMaxX() {
		return maxX;
	}

	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}

	public double getMaxY() {
		return maxY;
	}

	public void setMaxY(double maxY) {
		this.maxY = maxY;
	}
}
