package br.com.brivavio.mobilesolution.uikit.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.uikit.R;

/**
 * A ListView over a StickyListHeadersAdapter: each row that starts a section (its header id
 * differs from the previous row's) shows the adapter's header above it, and the header of the
 * first visible row stays drawn at the top while its section scrolls. Rows keep the adapter's
 * positions, so click positions index the adapter. Scrolling to the end shows the load-more footer
 * and calls the OnLoadMoreListener once, until onLoadMoreComplete.
 */
public class StickyListHeadersListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private StickyListHeadersAdapter mStickyAdapter;

	/** The footer's content; hiding it collapses the footer row. */
	private LinearLayout mFooter;

	private OnLoadMoreListener mOnLoadMoreListener;

	private boolean mLoadingMore;

	private int mScrollState = SCROLL_STATE_IDLE;

	private View mStickyHeader;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mFooter = new LinearLayout(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setText(R.string.sticky_list_loading_more);
		text.setPadding(10, 10, 10, 10);
		mFooter.addView(text);
		mFooter.setVisibility(View.GONE);

		FrameLayout footerRow = new FrameLayout(context);
		footerRow.addView(mFooter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footerRow, null, false);

		super.setOnScrollListener(this);
	}

	public View getFooter() {
		return mFooter;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/**
	 * Ends the current load-more; the next scroll to the end may start another.
	 */
	public void onLoadMoreComplete() {
		mLoadingMore = false;
		mFooter.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mStickyHeader = null;
		if (adapter instanceof StickyListHeadersAdapter) {
			mStickyAdapter = (StickyListHeadersAdapter) adapter;
			super.setAdapter(new SectionRowsAdapter(mStickyAdapter));
		} else {
			mStickyAdapter = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnLoadMoreListener != null && !mLoadingMore && mScrollState != SCROLL_STATE_IDLE
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			mLoadingMore = true;
			mFooter.setVisibility(View.VISIBLE);
			mOnLoadMoreListener.onLoadMore();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int position = getFirstVisiblePosition();
		if (mStickyAdapter == null || getChildCount() == 0 || position >= mStickyAdapter.getCount()) {
			return;
		}
		mStickyHeader = mStickyAdapter.getHeaderView(position, mStickyHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mStickyHeader.getMeasuredHeight();
		mStickyHeader.layout(0, 0, width, height);

		// The next section's header pushes this one up as it arrives.
		int top = getPaddingTop();
		if (getChildCount() > 1 && position + 1 < mStickyAdapter.getCount()
				&& mStickyAdapter.getHeaderId(position + 1) != mStickyAdapter.getHeaderId(position)) {
			top = Math.min(top, getChildAt(1).getTop() - height);
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		mStickyHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * The adapter's rows, each in a vertical LinearLayout with the section header above the row,
	 * shown only on the first row of a section.
	 */
	private static class SectionRowsAdapter extends BaseAdapter {

		private final StickyListHeadersAdapter mAdapter;

		SectionRowsAdapter(StickyListHeadersAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row;
			View header = null;
			View item = null;
			if (convertView instanceof LinearLayout) {
				row = (LinearLayout) convertView;
				header = row.getChildAt(0);
				item = row.getChildAt(1);
				row.removeAllViews();
			} else {
				row = new LinearLayout(parent.getContext());
				row.setOrientation(LinearLayout.VERTICAL);
			}
			header = mAdapter.getHeaderView(position, header, row);
			header.setVisibility(position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1)
					? View.VISIBLE : View.GONE);
			row.addView(header);
			row.addView(mAdapter.getView(position, item, row));
			return row;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
