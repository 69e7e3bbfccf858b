/*
 * Stacks a GridView, a load-more footer pinned to the bottom centre and a centred label in one
 * RelativeLayout, building all three in code. A scroll listener shows the footer when the last
 * item is on screen and hides it elsewhere. Tapping the footer swaps its label for a spinner and
 * forwards the tap to the client's listener; the client then calls loadComplete to restore the
 * label and, when nothing more remains, to hide the footer for good.
 */
package br.com.brivavio.mobilesolution.uikit.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.uikit.R;

public class LoadMoreGridView extends RelativeLayout {
	public static final int COUNT_PER_PAGE = 20; // 每页20条
	private TextView loadMoreTextView;
	private ProgressBar moreProgressBar;
	private ViewGroup loadMoreLayout;
	private GridView mGridView;
	private OnClickListener mLoadMoreClickListener;

	public LoadMoreGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadMoreGridView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mGridView = new GridView(getContext());
		loadMoreLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(
				R.layout.load_more_footer, null);

		loadMoreTextView = (TextView) loadMoreLayout
				.findViewById(R.id.load_more_lab_view);

		moreProgressBar = (ProgressBar) loadMoreLayout
				.findViewById(R.id.load_more_progressBar);

		// The click handler and scroll listener are field initializers, which run before the
		// constructor body calls init(), so they are already set here.
		loadMoreLayout.setOnClickListener(clickListener);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		loadMoreLayout.setLayoutParams(lp);
		loadMoreLayout.setBackgroundColor(Color.WHITE);
		mGridView.setOnScrollListener(footerViewListener);
		text = new TextView(getContext());
		text.setText("");
	
		LayoutParams lpt = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lpt.addRule(RelativeLayout.CENTER_IN_PARENT);
		text.setLayoutParams(lpt);
		//添加gridView、添加更多按钮控件、添加文本控件
		LoadMoreGridView.this.addView(mGridView);
		LoadMoreGridView.this.addView(loadMoreLayout);
		LoadMoreGridView.this.addView(text);
	}
	private TextView text ;
	private AbsListView.OnScrollListener footerViewListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// All zeros, as with an empty or not yet laid out grid, leaves the footer as it is.
			if(firstVisibleItem==0&&visibleItemCount==0&&totalItemCount==0){
				return;
			}
			// For example first 15, visible 5, total 20 is the bottom, so the footer shows; first
			// 10 of the same 20 hides it. An INVISIBLE footer matches neither inner test and stays
			// invisible.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				// 说明到达底部
				if (loadMoreLayout.getVisibility() == View.GONE) {
					loadMoreLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (loadMoreLayout.getVisibility() == View.VISIBLE) {
					loadMoreLayout.setVisibility(View.GONE);
				}
			}

		}
	};
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// An INVISIBLE footer ignores taps; once tapped, the spinner stays until loadComplete.
			if (v.getVisibility() != View.INVISIBLE) {
				loadMoreTextView.setVisibility(View.GONE);
				moreProgressBar.setVisibility(View.VISIBLE);

				if (mLoadMoreClickListener != null) {
					mLoadMoreClickListener.onClick(v);
				}
			}
		}
	};

	public void setAdapter(ListAdapter adapter) {
		mGridView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener itemclick) {
		mGridView.setOnItemClickListener(itemclick);
	}

	public void setNumColumns(int num) {
		mGridView.setNumColumns(num);
	}

	public GridView getGridView() {
		return mGridView;
	}

	public void loadComplete(boolean hasmore) {
		//更新状态
		loadMoreTextView.setVisibility(View.VISIBLE);
		moreProgressBar.setVisibility(View.GONE);
		//删除空数据文本
		if(text.getVisibility()==0){
				text.setVisibility(View.GONE);
				TextView tv = new TextView(getContext());
				tv.setText("暂无数据");
				LayoutParams lpe = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lpe.addRule(RelativeLayout.CENTER_IN_PARENT);
				LoadMoreGridView.this.addView(tv, lpe);
				mGridView.setEmptyView(tv);
		}
		//若加载完毕，则隐藏更多按钮，删除滚动监听器
		if (!hasmore) {
			// Removing the scroll listener keeps later scrolling from showing the footer again.
			loadMoreLayout.setVisibility(View.GONE);
			mGridView.setOnScrollListener(null);
		}
	}

	public void setLoadMoreClickListener(OnClickListener listener) {
		mLoadMoreClickListener = listener;
	}
}
