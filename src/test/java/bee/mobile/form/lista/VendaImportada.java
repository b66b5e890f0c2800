package bee.mobile.form.lista;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.form.cadastro.PedidoCadForm;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;

/** Base das tarefas de venda: a venda importada do ERP (PEDIDO_IMP) na lista "Vendas". */
public abstract class VendaImportada extends AppSincronizado {

	/**
	 * Indices into the list that instantiateUnderlayButton fills, in the order Boleto, Enviar,
	 * Excluir, Editar; index 1 (Enviar) has no constant here.
	 */
	protected static final int BOLETO = 0, EXCLUIR = 2, EDITAR = 3;

	/** Abre "Vendas" e espera a primeira carga da lista (mensagem atrasada da tela). */
	protected PedidoListaForm abreVendas() {
		// a empresa do vendedor (campo Empresa da tela Conexão, que a base não preenche)
		BeeDB.getDB3().execSQL("update configlocal set id_empresa = 1");
		// The id_empresa update has to run before the screen opens, since the list is loaded when
		// the screen is created.
		PedidoListaForm form = abre(R.id.nav_venda);
		lista(form, R.id.lvVenda);
		return form;
	}

	/** Espera as cargas que as telas adiam (50 ms). */
	protected void aguarda() {
		// 100 ms of simulated time covers the 50 ms that the screens postpone their loads, with
		// some margin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A lista da tela depois da carga atrasada, medida como na tela do aparelho. */
	protected RecyclerView lista(Fragment tela, int id) {
		// Without the wait, the adapter is still empty and the layout below creates no rows.
		aguarda();
		RecyclerView rv = tela.getView().findViewById(id);
		// A RecyclerView only creates view holders when it is measured and laid out, and
		// Robolectric does neither by itself. Without this, findViewHolderForAdapterPosition
		// returns null.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1000, 1500);
		return rv;
	}

	/** Abre a venda importada (toque na linha) no cadastro de venda. */
	protected PedidoCadForm abreVenda() {
		PedidoListaForm form = abreVendas();
		((RecyclerView) form.getView().findViewById(R.id.lvVenda)).findViewHolderForAdapterPosition(0).itemView.performClick();
		espera();
		return atual();
	}

	/** Toca no botão da tela guardado no campo dado (as telas trocam o id dos botões). */
	protected void toca(Object tela, String campo) throws Exception {
		// getDeclaredField looks only at the concrete class of the screen, so the field cannot be
		// inherited.
		Field f = tela.getClass().getDeclaredField(campo);
		f.setAccessible(true);
		((View) f.get(tela)).performClick();
		espera();
	}

	/** Desliza a linha e toca no botão de índice dado (Boleto, Enviar, Excluir, Editar). */
	protected void desliza(PedidoListaForm form, int linha, int botao) throws Exception {
		// getDeclaredField does not search superclasses. mSwipeController is declared two levels
		// above PedidoListaForm, so a change in that hierarchy breaks this lookup.
		Field f = form.getClass().getSuperclass().getSuperclass().getDeclaredField("mSwipeController");
		f.setAccessible(true);
		RecyclerView rv = form.getView().findViewById(R.id.lvVenda);
		List<UnderlayButton> botoes = new ArrayList<>();
		((SwipeController) f.get(form)).instantiateUnderlayButton(rv.findViewHolderForAdapterPosition(linha), botoes);
		// The button is drawn into a 10x10 rectangle first. The click at (5, 5) below is the
		// centre of that rectangle.
		botoes.get(botao).onDraw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)), new RectF(0, 0, 10, 10), linha);
		botoes.get(botao).onClick(5, 5);
		espera();
	}

	/** Toca no item do menu da barra (R.menu.main), como o usuário. */
	protected boolean menu(int item) {
		// Rebuilds the toolbar menu for the screen now shown. performIdentifierAction returns
		// false when the item is not in that menu.
		activity.invalidateOptionsMenu();
		espera();
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
	}

	protected void sim() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		espera();
	}

	/**
	 * Returns column 0 of the first row, not a row count. The query must return at least one row,
	 * or getInt fails.
	 */
	protected int conta(String sql) {
		Cursor c = BeeDB.getDB3().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
