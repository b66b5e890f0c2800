/*
 * Prints under Robolectric with native graphics. A shadowed Bluetooth adapter is enabled with one
 * bonded device named IMPRESSORA, local config sets printer fields, and a test-print report is
 * opened through BeeUtils.navegacao. What was sent to the printer is read back from
 * zebra-001122334455.prn in the app files dir. One test prints on the saved default; one picks the
 * printer from the list and saves it as default. A third generates bank slips for a sale with two
 * installments. It checks the BOLETO rows and the size of the report bitmap.
 */
package bee.mobile.form.relatorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import bee.mobile.AppSincronizado;
import bee.mobile.form.outros.ListaDispositivosBluetooth;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.R;
import bee.mobile.utils.BeeBoletoUtil;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImpressaoTest {

	@After
	public void esperaAguarde() throws InterruptedException {
		// This class does not extend AppSincronizado, so it calls that class's shared wait after
		// every test itself.
		AppSincronizado.esperaAguarde();
	}

	// Test print on the saved default printer (type 1, Zebra): BeeRelatorio finds the paired
	// device by name, connects and sends the report bitmap (576 dots = 72 bytes a row).
	@Test
	public void testeDeImpressaoNaImpressoraPadrao() throws Exception {
		// The saved default is the device's name and MAC joined by a semicolon, matching the
		// bonded device.
		MainActivity activity = abreComImpressoraPareada("IMPRESSORA;00:11:22:33:44:55");
		imprimeTeste(true);

		// The output file name is the MAC without its colons.
		String impresso = new String(Files.readAllBytes(new File(activity.getFilesDir(), "zebra-001122334455.prn").toPath()));
		assertTrue(impresso.startsWith("! U1 JOURNAL"));
		// Each bitmap row is 576 dots, and 576 / 8 = 72 bytes, so the ^GFA graphic carries 72 as
		// its bytes-per-row field.
		assertTrue(impresso.contains("^GFA,") && impresso.contains(",72,"));
		assertTrue(ImpressaoPedidoTest.impressoTemPontos(activity.getFilesDir()));
	}

	// Without a default printer: "Listar dispositivos?" -> the paired list -> tap -> the report
	// connects, prints and offers to keep the printer as default.
	@Test
	public void escolheImpressoraNaListaEGuardaComoPadrao() throws Exception {
		// With no saved default, the report has to ask before listing devices.
		MainActivity activity = abreComImpressoraPareada("");
		imprimeTeste(false);
		clicaSim("Listar dispositivos?");
		shadowOf(Looper.getMainLooper()).idle();

		// The device list replaces the content of nav_host_fragment, so it is fetched there.
		ListaDispositivosBluetooth lista = (ListaDispositivosBluetooth) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
		ListView lv = (ListView) lista.getView();
		// Taps the first and only bonded device: position 0, id 0.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(ImpressaoPedidoTest.impressoTemPontos(activity.getFilesDir()));
		// The offer to save comes only after printing; answering yes writes name;MAC to
		// impressorapadrao.
		clicaSim("Marcar dispositivos como padrão?");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("IMPRESSORA;00:11:22:33:44:55", BeeUtils.getParamLocalStr("impressorapadrao", BeeDB.getDB3()));
	}

	/**
	 * Searches every shown dialog, not just the latest, because several can be open; it matches
	 * the message by substring and fails if none matches.
	 */
	private void clicaSim(String pergunta) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(pergunta)) {
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				return;
			}
		}
		throw new AssertionError("sem a pergunta " + pergunta);
	}

	/**
	 * The activity is built before the Bluetooth shadows and configlocal are set up, so the report
	 * opened later sees them.
	 */
	private MainActivity abreComImpressoraPareada(String padrao) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice impressora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(impressora).setName("IMPRESSORA");
		shadowOf(impressora).setBondState(BluetoothDevice.BOND_BONDED);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(impressora));
		// The default is passed as a bound parameter, with fixed printer type, paper and copies
		// columns.
		BeeDB.getDB3().execSQL("update configlocal set impressorapadrao = ?, impressoratipo = 1, impressorapapel = 7, impressoravias = 0", new Object[]{padrao});
		return activity;
	}

	/**
	 * imprimirAutomatico makes the report print as soon as it opens; the last flag decides whether
	 * it asks to save the printer.
	 */
	private void imprimeTeste(boolean naoPerguntarPadrao) {
		Bundle b = new Bundle();
		b.putSerializable("CONFIG", BeeUtils.getObj().xconfig);
		b.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtTesteImpressao);
		b.putBoolean("imprimirAutomatico", true);
		b.putBoolean("naoMostrarPerguntaSalvarImpressora", naoPerguntarPadrao);
		BeeUtils.navegacao(BeeRelatorio.class, b);
		// Runs the navigation and the printing it triggers before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Boleto of a sale with two custom installments (condition 999, PedidoListaForm's "Boleto"): one
	// BOLETO row per PARCELA row with due date, value and bar code, then the report with one slip each.
	@Test
	public void boletoDaVendaParcelada() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SQLiteDatabase user = BeeDB.getDB3_user(true);
		// Bank parameters live in the user database; bank 237 becomes the start of each bar code.
		user.execSQL("create table PAR_MOBILE_BOLETO (ID_BANCO TEXT, NR_AGENCIA TEXT, NR_CONTACORRENTE TEXT, NR_CARTEIRA TEXT, DS_CEDENTE TEXT)");
		user.execSQL("insert into PAR_MOBILE_BOLETO values ('237', '1234', '12345', '9', 'EMPRESA TESTE')");
		SQLiteDatabase db3 = BeeDB.getDB3();
		// Sale 5 totals 300 with condition 999, split into two installments of 150.
		db3.execSQL("insert into pedido (pedido, cliente, data, condicao, vlrliquido, vl_desconto_boleto) values (5, 1, '01/03/2025', '999', 300, 0)");
		db3.execSQL("insert into parcela (pedido, parcela, datavenc, vlrparcela) values (5, 1, '10/03/25', 150), (5, 2, '09/04/25', 150)");

		BeeBoletoUtil.preparaGeraBoleto(5, false, activity, null, BeeUtils.getObj().xconfig);
		// Lets the slip generation and the report navigation run.
		shadowOf(Looper.getMainLooper()).idle();

		Cursor c = db3.rawQuery("select dt_datavenc, vl_liquido, cd_barra from boleto where id_pedido = 5 order by id_parcela", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// The installment's two-digit year 25 is stored as 2025.
		assertEquals("10/03/2025", c.getString(0));
		assertEquals(150f, c.getFloat(1), 0.001);
		// bank, currency, (check digit), factor 1016 and R$ 150,00
		assertEquals("2379", c.getString(2).substring(0, 4));
		// Characters 5 to 18 are the four-digit factor 1016 followed by ten digits of cents:
		// 150,00 becomes 0000015000.
		assertEquals("10160000015000", c.getString(2).substring(5, 19));
		c.close();

		// The slip report is the fragment shown in nav_host_fragment.
		BeeRelatorio relatorio = (BeeRelatorio) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
		assertEquals(576, relatorio.mBitmap.getWidth());
		// Worked out: (576 * 2 + 300) * 2 - 150 = 1452 * 2 - 150 = 2754 pixels for the two slips.
		assertEquals((576 * 2 + 300) * 2 - 150, relatorio.mBitmap.getHeight());
		// escuros counts dark pixels, so more than zero means something was drawn.
		assertTrue(RelatorioTest.escuros(relatorio) > 0);
	}
}
