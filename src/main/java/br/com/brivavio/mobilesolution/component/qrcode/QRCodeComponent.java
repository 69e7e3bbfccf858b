/*
 * Wraps two remote AMFService calls: looking up a QR code by its text, and logging that a QR code
 * action was read. The constructor registers aliases from server-side value object names to the
 * local QRCodeVO, QRCodeActionVO and AdvertisingVO classes, so replies deserialize into them.
 * Calls made with the component as delegate end in serviceDidFinishLoading, which passes the raw
 * result to the UpdateUIDelegate given at construction. The two-argument findQRCode instead sends
 * the reply straight to the caller's delegate.
 */
package br.com.brivavio.mobilesolution.component.qrcode;

import android.content.Context;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.component.domain.core.valueobjects.Component;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;

import flex.messaging.io.amf.client.AMFConnection;

import java.math.BigDecimal;

public class QRCodeComponent extends Component implements AMFServiceDelegate{

    /**
     * Service names passed to AMFService.call; QRCodeActivity compares reply names against them.
     */
    public static final String ACTION_FIND_QRCODE = "qrCodeServiceMobile.findQRCode";
	public static final String ACTION_LOG_ACTION_READER_QRCODE = "qrCodeServiceMobile.logActionReaderQRCode";
	/**
	 * QRCodeActivity compares each result's versionAndroid with this; a value above 2 triggers the
	 * update prompt.
	 */
	public static final int QRCODE_BUILD_VERSION = 2;
	public static final int QRCODE_DATABASE_VERSION = 1;

	public QRCodeComponent(Context context, String definitionCode, long contentComponentId, long contentId, UpdateUIDelegate updateUIDelegate) {
		super(context, definitionCode, contentComponentId, contentId, updateUIDelegate);
		// registerAlias is static, so each new component registers the same mappings again.
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.component.qrcode.valueobjects.QRCodeVO", "br.com.brivavio.mobilesolution.domain.core.valueobjects.QRCodeVO");
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.component.qrcode.valueobjects.QRCodeActionVO", "br.com.brivavio.mobilesolution.domain.core.valueobjects.QRCodeActionVO");
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.advertise.domain.core.valueobjects.AdvertisingVO", "br.com.brivavio.mobilesolution.domain.core.valueobjects.AdvertisingVO");
	}
	
	public void logActionReaderQRCode(Long actionId, BigDecimal latitude, BigDecimal longitude){
		AMFService service = new AMFService(this);
		// The reply comes back to this component, which forwards it to updateUIDelegate.done.
		service.call(ACTION_LOG_ACTION_READER_QRCODE, this.whois, actionId, latitude, longitude);
	}

	public void findQRCode(String code){
		AMFService service = new AMFService(this);
		service.call(ACTION_FIND_QRCODE, this.whois, code);
	}
	
	public void findQRCode(String code, AMFServiceDelegate delegate){
		// The reply goes only to the given delegate, so updateUIDelegate is not notified.
		AMFService service = new AMFService(delegate);
		service.call(ACTION_FIND_QRCODE, this.whois, code);
	}
	
	@Override
	public void serviceDidFinishLoading(String serviceName, Object result, Object... parameters) {
		// Both branches are empty, so every service name reaches the forwarding below.
		if(ACTION_LOG_ACTION_READER_QRCODE.equals(serviceName)) {
		}else if(ACTION_FIND_QRCODE.equals(serviceName)) {
		}
		
		// With no UI delegate, the result is dropped.
		if(updateUIDelegate!=null) {
			updateUIDelegate.done(result);
		}
	}	
}
