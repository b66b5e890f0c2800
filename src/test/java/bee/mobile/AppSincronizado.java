/*
 * Gives each test a freshly synced app. Before each test it starts the substitute ERP server with
 * its data file, resets state shared across tests, builds MainActivity, and drives the Conexão and
 * Sincronizar screens as a user would. Subclasses open screens with abre, read the shown fragment
 * with atual, and run queued main-thread work with espera, since that work runs only when the main
 * looper is idled. After each test, para waits for BeeLoading threads before stopping the server.
 */
package bee.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import bee.mobile.form.outros.MainActivity;
import bee.mobile.utils.BeeLoading;
import erp.servidor.ServidorErp;

/**
 * Base dos testes das tarefas: o aplicativo como um usuário novo o deixa depois de apontar a
 * conexão para o servidor ERP substituto (tela Conexão) e sincronizar (tela Sincronizar).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppSincronizado {

	protected ServidorErp servidor;
	protected MainActivity activity;

	@Before
	public void sincroniza() throws Exception {
		// The chosen port is read back later with getPorta and typed into the connection screen.
		servidor = ServidorErp.start(0, "stubs/erp-server/dados.json");
		// como no aparelho, as pastas públicas ficam no armazenamento externo; e o FileProvider guarda as
		// pastas do primeiro teste da JVM, enquanto cada teste do Robolectric tem as suas
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// Clears FileProvider's static path cache by reflection, so each test resolves paths under
		// its own directories.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		conectaESincroniza(activity, servidor.getPorta());
	}

	/** O que o usuário novo faz: aponta a conexão para o servidor (tela Conexão) e sincroniza (tela Sincronizar). */
	public static void conectaESincroniza(MainActivity activity, int porta) throws Exception {
		// Reports a connected Wi-Fi network so the app's connectivity checks pass.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		ConfigurarForm conexao = abre(activity, R.id.nav_conexao);
		conexao.txtEnderecoLocal.setText("127.0.0.1");
		conexao.txtPortaLocal.setText(String.valueOf(porta));
		conexao.txtNomeUsuario.setText("VENDEDOR");
		conexao.txtSenha.setText("1234");
		conexao.txtIdEmpresa.setText("1");
		conexao.txtIdVendedor.setText("12");
		// Clicked only when the label differs from "LOCAL", so a screen already showing LOCAL is
		// left as it is.
		if (!"LOCAL".equals(conexao.btnConexao.getText().toString())) {
			conexao.btnConexao.performClick();
		}
		conexao.btnGravar.performClick();
		// Runs the work that Gravar queued before the next screen is opened.
		shadowOf(Looper.getMainLooper()).idle();

		sincronizaNaTela(activity);
		// Leaves Sincronizar, and idle lets the screen change settle.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Abre Sincronizar, toca "Sincronizar" e espera o fim; devolve o que o servidor ERP recebeu. */
	protected String sincronizaAgora() throws Exception {
		return sincronizaNaTela(activity);
	}

	private static String sincronizaNaTela(MainActivity activity) throws Exception {
		// Path relative to the working directory, where the server writes what it received.
		File recebidos = new File("target", "erp-recebidos.json");
		// Deleting first stops a file from an earlier sync being read as this one's. If nothing
		// arrives, "{}" is returned.
		recebidos.delete(); // o servidor só o regrava quando recebe algo
		AtualizarNovoForm sinc = abre(activity, R.id.nav_sincronizar);
		sinc.btnAtualizar.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Polls up to 1200 times, 50 ms apart (about 60 s), until btnAtualizar is enabled again.
		// The looper is idled each pass so the sync's posted results can run.
		for (int i = 0; i < 1200 && !sinc.btnAtualizar.isEnabled(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("sincronização não terminou", sinc.btnAtualizar.isEnabled());
		return recebidos.exists() ? new String(Files.readAllBytes(recebidos.toPath()), StandardCharsets.UTF_8) : "{}";
	}

	@After
	public void para() throws InterruptedException {
		// Waits before stopping the server so loading threads are parked when the test ends.
		esperaAguarde();
		servidor.stop();
	}

	/**
	 * Espera as threads de "Aguarde!" do aplicativo (BeeLoading) chegarem ao seu Looper: enquanto
	 * abrem o diálogo, mexem nos caches de views que o Robolectric limpa ao fim de cada teste.
	 */
	public static void esperaAguarde() throws InterruptedException {
		// Each live BeeLoading.ExecutaMsg thread gets up to 300 waits of 10 ms (3 s) until its
		// stack shows MessageQueue.next, meaning it is waiting in its looper. Other threads are
		// skipped at once.
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (int i = 0; i < 300 && t instanceof BeeLoading.ExecutaMsg && !Arrays.toString(t.getStackTrace()).contains("MessageQueue.next"); i++)
				Thread.sleep(10);
	}

	/** Abre o item da gaveta e devolve a tela que ele mostra. */
	protected <T extends Fragment> T abre(int itemGaveta) {
		return abre(activity, itemGaveta);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T abre(MainActivity activity, int itemGaveta) {
		NavigationView gaveta = activity.findViewById(R.id.nav_view);
		// Calls the drawer handler directly with the menu item instead of tapping the drawer.
		activity.onNavigationItemSelected(gaveta.getMenu().findItem(itemGaveta));
		shadowOf(Looper.getMainLooper()).idle();
		// The unchecked cast fails only where the caller assigns the result to a different
		// fragment type.
		return (T) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
	}

	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T atual() {
		return (T) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
	}

	protected void espera() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
