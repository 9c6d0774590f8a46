/*
 * Mutable holder for a line's id, name, type, traffic flag and rbl number, plus two sets of
 * per-departure values (direction, barrier-free flag and countdown), the second set ending in
 * Next. Equality and hash use only id. Ordering sorts by LineType declaration order and then by
 * name. Ordering and equality therefore rest on different fields, so a sorted collection may treat
 * two lines with different ids as equal.
 */
package com.alnoto.aroeffis.entity;

/**
 * Linien Entitaet
 */
public class Line implements Comparable<Line> {

	private String id;
	private String name;
	private String direction;
	private String directionNext;
	private boolean barrierFree;
	private boolean barrierFreeNext;
	private boolean traffic;
	private LineType lineType;
	/**
	 * -1 marks a countdown that has not been set; the setters accept any int.
	 */
	private int countdown = -1;
	private int countdownNext = -1;
	private String rblNumber;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getDirectionNext() {
		return directionNext;
	}

	public void setDirectionNext(String directionNext) {
		this.directionNext = directionNext;
	}

	public boolean isBarrierFree() {
		return barrierFree;
	}

	public void setBarrierFree(boolean barrierFree) {
		this.barrierFree = barrierFree;
	}

	public boolean isBarrierFreeNext() {
		return barrierFreeNext;
	}

	public void setBarrierFreeNext(boolean barrierFreeNext) {
		this.barrierFreeNext = barrierFreeNext;
	}

	public boolean isTraffic() {
		return traffic;
	}

	public void setTraffic(boolean traffic) {
		this.traffic = traffic;
	}

	public LineType getLineType() {
		return lineType;
	}

	public void setLineType(LineType lineType) {
		this.lineType = lineType;
	}

	public int getCountdown() {
		return countdown;
	}

	public void setCountdown(int countdown) {
		this.countdown = countdown;
	}

	public int getCountdownNext() {
		return countdownNext;
	}

	public void setCountdownNext(int countdownNext) {
		this.countdownNext = countdownNext;
	}

	public String getRblNumber() {
		return rblNumber;
	}

	public void setRblNumber(String rblNumber) {
		this.rblNumber = rblNumber;
	}

	@Override
	public String toString() {
		return "Line{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", direction='" + direction + '\'' +
				", directionNext='" + directionNext + '\'' +
				", barrierFree=" + barrierFree +
				", barrierFreeNext=" + barrierFreeNext +
				", traffic=" + traffic +
				", lineType=" + lineType +
				", countdown=" + countdown +
				", countdownNext=" + countdownNext +
				", rblNumber='" + rblNumber + '\'' +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Line line = (Line) o;

		// id must be non-null here and in hashCode, or a NullPointerException is thrown.
		return id.equals(line.id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * Lines of the same type compare their names as strings, so 13A precedes 2A because '1' comes
	 * before '2'.
	 */
	@Override
	public int compareTo(Line another) {
		// compare type first - name second
		if (this.getLineType() == another.getLineType())
			return this.getName().compareTo(another.getName());
		// Lines of different types sort by enum ordinal, so TRAM 71 precedes BUS 13A whatever the
		// names. Here this line's type must be non-null.
		return this.getLineType().compareTo(another.getLineType());
	}
}
