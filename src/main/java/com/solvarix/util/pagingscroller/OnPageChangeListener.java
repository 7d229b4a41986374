/*
 * Two callbacks, each given the Pager, for page changes and page-count changes.
 */
package com.solvarix.util.pagingscroller;

public interface OnPageChangeListener {
	public void onPageChange(Pager pager);
	public void onPageCountChange(Pager pager);
}
