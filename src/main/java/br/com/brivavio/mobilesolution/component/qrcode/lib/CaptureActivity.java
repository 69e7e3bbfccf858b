package br.com.brivavio.mobilesolution.component.qrcode.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import br.com.brivavio.mobilesolution.component.qrcode.QRCodeActivity;
import br.com.brivavio.mobilesolution.component.qrcode.R;
import br.com.brivavio.mobilesolution.component.qrcode.lib.camera.CameraManager;
import br.com.brivavio.mobilesolution.component.qrcode.lib.result.ResultHandlerFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Lê um código pela câmera: cada quadro da pré-visualização é decodificado pelo ZXing numa thread
 * própria, até um deles trazer um código. O texto lido volta a quem abriu esta tela no extra
 * "QRCodeResult". Sem câmera, avisa com o broadcast QRCodeDecodeFinishError e fecha sem resultado.
 */
public class CaptureActivity extends Activity implements IDecoderActivity, SurfaceHolder.Callback {

	private static final String TAG = "CaptureActivity";

	public static final String QRCODE_RESULT = "QRCodeResult";

	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;
	private static final String BARCODE_BITMAP = "barcode";

	private CameraManager cameraManager;
	private ViewfinderView viewfinderView;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private boolean hasSurface;

	/**
	 * Recebe na thread principal o que a decodificação achou; um quadro sem código pede o próximo.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == DECODE_SUCCEEDED) {
				handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable(BARCODE_BITMAP));
			} else if (message.what == DECODE_FAILED && decodeHandler != null) {
				cameraManager.requestPreviewFrame(decodeHandler, DECODE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.qrcode_capture);
		viewfinderView = (ViewfinderView) findViewById(R.id.qrcodeCaptureViewfinderView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraManager = new CameraManager();
		decodeThread = new HandlerThread("QRCodeDecode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(this, decodeThread.getLooper());

		// A câmera só abre quando a superfície da pré-visualização existe.
		SurfaceHolder holder = getPreviewHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		decodeHandler = null;
		decodeThread.quit();
		handler.removeMessages(DECODE_SUCCEEDED);
		handler.removeMessages(DECODE_FAILED);
		cameraManager.closeDriver();
		if (!hasSurface) {
			getPreviewHolder().removeCallback(this);
		}
		super.onPause();
	}

	private SurfaceHolder getPreviewHolder() {
		return ((SurfaceView) findViewById(R.id.qrcodeCapturePreviewView)).getHolder();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			cameraManager.openDriver(holder);
		} catch (Exception e) {
			// IOException sem câmera; RuntimeException quando outro aplicativo a está usando.
			Log.e(TAG, "Camera indisponivel", e);
			sendBroadcast(new Intent(QRCodeActivity.QRCODE_DECODE_FINISH_ERROR).setPackage(getPackageName()));
			finish();
			return;
		}
		cameraManager.startPreview();
		cameraManager.requestPreviewFrame(decodeHandler, DECODE);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public ViewfinderView getViewfinder() {
		return viewfinderView;
	}

	@Override
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		getViewfinder().drawResultBitmap(barcode);
		CharSequence text = ResultHandlerFactory.makeResultHandler(this, rawResult).getDisplayContents();
		Intent intent = new Intent();
		intent.putExtra(QRCODE_RESULT, text.toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Decodifica na sua thread os quadros que a câmera entrega e responde ao Handler da Activity.
	 */
	private static final class DecodeHandler extends Handler {

		private final IDecoderActivity activity;
		private final MultiFormatReader reader = new MultiFormatReader();

		DecodeHandler(IDecoderActivity activity, Looper looper) {
			super(looper);
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message message) {
			PlanarYUVLuminanceSource source = activity.getCameraManager().buildLuminanceSource((byte[]) message.obj,
					message.arg1, message.arg2);
			try {
				Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
				Message reply = Message.obtain(activity.getHandler(), DECODE_SUCCEEDED, result);
				Bundle data = new Bundle();
				data.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
						source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
				reply.setData(data);
				reply.sendToTarget();
			} catch (ReaderException e) {
				Message.obtain(activity.getHandler(), DECODE_FAILED).sendToTarget();
			} finally {
				reader.reset();
			}
		}
	}
}
