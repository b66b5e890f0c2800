/*
 * Walks the main sale flows of PedidoCadForm, starting from the client list: opening a sale,
 * typing fields, adding items, totals with a discount, copying the last sale, and attaching a
 * photo and a signature. Each test starts with iniciaVenda(102) and then picks a document type
 * before using items or the totals menu. Results are checked twice: in DB3 rows, and in the JSON
 * the ERP receives from sincronizaAgora. The JSON is matched first by client and then by the
 * order's PEDIDO number.
 */
package bee.mobile.form.cadastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.FileOutputStream;

import bee.mobile.R;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeePermissao;
import bee.mobile.utils.BeeUtils;

public class PedidoCadFormTest extends Venda {

	/** Vendas, "+", toca o cliente: abre a venda nova para ele. */
	@Test
	public void iniciaVendaParaOCliente() {
		PedidoCadForm form = iniciaVenda(102);
		// A new sale carries PEDIDO "0" as its argument, and CODIGO is the client tapped in the
		// list.
		assertEquals("0", form.getArguments().getString("PEDIDO"));
		assertEquals(102, form.getArguments().getInt("CODIGO"));
	}

	/** Tipo de documento, observação com apóstrofo, um item (3 x 24,90), 1% de desconto nos totais; gravado com
	 * ENVIAR='S' e enviado ao ERP. */
	@Test
	public void fazPedidoEEnviaAoErp() throws Exception {
		PedidoCadForm form = iniciaVenda(102);
		form.btnTipoDocto.performClick();
		escolhe(0);
		// The apostrophe checks that the text passes through the SQL write and the JSON send
		// unchanged, as asserted on OBSV1.
		form.txtObservacao.setText("ENTREGAR COM D'AVILA");
		lancaItem(2);
		menu(R.id.action_venda_cadastro_totais);
		// One click on btnMaisDesc gives the PERCDESC_DOC of 1 checked below.
		form.btnMaisDesc.performClick();
		form.dialogTotais.findViewById(botao("gravar")).performClick();
		espera();
		// 3 x 24.90 = 74.70, less 1% = 73.953; round(..., 2) brings it to 73.95 so the SQL
		// equality holds.
		assertEquals(1, BeeUtils.getCount("select * from PEDIDO where CLIENTE = 102 and ENVIAR = 'S' and PERCDESC_DOC = 1 and round(VLRLIQUIDO, 2) = 73.95", BeeDB.getDB3()));

		JsonObject erp = JsonParser.parseString(sincronizaAgora()).getAsJsonObject();
		JsonObject pedido = registro(erp, "PEDIDO", "CLIENTE", "102");
		assertEquals(73.95, pedido.get("VLRLIQUIDO").getAsDouble(), 0.01);
		assertEquals("ENTREGAR COM D'AVILA", pedido.get("OBSV1").getAsString());
		// The item row is found by the order's PEDIDO; QTDE 3 is 1 plus the two "+" clicks of
		// lancaItem(2).
		assertEquals(3, registro(erp, "PEDIDOITEM", "PEDIDO", pedido.get("PEDIDO").getAsString()).get("QTDE").getAsInt());
	}

	/** Venda nova, tipo de documento, "Última venda": entram os itens da última venda do cliente (15 x FARINHA). */
	@Test
	public void preencheComAUltimaVenda() {
		PedidoCadForm form = iniciaVenda(102);
		form.btnTipoDocto.performClick();
		escolhe(0);
		menu(R.id.action_venda_cadastro_ultimavenda);
		// ID_PEDIDO_EXT null excludes the imported last sale, so the count sees only the copy in
		// the new sale.
		assertEquals(1, BeeUtils.getCount("select * from PEDIDOITEM i join PEDIDO p on p.PEDIDO = i.PEDIDO where p.ID_PEDIDO_EXT is null and p.CLIENTE = 102 and i.CODIGO = 3 and i.QTDE = 15", BeeDB.getDB3()));
	}

	/** Foto da câmera e assinatura na venda gravada; a venda recarrega, o voltar sai dela e a sincronização envia o anexo e a assinatura. */
	@Test
	public void anexaFotoEAssinaturaNaVenda() throws Exception {
		// The camera permission is granted first; the "+" of the attachment screen then starts the
		// activity answered below.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		PedidoCadForm form = iniciaVenda(102);
		form.btnTipoDocto.performClick();
		escolhe(0);
		lancaItem(2); // 3 x 24,90: à vista no BOLETO, a parcela mínima é 50
		activity.findViewById(botao("anexo")).performClick();
		espera();
		activity.findViewById(R.id.fab_add).performClick();
		try (FileOutputStream foto = new FileOutputStream(BeePermissao.getImageAnexo())) { // a câmera grava a foto
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, foto);
		}
		// The result carries no data, so the attachment can come only from the file written just
		// above.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		espera();
		// Back returns from the attachment list to the sale before the signature button is looked
		// up in the activity.
		activity.onBackPressed();
		espera();
		activity.findViewById(botao("assinatura")).performClick();
		espera();
		View quadro = ((ViewGroup) atual().getView().findViewById(R.id.Assinatura)).getChildAt(0);
		// A down at (10,10) and a move to (60,30) on the drawing view leave one stroke, enough for
		// IM_ASSCLIENTE to be non-null once sent.
		quadro.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		quadro.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 30, 0));
		atual().getView().findViewById(100).performClick(); // Salvar e Sair
		espera();
		// After the signature is saved, the same PedidoCadForm instance is shown again, and one
		// more back leaves the sale.
		assertTrue(atual() == form);
		activity.onBackPressed();
		espera();
		assertFalse(atual() instanceof PedidoCadForm);

		JsonObject erp = JsonParser.parseString(sincronizaAgora()).getAsJsonObject();
		JsonObject pedido = registro(erp, "PEDIDO", "CLIENTE", "102");
		JsonObject anexo = erp.getAsJsonArray("PEDIDOANEXO").get(0).getAsJsonObject();
		assertFalse(pedido.get("IM_ASSCLIENTE").isJsonNull());
		// The attachment is tied to the sale by an ID_PEDIDO equal to the sent PEDIDO.
		assertEquals(pedido.get("PEDIDO").getAsString(), anexo.get("ID_PEDIDO").getAsString());
		assertFalse(anexo.get("BL_ANEXO_HDPATH").isJsonNull());
	}
}
