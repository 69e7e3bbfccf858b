/*
 * Binds a list of webview items to rows inflated from webview_list_item, reusing each row's child
 * views through a ViewHolder kept as the view's tag. Each row shows the item's name and, when the
 * item has an icon URL, a rounded, stretched icon loaded asynchronously in S3 mode. setWebviews
 * swaps the list without notifying, so callers must call notifyDataSetChanged themselves.
 */
package br.com.brivavio.mobilesolution.component.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.R;
import br.com.brivavio.mobilesolution.domain.webview.valueobjects.WebviewItemVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import java.util.List;

public class WebviewListAdapter extends BaseAdapter {

	private Context mContext;
	private List<WebviewItemVO> mItens;

	public WebviewListAdapter(Context context, List<WebviewItemVO> itens) {
		mContext = context;
		mItens = itens;
	}
	
	public void setWebviews(List<WebviewItemVO> itens) {
		mItens = itens;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view draws no rows.
		return mItens != null ? mItens.size() : 0;
	}

	@Override
	public WebviewItemVO getItem(int position) {
		return mItens.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The webview item's own id serves as the row id, so click listeners receive that id
		// rather than the position.
		return mItens.get(position).getWebviewItemId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder = null;
		// Only a new inflation looks up child views; a recycled row reuses the holder stored in
		// its tag.
		if (vi == null) {
			vi = LayoutInflater.from(mContext).inflate(R.layout.webview_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) vi.findViewById(R.id.webviewItemName);
			holder.asyncImageViewGroup = (AsyncImageViewGroup) vi.findViewById(R.id.webviewImageContainer);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		holder.name.setText(getItem(position).getName());
		
		String url = getItem(position).getIconUrl();
		// Visibility is set in both branches because a recycled row may still carry the previous
		// item's icon state.
		if (url != null) {
			holder.asyncImageViewGroup.setVisibility(View.VISIBLE);
			ImageView icon = holder.asyncImageViewGroup.getImageView();
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.asyncImageViewGroup.setRoundedCornerBitmap(true);
			holder.asyncImageViewGroup.setImageAwsBitmap(url, Constants.AMAZON_BUCKET_NAME,
					Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3, Constants.APPLICATION_NAME);
		} else {
			holder.asyncImageViewGroup.setVisibility(View.GONE);
		}

		return vi;
	}

	class ViewHolder {
		public TextView name;
		public AsyncImageViewGroup asyncImageViewGroup;
	}

}
