/*
 * Covers custom installments: a sale for client 102 with one item is split through
 * PedidoCadForm_Financeiro, and the resulting PARCELA and PEDIDO rows are counted in DB3. The
 * steps must run in order: document type, item, condition dialog, then the financial screen's own
 * buttons.
 */
package bee.mobile.form.cadastro;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;

import bee.mobile.R;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

public class PedidoCadFormFinanceiroTest extends Venda {

	/** Documento sem condição fixa, um item (49,80), "Condição" -> "Parcela Personalizada", 2 parcelas gravadas. */
	@Test
	public void parcelaOPedido() throws Exception {
		PedidoCadForm form = iniciaVenda(102);
		form.btnTipoDocto.performClick();
		// Index 2 of the document-type dialog is the type without a fixed condition, which makes
		// the condicao button offer the list chosen from next.
		escolhe(2);
		// lancaItem() adds product 1 with one extra "+", so 2 x 24.90 = 49.80.
		lancaItem();
		form.getView().findViewById(botao("condicao")).performClick();
		espera();
		escolhe(1); // abaixo de 50,00 só "A VISTA" e a última, "Parcela Personalizada"
		PedidoCadForm_Financeiro financeiro = atual();
		((EditText) financeiro.getView().findViewById(R.id.edtNumeroParcelas)).setText("2");
		financeiro.getView().findViewById(0).performClick(); // "Altera Parcelas" (id = HANDLE.alteraParcela)
		financeiro.getView().findViewById(4).performClick(); // "Grava"
		espera();
		// 49.80 split into 2 gives 24.90 per installment, hence two PARCELA rows at 24.9.
		assertEquals(2, BeeUtils.getCount("select * from PARCELA where VLRPARCELA = 24.9", BeeDB.getDB3()));
		assertEquals(1, BeeUtils.getCount("select * from PEDIDO where CLIENTE = 102 and NR_PARCELAS = 2 and FL_PARCELA_PERSONALIZADA = 'S'", BeeDB.getDB3()));
	}
}
