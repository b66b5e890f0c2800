/*
 * Drives the sales list over the imported-sales fixture. It counts the three rows, switches the
 * order to by-name through the options menu and reloads the list. It then swipes the third row to
 * delete it and checks the database and the adapter.
 */
package bee.mobile.form.lista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import bee.mobile.R;

public class PedidoListaFormTest extends VendaImportada {

	// As vendas importadas do ERP (a venda, a consignação e a troca) aparecem na aba "Importadas"; ordenar
	// por nome fica guardado; "Excluir" apaga a venda com seus itens.
	@Test
	public void ordenaEExcluiVenda() throws Exception {
		PedidoListaForm form = abreVendas();
		RecyclerView rv = form.getView().findViewById(R.id.lvVenda);
		// Before any action, the sale, the consignment and the exchange each fill one row.
		assertEquals(3, rv.getAdapter().getItemCount());

		assertTrue(menu(R.id.action_venda_lista_order_nome));
		// Choosing name order from the menu is saved, and the saved order reads back as 2.
		assertEquals(2, form.readConfigOrder());
		lista(form, R.id.lvVenda); // a lista recarrega ordenada

		desliza(form, 2, EXCLUIR); // por nome: a consignação e a troca do MERCADO, depois a venda da PADARIA
		sim();
		// Deleting one of the three orders leaves two pedido rows.
		assertEquals(2, conta("select count(*) from pedido"));
		// The items of the deleted order go with it: no pedidoitem row points at a pedido that no
		// longer exists.
		assertEquals(0, conta("select count(*) from pedidoitem where pedido not in (select pedido from pedido)"));
		assertEquals(2, rv.getAdapter().getItemCount());
	}
}
