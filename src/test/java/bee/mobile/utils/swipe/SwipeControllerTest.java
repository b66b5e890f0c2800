/*
 * Tests SwipeController on a RecyclerView of five rows, each 100 pixels high, laid out by hand at
 * 1000 by 800. controle builds a controller with two underlay buttons that record their label and
 * the row position in cliques. desliza swipes a row fully left, and toca sends a down and an up at
 * one point. The tests check which taps reach which button, and that a second controller on the
 * same list takes over from the first.
 */
package bee.mobile.utils.swipe;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeControllerTest {

	private Activity activity;
	private RecyclerView rv;
	private List<String> cliques = new ArrayList<>();

	@Before
	public void monta() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		rv = new RecyclerView(activity);
		rv.setLayoutManager(new LinearLayoutManager(activity));
		rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@NonNull
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
				TextView tv = new TextView(parent.getContext());
				// Rows are 100 pixels high, so row n spans y from 100n to 100n + 100; y 250 hits
				// row 2 and y 150 hits row 1.
				tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
				return new RecyclerView.ViewHolder(tv) { };
			}

			@Override
			public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
				((TextView) holder.itemView).setText("linha " + position);
			}

			@Override
			public int getItemCount() {
				return 5;
			}
		});
		// The list is measured and laid out by hand so that the rows exist as child views, for
		// findViewHolderForAdapterPosition and for the touch events.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1000, 800);
	}

	private SwipeController controle(String prefixo) {
		return new SwipeController(activity, rv, 0) {
			@Override
			public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
				underlayButtons.add(new UnderlayButton(activity, "Excluir", 0, Color.RED, pos -> cliques.add(prefixo + "Excluir " + pos)));
				underlayButtons.add(new UnderlayButton(activity, "Editar", 0, Color.BLUE, pos -> cliques.add(prefixo + "Editar " + pos)));
			}
		};
	}

	/** Desliza a linha até o fim, como o ItemTouchHelper faz: desenha e depois avisa o swipe. */
	private void desliza(SwipeController sc, int pos) {
		RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(pos);
		// A dX of -1000 moves the row its whole width to the left.
		sc.onChildDraw(new Canvas(Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888)), rv, vh, -1000, 0, ItemTouchHelper.ACTION_STATE_SWIPE, false);
		sc.onSwiped(vh, ItemTouchHelper.LEFT);
	}

	private void toca(float x, float y) {
		rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void toqueNoBotaoChamaSuaAcaoComAPosicaoDaLinha() {
		SwipeController sc = controle("");
		desliza(sc, 2);
		// Each button is 80 dp wide, which is 80 pixels at density 1, so the taps below would fall
		// at x 960 and x 880.
		float largura = 80 * activity.getResources().getDisplayMetrics().density;

		// o primeiro botão fica na borda direita, o segundo à esquerda dele
		toca(1000 - largura / 2, 250);
		toca(1000 - largura * 3 / 2, 250);
		// fora dos botões, na própria linha: nada
		toca(100, 250);
		assertEquals(List.of("Excluir 2", "Editar 2"), cliques);

		// um toque em outra linha recolhe a deslizada: seus botões deixam de responder
		toca(100, 450);
		toca(1000 - largura / 2, 250);
		assertEquals(2, cliques.size());
	}

	@Test
	public void novoControleNaMesmaListaSubstituiOAnterior() {
		desliza(controle("velho "), 1);
		SwipeController novo = controle("novo ");
		desliza(novo, 1);
		novo.recoverSwipedItem();

		// x 990 and y 150 fall in the rightmost button of row 1, and only the new controller's
		// action is recorded.
		toca(990, 150);
		assertEquals(List.of("novo Excluir 1"), cliques);
	}
}
