/*
 * Declaration order sets how Line.compareTo sorts lines of different types.
 */
package com.alnoto.aroeffis.entity;

public enum LineType {
	TRAM, BUS, UBAHN, BUS_NIGHTLINE, SBAHN, TRAMWLB, TRAMVRT, OTHER
}
