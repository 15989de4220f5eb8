// Stand-in for the outside com.foound.widget sectioned list, which no registry serves; written
// from this project's callers: a ListView that draws a pinned header at its top, configured by
// the adapter for the first visible row, unless dontDrawTopHeaders is set.
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class AmazingListView extends ListView {

	public boolean dontDrawTopHeaders;

	private View pinnedHeader;

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		pinnedHeader = view;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedHeader == null || getCount() == 0 || !(getAdapter() instanceof AmazingAdapter)) return;
		((AmazingAdapter) getAdapter()).configurePinnedHeader(pinnedHeader, getFirstVisiblePosition(), 255);
		if (dontDrawTopHeaders) return;
		pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		pinnedHeader.layout(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
		pinnedHeader.draw(canvas);
	}
}
