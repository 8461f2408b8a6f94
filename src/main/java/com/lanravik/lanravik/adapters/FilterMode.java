package com.lanravik.lanravik.adapters;

/**
 * Supplies CallsAdapter's display mode, which is read on every row bind.
 */
public interface FilterMode {
	
	/**
	 * @return 0: status and headline hidden; 1: status visible; 2: status and headline visible
	 */
	public int getMode();
	
}
