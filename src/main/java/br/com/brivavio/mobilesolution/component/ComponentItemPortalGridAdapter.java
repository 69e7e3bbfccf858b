/*
 * Builds the portal grid cells, each showing a component's icon, its label and a badge with its
 * count of pending acknowledgements. Each new cell is inflated once and its views are cached in a
 * ViewHolder, which recycled cells then reuse. The icon view is tagged "componentIcon" so the
 * hosting fragment's click handler can find it. setComponents only swaps the list, so the caller
 * has to call notifyDataSetChanged afterwards.
 */
package br.com.brivavio.mobilesolution.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.ComponentItemPortalVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;
import br.com.brivavio.mobilesolution.uikit.view.BadgeView;

import java.util.List;

public class ComponentItemPortalGridAdapter extends BaseAdapter {

	/****************************************
	 * ATTRIBUTES
	 *******************************************/
	private LayoutInflater inflater;
	private Context mContext;

	/**
	 * The list may be null, in which case getCount reports 0 and no cells are requested.
	 */
	private List<ComponentItemPortalVO> components;

	/****************************************
	 * CONSTRUCTORS
	 *******************************************/

	public ComponentItemPortalGridAdapter(final Context context, final List<ComponentItemPortalVO> components) {
		mContext = context;
		this.components = components;
		this.inflater = LayoutInflater.from(this.mContext);
	}

	/****************************************
	 * PUBLIC PROPERTIES
	 *******************************************/
	public void setComponents(List<ComponentItemPortalVO> components) {
		this.components = components;
	}

	/****************************************
	 * IMPLEMENTED ABSTRACT METHODS
	 *******************************************/
	@Override
	public int getCount() {
		return components != null ? components.size() : 0;
	}

	@Override
	public ComponentItemPortalVO getItem(int position) {
		return components.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the content-component id as the row id, or -1 for a null entry.
		return components.get(position) == null ? -1L : components.get(position).getContentComponentId().longValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New cells are inflated and their child views looked up once; recycled cells reuse the
		// holder stored in the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.component_portal_item, null);
			holder.icon = (AsyncImageViewGroup) convertView.findViewById(R.id.componentImageContainer);
			holder.icon.setTag("componentIcon");
			holder.name = (TextView) convertView.findViewById(R.id.labelComponentPortalItem);
			// One badge is made per cell and attached to its icon, then reused whenever the cell
			// is recycled.
			holder.badge = new BadgeView(mContext, holder.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setAppImageAndTextResource(holder.icon, holder.name, holder.badge, getItem(position));
		return convertView;
	}

	/****************************************
	 * PRIVATE METHODS
	 *******************************************/
	private void setAppImageAndTextResource(AsyncImageViewGroup iconComponent, TextView name, BadgeView badge,
			ComponentItemPortalVO component) {

		String componentDefinitionCode = component.getComponentDefinitionCode();
		// Only the prefix before the first underscore selects the default icon; for example,
		// "ABC_2" becomes "ABC", and a code with no underscore is used whole.
		if (componentDefinitionCode.indexOf("_") != -1) {
			componentDefinitionCode = componentDefinitionCode.substring(0, componentDefinitionCode.indexOf("_"));
		}
		// A non-empty icon URL is downloaded; otherwise a bundled default icon for the code prefix
		// is shown.
		if (component.getIconUrl() != null && !"".equals(component.getIconUrl())) {
			iconComponent.setImageAwsBitmap(component.getIconUrl(), Constants.AMAZON_BUCKET_NAME,
					Constants.AMAZON_ACCESS_KEY, Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.S3,
					Constants.APPLICATION_NAME);
		} else {
			iconComponent.setImageResource(Component.getDefaultIconComponent(componentDefinitionCode));
		}
		String textComponent = null;
		// A non-empty alternate label takes precedence over the plain label, matching
		// getComponentName in the portal fragment.
		if (component.getAlternateLabel() != null && !"".equals(component.getAlternateLabel())) {
			textComponent = component.getAlternateLabel();
		} else {
			textComponent = component.getLabel();
		}
		name.setText(textComponent);

		// A count of 3 shows "3"; zero or less hides the badge, which is needed because a recycled
		// cell may still show a previous item's badge.
		if (component.getAckNeeded() > 0) {
			badge.setText(component.getAckNeeded() + "");
			badge.show(true);
		} else {
			badge.hide();
		}
	}

	/**
	 * Caches one cell's child views so getView avoids repeated findViewById calls.
	 */
	class ViewHolder {
		public AsyncImageViewGroup icon;
		public TextView name;
		public BadgeView badge;
	}
}
