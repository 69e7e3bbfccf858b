package br.com.brivavio.mobile.diabetes2013;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.brivavio.mobilesolution.device.DeviceManagement;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registro e remocao do dispositivo no GCM para o envio de notificacoes de "push".
 */
public class GCMRegisterManager {

	/**
	 * Registra o aplicativo no GCM para obtencao do "Token" para o envio
	 * da notificacao para este dispositivo.

	 * @param context - Contexto.
	 */
	public static void register(final Context context, String senderId, final Bundle bundle) {

		// A sender id is required before any GCM call is made.
		if (senderId == null) {
			throw new IllegalStateException("SenderId N\ufffdo pode estar nulo");
		}
		
		// Confere se o GCM pode ser utilizado
		GCMRegistrar.checkDevice(context);

		// Confere se a implementação está correta no Manifesto
		GCMRegistrar.checkManifest(context);

		// Confere se já existe um registro feito. (Registro feito no aplicativo)
		final String regId = GCMRegistrar.getRegistrationId(context);
		// No stored registration id: one is requested, and the result arrives later in
		// GCMIntentService.onRegistered.
		if (regId.equals("")) {
			// Automaticamente é enviado posteriormente de forma assincrona para o GCM um registro criado
			GCMRegistrar.register(context, senderId);
		} else if (!GCMRegistrar.isRegisteredOnServer(context)) {
			// The id exists locally but the server was not told. The server call runs off the main
			// thread.
			final Context mContext = context;
			final AsyncTask<Void, Void, Void> mRegisterTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// aqui que o dispositivo deve ser registrado no servidor
					//se acaso nao seja possivel o GCMRegistrar.unregister(context) deve ser executado (onUnregistered)
					DeviceManagement deviceManagement = new DeviceManagement(mContext);
					boolean registered = deviceManagement.syncAddToken(regId);
					if (!registered){
						// On failure the local registration is dropped, so a later register() call
						// requests a new id.
						GCMRegistrar.unregister(mContext);
					} else {
						GCMRegistrar.setRegisteredOnServer(mContext, registered);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) { }
			};
			mRegisterTask.execute(null, null, null);

		}

	}
	
	/**
	 * Remove o registro deste dispositivo do servidor do GCM.
	 * 
	 * @param context - Contexto.
	 */
	public static void unregister(Context context) {
		// Triggers GCMIntentService.onUnregistered once GCM confirms.
		GCMRegistrar.unregister(context);
	}

}
