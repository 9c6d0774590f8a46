/*
 * Holds an icon URI and a replacement colour, both set once at construction and read through
 * getters.
 */
package at.zenvebex.android.entity;

public class StyleIcon {

	private String iconUri;
	private Integer replaceColor;
	
	public StyleIcon (String iconUri, Integer replaceColor) {
		this.iconUri = iconUri;
		this.replaceColor = replaceColor;
	}

	public String getIconUri() {
		return iconUri;
	}

	public Integer getReplaceColor() {
		return replaceColor;
	}
	
}
