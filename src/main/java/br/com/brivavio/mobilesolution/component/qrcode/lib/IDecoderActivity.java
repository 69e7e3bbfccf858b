package br.com.brivavio.mobilesolution.component.qrcode.lib;

import android.graphics.Bitmap;
import android.os.Handler;

import br.com.brivavio.mobilesolution.component.qrcode.lib.camera.CameraManager;

import com.google.zxing.Result;

/**
 * Offers access to the capture activity resources to display a viewfinder to the user.
 */
public interface IDecoderActivity {
  ViewfinderView getViewfinder();
  CameraManager getCameraManager();
  Handler getHandler();
  /**
   * Receives the decoded result together with the captured image.
   */
  void handleDecode(Result rawResult, Bitmap barcode);
}
