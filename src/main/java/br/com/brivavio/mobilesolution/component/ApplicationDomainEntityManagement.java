/*
 * Fetches application domain entities from a remote AMF service, stores them locally under
 * ApplicationDomainEntity and then notifies the UI delegate. The constructor writes the device
 * locale onto the shared WhoisVO and registers the remote class alias. synchronize sends whois,
 * optionally with a parent id. serviceDidFinishLoading receives the resulting list and upserts it
 * through a fresh DAO, which it closes afterwards.
 */
package br.com.brivavio.mobilesolution.component;

import android.content.Context;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.ApplicationDomainEntityVO;
import br.com.brivavio.mobilesolution.core.CoreDataDAO;
import br.com.brivavio.mobilesolution.core.DataSynchDelegate;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.foundation.UserDefaults;
import br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects.WhoisVO;

import flex.messaging.io.amf.client.AMFConnection;

import java.util.List;

public class ApplicationDomainEntityManagement extends DomainEntity implements DataSynchDelegate {

	public static final String TAG = ApplicationDomainEntityManagement.class.getSimpleName();
	private WhoisVO whois = WhoisVO.getInstance();
	private UserDefaults userDefaults = UserDefaults.getInstance();
	private Context context;
	private AMFService amf;
    
	public ApplicationDomainEntityManagement(Context context, String name , UpdateUIDelegate updateUIDelegate) {
		super(context, name, 0 , updateUIDelegate);
		this.context = context;
		
		// A locale such as pt_BR is written onto the shared WhoisVO, so every later call that
		// sends whois carries it.
		String languageCode = this.context.getResources().getConfiguration().locale.toString();
		whois.languageCode = languageCode;
        amf = new AMFService(this);
        // Maps the server-side class name to the local value object, so AMF responses deserialize
        // into ApplicationDomainEntityVO.
        AMFConnection.registerAlias("br.com.brivavio.mobilesolution.domain.core.valueobjects.ApplicationDomainEntityVO", ApplicationDomainEntityVO.class.getName());
	}
	
	public void synchronize() {
		amf.call("applicationDomainEntityServiceMobile.getDomainEntities", whois);
	}
	
	@Override
	public void synchronize(long parentId) {
		amf.call("applicationDomainEntityServiceMobile.getDomainEntities", whois, parentId);
	}

	private CoreDataDAO<ApplicationDomainEntityVO> getDAO() {
		// Creates a new DAO on each call, bound to the current user; the caller must close it.
		return new CoreDataDAO<ApplicationDomainEntityVO>(context, this, new ApplicationDomainEntityVO(), userDefaults.getCurrentUser(), "ApplicationDomainEntity", 1);
	}

	@Override
	public void synchDidFinishWithVersion(long version) {
		
	}

	@Override
	public void serviceDidFinishLoading(String serviceName, Object response, Object... arguments) {
		super.serviceDidFinishLoading(serviceName, response, arguments);
		if (serviceName.equals("applicationDomainEntityServiceMobile.getDomainEntities")) {
			CoreDataDAO<ApplicationDomainEntityVO> dao = getDAO();
			List<DataSynchRemoteData> result = (List)response;
			try {
				// When there is more than one argument, index 1 is treated as the parent id. For
				// example, parentId 42 limits the upsert to " WHERE parentId=42 "; with fewer
				// arguments no filter is passed.
				if (arguments != null && arguments.length > 1) {
					dao.asynchInsertedUpdated(result, " WHERE parentId=" + arguments[1] + " ", false, "applicationDomainEntityId");
				}
				else {
					dao.asynchInsertedUpdated(result, null, false, "applicationDomainEntityId");
				}
				
			}
			catch (Exception e) {
				// Storage failures are reported as a service error, and the delegate below is
				// still told done.
				serviceDidFinishWithError(serviceName, arguments, e);
			}
			finally {
				dao.close();
			}
		}
		
		if (updateUIDelegate != null) {
			updateUIDelegate.done(response);
		}
	}
}
