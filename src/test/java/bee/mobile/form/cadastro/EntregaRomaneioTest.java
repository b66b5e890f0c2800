/*
 * Opens the first delivery, selects its first document, marks it delivered and adds an observation
 * through the row's swipe action. It then reads ENTREGADOCUMENTO joined with ENTREGA to check
 * status E/Entregue, the note, and that both the document and its delivery are flagged to send.
 */
package bee.mobile.form.cadastro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.Duration;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.form.lista.EntregaRomaneioListaForm;
import bee.mobile.utils.BeeDB;

public class EntregaRomaneioTest extends AppSincronizado {

	private RecyclerView lista(int id) {
		// Idles the main looper 100 ms so the delayed list load has filled the RecyclerView before
		// the current fragment's view is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return atual().getView().findViewById(id);
	}

	@Test
	public void marcaDocumentoEntregueComObservacao() {
		EntregaRomaneioListaForm entregas = abre(R.id.nav_entrega_romaneio);
		lista(R.id.lvEntrega).getChildAt(0).performClick();
		RecyclerView docs = lista(R.id.EntregaDocumentos);
		EntregaRomaneioCadForm cad = atual();
		docs.getChildAt(0).performClick();
		cad.btnEntregue.performClick();
		// "Obs." do deslize: seleciona a linha (toque) e abre a observação
		docs = lista(R.id.EntregaDocumentos);
		docs.getChildAt(0).performClick();
		// observacao is called directly with the row, standing in for the swipe button.
		cad.observacao(docs.getChildAt(0));
		// While the note is open, its editor takes the place of the delivered button.
		assertEquals(true, cad.edtDsObservacao.isShown() && !cad.btnEntregue.isShown());
		cad.edtDsObservacao.setText("portão fechado");
		cad.btnGravarObs.performClick();

		Cursor c = BeeDB.getDB3().rawQuery("select d.FL_STATUS, d.DS_STATUS, d.DS_OBSERVACAO, d.ENVIAR, e.ENVIAR from ENTREGADOCUMENTO d"
				+ " join ENTREGA e on e.ID_ENTREGA = d.ID_ENTREGA where d.ID_ENTREGADOCUMENTO = 1", null);
		c.moveToFirst();
		assertEquals("E|Entregue|portão fechado|S|S", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
	}
}
