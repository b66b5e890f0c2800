/*
 * Drives the reports menu. The toca helper clicks an entry by its exact text. Three tests open the
 * sales history, load the Nexus page into a WebView and print a load settlement report. A custom
 * Canvas shadow records every drawText string, so the report's content can be checked.
 */
package bee.mobile.form.outros;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.utils.BeeDB;

public class RelatoriosFormTest extends AppSincronizado {

	/** Toca a entrada do menu de relatórios com o texto dado. */
	private void toca(String entrada) {
		// Clicks the first entry whose item equals the text, then waits. If no entry matches, the
		// test fails with the missing entry's name.
		ListView lista = atual().getView().findViewById(R.id.listview);
		for (int i = 0; i < lista.getCount(); i++) {
			if (entrada.equals(lista.getItemAtPosition(i))) {
				// The click needs no row view, so null is passed with the position as the id.
				lista.performItemClick(null, i, i);
				espera();
				return;
			}
		}
		throw new AssertionError("sem a entrada " + entrada);
	}

	@Test
	public void abreOHistoricoDeVendas() {
		abre(R.id.nav_relatorio);
		toca("Histórico de vendas");
		assertTrue(atual() instanceof HistoricoVendasForm);
	}

	@Test
	public void nexusCarregaAPaginaDoServidorConfigurado() {
		// Sets the company and its DS_TNC value before the menu is opened.
		BeeDB.getDB3().execSQL("update CONFIGLOCAL set ID_EMPRESA = 1");
		BeeDB.getDB3_user().execSQL("update EMPRESA_CAD set DS_TNC = 'TNCSAELETRONICOS1884'");
		abre(R.id.nav_relatorio);
		toca("Nexus - Carteira cliente");
		WebView pagina = (WebView) ((NexusForm) atual()).getView();
		String url = shadowOf(pagina).getLastLoadedUrl();
		// The URL points at the test server's port with company 1, and the user VENDEDOR appears
		// at its end.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + servidor.getPorta() + "/nexus/frmCarteiraCliente?empresa=1&vendedor="));
		assertTrue(url, url.endsWith("&usuario=VENDEDOR"));
	}

	/** Guarda os textos que os relatórios escrevem no Canvas. */
	@Implements(Canvas.class)
	public static class CanvasTextos extends ShadowLegacyCanvas {
		/**
		 * Static, so the test can read it through the class. It collects every drawText call in
		 * this JVM.
		 */
		static final List<String> textos = new ArrayList<>();

		@Implementation
		protected void drawText(String texto, float x, float y, Paint paint) {
			// Records the text before delegating, so drawing still behaves as in the base shadow.
			textos.add(texto);
			super.drawText(texto, x, y, paint);
		}
	}

	// "Cargas", a carga 501: a prestação de contas lista a nota à vista e a nota a prazo.
	@Test
	@Config(shadows = CanvasTextos.class)
	public void prestacaoDeContasListaOsDocumentosDaCarga() {
		abre(R.id.nav_relatorio);
		toca("Cargas");
		// Picks the first load offered in the dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		espera();
		assertTrue(atual() instanceof BeeRelatorio);
		String textos = CanvasTextos.textos.toString();
		// List.toString separates elements with ", ", so each label and its document number appear
		// side by side.
		assertTrue(textos, textos.contains("Documento(s) a vista:, 1001") && textos.contains("Documento(s) a prazo:, 1002"));
	}
}
