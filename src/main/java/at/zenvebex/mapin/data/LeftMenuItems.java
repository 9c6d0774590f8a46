package at.zenvebex.mapin.data;

/**
 * Liste mit den Menupunkten im Seitenmenu
 */
public class LeftMenuItems {
	/**
	 * Eight entries; the array is final, but its elements remain writable.
	 */
	public static final int[] menuItems = {2131165370, 2131165389, 2131165426,
				2131165420, 2131165396,
				2131165438, 2131165467,
				2131165364};
}
