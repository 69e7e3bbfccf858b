/*
 * Groups the component portal, content and device managers behind one fixed content id, and writes
 * that id onto the WhoisVO from WhoisVO.getInstance() when constructed. The portal and content
 * managers receive the caller's UpdateUIDelegate, so their results return to it, while the device
 * manager gets only the context.
 */
package br.com.brivavio.mobile.diabetes2013;

import android.content.Context;

import br.com.brivavio.mobilesolution.component.ComponentItemPortalManagement;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.ComponentItemPortalVO;
import br.com.brivavio.mobilesolution.content.ContentManagement;
import br.com.brivavio.mobilesolution.device.DeviceManagement;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects.WhoisVO;

import java.util.List;

public class DiabetesManagement {

	/**
	 * Every lookup in this class and in the main activity uses this id.
	 */
	public static final long    DIABETES_CONTENT_ID = 5648L;

	private ComponentItemPortalManagement portalManagement;
	private ContentManagement             contentManagement;
	private DeviceManagement              deviceManagement;
	
	private WhoisVO                       whoisVO = WhoisVO.getInstance();
	
	public DiabetesManagement(Context context, UpdateUIDelegate updateUIDelegate) {
		this.whoisVO.contentId = DiabetesManagement.DIABETES_CONTENT_ID;
		this.portalManagement = new ComponentItemPortalManagement(context);
		this.portalManagement.setUpdateUIDelegate(updateUIDelegate);
		this.contentManagement = new ContentManagement(context, updateUIDelegate);
		this.deviceManagement = new DeviceManagement(context);
	}
    
	/**
	 * Reads the components for the fixed content id through the portal manager, the same query the
	 * main activity makes directly.
	 */
	public List<ComponentItemPortalVO> getComponents() {
		return this.portalManagement.findByContentId(DiabetesManagement.DIABETES_CONTENT_ID);
	}

	/**
	 * @return the portalManagement
	 */
	public ComponentItemPortalManagement getPortalManagement() {
		return portalManagement;
	}

	/**
	 * @return the contentManagement
	 */
	public ContentManagement getContentManagement() {
		return contentManagement;
	}

	/**
	 * @return the deviceManagement
	 */
	public DeviceManagement getDeviceManagement() {
		return deviceManagement;
	}

}
