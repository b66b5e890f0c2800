package bee.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bee.mobile.db.Conexao;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.utils.BeeConexao;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

@RunWith(RobolectricTestRunner.class)
public class ConfigurarFormTest {

	private MainActivity activity;
	private ConfigurarForm form;

	/**
	 * Runs before each test and is also called inside a test to reopen the screen on a new
	 * MainActivity, so the fields show what was stored.
	 */
	@Before
	public void abreTelaConexao() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		NavigationView nav = activity.findViewById(R.id.nav_view);
		activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_conexao));
		// Idling the main looper lets the navigation commit; without it findFragmentById would not
		// yet return the form.
		shadowOf(Looper.getMainLooper()).idle();
		form = (ConfigurarForm) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
	}

	/**
	 * Local address and port are always the same; only the internet address, port and user vary
	 * between calls.
	 */
	private void preenche(String usuario, String endereco, String porta) {
		form.txtEndereco.setText(endereco);
		form.txtPorta.setText(porta);
		form.txtEnderecoLocal.setText("192.168.0.10");
		form.txtPortaLocal.setText("211");
		form.txtNomeUsuario.setText(usuario);
		form.txtSenha.setText("segredo");
		form.txtIdEmpresa.setText("3");
		form.txtIdVendedor.setText("17");
	}

	@Test
	public void conexaoGravadaChegaAoGetConexao() {
		preenche("MARIA", "http://127.0.0.1", "40001");
		// The button label read after this click is the connection type that must be stored in
		// CONEXAO.
		form.btnConexao.performClick();
		String tipo = form.btnConexao.getText().toString();
		form.btnGravar.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(tipo, BeeUtils.getParamLocalStr("CONEXAO", BeeDB.getDB3()));
		// true yields the internet connection and false the local one, as the expected addresses
		// show.
		Conexao internet = BeeConexao.getConexao(BeeUtils.getObj().xconfig, activity, true);
		assertEquals("127.0.0.1", internet.getEndereco());
		assertEquals(40001, internet.getPorta());
		assertEquals("MARIA", internet.getNomeUsuario());
		assertEquals("segredo", internet.getSenhaUsuario());
		assertEquals(3, internet.getIdEmpresa());
		assertEquals(17, internet.getIdVendedor());
		Conexao local = BeeConexao.getConexao(BeeUtils.getObj().xconfig, activity, false);
		assertEquals("192.168.0.10", local.getEndereco());
		assertEquals(211, local.getPorta());
		// the host reloaded the user from CONFIGLOCAL and the screen closed
		assertEquals("MARIA", BeeUtils.getObj().xconfig.cNomeUsuario);
		assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof ConfigurarForm);
	}

	@Test
	public void segundaGravacaoAlteraAUnicaLinha() {
		// No scheme here, unlike the other test, so both forms of address are covered.
		preenche("MARIA", "127.0.0.1", "40001");
		form.btnGravar.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		abreTelaConexao();
		assertEquals("127.0.0.1", form.txtEndereco.getText().toString());
		preenche("JOAO", "127.0.0.2", "40002");
		form.btnGravar.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The second save must change the existing row, so CONEXOES still holds exactly one.
		Cursor c = BeeDB.getDB3().rawQuery("select * from CONEXOES", null);
		assertEquals(1, c.getCount());
		c.close();
		Conexao conexao = BeeConexao.getConexao(BeeUtils.getObj().xconfig, activity, true);
		assertEquals("127.0.0.2", conexao.getEndereco());
		assertEquals("JOAO", conexao.getNomeUsuario());
	}

	@Test
	public void semUsuarioNaoGrava() {
		// A single space counts as no user: the screen stays open and the typed address is not
		// stored.
		preenche(" ", "127.0.0.9", "40009");
		form.btnGravar.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof ConfigurarForm);
		assertFalse("127.0.0.9".equals(BeeUtils.getConexaoStr("ENDERECO", BeeDB.getDB3())));
	}
}
