package bee.mobile.utils.comunicacao;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import bee.mobile.utils.BeeMsg;

/**
 * Barcode/QR reader: decodes the camera preview frames with zxing. The code goes back in the
 * result extras "tipo" = "QRCODE" and "resultado_leitor", with ID_ORDEMSERVICO and
 * ID_ORDEMSERVICOITEM echoed. With LEITOR_AUTOMATICO the first code read is returned at once;
 * otherwise it is shown and returned by "Confirmar". Back returns no data.
 */
public class LeitorCamera extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceView surface;
	private TextView lbCodigo;
	private Button btnConfirmar;
	private final MultiFormatReader leitor = new MultiFormatReader();
	private boolean automatico;
	private String codigo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		automatico = getIntent().getBooleanExtra("LEITOR_AUTOMATICO", false);

		LinearLayout tela = new LinearLayout(this);
		tela.setOrientation(LinearLayout.VERTICAL);
		surface = new SurfaceView(this);
		surface.getHolder().addCallback(this);
		tela.addView(surface, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		lbCodigo = new TextView(this);
		lbCodigo.setText("Aponte a câmera para o código");
		lbCodigo.setPadding(16, 16, 16, 16);
		tela.addView(lbCodigo);
		btnConfirmar = new Button(this);
		btnConfirmar.setText("Confirmar");
		btnConfirmar.setEnabled(false);
		btnConfirmar.setVisibility(automatico ? View.GONE : View.VISIBLE);
		btnConfirmar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				retorna();
			}
		});
		tela.addView(btnConfirmar);
		setContentView(tela);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
		else
			abreCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			abreCamera();
		} else {
			BeeMsg.showToast(this, "Sem permissão para usar a câmera.");
			finish();
		}
	}

	private void abreCamera() {
		if (camera != null)
			return;
		try {
			camera = Camera.open();
			camera.setPreviewCallback(this);
			if (surface.getHolder().getSurface().isValid())
				surfaceCreated(surface.getHolder());
		} catch (Exception e) {
			BeeMsg.showToast(this, "Não foi possível abrir a câmera.");
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null)
			return;
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** Each preview frame (NV21: luminance first) is tried; a frame without a code is skipped. */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (data == null || (codigo != null && automatico))
			return;
		Camera.Size s = cam.getParameters().getPreviewSize();
		try {
			PlanarYUVLuminanceSource fonte = new PlanarYUVLuminanceSource(data, s.width, s.height, 0, 0, s.width, s.height, false);
			lido(leitor.decode(new BinaryBitmap(new HybridBinarizer(fonte))).getText());
		} catch (ReaderException e) {
			// nenhum codigo neste quadro
		} finally {
			leitor.reset();
		}
	}

	private void lido(String texto) {
		codigo = texto;
		lbCodigo.setText(texto);
		if (automatico)
			retorna();
		else
			btnConfirmar.setEnabled(true);
	}

	private void retorna() {
		Intent data = new Intent();
		data.putExtra("tipo", "QRCODE");
		data.putExtra("resultado_leitor", codigo);
		data.putExtra("ID_ORDEMSERVICO", getIntent().getIntExtra("ID_ORDEMSERVICO", 0));
		data.putExtra("ID_ORDEMSERVICOITEM", getIntent().getIntExtra("ID_ORDEMSERVICOITEM", 0));
		setResult(RESULT_OK, data);
		finish();
	}
}
