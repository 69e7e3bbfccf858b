package br.com.brivavio.mobilesolution.component.alert;

import android.content.Context;
import android.util.Log;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.core.CoreDataDAO;
import br.com.brivavio.mobilesolution.core.DataSynchDelegate;
import br.com.brivavio.mobilesolution.core.DataSynchRemoteData;
import br.com.brivavio.mobilesolution.domain.alert.valueobjects.AlertItemVO;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import java.util.Date;
import java.util.List;

/**
 * @see Component {@link DataSynchDelegate}
 */
public class AlertComponent extends Component implements DataSynchDelegate {

	public static final String TAG = AlertComponent.class.getSimpleName();

	/**
	 * The Definition Code that represents the component
	 */
	public static final String DEFINITION_CODE = "ALERT";

	/**
	 * The version of this code. It is used to verify if it is necessary to
	 * update data from the database.
	 */
	public static final int ALERT_BUILD_VERSION = 1;

	/**
	 * The version of database on this code. It is used to verify if the update
	 * method from upgrade class should be called.
	 */
	public static final int ALERT_DATABASE_VERSION = 1;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The context for access internal resources
	 * @param definitionCode
	 *            the definition code for this component
	 * @param contentComponentId
	 *            the component id in the content
	 * @param contentId
	 *            the content id
	 * @param updateUIDelegate
	 *            the delegate to update his UI
	 */
	public AlertComponent(Context context, String definitionCode,
			long contentComponentId, long contentId,
			UpdateUIDelegate updateUIDelegate) {
		super(context, definitionCode, contentComponentId, contentId,
				updateUIDelegate);
	}

	/**
	 * @return Instance of DAO
	 */
	public CoreDataDAO<AlertItemVO> getAlertDAO() {
		// Returns a new DAO on each call, and every caller closes it after use.
		return new CoreDataDAO<AlertItemVO>(context, this, new AlertItemVO(),
				this.userDefaults.getCurrentUser(), getDefinitionCode(),
				ALERT_DATABASE_VERSION);
	}

	@Override
	public void synchronize(long referenceVersionNumber,
			String componentDefinitionCode) {
		// The reference version goes through getForceNeedSinchonizeVersion before the request is
		// sent.
		getAllAvailableInfoItemsFromContentByReferenceVersion(
				getForceNeedSinchonizeVersion(referenceVersionNumber),
				componentDefinitionCode);
	}

	// ------------------------------------ SERVICES
	// ------------------------------------ //
	private static final String GET_ALL_AVAILABLE_ALERTITEM_FROM_CONTENT_AND_ACCOUNT_BY_REFERENCE_VERSION = "alertItemServiceMobile.getAllAvailableAlertItemsFromContentAndAccountByReferenceVersion";

	private static final String SET_ALERTITEM_AS_READ_BY_USERACCOUNT = "alertItemServiceMobile.setAlertItemAsReadByUserAccount";

	// Service with notification information
	private static final String NOTIFICATION_DELIVERED = "alertItemServiceMobile.notificationDelivered";

	// ---- SYNCHRONIZE
	/**
	 * Action Synchronization: List All Alert Itens from Content Service.
	 * 
	 * @param referenceVersionNumber
	 * @param compDefCode
	 */
	private void getAllAvailableInfoItemsFromContentByReferenceVersion(
			long referenceVersionNumber, String compDefCode) {
		AMFService s = new AMFService(this);
		// whois is shared by every call from this component, so this code is also sent with the
		// later read and notification calls.
		whois.componentCode = compDefCode;
		s.call(GET_ALL_AVAILABLE_ALERTITEM_FROM_CONTENT_AND_ACCOUNT_BY_REFERENCE_VERSION,
				whois, referenceVersionNumber);
	}

	// ---- ITEM SHOW
	/**
	 * Set that alert item has been read
	 * 
	 * @param alertItemId
	 */
	private void setAlertItemAsReadByUserAccount(long alertItemId) {
		AMFService s = new AMFService(this);
		s.call(SET_ALERTITEM_AS_READ_BY_USERACCOUNT,
				whois, alertItemId);
	}

	// Service to inform the notification identifier received on android device

	/**
	 * Information action that received the notification push
	 * 
	 * @param notificationId
	 */
	public void notificationDelivered(String notificationId) {
		AMFService s = new AMFService(this);
		s.call(NOTIFICATION_DELIVERED,
				whois, notificationId);
	}

	@Override
	public void serviceDidFinishLoading(String serviceId, Object result,
			Object... parameters) {
		try {

			// The DAO merges the rows into the local table by alertItemId and removes deleted
			// items. A null or empty result leaves the local data untouched.
			if (serviceId
					.equals(GET_ALL_AVAILABLE_ALERTITEM_FROM_CONTENT_AND_ACCOUNT_BY_REFERENCE_VERSION)) {
				List<DataSynchRemoteData> list = (List<DataSynchRemoteData>) result;

				// Result is not null and does not have 0 itens
				if (list != null && list.size() > 0) {
					// Create DAO
					CoreDataDAO<AlertItemVO> dao = getAlertDAO();

					// Filter information on Local Database
					dao.asynchInsertedUpdated(
							list,
							null, // Without anonymous extended class to execute
									// some action using
									// the object from database
							true, // Referenciation Version column is required
							// For remove deleted items
							"alertItemId");

					// Close dao
					dao.close();
				}
				// -------------------------------------------------//
			} else if (serviceId
					.equals(SET_ALERTITEM_AS_READ_BY_USERACCOUNT)) {
				// Nothing to do on backend
			}

			// ---- END IF ----------------------------------//

			// Check if there is a delegate configured
			if (this.updateUIDelegate != null) {

				// Call method done from delegate
				this.updateUIDelegate.done(null);

			}
		} catch (Exception e) {
			// A failed cast of the result also ends here. In that case error is called instead of
			// done.
			Log.e(TAG, "Sync Error [ " + serviceId + " ] ", e);
			if (this.updateUIDelegate != null) {

				// Call method error from delegate
				this.updateUIDelegate.error(e);

			}
		}
	}

	@Override
	public List<AlertItemVO> findByContentId(long contentId) {

		CoreDataDAO<AlertItemVO> dao = getAlertDAO();

		// Only alerts of this content are returned, newest first by creationDate.
		List<AlertItemVO> list = dao.findFromWhereClause("contentId=?",
				new String[] { "" + contentId }, "creationDate DESC");

		dao.close();

		return list;
	}

	/**
	 * Set alert item as read and synchronize with backend
	 * 
	 * @param alertItemVO
	 *            the selected alert item
	 * @return the number of alert itens readed
	 */
	public int setAlertItemAsReadLocalAndRemote(AlertItemVO alertItemVO) {
		// Returns 1 only for a non-null, unread item. A second call on the same object returns 0
		// because the read date is already set.
		int valor = 0;

		if (alertItemVO != null && alertItemVO.getReadDateTime() == null) {
			CoreDataDAO<AlertItemVO> dao = getAlertDAO();

			// The date is set on the caller's own object, so the list shows it as read even before
			// it is reloaded.
			alertItemVO.setReadDateTime(new Date());
			dao.update(alertItemVO);

			dao.close();

			// The backend is told only after the local row is updated, and its reply is ignored
			// apart from done.
			setAlertItemAsReadByUserAccount(alertItemVO.getAlertItemId());
			valor++;
		}
		return valor;
	}

	/**
	 * Default delegate method to set the Update UI delegate
	 * 
	 * @param updateUIDelegate
	 *            the delegate
	 */
	public void setUpdateUIDelegate(
			UpdateUIDelegate updateUIDelegate) {
		this.updateUIDelegate = updateUIDelegate;
	}

	// ------------------------------- Methods from Interface -------------------------------

	@Override
	public void synchDidFinishWithVersion(long version) {
		// Stores the version reached by the DAO synchronization.
		saveLastVersionSynchronized(version);
	}
}
