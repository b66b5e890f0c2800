package bee.mobile.form.lista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.atualiza.exportacao.ExportaDadosDAO;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderVendaLista;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;

public class PedidoEnviarTest extends AppSincronizado {

	/** Desliza a linha da venda 9 e toca em "Enviar". */
	private void enviar(PedidoListaForm form) throws Exception {
		RecyclerView rv = form.getView().findViewById(R.id.lvVenda);
		rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1000, 1500);
		int linha = 0;
		while (!((HolderVendaLista) rv.findViewHolderForAdapterPosition(linha)).model.getParams().startsWith("9|"))
			linha++;
		Field f = form.getClass().getSuperclass().getSuperclass().getDeclaredField("mSwipeController");
		f.setAccessible(true);
		List<UnderlayButton> botoes = new ArrayList<>();
		((SwipeController) f.get(form)).instantiateUnderlayButton(rv.findViewHolderForAdapterPosition(linha), botoes);
		botoes.get(1).onDraw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)), new RectF(0, 0, 10, 10), linha);
		botoes.get(1).onClick(5, 5);
		espera();
	}

	// A4: com FL_MOB_CONFIRMAR_ENVIO_DOC, "Enviar" na aba Realizadas liga e desliga o envio da venda na próxima sincronização
	@Test
	public void decideSeAVendaEEnviada() throws Exception {
		BeeDB.getDB3().execSQL("update CONFIGLOCAL set ID_EMPRESA = 1");
		BeeDB.getDB3_user().execSQL("update EMPRESA_CAD set FL_MOB_CONFIRMAR_ENVIO_DOC = 'S'");
		BeeDB.getDB3().execSQL("insert into PEDIDO (PEDIDO, CLIENTE, FL_STATUS, ENVIAR, FLTIPOPED, VLRLIQUIDO) values (9, 102, 'A', 'S', 'NRM', 50)");
		BeeDB.getDB3().execSQL("insert into PEDIDOITEM (PEDIDO) values (9)");
		PedidoListaForm form = abre(R.id.nav_venda);
		form.getView().findViewById(42).performClick(); // Realizadas
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		enviar(form);
		assertEquals("N", BeeUtils.getCursorStr(BeeUtils.getCursor("select ENVIAR from PEDIDO where PEDIDO = 9", BeeDB.getDB3()), "ENVIAR"));
		assertFalse(ExportaDadosDAO.getListaRegistroExporta(activity, "PEDIDO"));
		enviar(form);
		assertTrue(ExportaDadosDAO.getListaRegistroExporta(activity, "PEDIDO"));
	}
}
