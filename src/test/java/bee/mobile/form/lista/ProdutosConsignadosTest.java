/*
 * Exercises the consignment and exchange flows of client 101. Each flow starts from the
 * "Opções..." dialog on the client's Venda button, which opens a filtered sales list or a new
 * sale. The tests return, undo and invoice consigned items, and exchange an item. They check
 * pedido and pedidoitem, and the payload the sync sends to the ERP. Some tests first rewrite those
 * rows to set up a precise starting balance.
 */
package bee.mobile.form.lista;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import bee.mobile.R;
import bee.mobile.form.cadastro.PedidoCadForm;
import bee.mobile.form.cadastro.Venda;
import bee.mobile.utils.BeeDB;

/** Consignação e troca: o cliente 101 com um pedido CSG (PEDIDO 2, externo 6001) e um TRC (PEDIDO 3, externo 7001) importados do ERP. */
public class ProdutosConsignadosTest extends VendaImportada {

	/**
	 * Runs before every test, so all flows see id_empresa 1 in configlocal.
	 */
	@Before
	public void consignado() {
		BeeDB.getDB3().execSQL("update configlocal set id_empresa = 1");
	}

	/** Toca na opção do diálogo "Opções..." do botão Venda do cliente 101. */
	private void opcao(String texto) {
		// Swipes row 0 of the clients list to its VENDA action, which leaves the options dialog as
		// the latest dialog.
		ClientesFormTest.desliza(abre(R.id.nav_cliente), 0, ClientesFormTest.VENDA);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Compares each entry's toString with the label and clicks every match. If no entry
		// matches, nothing is clicked and the later steps in the caller fail.
		for (int i = 0; i < d.getListView().getAdapter().getCount(); i++)
			if (texto.equals(d.getListView().getAdapter().getItem(i).toString())) shadowOf(d).clickOnItem(i);
		ClientesFormTest.anda();
	}

	/** Id do botão de diálogo do cadastro de venda (a tela troca o id pelo ordinal do HANDLE). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static int botao(String nome) throws Exception {
		// The enum is looked up by name through reflection. The raw Class cast satisfies
		// Enum.valueOf's bound. An unknown name throws IllegalArgumentException, and the ordinal
		// is the id the screen gives that button.
		return Enum.valueOf((Class) Class.forName("bee.mobile.form.cadastro.PedidoCadForm$HANDLE"), nome).ordinal();
	}

	@Test
	public void visualizaOsConsignadosDoCliente() {
		opcao("Visualizar Consignados");
		PedidoListaForm lista = atual();
		RecyclerView rv = lista(lista, R.id.lvVenda);
		// Of the client's two imported orders, only one row is listed.
		assertEquals(1, rv.getAdapter().getItemCount());
	}

	@Test
	public void devolveUmItemConsignado() throws Exception {
		opcao("Devolver Consignados");
		PedidoListaForm lista = atual();
		lista(lista, R.id.lvVenda);
		// Swiping row 0 to EDITAR opens the sale form that the next line picks up.
		desliza(lista, 0, EDITAR);
		PedidoCadForm venda = atual();
		// Clicking the first item row opens the item dialog whose buttons are used next.
		lista(venda, R.id.lvVendaItem).findViewHolderForAdapterPosition(0).itemView.performClick();
		espera();
		Dialog d = ShadowDialog.getLatestDialog();
		// The returned quantity must be raised before "gravarDevolucao" is pressed, or nothing is
		// returned.
		d.findViewById(botao("qtdeMaisValorDevolucao")).performClick();
		d.findViewById(botao("gravarDevolucao")).performClick();
		espera();
		// The item starts with a balance of 3, as the undo test restores. Returning 1 leaves saldo
		// 2 and qt_devolvido 1, and the origin link stays 6001.
		assertEquals(1, conta("select count(*) from pedidoitem where pedido = 2 and qt_devolvido = 1 and saldo = 2 and id_pedido_origem = 6001"));
		// Status D together with enviar S marks the order as returned and due to be sent.
		assertEquals(1, conta("select count(*) from pedido where pedido = 2 and fl_status = 'D' and enviar = 'S'"));
	}

	@Test
	public void limparDesfazADevolucao() throws Exception {
		// These two updates recreate the state a return leaves behind, without driving the dialog.
		BeeDB.getDB3().execSQL("update pedidoitem set saldo = 2, qt_devolvido = 1 where pedido = 2");
		BeeDB.getDB3().execSQL("update pedido set fl_status = 'D', enviar = 'S' where pedido = 2");
		opcao("Devolver Consignados");
		PedidoListaForm lista = atual();
		lista(lista, R.id.lvVenda);
		desliza(lista, 0, EXCLUIR);
		sim();
		// Excluir on the returned order sets the balance back to 3 with nothing returned.
		assertEquals(1, conta("select count(*) from pedidoitem where pedido = 2 and qt_devolvido = 0 and saldo = 3"));
		// It also restores status F and enviar N.
		assertEquals(1, conta("select count(*) from pedido where pedido = 2 and fl_status = 'F' and enviar = 'N'"));
	}

	/** "Faturar Consignados": o único documento FATURAMENTO CONSIGNADO vem escolhido; "+", busca, o item
	 * consignado, 3 unidades; o saldo consignado zera e o ERP recebe a venda FCS ligada ao pedido 6001. */
	@Test
	public void faturaOsConsignados() throws Exception {
		fatura();
		// A new FCS order for client 101 exists, with its net value rounded to 59.7.
		assertEquals(1, conta("select count(*) from pedido where fltipoped = 'FCS' and cliente = 101 and round(vlrliquido, 2) = 59.7"));
		// All three consigned units were invoiced, so the balance is 0.
		assertEquals(0, conta("select saldo from pedidoitem where pedido = 2"));

		JsonObject erp = JsonParser.parseString(sincronizaAgora()).getAsJsonObject();
		// Venda.registro finds the PEDIDO record whose FLTIPOPED is FCS. That record's PEDIDO key
		// then selects its PEDIDOITEMCONSIG row.
		String pedido = Venda.registro(erp, "PEDIDO", "FLTIPOPED", "FCS").get("PEDIDO").getAsString();
		assertEquals(6001, Venda.registro(erp, "PEDIDOITEMCONSIG", "PEDIDO", pedido).get("PEDIDOORIGEM").getAsInt());
	}

	/** O consignado do pedido 6001 em duas linhas de 2: faturar 3 tira as 2 da primeira e só 1 da segunda. */
	@Test
	public void faturaOConsignadoDeDuasLinhas() throws Exception {
		// Splits the balance of 3 into two rows of 2. First the original is set to 2, then it is
		// duplicated.
		BeeDB.getDB3().execSQL("update pedidoitem set saldo = 2 where pedido = 2");
		BeeDB.getDB3().execSQL("insert into pedidoitem select * from pedidoitem where pedido = 2");
		// The copy is the row with the highest rowid. It gets id_pedidoitem 2 so the two rows stay
		// distinct.
		BeeDB.getDB3().execSQL("update pedidoitem set id_pedidoitem = 2 where rowid = (select max(rowid) from pedidoitem)");
		fatura();
		// Three units are invoiced: 2 from the first row and 1 from the second.
		assertEquals(3, conta("select sum(qtde) from pedidoitemconsig"));
		// The remaining balance is 0 + 1 = 1.
		assertEquals(1, conta("select sum(saldo) from pedidoitem where pedido = 2"));
	}

	/** Faturar Consignados, "+", busca, o item consignado, 3 unidades, e grava nos totais. */
	private void fatura() throws Exception {
		opcao("Faturar Consignados");
		// The add button of the FCS sale opens the product search.
		activity.findViewById(R.id.fab_add).performClick();
		espera();
		// View id 1 is the search button. With an empty query it lists every product.
		atual().getView().findViewById(1).performClick(); // buscar (sem texto: todos)
		ViewGroup itens = atual().getView().findViewById(R.id.LayoutContentRight);
		// Child 1 of the result layout is the consigned item that gets tapped.
		itens.getChildAt(1).performClick();
		espera();
		Venda.gravaItem(activity, 2);
		menu(R.id.action_venda_cadastro_totais);
		// Saves through the "gravar" handle button on the totals dialog.
		ShadowDialog.getLatestDialog().findViewById(botao("gravar")).performClick();
		espera();
	}

	/** "Troca" no pedido de troca 7001 do ERP: "Trocar", toca o ARROZ, troca 1 pelo FEIJÃO (produto 2); o ERP
	 * recebe o ARROZ com 1 devolvido e o FEIJÃO como troca do item 1 do pedido 7001. */
	@Test
	public void trocaUmItem() throws Exception {
		opcao("Troca");
		PedidoListaForm lista = atual();
		lista(lista, R.id.lvVenda);
		desliza(lista, 0, EDITAR);
		// Opens the item dialog of the first line of exchange order 3.
		lista(atual(), R.id.lvVendaItem).findViewHolderForAdapterPosition(0).itemView.performClick();
		espera();
		Dialog d = ShadowDialog.getLatestDialog();
		// "totalMaisValorTroca" is pressed first and "incrementaItem" second. The second opens the
		// product list used for the replacement.
		d.findViewById(botao("totalMaisValorTroca")).performClick();
		d.findViewById(botao("incrementaItem")).performClick();
		espera();
		// In the product list, view id 2 is product 2, the one swapped in.
		lista(atual(), R.id.lvProdutos).findViewById(2).performClick();
		espera();
		Venda.gravaItem(activity, 0);
		// The original item, codigo 1 of order 3, now has one unit returned.
		assertEquals(1, conta("select count(*) from pedidoitem where pedido = 3 and codigo = 1 and qt_devolvido = 1"));

		JsonObject erp = JsonParser.parseString(sincronizaAgora()).getAsJsonObject();
		JsonObject troca = Venda.registro(erp, "PEDIDOITEM", "CODIGO", "2");
		// Joins the three fields into one string, so a single assertion shows the flag, the origin
		// order and the origin item together.
		assertEquals("S 7001 1", troca.get("FL_TROCA").getAsString() + " " + troca.get("ID_PEDIDO_ORIGEM").getAsInt() + " " + troca.get("ID_PEDIDO_ITEM_ORIGEM").getAsInt());
		assertEquals(1, Venda.registro(erp, "PEDIDOITEM", "CODIGO", "1").get("QT_DEVOLVIDO").getAsInt());
	}
}
