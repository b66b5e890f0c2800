package bee.mobile.form.lista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import bee.mobile.R;
import bee.mobile.form.cadastro.Venda;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.holder.HolderVendaLista;
import bee.mobile.utils.swipe.SwipeController;

public class PedidoEnviarTest extends Venda {

	/** Desliza a linha da venda até o fim, como o dedo, e toca em "Enviar", o segundo botão da direita. */
	private void enviar(PedidoListaForm form, String pedido) throws Exception {
		ClientesFormTest.anda();
		RecyclerView rv = form.getView().findViewById(R.id.lvVenda);
		rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1000, 1500);
		int pos = 0;
		while (!((HolderVendaLista) rv.findViewHolderForAdapterPosition(pos)).model.getParams().startsWith(pedido + "|"))
			pos++;
		Field f = ListScroll.class.getDeclaredField("mSwipeController");
		f.setAccessible(true);
		SwipeController sc = (SwipeController) f.get(form);
		RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(pos);
		sc.onChildDraw(new Canvas(Bitmap.createBitmap(1000, 1500, Bitmap.Config.ARGB_8888)), rv, vh, -1000, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
		sc.onSwiped(vh, ItemTouchHelper.LEFT);
		float x = 1000 - 1.5f * 80 * rv.getResources().getDisplayMetrics().density;
		float y = (vh.itemView.getTop() + vh.itemView.getBottom()) / 2f;
		rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		espera();
	}

	private String envio(String pedido) {
		return BeeUtils.getCursorStr(BeeUtils.getCursor("select ENVIAR from PEDIDO where PEDIDO = " + pedido, BeeDB.getDB3()), "ENVIAR");
	}

	// A4: a venda feita no aparelho; em Vendas, aba Realizadas, "Enviar" liga e desliga o envio; desligada, a sincronização não a manda ao ERP
	@Test
	public void decideSeAVendaEEnviada() throws Exception {
		iniciaVenda(102).getView().findViewById(botao("tipoDocumento")).performClick();
		escolhe(0);
		lancaItem(2); // 3 x 24,90: abaixo do mínimo (50) do pedido de venda, mesmo sem envio, a sincronização é cancelada
		menu(R.id.action_venda_cadastro_totais);
		ShadowDialog.getLatestDialog().findViewById(botao("gravar")).performClick();
		String pedido = BeeUtils.getCursorStr(BeeUtils.getCursor("select max(PEDIDO) as P from PEDIDO", BeeDB.getDB3()), "P");
		PedidoListaForm form = abre(R.id.nav_venda);
		form.getView().findViewById(42).performClick(); // Realizadas

		enviar(form, pedido);
		assertEquals("N", envio(pedido));
		enviar(form, pedido);
		assertEquals("S", envio(pedido));
		enviar(form, pedido);
		JsonElement pedidos = JsonParser.parseString(sincronizaAgora()).getAsJsonObject().get("PEDIDO");
		assertFalse(pedidos.toString().contains("\"CLIENTE\":102")); // vai a consignação importada
	}
}
