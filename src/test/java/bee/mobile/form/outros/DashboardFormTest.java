/*
 * Robolectric tests of the dashboard: the floating button's two actions, sending a database backup
 * by e-mail, and the device utilities menu for GUID, uninstall and location. menu() fires an
 * options item on the activity and botao() presses a button of the latest alert dialog. Each is
 * followed by espera(), so the resulting screen or intent is in place before the asserts.
 */
package bee.mobile.form.outros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.form.cadastro.ClientesCadastroForm;
import bee.mobile.form.lista.ClientesForm;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

public class DashboardFormTest extends AppSincronizado {

	private void menu(int item) {
		activity.onOptionsItemSelected(new RoboMenuItem(item));
		espera();
	}

	private void botao(int qual) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(qual).performClick();
		espera();
	}

	// O botão flutuante do Dashboard abre "Nova operação" (clientes) e "Novo cliente"
	@Test
	public void botaoFlutuanteAbreNovaOperacaoENovoCliente() {
		assertTrue(abre(R.id.nav_dashboard) instanceof DashboardForm);
		View fab = activity.findViewById(R.id.fab_add);
		assertEquals(View.VISIBLE, fab.getVisibility());
		fab.performClick();
		activity.findViewById(R.id.fab_novaoperacao).performClick();
		espera();
		assertTrue(atual() instanceof ClientesForm);

		// The dashboard is reopened for the second action, while the fab reference taken earlier
		// is reused.
		abre(R.id.nav_dashboard);
		fab.performClick();
		activity.findViewById(R.id.fab_novocliente).performClick();
		espera();
		assertTrue(atual() instanceof ClientesCadastroForm);
		// The new-client screen receives CODIGO as NOVO in its arguments.
		assertEquals("NOVO", atual().getArguments().getString("CODIGO"));
	}

	// A sincronização que envia dados guarda o banco em bkpDb; "Enviar backup" o manda por e-mail ao suporte
	@Test
	public void enviaBackupAoSuporte() throws Exception {
		// A new client row gives the synchronisation something to send, so the backup list then
		// offers exactly one file.
		BeeDB.getDB3().execSQL("insert into CLIENTES (CODIGO, NOME) values (-1, 'NOVO')");
		sincronizaAgora();
		abre(R.id.nav_dashboard);
		menu(R.id.action_enviarbackup);
		ShadowAlertDialog lista = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, lista.getItems().length);
		assertTrue(lista.getItems()[0].toString().endsWith(".DB3)"));
		lista.clickOnItem(0);
		espera();
		botao(DialogInterface.BUTTON_POSITIVE); // E-mail

		// The started activity is a chooser, and the actual send intent sits in its EXTRA_INTENT.
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Arquivo DB(backup)", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// The backup goes to three recipient addresses.
		assertEquals(3, email.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		Uri arquivo = email.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(arquivo.toString(), arquivo.getPath().contains("bkpDb/R3_"));
	}

	// GUID copiado e gravado, desinstalar pede ao sistema, a localização abre no mapa
	@Test
	public void utilitariosDoAparelho() {
		abre(R.id.nav_dashboard);
		menu(R.id.action_mac);
		String guid = BeeUtils.getParamLocalStr("GUID", BeeDB.getDB3());
		// 36 characters is the length of a UUID in its usual text form: 32 hex digits plus four
		// hyphens.
		assertEquals(36, guid.length());
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(guid, clip.getPrimaryClip().getItemAt(0).getText().toString());

		menu(R.id.action_desistalar);
		botao(DialogInterface.BUTTON_POSITIVE);
		Intent desinstalar = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, desinstalar.getAction());
		assertEquals("package:bee.mobile", desinstalar.getDataString());

		// Permission, an enabled GPS provider and a fresh simulated fix are set up before the
		// menu, so a position is already available when the item is chosen.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location aqui = new Location(LocationManager.GPS_PROVIDER);
		aqui.setLatitude(-23.5);
		aqui.setLongitude(-46.25);
		aqui.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(aqui);
		menu(R.id.action_localizacao);
		Intent mapa = shadowOf(activity).getNextStartedActivity();
		// The map link puts latitude then longitude after q=, here -23.5 and -46.25.
		assertEquals("http://maps.google.com/maps?q=-23.5,-46.25", mapa.getDataString());
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size()); // com a posição, deixa de ouvir o GPS
	}
}
