package bee.mobile.form.relatorio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import bee.mobile.form.outros.MainActivity;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

@RunWith(RobolectricTestRunner.class)
public class ImpressaoTest {

	// Test print on the saved default printer (type 1, Zebra): BeeRelatorio finds the paired
	// device by name, connects and sends the report bitmap (576 dots = 72 bytes a row).
	@Test
	public void testeDeImpressaoNaImpressoraPadrao() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice impressora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(impressora).setName("IMPRESSORA");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(impressora));
		BeeDB.getDB3().execSQL("update configlocal set impressorapadrao = 'IMPRESSORA;00:11:22:33:44:55', impressoratipo = 1, impressorapapel = 7, impressoravias = 0");

		Bundle b = new Bundle();
		b.putSerializable("CONFIG", BeeUtils.getObj().xconfig);
		b.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtTesteImpressao);
		b.putBoolean("imprimirAutomatico", true);
		b.putBoolean("naoMostrarPerguntaSalvarImpressora", true);
		BeeUtils.navegacao(BeeRelatorio.class, b);
		shadowOf(Looper.getMainLooper()).idle();

		String impresso = new String(Files.readAllBytes(new File(activity.getFilesDir(), "zebra-001122334455.prn").toPath()));
		assertTrue(impresso.startsWith("! U1 JOURNAL"));
		assertTrue(impresso.contains("^GFA,") && impresso.contains(",72,"));
	}
}
