package br.com.brivavio.mobilesolution.advertise;

import android.content.Context;
import android.content.Intent;

import br.com.brivavio.mobilesolution.advertise.domain.core.valueobjects.AdvertisingVO;
import br.com.brivavio.mobilesolution.component.qrcode.QRCodeActivity;

import com.google.analytics.tracking.android.EasyTracker;

public class AdvertisingAppActionListener {

	
	/**
	 * <p> Método que despacha para ações de acordo com o conteudo passado, de acordo com o tipo se é do tipo QRCODEACTION ou APPACTION.
	 * @param context			Contexto da atual tela					
	 * @param advertising		Anunciar do qual se chegou para essa tela.
	 */
	public static void dispatch(Context context, AdvertisingVO advertising){
		// Tracked for every ad, even one whose media type matches neither branch. Name "X" with id
		// 7 gives ".../Views/X/7".
		EasyTracker.getTracker().sendView(String.format("Descubra/DestaquePremium/Views/%s/%d", advertising.getName(), advertising.getAdvertisingId()));
		
		// Other media types only record the view.
		if(advertising.getMediaType() != null && ("QRCODEACTION").equals(advertising.getMediaType())){
			
			// A QR action without a code opens nothing.
			if(advertising.getQrCodeActionVO() != null && advertising.getQrCodeActionVO().getQrCode() != null){
				Intent intent = new Intent(context, QRCodeActivity.class);
				intent.putExtra("actionCode",advertising.getQrCodeActionVO().getQrCode());
				context.startActivity(intent);
			}
			
		}else if(advertising.getMediaType() != null && ("APPACTION").equals(advertising.getMediaType())){
		
			// The app action code becomes the broadcast action.
			Intent intent = new Intent(advertising.getAppActionCode());
			intent.putExtra("parameter", advertising.getParameter());
			intent.putExtra("title", advertising.getName());
			context.sendBroadcast(intent);
			
		}
	}

}
