package bee.mobile.form.outros;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.utils.BeeDB;

public class RelatoriosFormTest extends AppSincronizado {

	/** Toca a entrada do menu de relatórios com o texto dado. */
	private void toca(String entrada) {
		ListView lista = atual().getView().findViewById(R.id.listview);
		for (int i = 0; i < lista.getCount(); i++) {
			if (entrada.equals(lista.getItemAtPosition(i))) {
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
		BeeDB.getDB3().execSQL("update CONFIGLOCAL set ID_EMPRESA = 1");
		BeeDB.getDB3_user().execSQL("update EMPRESA_CAD set DS_TNC = 'TNCSAELETRONICOS1884'");
		abre(R.id.nav_relatorio);
		toca("Nexus - Carteira cliente");
		WebView pagina = (WebView) ((NexusForm) atual()).getView();
		String url = shadowOf(pagina).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:" + servidor.getPorta() + "/nexus/frmCarteiraCliente?empresa=1&vendedor="));
		assertTrue(url, url.endsWith("&usuario=VENDEDOR"));
	}
}
