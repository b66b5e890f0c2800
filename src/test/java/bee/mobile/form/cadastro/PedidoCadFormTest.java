package bee.mobile.form.cadastro;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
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

	/** C2: tipo de documento, um item (3 x 24,90), 1% de desconto nos totais; gravado com ENVIAR='S' e enviado ao ERP. */
	@Test
	public void fazPedidoEEnviaAoErp() throws Exception {
		PedidoCadForm form = iniciaVenda(102);
		form.btnTipoDocto.performClick();
		escolhe(0);
		lancaItem(2);
		menu(R.id.action_venda_cadastro_totais);
		form.btnMaisDesc.performClick();
		form.dialogTotais.findViewById(botao("gravar")).performClick();
		espera();
		assertEquals(1, BeeUtils.getCount("select * from PEDIDO where CLIENTE = 102 and ENVIAR = 'S' and PERCDESC_DOC = 1 and round(VLRLIQUIDO, 2) = 73.95", BeeDB.getDB3()));

		JsonObject erp = JsonParser.parseString(sincronizaAgora()).getAsJsonObject();
		JsonObject pedido = registro(erp, "PEDIDO", "CLIENTE", "102");
		assertEquals(73.95, pedido.get("VLRLIQUIDO").getAsDouble(), 0.01);
		assertEquals(3, registro(erp, "PEDIDOITEM", "PEDIDO", pedido.get("PEDIDO").getAsString()).get("QTDE").getAsInt());
	}

	/** O registro que o ERP recebeu na tabela com a coluna igual ao valor. */
	private static JsonObject registro(JsonObject erp, String tabela, String coluna, String valor) {
		for (JsonElement r : erp.getAsJsonArray(tabela))
			if (valor.equals(r.getAsJsonObject().get(coluna).getAsString())) return r.getAsJsonObject();
		throw new AssertionError(tabela + " sem " + coluna + " = " + valor);
	}

	/** C5: venda nova, tipo de documento, "Última venda": entram os itens da última venda do cliente (15 x FARINHA). */
	@Test
	public void preencheComAUltimaVenda() {
		PedidoCadForm form = iniciaVenda(102);
		form.btnTipoDocto.performClick();
		escolhe(0);
		menu(R.id.action_venda_cadastro_ultimavenda);
		assertEquals(1, BeeUtils.getCount("select * from PEDIDOITEM i join PEDIDO p on p.PEDIDO = i.PEDIDO where p.ID_PEDIDO_EXT is null and p.CLIENTE = 102 and i.CODIGO = 3 and i.QTDE = 15", BeeDB.getDB3()));
	}
}
