/*
 * Robolectric tests of the product list: the first row's price and stock, the photo shown after
 * image synchronisation, the monthly history with its notes and the list of buyers. abreProdutos
 * opens the list and advances the main looper. deslizaEToca reaches the swipe controller by
 * reflection and replays a swipe plus a tap on one of the revealed buttons. Tests that wait on
 * background work poll with a bounded number of short sleeps.
 */
package bee.mobile.form.lista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.form.outros.HistoricoListaNotasForm;
import bee.mobile.form.outros.HistoricoMesProdForm;
import bee.mobile.form.outros.HistoricoQuemForm;
import bee.mobile.form.outros.PedidoItemx;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.ListScroll;
import bee.mobile.utils.listscroll.holder.HolderProduto;
import bee.mobile.utils.services.ServicoImportacao;
import bee.mobile.utils.services.VerificaImportacao;
import bee.mobile.utils.swipe.SwipeController;

public class ProdutosFormTest extends AppSincronizado {

	/** Abre a lista de produtos e espera a primeira página (carregada 50 ms depois). */
	private RecyclerView abreProdutos() {
		abre(R.id.nav_produto);
		// Idling 200 ms of looper time lets the delayed first page run with room to spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return atual().getView().findViewById(R.id.lvProdutos);
	}

	@Test
	public void consultaPrecoEEstoqueESimulaOItem() {
		RecyclerView lista = abreProdutos();
		HolderProduto arroz = (HolderProduto) lista.getChildViewHolder(lista.getChildAt(0));
		assertEquals("ARROZ TIPO 1 5KG", arroz.tvDescricao.getText().toString());
		// Price and stock come formatted with a decimal comma and two places.
		assertEquals("24,90", arroz.tvPreco.getText().toString());
		assertEquals("120,00", arroz.tvEstoque.getText().toString());

		arroz.itemView.performClick();
		espera();
		assertTrue(atual() instanceof PedidoItemx);
	}

	@Test
	public void mostraAFotoDoProdutoSincronizada() throws Exception {
		// as fotos vêm pelo serviço de sincronização de imagens, ligado na configuração
		BeeDB.getDB3().execSQL("update CONFIGLOCAL set habilitasincronizacaoimagemservico = 1, tiposincronizacaoimagemservico = 'A'");
		activity.findViewById(R.id.LayoutTotalImagens).performClick();
		// Robolectric only records started services, so the test takes the intent and creates and
		// starts ServicoImportacao itself.
		Intent servico = shadowOf(activity.getApplication()).getNextStartedService();
		Robolectric.buildService(ServicoImportacao.class, servico).create().startCommand(0, 1);
		// && binds tighter than ||, so polling continues while the import task runs; otherwise it
		// stops once PRODUTOS_IMG exists or after 400 passes of 50 ms, about 20 seconds.
		for (int i = 0; i < 400 && !BeeUtils.tabelaExiste(BeeDB.getDB3_img(), "PRODUTOS_IMG") || VerificaImportacao.isRunningTask(); i++) {
			Thread.sleep(50);
			espera();
		}
		// a tabela nova recebe todos os índices da sua estrutura
		assertEquals(2, BeeUtils.getCount("select * from sqlite_master where type = 'index' and tbl_name = 'PRODUTOS_IMG'", BeeDB.getDB3_img()));

		RecyclerView lista = abreProdutos();
		((HolderProduto) lista.getChildViewHolder(lista.getChildAt(0))).ivImagem.performClick();
		espera();
		PaginaFotos fotos = atual();
		ViewPager pager = fotos.getView().findViewById(R.id.imgPagina);
		// The pager's adapter is set later, so this polls up to 100 times 50 ms, about 5 seconds.
		for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
			Thread.sleep(50);
			espera();
		}
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("1", ((TextView) fotos.getView().findViewById(R.id.txtNomeImagem)).getText().toString());
	}

	@Test
	public void mostraOHistoricoDoProdutoPorMesEAsNotas() throws Exception {
		RecyclerView lista = abreProdutos();
		// Swiping row 0 and tapping button 0, the rightmost, opens the monthly history.
		deslizaEToca(atual(), lista, 0, 0);
		HistoricoMesProdForm historico = atual();
		LinearLayout meses = historico.getView().findViewById(R.id.LayoutContent);
		assertEquals(2, meses.getChildCount()); // modelo oculto + novembro
		LinearLayout novembro = (LinearLayout) meses.getChildAt(1);
		assertEquals("10,00", ((TextView) novembro.getChildAt(2)).getText().toString());

		// November is selected before the button with id 5 is pressed, which opens the note list.
		novembro.performClick();
		historico.getView().findViewById(5).performClick();
		espera();
		assertTrue(atual() instanceof HistoricoListaNotasForm);
	}

	@Test
	public void listaQuemCompraOProduto() throws Exception {
		RecyclerView lista = abreProdutos();
		deslizaEToca(atual(), lista, 0, 0);
		((HistoricoMesProdForm) atual()).ListaQuemCompra();
		espera();
		LinearLayout clientes = ((HistoricoQuemForm) atual()).getView().findViewById(R.id.LayoutContent);
		assertEquals(2, clientes.getChildCount()); // modelo oculto + cliente
		assertEquals("101", ((TextView) ((LinearLayout) clientes.getChildAt(1)).getChildAt(0)).getText().toString());
	}

	/** Desliza a linha para a esquerda e toca o botão de ordem {@code botao} (0 = o da direita). */
	static void deslizaEToca(Fragment tela, RecyclerView lista, int pos, int botao) throws Exception {
		// The swipe controller is a private field of ListScroll, so the screen passed in must be a
		// ListScroll for this read to work.
		Field f = ListScroll.class.getDeclaredField("mSwipeController");
		f.setAccessible(true);
		SwipeController sc = (SwipeController) f.get(tela);
		RecyclerView.ViewHolder vh = lista.findViewHolderForAdapterPosition(pos);
		View item = vh.itemView;
		// onSwiped and then onChildDraw with dX equal to minus the row width put the row in its
		// fully swiped state; the drawing goes to a scratch bitmap the size of the list.
		sc.onSwiped(vh, ItemTouchHelper.LEFT);
		sc.onChildDraw(new Canvas(Bitmap.createBitmap(lista.getWidth(), lista.getHeight(), Bitmap.Config.ARGB_8888)),
				lista, vh, -item.getWidth(), 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
		// Each button is 80 dp wide; at density 2 that is 160 px, so button 0 is tapped at right -
		// 80 and button 1 at right - 240, both at the vertical middle of the row.
		float largura = 80 * lista.getResources().getDisplayMetrics().density;
		float x = item.getRight() - (botao + 0.5f) * largura, y = item.getTop() + item.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point 50 ms apart make a tap; idling the looper then runs
		// what the tap posted.
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
