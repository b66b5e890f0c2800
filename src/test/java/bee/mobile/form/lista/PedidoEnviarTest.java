/*
 * Drives the swipe buttons of the Vendas list in the Realizadas tab, on a sale made in the same
 * test. desliza finds the sale's row by its params prefix and reaches the private SwipeController
 * through reflection. It then draws and completes a full left swipe and sends a touch at the
 * button's position. enviar toggles ENVIAR, read back with envio, while the boleto button creates
 * one BOLETO per installment and opens BeeRelatorio. sincronizaAgora then shows what reaches the
 * ERP.
 */
package bee.mobile.form.lista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import bee.mobile.R;
import bee.mobile.form.cadastro.PedidoCadForm;
import bee.mobile.form.cadastro.Venda;
import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.holder.HolderVendaLista;
import bee.mobile.utils.swipe.SwipeController;

public class PedidoEnviarTest extends Venda {

	/** Desliza a linha da venda até o fim, como o dedo, e toca em "Enviar", o segundo botão da direita. */
	private void enviar(PedidoListaForm form, String pedido) throws Exception {
		desliza(form, pedido, 1);
	}

	/** Desliza a linha da venda até o fim e toca no botão de ordem dada, da direita: 0 "Boleto", 1 "Enviar". */
	private void desliza(PedidoListaForm form, String pedido, int botao) throws Exception {
		ClientesFormTest.anda();
		RecyclerView rv = form.getView().findViewById(R.id.lvVenda);
		rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1000, 1500);
		int pos = 0;
		// Scans the adapter positions until the holder's params start with the sale number plus
		// "|", so "12" does not match "123|"; a sale not among the laid-out rows gives a null
		// holder and a NullPointerException.
		while (!((HolderVendaLista) rv.findViewHolderForAdapterPosition(pos)).model.getParams().startsWith(pedido + "|"))
			pos++;
		// mSwipeController is private in ListScroll and is read from the form, which f.get
		// requires to be a ListScroll.
		Field f = ListScroll.class.getDeclaredField("mSwipeController");
		f.setAccessible(true);
		SwipeController sc = (SwipeController) f.get(form);
		RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(pos);
		// A dX of -1000, the full row width, with the active flag set draws the row fully swiped
		// left, and onSwiped then completes the swipe.
		sc.onChildDraw(new Canvas(Bitmap.createBitmap(1000, 1500, Bitmap.Config.ARGB_8888)), rv, vh, -1000, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
		sc.onSwiped(vh, ItemTouchHelper.LEFT);
		// Buttons are taken as 80 dp wide from the right edge, and the tap lands at the centre of
		// button botao: at density 1.0, x is 960 for button 0 and 880 for button 1.
		float x = 1000 - (botao + 0.5f) * 80 * rv.getResources().getDisplayMetrics().density;
		float y = (vh.itemView.getTop() + vh.itemView.getBottom()) / 2f;
		rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		espera();
	}

	private String envio(String pedido) {
		// The sale number is concatenated into the SQL, so it must be numeric.
		return BeeUtils.getCursorStr(BeeUtils.getCursor("select ENVIAR from PEDIDO where PEDIDO = " + pedido, BeeDB.getDB3()), "ENVIAR");
	}

	// A venda feita no aparelho; em Vendas, aba Realizadas, "Enviar" liga e desliga o envio; desligada, a sincronização não a manda ao ERP
	@Test
	public void decideSeAVendaEEnviada() throws Exception {
		iniciaVenda(102).getView().findViewById(botao("tipoDocumento")).performClick();
		escolhe(0);
		lancaItem(2); // 3 x 24,90: abaixo do mínimo (50) do pedido de venda, mesmo sem envio, a sincronização é cancelada
		menu(R.id.action_venda_cadastro_totais);
		ShadowDialog.getLatestDialog().findViewById(botao("gravar")).performClick();
		// The highest PEDIDO is the sale just saved.
		String pedido = BeeUtils.getCursorStr(BeeUtils.getCursor("select max(PEDIDO) as P from PEDIDO", BeeDB.getDB3()), "P");
		PedidoListaForm form = abre(R.id.nav_venda);
		form.getView().findViewById(42).performClick(); // Realizadas

		enviar(form, pedido);
		// The sale was saved with ENVIAR 'S', so the first tap gives 'N', the second 'S' again,
		// and the third leaves 'N' before the sync.
		assertEquals("N", envio(pedido));
		enviar(form, pedido);
		assertEquals("S", envio(pedido));
		enviar(form, pedido);
		JsonElement pedidos = JsonParser.parseString(sincronizaAgora()).getAsJsonObject().get("PEDIDO");
		assertFalse(pedidos.toString().contains("\"CLIENTE\":102")); // vai a consignação importada
	}

	// Venda de 124,50 no boleto, na condição "30/60 DIAS"; em Vendas, Realizadas, "Boleto" gera um BOLETO por parcela, de
	// metade do líquido, com vencimento em 30 e 60 dias e o CEP e a cidade do sacado, e mostra o relatório; vão ao ERP.
	@Test
	public void geraOsBoletosDasParcelas() throws Exception {
		PedidoCadForm venda = iniciaVenda(102);
		venda.getView().findViewById(botao("tipoDocumento")).performClick();
		escolhe(0); // PEDIDO DE VENDA, no BOLETO da empresa
		// lancaItem(4) gives 5 x 24.90 = 124.50.
		lancaItem(4);
		venda.getView().findViewById(botao("condicao")).performClick();
		espera();
		escolhe(2); // 30/60 DIAS
		menu(R.id.action_venda_cadastro_totais);
		ShadowDialog.getLatestDialog().findViewById(botao("gravar")).performClick();
		String pedido = BeeUtils.getCursorStr(BeeUtils.getCursor("select max(PEDIDO) as P from PEDIDO", BeeDB.getDB3()), "P");
		PedidoListaForm form = abre(R.id.nav_venda);
		form.getView().findViewById(42).performClick(); // Realizadas
		desliza(form, pedido, 0);
		// The positive button confirms generating the boletos.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		espera();
		DateTimeFormatter data = DateTimeFormatter.ofPattern("dd/MM/yyyy");
		// 124.50 over two installments is 62.25 each; the due dates are today plus 30 and 60 days,
		// formatted as dd/MM/yyyy to match the stored text.
		assertEquals(2, BeeUtils.getCount("select * from BOLETO where DS_SACADO03 = '89036000 BLUMENAU - SC' and VL_DOCUMENTO = 62.25 and DT_DATAVENC in ('"
				+ LocalDate.now().plusDays(30).format(data) + "', '" + LocalDate.now().plusDays(60).format(data) + "')", BeeDB.getDB3()));
		assertTrue(atual() instanceof BeeRelatorio);
		assertEquals(2, JsonParser.parseString(sincronizaAgora()).getAsJsonObject().getAsJsonArray("BOLETO").size());
	}
}
