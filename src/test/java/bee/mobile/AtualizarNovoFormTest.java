package bee.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileReader;
import java.io.Reader;

import bee.mobile.form.outros.MainActivity;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;
import erp.servidor.ServidorErp;

/**
 * Sync tests against a local ERP server loaded from the stub data. Each test writes the connection
 * straight into CONEXOES and CONFIGLOCAL instead of filling in the connection screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AtualizarNovoFormTest {

	private static final String DADOS = "stubs/erp-server/dados.json";

	private ServidorErp servidor;
	private MainActivity activity;
	private JsonObject usuario;

	@Before
	public void inicia() throws Exception {
		// Port 0 lets the server choose a free port.
		servidor = ServidorErp.start(0, DADOS);
		try (Reader r = new FileReader(DADOS)) {
			// The first user in the stub data supplies the login and password, so the app's
			// credentials match what the server accepts.
			usuario = JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("usuarios").get(0).getAsJsonObject();
		}
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the device is on Wi-Fi (Robolectric's default network is a slow mobile one)
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void para() {
		servidor.stop();
	}

	/** The LAN connection to the stand-in, as the connection screen would save it. */
	private void configura(String senha) {
		// Leaves exactly one connection row, the one the app will use.
		BeeDB.getDB3().execSQL("delete from CONEXOES");
		BeeDB.getDB3().execSQL("insert into CONEXOES (ENDERECO_LOCAL, PORTA_LOCAL, SENHA) values (?,?,?)",
				new Object[]{"127.0.0.1", String.valueOf(servidor.getPorta()), senha});
		BeeDB.getDB3().execSQL("update CONFIGLOCAL set USUARIO = ?, CONEXAO = 'LOCAL'", new Object[]{usuario.get("usuario").getAsString()});
		// Reloads so the activity reads the connection just written.
		activity.recarregaAtividade();
	}

	/** Opens the screen with "start now" and waits until the task has given the controls back. */
	private AtualizarNovoForm sincroniza() throws InterruptedException {
		// true starts the sync at once, without a tap on the button.
		AtualizarNovoForm.executa(activity, BeeUtils.getObj().xconfig, true);
		shadowOf(Looper.getMainLooper()).idle();
		AtualizarNovoForm form = (AtualizarNovoForm) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
		// Waits at most 1200 × 50 ms = 60 s for the button to be enabled again.
		for (int i = 0; i < 1200 && !form.btnAtualizar.isEnabled(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("sincronização não terminou", form.btnAtualizar.isEnabled());
		return form;
	}

	@Test
	public void sincronizaComOServidorErp() throws Exception {
		configura(usuario.get("senha").getAsString());
		String log = sincroniza().txtLog.getText().toString();

		assertTrue(log, log.contains("Finalizado processo de sincronização"));
		assertFalse(log, log.contains("Falha"));
		assertFalse(log, log.contains("Erro"));
		// the import filled the user's database
		assertTrue(BeeUtils.tabelaExiste(BeeDB.getDB3_user(), "EMPRESA_CAD"));
		assertTrue(BeeUtils.getCount("select * from EMPRESA_CAD", BeeDB.getDB3_user()) > 0);
	}

	@Test
	public void senhaErradaParaNaAutenticacao() throws Exception {
		configura("senha-errada");
		String log = sincroniza().txtLog.getText().toString();

		assertTrue(log, log.contains("Falha na autenticação"));
		// A failed login must not create the user's tables. This relies on each test starting with
		// an empty user database.
		assertFalse(BeeUtils.tabelaExiste(BeeDB.getDB3_user(), "EMPRESA_CAD"));
	}

	@Test
	public void servidorForaDoArParaASincronizacao() throws Exception {
		configura(usuario.get("senha").getAsString());
		// Stopped before syncing, so the connection attempt is refused.
		servidor.stop();
		String log = sincroniza().txtLog.getText().toString();

		assertTrue(log, log.contains("Não foi possível obter a conexão com o servidor"));
		assertFalse(BeeUtils.tabelaExiste(BeeDB.getDB3_user(), "EMPRESA_CAD"));
	}
}
