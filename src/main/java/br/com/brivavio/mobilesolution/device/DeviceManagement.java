/*
 * Builds a Device record describing the running phone or tablet and keeps it registered with a
 * remote service over AMF. synchronize(delegate, ui) compares a freshly built Device with the one
 * saved locally under DEVICE_KEY. If they are equal, it just refreshes the identifier and reports
 * success. Otherwise loadDeviceByUidDeviceCode starts a chain of asynchronous calls whose results
 * return through serviceDidFinishLoading, keyed by service name. A null lookup result leads to
 * registerNewDevice and a found one to updateDeviceDetails; either success then triggers checkin,
 * onRegistered and saving the current Device. Failures go through serviceDidFinishWithError to the
 * UpdateUIDelegate.
 */
package br.com.brivavio.mobilesolution.device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import br.com.brivavio.mobilesolution.amf.AMFService;
import br.com.brivavio.mobilesolution.amf.AMFServiceDelegate;
import br.com.brivavio.mobilesolution.core.NetwordFailException;
import br.com.brivavio.mobilesolution.device.domain.core.entity.Device;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.foundation.DeviceUidGenerator;
import br.com.brivavio.mobilesolution.foundation.UpdateUIDelegate;
import br.com.brivavio.mobilesolution.foundation.domain.core.valueobjects.WhoisVO;
import br.com.brivavio.mobilesolution.uikit.utils.LocalPersistence;

import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ClientStatusException;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

public class DeviceManagement implements AMFServiceDelegate {

	public final static String TAG = "DeviceManagement";
	public final static String DEVICE_KEY = "DEVICE";

	private UpdateUIDelegate updateUIDelegate;

	private DeviceDelegate deviceDelegate;

	private Context mContext;

	/**
	 * The object from WhoisVO.getInstance() is the first argument of every service call here, so
	 * the fields set on it in the constructor and in synchronize travel with each request.
	 */
	private WhoisVO whois = WhoisVO.getInstance();

	public DeviceManagement(Context context) {

		mContext = context;

		// Registers an alias between the two Device class names so that Device objects sent or
		// received over AMF are mapped between the local package and the other package name.
		AMFConnection.registerAlias("br.com.brivavio.mobilesolution.device.domain.core.entity.Device", "br.com.brivavio.mobilesolution.domain.core.entity.Device");

		whois.applicationCode = Constants.APPLICATION_CODE;

		// Copying the identifier into whois here means calls made before synchronize already carry
		// it.
		Device device = currentXDSDevice(mContext);
		
		if (device != null) {
			whois.deviceUniqueIdentifier = device.getUniqueIdentifier();
		}

	}

	/**
	 * Each call builds a new Device from the current system state, with nothing cached, so every
	 * caller gets a fresh snapshot that includes a new installation date.
	 */
	public static Device currentXDSDevice(Context context) {

		Device device = new Device();

		String locale = context.getResources().getConfiguration().locale.toString();
		String model = Build.MODEL;
		String version = Build.VERSION.RELEASE;

		// Devce UID
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The MAC address is the unique identifier. When it is null, or the fixed address that
		// Android 6 and later give every app in its place, a generated UUID is used instead.
		String deviceUid = wm.getConnectionInfo().getMacAddress();
		if (deviceUid == null || "02:00:00:00:00:00".equals(deviceUid)) {
			final DeviceUidGenerator uidGen = new DeviceUidGenerator(context);
			deviceUid = uidGen.getDeviceUuid().toString();
		}

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);

		// Width and height come from the default display's current metrics, so they follow the
		// screen orientation at the moment of the call.
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		String description = "Android";
		// The description stays "Android" unless a com.google account exists; with two such
		// accounts, the first one returned is used.
		if (AccountManager.get(context).getAccounts() != null) {
			Account[] acc = AccountManager.get(context).getAccountsByType("com.google");
			if (acc.length > 0) {
				description = acc[0].name;
			}
		}

		// For example, a phone whose Build.MODEL is "Pixel 4" reports "Android Smartphone - Pixel
		// 4"; the tablet prefix has two spaces before the dash.
		if (Device.isTablet(context)) {
			model = "Android Tablet  - " + model;
		} else {
			model = "Android Smartphone - " + model;
		}
		device.setDescription(description);
		device.setPlatform("ANDROID");
		device.setHeigth(height);
		device.setInstallationDate(new Date());
		device.setLanguage(locale);
		device.setLocalization(locale);
		device.setModel(model);
		device.setSystemName("Android");
		device.setSystemVersion(version);
		device.setUniqueIdentifier(deviceUid);
		device.setWidth(width);

		return device;

	}

	/**
	 * Cria ou atualiza o device junto ao DeviceService
	 * 
	 * @param deviceDelegate
	 *            - notificado quando o device estiver registrado
	 * @param updateUIDelegate
	 *            - recebe os erros ocorridos
	 */
	public void synchronize(DeviceDelegate deviceDelegate, UpdateUIDelegate updateUIDelegate) {
		this.deviceDelegate = deviceDelegate;
		this.updateUIDelegate = updateUIDelegate;

		// A changed device goes through the full remote lookup; an unchanged one makes no network
		// call, and the delegate is told at once.
		if (this.isDeviceChanged()) {
			this.synchronize();
		} else {
			whois.deviceUniqueIdentifier = DeviceManagement.currentXDSDevice(mContext).getUniqueIdentifier();
			deviceDelegate.onRegistered();
		}
	}

	public void synchronize() {
		String locale = mContext.getResources().getConfiguration().locale.toString();
		// The locale string, for example "pt_BR", is set as the language on whois before the
		// lookup so that the server call carries it.
		whois.languageCode = locale;
		this.loadDeviceByUidDeviceCode();
	}

	/**
	 * When this call succeeds, the locally stored device is cleared by writing null under
	 * DEVICE_KEY.
	 */
	private void deleteDevice() {
		AMFService service = new AMFService(this);
		service.call("stubService.deleteDevice", whois);
	}

	public void loadDeviceByUidDeviceCode() {
		AMFService service = new AMFService(this);
		Device device = DeviceManagement.currentXDSDevice(mContext);
		// Only the identifier is sent; serviceDidFinishLoading uses the reply to choose between
		// registering and updating.
		service.call("deviceServiceMobile.loadDeviceByUidDeviceCode", whois, device.getUniqueIdentifier());
	}

	private void registerNewDevice() {
		AMFService service = new AMFService(this);
		Device device = DeviceManagement.currentXDSDevice(mContext);
		service.call("deviceServiceMobile.registerNewDevice", whois, device);
	}

	private void updateDeviceDetails() {
		Device device = DeviceManagement.currentXDSDevice(mContext);
		AMFService service = new AMFService(this);
		service.call("deviceServiceMobile.updateDeviceDetails", whois, device.getSystemName(), device.getSystemVersion(), device.getDescription(), device.getLocalization(), device.getLanguage());
	}

	public void checkin() {
		AMFService service = new AMFService(this);
		service.call("applicationLogAccessServiceMobile.checkin", whois);
	}

	public void addToken(String token) {
		AMFService service = new AMFService(this);
		service.call("deviceServiceMobile.addToken", whois, token);
	}

	/**
	 * This is a blocking call. The token is stored on a new Device snapshot and true is returned
	 * only if syncCall returns without throwing; any exception is logged and gives false.
	 */
	public boolean syncAddToken(String token) {
		Device device = DeviceManagement.currentXDSDevice(mContext);

		boolean result = false;
		AMFService service = new AMFService(this);

		try {
			service.syncCall("deviceServiceMobile.addToken", whois, token);
			result = true;
			// Gravando o token
			device.setToken(token);
			LocalPersistence.witeObjectToFile(mContext, device, DEVICE_KEY);
		} catch (Exception e) {
			result = false;
			Log.e(TAG, e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Compares using Device.equals, so a stored value that is not equal, for example null, counts
	 * as changed. Any exception while reading, casting or building counts as unchanged, which
	 * makes synchronize skip the server.
	 */
	private boolean isDeviceChanged() {
		boolean isChanged = false;
		try {
			Device localDevice = (Device) getLocalDevice();
			Device device = DeviceManagement.currentXDSDevice(mContext);
			if (device.equals(localDevice)) {
				isChanged = false;
			} else {
				isChanged = true;
			}
		} catch (Exception e) {
			isChanged = false;
		}

		return isChanged;
	}

	public Device getLocalDevice() {
		return (Device) LocalPersistence.readObjectFromFile(mContext, DEVICE_KEY);
	}

	@Override
	public void serviceDidFinishLoading(String serviceName, Object result, Object... parameters) {
		if ("deviceServiceMobile.loadDeviceByUidDeviceCode".equals(serviceName)) {
			// A null result means the server has no device with this identifier.
			if (result == null) {
				registerNewDevice();
			} else {
				updateDeviceDetails();
			}
		} else if ("deviceServiceMobile.registerNewDevice".equals(serviceName)) {

			Log.i(TAG, "Device Registrado");

			// The order is checkin, then the delegate, then saving; what is saved is a new
			// snapshot, not the Device object that was sent to the server.
			checkin();

			if (deviceDelegate != null) {
				deviceDelegate.onRegistered();
			}

			// Gravando o device
			Device device = DeviceManagement.currentXDSDevice(mContext);
			LocalPersistence.witeObjectToFile(mContext, device, DEVICE_KEY);
		} else if ("deviceServiceMobile.updateDeviceDetails".equals(serviceName)) {

			Log.i(TAG, "Device Atualizado");

			checkin();

			if (deviceDelegate != null) {
				deviceDelegate.onRegistered();
			}

			// Gravando o device
			Device device = DeviceManagement.currentXDSDevice(mContext);
			LocalPersistence.witeObjectToFile(mContext, device, DEVICE_KEY);
		} else if ("stubService.deleteDevice".equals(serviceName)) {
			Log.i(TAG, "Device Removido");
			// Deletando o device
			LocalPersistence.witeObjectToFile(mContext, null, DEVICE_KEY);
		} else if ("applicationLogAccessServiceMobile.checkin".equals(serviceName)) {
			Log.d(TAG, "Checkin executado com sucesso");
		} else if ("deviceServiceMobile.addToken".equals(serviceName)) {
			// Index 1 is the token because addToken passes whois first and the token second.
			String token = (String) parameters[1];
			Log.d(TAG, "Adicionado token com sucesso " + token);
			Device device = DeviceManagement.currentXDSDevice(mContext);
			device.setToken(token);
			LocalPersistence.witeObjectToFile(mContext, device, DEVICE_KEY);
		}
	}

	@Override
	public void serviceDidFinishWithError(String serviceName, Object parameters, Exception error) {
		Log.e(TAG, "Houve um problema", error);
		// UnknownHostException, SocketTimeoutException, ConnectException and EOFException are all
		// IOException subclasses. They, like ClientStatusException, are wrapped in
		// NetwordFailException so that the UI receives the translated network message.
		if (error instanceof ClientStatusException || error instanceof UnknownHostException || error instanceof SocketTimeoutException || error instanceof ConnectException || error instanceof EOFException || error instanceof IOException) {
			if (updateUIDelegate != null) {
				updateUIDelegate.error(new NetwordFailException(mContext, error));
			}
		} else if (updateUIDelegate != null) {
			updateUIDelegate.error(error);
		}
	}

	/**
	 * onRegistered is called after a successful register or update, or at once when synchronize
	 * finds the device unchanged.
	 */
	public interface DeviceDelegate {
		public void onRegistered();
	}

}
