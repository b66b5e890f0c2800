/*
 * Saves a configuration with image sync enabled, then taps the header status. The started service
 * is run in a Robolectric controller, and the test polls until the header shows that four images
 * were synced.
 */
package bee.mobile.utils.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import bee.mobile.AppSincronizado;
import bee.mobile.R;

public class VerificaImportacaoTest extends AppSincronizado {

	// Ligada a sincronização de imagens, o toque no status do cabeçalho baixa as fotos dos produtos em segundo plano
	@Test
	public void sincronizaImagensEmSegundoPlano() throws Exception {
		// Seller 17, company 1 and the image-sync switch are saved through the configuration
		// screen.
		Fragment tela = abre(R.id.nav_configurar);
		((TextView) tela.getView().findViewById(R.id.txtIdVendedor)).setText("17");
		((TextView) tela.getView().findViewById(R.id.txtIdEmpresa)).setText("1");
		((Switch) tela.getView().findViewById(R.id.swtHabilitarSincronizacaoImagemServico)).setChecked(true);
		tela.getView().findViewById(R.id.btnGravar).performClick();
		espera();

		View cabecalho = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
		cabecalho.findViewById(R.id.LayoutTotalImagens).performClick();
		Intent servico = null, i;
		// Drains every started service and keeps the last, which should be ServicoImportacao.
		while ((i = shadowOf(activity.getApplication()).getNextStartedService()) != null)
			servico = i;
		assertEquals(ServicoImportacao.class.getName(), servico.getComponent().getClassName());

		// Creates the service and delivers the captured intent with start id 1.
		ServiceController<ServicoImportacao> controle = Robolectric.buildService(ServicoImportacao.class, servico).create().startCommand(0, 1);
		TextView status = cabecalho.findViewById(R.id.status), total = cabecalho.findViewById(R.id.totalImagens);
		String visto = "";
		try {
			// Polls up to 600 times at 50 ms each, about 30 s. Each pass waits so the header text
			// can update.
			for (int n = 0; n < 600 && !visto.equals("Concluído! Imagens sinc.: 4"); n++) {
				Thread.sleep(50);
				espera();
				visto = status.getText() + " " + total.getText();
			}
		} finally {
			// Destroying in finally stops the service even when polling times out.
			controle.destroy();
		}
		assertEquals("Concluído! Imagens sinc.: 4", visto);
	}
}
