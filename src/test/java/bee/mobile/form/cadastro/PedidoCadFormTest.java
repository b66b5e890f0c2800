package bee.mobile.form.cadastro;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import bee.mobile.R;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

public class PedidoCadFormTest extends Venda {

	/** C1: Vendas, "+", toca o cliente: abre a venda nova para ele. */
	@Test
	public void iniciaVendaParaOCliente() {
		PedidoCadForm form = iniciaVenda(102);
		assertEquals("0", form.getArguments().getString("PEDIDO"));
		assertEquals(102, form.getArguments().getInt("CODIGO"));
	}

	/** C2: tipo de documento, um item (2 x 24,90), 1% de desconto nos totais; gravado com ENVIAR='S' e enviado ao ERP. */
	@Test
	public void fazPedidoEEnviaAoErp() throws Exception {
		PedidoCadForm form = iniciaVenda(102);
		form.btnTipoDocto.performClick();
		escolhe(0);
		activity.findViewById(R.id.fab_add).performClick();
		espera();
		toca(R.id.lvProdutos, 1);
		View item = atual().getView();
		item.findViewById(102).performClick();
		item.findViewById(7).performClick();
		espera();
		activity.onBackPressed();
		espera();
		menu(R.id.action_venda_cadastro_totais);
		form.btnMaisDesc.performClick();
		form.dialogTotais.findViewById(botao("gravar")).performClick();
		espera();
		assertEquals(1, BeeUtils.getCount("select * from PEDIDO where CLIENTE = 102 and ENVIAR = 'S' and PERCDESC_DOC = 1 and VLRLIQUIDO = 49.3", BeeDB.getDB3()));

		JsonObject erp = JsonParser.parseString(sincronizaAgora()).getAsJsonObject();
		JsonObject pedido = erp.getAsJsonArray("PEDIDO").get(0).getAsJsonObject();
		assertEquals(102, pedido.get("CLIENTE").getAsInt());
		assertEquals(49.3, pedido.get("VLRLIQUIDO").getAsDouble(), 0.001);
		JsonObject pedidoItem = erp.getAsJsonArray("PEDIDOITEM").get(0).getAsJsonObject();
		assertEquals(pedido.get("PEDIDO"), pedidoItem.get("PEDIDO"));
		assertEquals(2, pedidoItem.get("QTDE").getAsInt());
	}
}
