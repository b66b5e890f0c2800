package bee.mobile.form.outros;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.View;

import org.junit.Test;

import bee.mobile.R;
import bee.mobile.form.cadastro.PedidoCadForm;
import bee.mobile.form.cadastro.Venda;
import bee.mobile.utils.BeeDB;

public class PedidoItemxTest extends Venda {

	/** Abre a venda, escolhe o tipo de documento e toca o produto na lista: a tela do item. */
	private View item(int produto) throws Exception {
		PedidoCadForm form = iniciaVenda(102);
		form.getView().findViewById(botao("tipoDocumento")).performClick();
		escolhe(0);
		activity.findViewById(R.id.fab_add).performClick();
		espera();
		toca(R.id.lvProdutos, produto);
		return atual().getView();
	}

	private static void toque(View tela, int botao, int vezes) {
		for (int i = 0; i < vezes; i++)
			tela.findViewById(botao).performClick();
	}

	private String itemGravado() {
		Cursor c = BeeDB.getDB3().rawQuery("select CODIGO, QTDE, PERCDESC, VALOR, VLRNORMAL from PEDIDOITEM where CLIENTE = 102 and PEDIDO > 1", null);
		StringBuilder b = new StringBuilder();
		while (c.moveToNext())
			b.append(c.getInt(0)).append(' ').append(c.getDouble(1)).append(' ').append(c.getDouble(2)).append(' ').append(c.getDouble(3)).append(' ').append(c.getDouble(4)).append(';');
		c.close();
		return b.toString();
	}

	/** C3: 3 x FEIJAO com 2% de desconto: o item é gravado em PEDIDOITEM com o preço descontado. */
	@Test
	public void lancaItemComQuantidadeEDesconto() throws Exception {
		View tela = item(2);
		toque(tela, 102, 2);
		toque(tela, 122, 2);
		tela.findViewById(130).performClick(); // "Informar detalhes" (C9) grava o item
		espera();
		assertEquals("2 3.0 2.0 8.33 8.5;", itemGravado());
	}
}
