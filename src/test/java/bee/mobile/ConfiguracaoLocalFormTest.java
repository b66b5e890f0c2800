package bee.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

public class ConfiguracaoLocalFormTest extends AppSincronizado {

	private String config(String coluna) {
		return BeeUtils.getParamLocalStr(coluna, BeeDB.getDB3());
	}

	private void gravaUsuario(String usuario) {
		ConfiguracaoLocalForm tela = abre(R.id.nav_configurar);
		tela.txtIdVendedor.setText("17");
		tela.txtIdEmpresa.setText("1");
		tela.txtNomeUsuario.setText(usuario);
		tela.btnGravar.performClick();
		espera();
	}

	private static String mensagem() {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		return dialogo == null ? "" : shadowOf(dialogo).getMessage().toString();
	}

	/** Espera o aviso do fim da limpeza das imagens e devolve o passo mais longo da thread da tela nesse tempo. */
	private static long esperaImagensApagadas() throws InterruptedException {
		long maior = 0;
		for (int i = 0; i < 600 && !mensagem().equals("As imagens do aplicativo foram apagadas!"); i++) {
			long inicio = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idle();
			maior = Math.max(maior, System.currentTimeMillis() - inicio);
			Thread.sleep(50);
		}
		assertEquals("As imagens do aplicativo foram apagadas!", mensagem());
		return maior;
	}

	// Vendedor, empresa e sincronização de imagens ficam na linha de CONFIGLOCAL; as imagens são apagadas sem travar a tela
	@Test
	public void gravaConfiguracaoLocal() throws InterruptedException {
		ConfiguracaoLocalForm tela = abre(R.id.nav_configurar);
		tela.txtIdVendedor.setText("17");
		tela.txtIdEmpresa.setText("1");
		tela.swtHabilitarSincronizacaoImagemServico.setChecked(true);
		tela.btnGravar.performClick();
		espera();

		assertEquals("Configurações do aplicativo salvas com sucesso!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, BeeUtils.getCount("select * from CONFIGLOCAL", BeeDB.getDB3()));
		assertEquals("17", config("ID_VENDEDOR"));
		assertEquals("1", config("habilitasincronizacaoimagemservico"));
		assertEquals("A", config("tiposincronizacaoimagemservico"));
		assertEquals("VENDEDOR", config("USUARIO"));

		tela.btnLimparImagens.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(esperaImagensApagadas() < 5000);
	}

	// Na nova comunicação o vendedor em branco é recusado, e a empresa em branco é preenchida pela EMPRESA_CAD
	@Test
	public void exigeECompletaOsCodigosDaNovaComunicacao() {
		ConfiguracaoLocalForm tela = abre(R.id.nav_configurar);
		tela.txtIdVendedor.setText("");
		tela.btnGravar.performClick();
		espera();
		assertEquals("Você precisa informar um código de vendedor.", mensagem());
		assertEquals("12", config("ID_VENDEDOR"));

		tela.txtIdVendedor.setText("99");
		tela.txtIdEmpresa.setText("");
		tela.swtUtilizaNovaComunicacao.performClick();
		tela.swtUtilizaNovaComunicacao.performClick();
		assertEquals("1|12", tela.txtIdEmpresa.getText() + "|" + tela.txtIdVendedor.getText());
	}

	// A troca de usuário é recusada com dados pendentes; sem eles, força nova sincronização e oferece a senha
	@Test
	public void trocaUsuarioSoSemPendencias() {
		BeeDB.getDB3().execSQL("insert into CLIENTES (CODIGO, NOME) values (-1, 'NOVO')");
		gravaUsuario("OUTRO");
		assertEquals("VENDEDOR", config("USUARIO"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Não é possivel alterar o Usuário"));

		// sem pendências: nem o cliente novo nem a consignação importada, que vai ao ERP a cada sincronização
		BeeDB.getDB3().execSQL("delete from CLIENTES");
		BeeDB.getDB3().execSQL("delete from PEDIDO");
		String att = BeeUtils.getObj().xconfig.cNomeDbAtt;
		assertTrue(BeeUtils.getCount("select * from EMPRESA_CAD where DT_ATUALIZACAO is not null", BeeDB.getDB(att)) > 0);
		gravaUsuario("OUTRO");
		assertEquals("OUTRO", config("USUARIO"));
		assertEquals(0, BeeUtils.getCount("select * from EMPRESA_CAD where DT_ATUALIZACAO is not null", BeeDB.getDB(att)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		espera();
		assertTrue(atual() instanceof ConfigurarForm);
	}
}
