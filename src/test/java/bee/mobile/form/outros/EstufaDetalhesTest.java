package bee.mobile.form.outros;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import bee.mobile.R;
import bee.mobile.form.cadastro.PedidoCadForm;
import bee.mobile.form.lista.VendaImportada;
import bee.mobile.utils.BeeDB;

public class EstufaDetalhesTest extends VendaImportada {

	// C9: no item da venda, "Informar detalhes" -> dimensões, quantidades e série da estufa ->
	// "Gravar" grava uma linha de ESTUFADETALHES para a venda e o item.
	@Test
	public void informaDetalhesDaEstufaDoItem() {
		BeeDB.getDB3_user().execSQL("update empresa_cad set fl_venda_item_estufa_detalhe = 'S'");
		PedidoCadForm venda = abreVenda();
		lista(venda, R.id.lvVendaItem).findViewHolderForAdapterPosition(0).itemView.performClick();
		espera();
		PedidoItemx item = atual();
		item.getView().findViewById(130).performClick();
		espera();

		EstufaDetalhes estufa = atual();
		View detalhes = estufa.getView().findViewById(R.id.LayoutDetalhes);
		assertEquals(View.GONE, detalhes.getVisibility());
		estufa.getView().findViewById(R.id.chkItemSemDetalhes).performClick();
		assertEquals(View.VISIBLE, detalhes.getVisibility());
		((EditText) estufa.getView().findViewById(R.id.edtNroSerie)).setText("EST-77");
		((EditText) estufa.getView().findViewById(R.id.edtDimensao_Estufa_1)).setText("6");
		((EditText) estufa.getView().findViewById(R.id.edtQuantidadeForro)).setText("4");
		estufa.getView().findViewById(R.id.btnGravar).performClick();
		espera();
		// faltam campos: nada é gravado
		assertEquals("Dados Incompletos", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(0, conta("select count(*) from estufadetalhes"));

		preencheVazios(estufa.getView());
		estufa.getView().findViewById(R.id.btnGravar).performClick();
		espera();

		Cursor c = BeeDB.getDB3().rawQuery("select nr_serie, dm_estufa1, qt_forro, id_item from estufadetalhes where pedido = 1", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("EST-77", c.getString(0));
		assertEquals(6f, c.getFloat(1), 0);
		assertEquals(4f, c.getFloat(2), 0);
		assertEquals(3, c.getInt(3));
		c.close();
	}

	private void preencheVazios(View v) {
		if (v instanceof EditText && ((EditText) v).getText().length() == 0) {
			((EditText) v).setText("1");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) preencheVazios(((ViewGroup) v).getChildAt(i));
		}
	}
}
