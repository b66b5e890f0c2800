/*
 * Tests the greenhouse details screen reached from a new sale item. It starts a sale for client
 * 102, picks the first document type and opens product 3. It raises the quantity and opens
 * "Informar detalhes". A first save with missing fields is refused. After every empty field is
 * filled with 1, one ESTUFADETALHES row is saved and appears in the sync payload.
 */
package bee.mobile.form.outros;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import bee.mobile.R;
import bee.mobile.form.cadastro.PedidoCadForm;
import bee.mobile.form.cadastro.Venda;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

public class EstufaDetalhesTest extends Venda {

	// Num item novo da venda, "Informar detalhes" (grava o item antes) -> dimensões,
	// quantidades e série da estufa -> "Gravar" grava uma linha de ESTUFADETALHES para a venda e o
	// item, que vai ao ERP na sincronização.
	@Test
	public void informaDetalhesDaEstufaDoItem() throws Exception {
		// Starts the sale for client 102 and picks the first document type from the dialog.
		PedidoCadForm venda = iniciaVenda(102);
		venda.getView().findViewById(botao("tipoDocumento")).performClick();
		escolhe(0);
		activity.findViewById(R.id.fab_add).performClick();
		espera();
		// Taps product 3, whose item screen is picked up next.
		toca(R.id.lvProdutos, 3);
		PedidoItemx item = atual();
		for (int i = 0; i < 2; i++) item.getView().findViewById(102).performClick(); // 3 x 19,90: à vista no BOLETO, a parcela mínima é 50
		// View 130 is "Informar detalhes", which saves the item before opening the details screen.
		item.getView().findViewById(130).performClick();
		espera();

		EstufaDetalhes estufa = atual();
		((EditText) estufa.getView().findViewById(R.id.edtNroSerie)).setText("EST-77");
		((EditText) estufa.getView().findViewById(R.id.edtDimensao_Estufa_1)).setText("6");
		((EditText) estufa.getView().findViewById(R.id.edtQuantidadeForro)).setText("4");
		estufa.getView().findViewById(R.id.btnGravar).performClick();
		espera();
		// faltam campos: nada é gravado
		assertEquals("Dados Incompletos", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Nothing is written for the typed serial number.
		assertEquals(0, BeeUtils.getCount("select * from estufadetalhes where nr_serie = 'EST-77'", BeeDB.getDB3()));

		// Every other empty field gets 1, so only the three typed values stand out in the saved
		// row.
		preencheVazios(estufa.getView());
		estufa.getView().findViewById(R.id.btnGravar).performClick();
		espera();

		Cursor c = BeeDB.getDB3().rawQuery("select nr_serie, dm_estufa1, qt_forro, id_item from estufadetalhes", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("EST-77", c.getString(0));
		assertEquals(6f, c.getFloat(1), 0);
		assertEquals(4f, c.getFloat(2), 0);
		// id_item is 3, the product tapped above.
		assertEquals(3, c.getInt(3));
		c.close();
		// The sync payload carries the row under ESTUFADETALHES.
		JsonArray erp = JsonParser.parseString(sincronizaAgora()).getAsJsonObject().getAsJsonArray("ESTUFADETALHES");
		assertEquals(1, erp.size());
		assertEquals("EST-77", erp.get(0).getAsJsonObject().get("NR_SERIE").getAsString());
	}

	/**
	 * Walks the view tree depth-first. An EditText that is empty gets "1", and a non-empty one
	 * keeps its text. A ViewGroup recurses into each child, and any other view is left alone.
	 */
	private void preencheVazios(View v) {
		if (v instanceof EditText && ((EditText) v).getText().length() == 0) {
			((EditText) v).setText("1");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) preencheVazios(((ViewGroup) v).getChildAt(i));
		}
	}
}
