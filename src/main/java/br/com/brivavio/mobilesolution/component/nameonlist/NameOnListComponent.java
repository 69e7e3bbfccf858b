/*
 * Wraps two remote service calls for name lists and passes their replies to the UI delegate. Each
 * call first puts the component's definition code into whois, then sends it with the account id
 * and, for the create call, the list to save. serviceDidFinishLoading matches the returned service
 * name and hands the reply object to done unchanged; other names are ignored. Both replies go to
 * the same done method, so the delegate must handle either kind.
 */
package br.com.brivavio.mobilesolution.component.nameonlist;

import android.content.Context;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.domain.nameonlist.valueobjects.NameOnListItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import com.facebook.android.Facebook;

public class NameOnListComponent extends Component implements AMFServiceDelegate {

	public static final String DEFINITION_CODE = "NAMEONLIST";
	public static final String TAG = "NameOnListComponent";
	public static final int NAMEONLIST_DATABASE_VERSION = 1;
	public static final int NAMEONLIST_BUILD_VERSION = 1;

	protected Facebook				mFacebook;

	public NameOnListComponent(	Context context, 
								String componentDefinitionCode,
								long	contentComponentId,
								long	contentId, 
								UpdateUIDelegate updateUIDelegate) {
		
		super(context, componentDefinitionCode, contentComponentId, contentId, updateUIDelegate);
		
	}

	public void getAllAvailableNameOnListItemsFromContentAndAccount(long submitAccountId) {
		// A new AMFService is made per call, with this component as the delegate that receives the
		// reply.
		AMFService service = new AMFService(this);

		this.whois.componentCode = super.getDefinitionCode();
		
		service.call("nameonlistItemServiceMobile.getAllAvailableNameOnListItemsFromContentAndAccount", 
				this.whois,
				submitAccountId);
	}
	
	public void createNewNameOnListPeople(long submitAccountId, NameOnListItemVO nameOnListItemVO){
		AMFService service = new AMFService(this);
		
		this.whois.componentCode = super.getDefinitionCode();
		
		service.call("nameonlistItemServiceMobile.createNewNameOnListPeople", 
				this.whois,
				submitAccountId,
				nameOnListItemVO);		
	}
	
	@Override
	public void serviceDidFinishLoading(String service, Object object, Object... params) {

		// These name strings must match the ones passed to service.call exactly, or the reply
		// never reaches the delegate.
		if ("nameonlistItemServiceMobile.getAllAvailableNameOnListItemsFromContentAndAccount"
				.equals(service)) {
			this.updateUIDelegate.done(object);
		} else if ("nameonlistItemServiceMobile.createNewNameOnListPeople".equals(service)){
			this.updateUIDelegate.done(object);
		}
	}
}
