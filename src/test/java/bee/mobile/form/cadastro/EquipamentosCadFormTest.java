/*
 * Checks that an equipment created from inside a service order is stored for the client, linked to
 * the order, and sent with it. It extends Venda to reuse iniciaVenda, escolhe, botao, the list-row
 * toca and registro. It adds its own two-argument lancaItem and a toca that clicks a button held
 * in a named field of the screen object. The order of steps matters: the document type must be
 * ORDEM DE SERVICO before items are added, and the equipment is saved before leaving the order.
 * Leaving the order is what writes PEDIDO with ID_BEM and the total.
 */
package bee.mobile.form.cadastro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import bee.mobile.R;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

public class EquipamentosCadFormTest extends Venda {

	// Ordem de serviço (OSE) com dois itens; "+Equipamento" -> descrição, série e item do bem ->
	// "Gravar" grava EQUIPAMENTOS do cliente e o vincula à ordem; ao sair, a ordem é gravada com o
	// total e o ID_BEM, e ordem, itens e bem chegam ao ERP na sincronização.
	@Test
	public void cadastraEquipamentoEVinculaAOrdemDeServico() throws Exception {
		PedidoCadForm os = iniciaVenda(102);
		os.btnTipoDocto.performClick();
		// Looks the option up by its text, so a change in the dialog's item order does not pick
		// another type; if the text is missing, indexOf gives -1 and the click fails.
		escolhe(Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).indexOf("ORDEM DE SERVICO"));
		// sem equipamento: "Continuar editando documento?" -> Sim
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		espera();
		// Product 1 with one extra "+" gives quantity 2, and product 2 with none gives quantity 1;
		// together they make up the 58.3 total checked later.
		lancaItem(1, 1);
		lancaItem(2, 0);
		// The button id comes from the HANDLE ordinal via botao, not from a resource id.
		os.getView().findViewById(botao("equipamentoCad")).performClick();
		espera();
		EquipamentosCadForm bem = atual();
		((EditText) bem.getView().findViewById(R.id.txtDescricaoBem)).setText("ESTUFA PADARIA");
		((EditText) bem.getView().findViewById(R.id.txtSerialBem)).setText("SN-9");
		// btnItem opens the product list; tapping code 1 there sets ID_ITEM 1 on the equipment
		// before btnGravar saves it.
		toca(bem, "btnItem");
		toca(R.id.lvProdutos, 1);
		toca(bem, "btnGravar");
		// o bem novo (depois do bem 1 do ERP), do cliente, também nos dados do usuário
		assertEquals(1, BeeUtils.getCount("select * from EQUIPAMENTOS where ID_BEM = 2 and DS_BEM = 'ESTUFA PADARIA' and DS_NUMERO_SERIAL = 'SN-9' and ID_ITEM = 1 and ID_PESSOA = 102", BeeDB.getDB3()));
		assertEquals(1, BeeUtils.getCount("select * from EQUIPAMENTOS where ID_BEM = 2 and FL_MOBILE = 'S'", BeeDB.getDB3_user()));

		// Going back from the order is the step that writes PEDIDO with ID_BEM 2 and VLRLIQUIDO
		// 58.3.
		activity.onBackPressed();
		espera();
		assertEquals(1, BeeUtils.getCount("select * from PEDIDO where CLIENTE = 102 and FL_DOC = 'OSE' and ID_BEM = 2 and VLRLIQUIDO = 58.3", BeeDB.getDB3()));

		JsonObject erp = JsonParser.parseString(sincronizaAgora()).getAsJsonObject();
		JsonObject pedido = registro(erp, "PEDIDO", "CLIENTE", "102");
		assertEquals(2, pedido.get("ID_BEM").getAsInt());
		assertEquals(58.3, pedido.get("VLRLIQUIDO").getAsDouble(), 0.001);
		int itens = 0;
		// Counts only the PEDIDOITEM rows whose PEDIDO equals this order's, so items of other sent
		// orders do not inflate the expected 2.
		for (JsonElement i : erp.getAsJsonArray("PEDIDOITEM")) if (pedido.get("PEDIDO").equals(i.getAsJsonObject().get("PEDIDO"))) itens++;
		assertEquals(2, itens);
		assertEquals("SN-9", erp.getAsJsonArray("EQUIPAMENTOS").get(0).getAsJsonObject().get("DS_NUMERO_SERIAL").getAsString());
	}

	/** "+" na ordem, toca o produto, "+" na quantidade; "Informar detalhes" grava o item e abre os detalhes da
	 * estufa, que a empresa pede: "Ignorar", "Gravar" o item e volta à ordem. */
	private void lancaItem(int produto, int mais) throws Exception {
		// Unlike Venda.lancaItem, the product code is a parameter, and the details screen is left
		// with its btnIgnorar button instead of the back key.
		activity.findViewById(R.id.fab_add).performClick();
		espera();
		toca(R.id.lvProdutos, produto);
		View item = atual().getView();
		// Each click on view 102 adds one to the quantity, so the item ends with 1 + mais units.
		for (int i = 0; i < mais; i++) item.findViewById(102).performClick();
		item.findViewById(130).performClick();
		espera();
		toca(atual(), "btnIgnorar");
		// Clicks 7, the "Gravar" of the javadoc, on the item view captured before the details
		// screen opened.
		item.findViewById(7).performClick();
		espera();
		activity.onBackPressed();
		espera();
	}

	/** Toca no botão da tela guardado no campo dado (a tela troca o id dos botões). */
	private void toca(Object tela, String campo) throws Exception {
		// getDeclaredField sees only fields declared on the screen's own class, not inherited
		// ones; an unknown name throws NoSuchFieldException.
		Field f = tela.getClass().getDeclaredField(campo);
		f.setAccessible(true);
		((View) f.get(tela)).performClick();
		espera();
	}
}
