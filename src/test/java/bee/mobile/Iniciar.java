package bee.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.outros.SplashActivity;
import erp.servidor.ServidorErp;

/**
 * Inicia o aplicativo sob o Robolectric, o hospedeiro aqui: sobe o servidor ERP substituto, abre a
 * SplashActivity, roda o looper até ela abrir a MainActivity e mostra o que o usuário vê (os itens da
 * gaveta e os textos da tela atual), gravando a janela em target/inicio.png. Os argumentos seguintes à
 * porta são itens da gaveta (ex.: nav_conexao) abertos em sequência, cada tela mostrada e gravada em
 * target/inicio-&lt;item&gt;.png.
 *
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=bee.mobile.Iniciar -Dexec.args="40001"
 */
public class Iniciar {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// a classe de execução roda no carregador de classes do Robolectric: os argumentos vão por propriedade
		System.setProperty("bee.iniciar", String.join(" ", args));
		// Runs Execucao through JUnit so the Robolectric runner builds the Android environment
		// that plain main does not have.
		Result r = JUnitCore.runClasses(Execucao.class);
		for (Failure f : r.getFailures()) {
			System.out.println(f.getTrace());
		}
		// Exit code is 0 only when the run passed, so a calling script can test the result.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "pt-rBR-w360dp-h640dp-xhdpi")
	public static class Execucao {

		@Test
		public void executa() throws Exception {
			// With no arguments the property is "" and split gives one empty string, so
			// argumentos[0] is "" and the port falls back to 40001.
			String[] argumentos = System.getProperty("bee.iniciar", "").trim().split("\\s+");
			int porta = argumentos[0].length() > 0 ? Integer.parseInt(argumentos[0]) : 40001;
			ServidorErp servidor = ServidorErp.start(porta, "stubs/erp-server/dados.json");
			// The port reported by the server is the one printed and later used for sincroniza,
			// not the parsed value.
			System.out.println("Servidor ERP substituto em 127.0.0.1:" + servidor.getPorta());
			try {
				SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
				// Runs two seconds of main-looper time so the splash reaches the point where it
				// starts the next activity, whose Intent builds MainActivity.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				Intent proxima = shadowOf(splash).getNextStartedActivity();
				MainActivity main = Robolectric.buildActivity(MainActivity.class, proxima).setup().get();
				// o aparelho está no Wi-Fi (a rede padrão do Robolectric é uma móvel lenta, que a sincronização recusa)
				shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
						ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
				shadowOf(Looper.getMainLooper()).idle();
				mostra(main, "inicio");
				NavigationView gaveta = main.findViewById(R.id.nav_view);
				// Index 0 is the port; each later argument is either "sincroniza" or a drawer item
				// id name, handled in order and captured after each step.
				for (int i = 1; i < argumentos.length; i++) {
					if ("sincroniza".equals(argumentos[i])) {
						AppSincronizado.conectaESincroniza(main, servidor.getPorta());
					} else {
						// A name that is not a resource id gives 0, which matches no drawer item.
						int id = main.getResources().getIdentifier(argumentos[i], "id", main.getPackageName());
						main.onNavigationItemSelected(gaveta.getMenu().findItem(id));
						shadowOf(Looper.getMainLooper()).idle();
					}
					mostra(main, "inicio-" + argumentos[i]);
				}
			} finally {
				servidor.stop();
			}
		}

		/**
		 * Prints the title, the visible drawer items and the texts of the current screen, then
		 * saves the window as target/<nome>.png.
		 */
		private void mostra(MainActivity main, String nome) throws Exception {
			System.out.println("== " + main.getClass().getSimpleName() + " | " + main.getSupportActionBar().getTitle());
			System.out.println("-- gaveta:");
			Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (item.isVisible()) {
					System.out.println("   " + item.getTitle() + (item.isEnabled() ? "" : " (desabilitado)"));
				}
			}
			System.out.println("-- tela:");
			Fragment tela = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
			// When the host fragment is a NavHostFragment, the screen shown is its primary
			// navigation child.
			if (tela instanceof NavHostFragment) {
				tela = tela.getChildFragmentManager().getPrimaryNavigationFragment();
			}
			textos(tela.getView());
			View janela = main.getWindow().getDecorView();
			// The window size follows the @Config qualifiers: 360x640 dp at xhdpi (density 2)
			// gives a 720x1280 px bitmap.
			Bitmap bmp = Bitmap.createBitmap(janela.getWidth(), janela.getHeight(), Bitmap.Config.ARGB_8888);
			janela.draw(new Canvas(bmp));
			janela.draw(new Canvas(bmp));
			// The target directory must already exist; FileOutputStream does not create it.
			File png = new File("target", nome + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("-- captura: " + png.getAbsolutePath());
		}

		/**
		 * Depth-first walk printing non-empty texts; a view that is not VISIBLE is skipped
		 * together with all its children.
		 */
		private void textos(View v) {
			if (v == null || v.getVisibility() != View.VISIBLE) {
				return;
			}
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				System.out.println("   " + ((TextView) v).getText());
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					textos(((ViewGroup) v).getChildAt(i));
				}
			}
		}
	}
}
