/*
 * Tests the local configuration screen on a synced app. Saving writes a single CONFIGLOCAL row
 * with vendor, company and image sync settings. A user change is refused while local data waits to
 * be sent; once that data is removed, the change clears the update dates and the dialog leads to
 * the connection screen.
 */
package bee.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

public class ConfiguracaoLocalFormTest extends AppSincronizado {

	/**
	 * Reads one CONFIGLOCAL column as text from the DB3 database.
	 */
	private String config(String coluna) {
		return BeeUtils.getParamLocalStr(coluna, BeeDB.getDB3());
	}

	/**
	 * Fills vendor 17, company 1 and the given user, then saves; used by both steps of the
	 * user-change test.
	 */
	private void gravaUsuario(String usuario) {
		ConfiguracaoLocalForm tela = abre(R.id.nav_configurar);
		tela.txtIdVendedor.setText("17");
		tela.txtIdEmpresa.setText("1");
		tela.txtNomeUsuario.setText(usuario);
		tela.btnGravar.performClick();
		espera();
	}

	// Vendedor, empresa e sincronização de imagens ficam na linha de CONFIGLOCAL
	@Test
	public void gravaConfiguracaoLocal() {
		ConfiguracaoLocalForm tela = abre(R.id.nav_configurar);
		tela.txtIdVendedor.setText("17");
		tela.txtIdEmpresa.setText("1");
		tela.swtHabilitarSincronizacaoImagemServico.setChecked(true);
		tela.btnGravar.performClick();
		espera();

		assertEquals("Configurações do aplicativo salvas com sucesso!", ShadowToast.getTextOfLatestToast());
		// Saving keeps exactly one row rather than adding another.
		assertEquals(1, BeeUtils.getCount("select * from CONFIGLOCAL", BeeDB.getDB3()));
		assertEquals("17", config("ID_VENDEDOR"));
		assertEquals("1", config("habilitasincronizacaoimagemservico"));
		// The type is not set by the test, so "A" is what saving stores by itself.
		assertEquals("A", config("tiposincronizacaoimagemservico"));
		assertEquals("VENDEDOR", config("USUARIO"));
	}

	// A troca de usuário é recusada com dados pendentes; sem eles, força nova sincronização e oferece a senha
	@Test
	public void trocaUsuarioSoSemPendencias() {
		// A client with a negative code, like clients created on the device, counts as pending
		// data.
		BeeDB.getDB3().execSQL("insert into CLIENTES (CODIGO, NOME) values (-1, 'NOVO')");
		gravaUsuario("OUTRO");
		assertEquals("VENDEDOR", config("USUARIO"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Não é possivel alterar o Usuário"));

		// sem pendências: nem o cliente novo nem a consignação importada, que vai ao ERP a cada sincronização
		BeeDB.getDB3().execSQL("delete from CLIENTES");
		BeeDB.getDB3().execSQL("delete from PEDIDO");
		String att = BeeUtils.getObj().xconfig.cNomeDbAtt;
		// Precondition: the sync left update dates in EMPRESA_CAD of the att database, so the
		// later zero count shows the user change cleared them.
		assertTrue(BeeUtils.getCount("select * from EMPRESA_CAD where DT_ATUALIZACAO is not null", BeeDB.getDB(att)) > 0);
		gravaUsuario("OUTRO");
		assertEquals("OUTRO", config("USUARIO"));
		assertEquals(0, BeeUtils.getCount("select * from EMPRESA_CAD where DT_ATUALIZACAO is not null", BeeDB.getDB(att)));
		// The dialog's positive button must lead to the connection screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		espera();
		assertTrue(atual() instanceof ConfigurarForm);
	}
}
