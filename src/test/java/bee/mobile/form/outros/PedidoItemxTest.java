/*
 * Tests the sale item screen for product 2 of client 102. A helper opens the item screen. Another
 * types values on the numeric keypad that each field opens. A third reads the saved PEDIDOITEM
 * rows as one comparable string.
 */
package bee.mobile.form.outros;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import bee.mobile.R;
import bee.mobile.form.cadastro.PedidoCadForm;
import bee.mobile.form.cadastro.Venda;
import bee.mobile.utils.BeeDB;

public class PedidoItemxTest extends Venda {

	/** Abre a venda, escolhe o tipo de documento e toca o produto na lista: a tela do item. */
	private View item(int produto) throws Exception {
		// Starts the sale, picks the first document type and opens the product list with the add
		// button before tapping.
		PedidoCadForm form = iniciaVenda(102);
		form.getView().findViewById(botao("tipoDocumento")).performClick();
		escolhe(0);
		activity.findViewById(R.id.fab_add).performClick();
		espera();
		toca(R.id.lvProdutos, produto);
		return atual().getView();
	}

	/** Toca o botão da tela e, no teclado numérico que ele abre, as teclas dadas. */
	private static void digita(View tela, int botao, String... teclas) {
		// The tapped button opens the keypad as the latest dialog.
		tela.findViewById(botao).performClick();
		View teclado = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (String tecla : teclas) {
			ArrayList<View> achadas = new ArrayList<>();
			teclado.findViewsWithText(achadas, tecla, View.FIND_VIEWS_WITH_TEXT);
			// Text matching may hit several views, such as digit keys whose labels contain the
			// same text. The last match found is clicked.
			achadas.get(achadas.size() - 1).performClick();
		}
	}

	private String itemGravado() {
		// Reads only client 102's rows with PEDIDO above 1.
		Cursor c = BeeDB.getDB3().rawQuery("select CODIGO, QTDE, PERCDESC, VALOR, VLRNORMAL from PEDIDOITEM where CLIENTE = 102 and PEDIDO > 1", null);
		StringBuilder b = new StringBuilder();
		// Each row becomes "codigo qtde percdesc valor vlrnormal;", in the column order of the
		// query.
		while (c.moveToNext())
			b.append(c.getInt(0)).append(' ').append(c.getDouble(1)).append(' ').append(c.getDouble(2)).append(' ').append(c.getDouble(3)).append(' ').append(c.getDouble(4)).append(';');
		c.close();
		return b.toString();
	}

	/** 3 x FEIJAO com 2% de desconto digitados no teclado: o item é gravado em PEDIDOITEM com o preço descontado. */
	@Test
	public void lancaItemComQuantidadeEDesconto() throws Exception {
		View tela = item(2);
		// The item screen is shown, while the freight label and the notes field stay hidden.
		assertEquals(true, tela.isShown() && !tela.findViewById(R.id.lblFrete).isShown() && !tela.findViewById(R.id.txtObservacao).isShown());
		digita(tela, 110, "3", "OK");
		// Typing "1,5" and then "Limpar" clears the field, so the discount entered is 2.
		digita(tela, 121, "1", ",", "5", "Limpar", "2", "OK");
		// 3 × 8.33 = 24.99, shown in view 127.
		assertEquals("24,99", ((TextView) tela.findViewById(127)).getText().toString());
		tela.findViewById(130).performClick(); // "Informar detalhes" grava o item
		espera();
		// Price 8.5 less 2% is 8.33. VALOR keeps the discounted price and VLRNORMAL keeps 8.5.
		assertEquals("2 3.0 2.0 8.33 8.5;", itemGravado());
	}
}
