/*
 * Constant table and column names for a categories table whose columns share the cat_ prefix.
 */
package at.zenvebex.android.data.tables;

public class CategoriesTable {

	public static final String TABLE_NAME = "categories";
	
	public static final String ID = "cat_id";
	public static final String CAPTION = "cat_caption";
	public static final String FAVORITE  = "cat_favorite";
	
}
