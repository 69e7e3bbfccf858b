package br.com.brivavio.mobilesolution.component.domain.core.valueobjects;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;

import br.com.brivavio.mobilesolution.component.ComponentItemPortalManagement;
import br.com.brivavio.mobilesolution.component.DomainEntity;
import br.com.brivavio.mobilesolution.component.R;
import br.com.brivavio.mobilesolution.core.CoreDataDAO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import java.util.List;
import java.util.Locale;

/**
 * Base of every component of a content (information, alerts, schedule ...). Its sync versions are
 * kept on the content's portal row (COMPONENT) of the same definition code: the server's version
 * comes with the portal, the local one is written here after each sync.
 */
public class Component extends DomainEntity {

	private String definitionCode;

	protected long contentId;

	public Component(Context context, String definitionCode, long contentComponentId, long contentId, UpdateUIDelegate updateUIDelegate) {
		super(context, definitionCode, contentComponentId, updateUIDelegate);
		this.definitionCode = definitionCode;
		this.contentId = contentId;
		if (contentId != 0) {
			whois.contentId = contentId;
		}
		ComponentItemPortalVO portal = findPortal();
		if (portal != null) {
			setVersionLocal(portal.getVersionLocal());
			setVersionServer(portal.getVersion());
		}
	}

	public String getDefinitionCode() {
		return definitionCode;
	}

	public long getContentId() {
		return contentId;
	}

	public List<?> findByContentId(long contentId) {
		return null;
	}

	public List<?> findByContentId(long contentId, String filter) {
		return findByContentId(contentId);
	}

	/**
	 * The icon bundled for a component code: the drawable of the code's name in lower case ("MAP"
	 * gives R.drawable.map), or the generic component icon when there is none.
	 */
	public static int getDefaultIconComponent(String componentDefinitionCode) {
		try {
			return R.drawable.class.getField(componentDefinitionCode.toLowerCase(Locale.US)).getInt(null);
		} catch (NoSuchFieldException e) {
			return R.drawable.component_icon;
		} catch (IllegalAccessException e) {
			return R.drawable.component_icon;
		}
	}

	/**
	 * Whether this build of the component can open the portal's component; when it can't, the user
	 * is told that it needs a newer version of the app.
	 */
	public static boolean isAvailiableToLoad(Context context, ComponentItemPortalVO component, int buildVersion) {
		if (component.canOpen(buildVersion)) {
			return true;
		}
		new AlertDialog.Builder(context).setTitle(R.string.qrcode_warning_title)
				.setMessage(R.string.component_new_version_message)
				.setPositiveButton(R.string.ok_label, null).show();
		return false;
	}

	/**
	 * The name the portal shows for a component code: its alternate label when it has one, else its
	 * label; null when the list has no such component.
	 */
	public static String getComponentName(String componentDefinitionCode, List<ComponentItemPortalVO> components) {
		ComponentItemPortalVO component = getComponentByComponentDefinitionCode(componentDefinitionCode, components);
		if (component == null) {
			return null;
		}
		String alternateLabel = component.getAlternateLabel();
		return alternateLabel != null && !"".equals(alternateLabel) ? alternateLabel : component.getLabel();
	}

	public static ComponentItemPortalVO getComponentByComponentDefinitionCode(String componentDefinitionCode, List<ComponentItemPortalVO> components) {
		if (components != null) {
			for (ComponentItemPortalVO component : components) {
				if (componentDefinitionCode.equals(component.getComponentDefinitionCode())) {
					return component;
				}
			}
		}
		return null;
	}

	/**
	 * A reset asked on the portal row starts the sync from version 0, once.
	 */
	@Override
	public long getForceNeedSinchonizeVersion(long referenceVersionNumber) {
		ComponentItemPortalVO portal = findPortal();
		if (portal == null || !portal.needForceSinchronize()) {
			return referenceVersionNumber;
		}
		ContentValues values = new ContentValues();
		values.put("didResetRequestAndroid", portal.getResetRequestAndroidTime());
		updatePortal(portal, values);
		return 0L;
	}

	@Override
	public void saveLastVersionSynchronized(long version) {
		setVersionLocal(version);
		setVersionServer(version);
		ComponentItemPortalVO portal = findPortal();
		if (portal != null) {
			ContentValues values = new ContentValues();
			values.put("versionLocal", version);
			updatePortal(portal, values);
		}
	}

	private ComponentItemPortalVO findPortal() {
		return new ComponentItemPortalManagement(context).findByContentIdAndComponentDefinitionCode(contentId, definitionCode);
	}

	private void updatePortal(ComponentItemPortalVO portal, ContentValues values) {
		CoreDataDAO<ComponentItemPortalVO> dao = new CoreDataDAO<ComponentItemPortalVO>(context, null, new ComponentItemPortalVO(), userDefaults.getCurrentUser(), "COMPONENT", 1);
		try {
			dao.update(values, portal.getIdValue());
		} finally {
			dao.close();
		}
	}
}
