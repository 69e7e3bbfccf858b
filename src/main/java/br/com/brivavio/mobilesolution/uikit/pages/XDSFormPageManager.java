/*
 * Sends a form page's fields to the remote method formServiceMobile.submitForm through an
 * AMFService and turns its callbacks into FormPageDelegate calls. The manager is the service's own
 * delegate. A result is scanned for validation messages and reported with the page id and an error
 * flag. Failures are reported as errors, with network-type exceptions wrapped first.
 */
package br.com.brivavio.mobilesolution.uikit.pages;

import android.content.Context;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects.WhoisVO;
import br.com.brivavio.mobilesolution.uikit.valueobjects.FormFieldVO;

import flex.messaging.io.amf.client.exceptions.ClientStatusException;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

public class XDSFormPageManager implements AMFServiceDelegate {

	private FormPageDelegate formPageDelegate;
	private WhoisVO whoisVO = WhoisVO.getInstance();
	/**
	 * Passing this makes the serviceDidFinish callbacks below arrive on this manager.
	 */
	private AMFService service = new AMFService(this);
	private Context mContext;

	public XDSFormPageManager(Context context, FormPageDelegate delegate) {
		formPageDelegate = delegate;
		mContext = context;
	}

	public void submitForm(Integer pageId, String entityTemplate, Long entityTemplateId, String entityAnswer,
			Long entityAnswerId, List<FormFieldVO> fields) {
		// whoisVO goes first, so pageId sits at index 1 of the call arguments.
		service.call("formServiceMobile.submitForm", whoisVO, pageId, entityTemplate, entityTemplateId,
				entityAnswer, entityAnswerId, fields);
	}

	// AMF DELEGATE

	@SuppressWarnings("unchecked")
	@Override
	public void serviceDidFinishLoading(String method, Object result, Object... parameters) {
		if (method.equals("formServiceMobile.submitForm")) {
			List<FormFieldVO> fields = (List<FormFieldVO>) result;
			boolean hasError = false;
			// Stops at the first field carrying a validation message; an empty list leaves
			// hasError false.
			for (FormFieldVO field : fields) {
				if (field.getErrorValidationMessage() != null) {
					hasError = true;
					break;
				}
			}
			// Index 1 is read as the page id, matching its position after whoisVO in submitForm's
			// arguments.
			formPageDelegate.submitFormDidProcessed(method, (Integer) parameters[1], fields, hasError);
		}
	}

	@Override
	public void serviceDidFinishWithError(String method, Object parameter, Exception error) {
		// $$ ----- Network  -----
		// Catch all errors of network fails
		if (error instanceof ClientStatusException || error instanceof UnknownHostException
				|| error instanceof SocketTimeoutException || error instanceof ConnectException
				|| error instanceof EOFException || error instanceof IOException) {
			// Network-type exceptions are wrapped with the context in NetwordFailException; any
			// other error is passed unchanged.
			formPageDelegate.submitFormDidErrors(method, parameter, new NetwordFailException(mContext, error));
		} else {
			formPageDelegate.submitFormDidErrors(method, parameter, error);
		}
	}

	// INTERFACES

	public interface FormPageDelegate {
		void submitFormDidProcessed(String method, Integer pageId, List<FormFieldVO> fields, boolean hasError);

		void submitFormDidErrors(String method, Object parameter, Exception error);
	}

}
