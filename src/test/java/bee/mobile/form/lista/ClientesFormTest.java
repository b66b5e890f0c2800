package bee.mobile.form.lista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.form.outros.HistoricoClienteForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.form.relatorio.RelatorioTest;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.holder.HolderCliente;
import bee.mobile.utils.swipe.SwipeController;

public class ClientesFormTest extends AppSincronizado {

	/** Botões sob a linha deslizada da lista de clientes, da direita para a esquerda. */
	public static final int CRM = 0, VENDA = 1, ARQUIVO = 2, COBRANCA = 3, HISTORICO = 4, EDITAR = 5;

	@Test
	public void pesquisaEFiltraOsClientesImportados() {
		ClientesForm form = abre(R.id.nav_cliente);
		anda();
		// The three imported clients, in code order, before any search or filter.
		assertEquals(List.of("000101", "000102", "000103"), codigos(form));

		activity.mSearchView.setQuery("padaria", true);
		anda();
		assertEquals(List.of("000102"), codigos(form));

		// toque na linha abre os detalhes; no telefone, o discador (sem o DDD)
		RecyclerView rv = form.getView().findViewById(R.id.lvClientes);
		HolderCliente linha = (HolderCliente) rv.getChildViewHolder(rv.getChildAt(0));
		linha.itemView.performClick();
		assertEquals(View.VISIBLE, linha.layoutDetalhes.getVisibility());
		linha.tvFone.performClick();
		// The dialer URI carries the number without the area code.
		assertEquals("tel:33331111", shadowOf(activity).getNextStartedActivity().getDataString());

		// só os que têm contas a receber (RECEBER: 101 e 103)
		assertTrue(menu(activity, R.id.action_cliente_lista_pendente));
		anda();
		assertEquals(List.of("000101", "000103"), codigos(form));
	}

	@Test
	public void historicoMostraOsMesesDeVendaDoCliente() {
		desliza(abre(R.id.nav_cliente), 0, HISTORICO);
		HistoricoClienteForm hist = atual();
		RecyclerView meses = hist.getView().findViewById(R.id.lvClientes);
		assertEquals(1, meses.getAdapter().getItemCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void arquivoAbreANotaDoClienteNoRelatorio() {
		desliza(abre(R.id.nav_cliente), 0, ARQUIVO);
		AlertDialog lista = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the file dialog is the note number followed by the client name.
		assertEquals("1001 - MERCADO BOM PRECO LTDA", lista.getListView().getAdapter().getItem(0).toString());
		shadowOf(lista).clickOnItem(0);
		anda();

		BeeRelatorio rel = atual();
		// o desenho do relatório só entra na tela quando há bitmap
		assertEquals(1, ((ViewGroup) rel.getView().findViewById(R.id.layoutImagem)).getChildCount());
		assertTrue(RelatorioTest.escuros(rel) > 0);
	}

	/** Códigos das linhas mostradas na lista de clientes. */
	static List<String> codigos(ClientesForm form) {
		RecyclerView rv = form.getView().findViewById(R.id.lvClientes);
		List<String> codigos = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			codigos.add(((HolderCliente) rv.getChildViewHolder(rv.getChildAt(i))).tvCodigo.getText().toString());
		}
		return codigos;
	}

	/** Deixa correr o que a tela adia (a carga das listas espera 50 ms). */
	public static void anda() {
		// 300 ms covers the 50 ms deferred list load with margin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Toca no item da barra de ferramentas (menu R.menu.main). */
	public static boolean menu(MainActivity activity, int item) {
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
	}

	/** Toca na view da tela que mostra esse texto ou tem essa descrição. */
	public static void clica(View raiz, String texto) {
		ArrayList<View> achadas = new ArrayList<>();
		raiz.findViewsWithText(achadas, texto, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// Only the first match in view-tree order is clicked; the assertion fails if that view has
		// no click handler.
		assertTrue("sem " + texto, achadas.get(0).performClick());
	}

	/** Desliza a linha até o fim, como o dedo, e toca no botão que aparece sob ela. */
	public static void desliza(ListScroll<?, ?> form, int pos, int botao) {
		anda();
		try {
			// mSwipeController is private to ListScroll and is read by reflection. Renaming the
			// field breaks every swipe helper, and the error comes out as an AssertionError.
			Field f = ListScroll.class.getDeclaredField("mSwipeController");
			f.setAccessible(true);
			SwipeController sc = (SwipeController) f.get(form);
			RecyclerView rv = form.getView().findViewById(R.id.lvClientes);
			RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(pos);
			int largura = rv.getWidth();
			// The row is drawn swiped the full width (dX = -width) so its buttons are placed
			// before the touch below reaches them.
			sc.onChildDraw(new Canvas(Bitmap.createBitmap(largura, rv.getHeight(), Bitmap.Config.ARGB_8888)), rv, vh, -largura, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
			sc.onSwiped(vh, ItemTouchHelper.LEFT);
			// Buttons are 80 dp wide from the right edge, and x is the centre of the chosen one.
			// For example, density 1, width 1080 and HISTORICO (4) give 1080 - 4.5 x 80 = 720.
			float x = largura - (botao + 0.5f) * 80 * rv.getResources().getDisplayMetrics().density;
			float y = (vh.itemView.getTop() + vh.itemView.getBottom()) / 2f;
			// A down and an up at the same point count as a tap on that button.
			rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		anda();
	}
}
