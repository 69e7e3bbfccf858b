package com.actionbarsherlock.view;

/**
 * Adapter that supplies an icon resource for each page.
 */
public interface IconPagerAdapter {
	/**
	 * Get the icon for the page at the given position
	 * @param index position
	 * @return icon resource identifier
	 */
	int getIconResId(int index);

	// From PagerAdapter
	/**
	 * Get the number of pages in the adapter
	 * @return count
	 */
	int getCount();
}
