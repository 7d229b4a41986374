package com.solvarix.util.pagingscroller;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal pager: each page is as wide as the pager, a swipe settles on the nearest page, and
 * startTurning moves to the next page (after the last, the first) at a fixed interval.
 */
public class Pager extends HorizontalScrollView {
	private LinearLayout container;
	private Handler handler = new Handler();
	private Runnable turner;
	private int currentPage = 0;
	private OnPageChangeListener listener;

	public Pager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Removes every page and stops turning.
	 */
	public void clearPage() {
		stopTurning();
		container.removeAllViews();
		currentPage = 0;
		scrollTo(0, 0);
		if (listener != null) listener.onPageCountChange(this);
	}

	/**
	 * Adds a page as wide as the pager.
	 */
	public void addPage(View page) {
		container.addView(page, new LinearLayout.LayoutParams(pageWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
		if (listener != null) listener.onPageCountChange(this);
	}

	/**
	 * Turns to the next page every intervalMillis until clearPage.
	 */
	public void startTurning(final long intervalMillis) {
		stopTurning();
		turner = new Runnable() {
			@Override
			public void run() {
				if (container.getChildCount() > 0) {
					showPage((currentPage + 1) % container.getChildCount());
				}
				handler.postDelayed(this, intervalMillis);
			}
		};
		handler.postDelayed(turner, intervalMillis);
	}

	private void stopTurning() {
		if (turner != null) {
			handler.removeCallbacks(turner);
			turner = null;
		}
	}

	private int pageWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	private void showPage(int page) {
		currentPage = page;
		scrollTo(page * pageWidth(), 0);
		if (listener != null) listener.onPageChange(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).getLayoutParams().width = w;
		}
		container.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			showPage(Math.round((float) getScrollX() / pageWidth()));
		}
		return handled;
	}
}
