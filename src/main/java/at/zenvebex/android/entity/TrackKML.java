package at.zenvebex.android.entity;

import android.database.Cursor;

/**
 * One track row read from a database cursor. Speeds, coordinates, times and angles are kept as the
 * stored strings and are never parsed here.
 */
public class TrackKML {

	private Long id;
	private Long fileId;
	private Long placemarkId;
	private AltitudeModeEnum altitudeModeEnum;
	private String speeds;
	private String coords;
	private String whens;
	private String angles;
	
	/**
	 * Each named column must be in the cursor's result. Text columns stay null when the stored
	 * value is null. fileId stays 0 when tra_file_id is null.
	 */
	public TrackKML(Cursor cursor) {
		this.id = null;
		this.fileId = 0l;
		this.placemarkId = 0l;
		this.altitudeModeEnum = null;
		this.speeds = null;
		this.coords = null;
		this.whens = null;
		this.angles = null;
		
		// id and placemarkId are read without a null check, unlike the other columns.
		this.id = cursor.getLong(cursor.getColumnIndex("tra_id"));
		this.placemarkId = cursor.getLong(cursor.getColumnIndex("tra_placemark_id"));
		
		if (cursor.getString(cursor.getColumnIndex("tra_altitudeMode")) != null) {
			// valueOf throws IllegalArgumentException unless the stored text exactly matches a
			// constant name.
			this.altitudeModeEnum = AltitudeModeEnum.valueOf(cursor.getString(cursor.getColumnIndex("tra_altitudeMode")));
		}
		if (cursor.getString(cursor.getColumnIndex("tra_speeds")) != null) {
			this.speeds = cursor.getString(cursor.getColumnIndex("tra_speeds"));
		}
		if (cursor.getString(cursor.getColumnIndex("tra_coords")) != null) {
			this.coords = cursor.getString(cursor.getColumnIndex("tra_coords"));
		}
		if (cursor.getString(cursor.getColumnIndex("tra_whens")) != null) {
			this.whens = cursor.getString(cursor.getColumnIndex("tra_whens"));
		}
		if (cursor.getString(cursor.getColumnIndex("tra_angles")) != null) {
			this.angles = cursor.getString(cursor.getColumnIndex("tra_angles"));
		}
		if (cursor.getString(cursor.getColumnIndex("tra_file_id")) != null) {
			this.fileId = cursor.getLong(cursor.getColumnIndex("tra_file_id"));
		}
	}
	
	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the placemarkId
	 */
	public Long getPlacemarkId() {
		return placemarkId;
	}

	/**
	 * @param placemarkId the placemarkId to set
	 */
	public void setPlacemarkId(Long placemarkId) {
		this.placemarkId = placemarkId;
	}

	/**
	 * @return the altitudeModeEnum
	 */
	public AltitudeModeEnum getAltitudeModeEnum() {
		return altitudeModeEnum;
	}

	/**
	 * @param altitudeModeEnum the altitudeModeEnum to set
	 */
	public void setAltitudeModeEnum(AltitudeModeEnum altitudeModeEnum) {
		this.altitudeModeEnum = altitudeModeEnum;
	}

	/**
	 * @return the speeds
	 */
	public String getSpeeds() {
		return speeds;
	}

	/**
	 * @param speeds the speeds to set
	 */
	public void setSpeeds(String speeds) {
		this.speeds = speeds;
	}

	/**
	 * @return the coords
	 */
	public String getCoords() {
		return coords;
	}

	/**
	 * @param coords the coords to set
	 */
	public void setCoords(String coords) {
		this.coords = coords;
	}

	/**
	 * @return the whens
	 */
	public String getWhens() {
		return whens;
	}

	/**
	 * @param whens the whens to set
	 */
	public void setWhens(String whens) {
		this.whens = whens;
	}

	/**
	 * @return the angles
	 */
	public String getAngles() {
		return angles;
	}

	/**
	 * @param angles the angles to set
	 */
	public void setAngles(String angles) {
		this.angles = angles;
	}

	/**
	 * @return the fileId
	 */
	public Long getFileId() {
		return fileId;
	}

	/**
	 * @param fileId the fileId to set
	 */
	public void setFileId(Long fileId) {
		this.fileId = fileId;
	}
	
	
}
