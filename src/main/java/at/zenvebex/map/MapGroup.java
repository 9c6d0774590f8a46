/*
 * Groups catalogue maps under an id and title. maps starts as an empty list, so a JSON group
 * without maps reads as empty, not null.
 */
package at.zenvebex.map;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the offline map catalogue (read by Gson from the catalogue JSON).
 */
public class MapGroup {
	private String id;
	private String title;
	private List<MapFile> maps = new ArrayList<MapFile>();

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<MapFile> getMaps() {
		return maps;
	}
}
