/*
 * Turns a left swipe on a RecyclerView row into a partial slide that uncovers buttons drawn on the
 * canvas, and passes taps on them to the buttons. onChildDraw asks the subclass for a row's
 * buttons once, caches them by adapter position in botoesBuffer, and limits the slide to their
 * total width. onSwiped records swipedPos and queues the previously open row for closing. While a
 * row is open, the item touch listener sees every touch: touches inside that row go to the
 * GestureDetector, whose single tap offers the coordinates to each button, and a press elsewhere
 * closes the row. recoverSwipedItem empties the queue, drops cached buttons and asks the adapter
 * to rebind those rows.
 */
package bee.mobile.utils.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Swipe para a esquerda que revela os botões de cada linha (instantiateUnderlayButton) e leva o
 * toque num botão ao seu listener com a posição da linha. O próprio construtor liga o controle ao
 * RecyclerView, substituindo o controle anterior da mesma lista; não precisa de adapter ainda.
 * Uma linha deslizada volta quando outra é deslizada ou quando se toca fora dela.
 */
public abstract class SwipeController extends ItemTouchHelper.SimpleCallback {

    /**
     * Converted to pixels with the screen density in the constructor.
     */
    private static final int LARGURA_BOTAO_PADRAO = 80; // dp
    /**
     * Static registry of the controller currently bound to each list. Keys are weakly held by
     * WeakHashMap and values are WeakReferences, so the registry alone keeps neither alive.
     */
    private static final Map<RecyclerView, WeakReference<SwipeController>> controles = new WeakHashMap<>();

    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;
    private GestureDetector gestureDetector;
    private float larguraBotao;
    /**
     * Adapter position of the open row, or -1 when no row is open.
     */
    private int swipedPos = -1;
    /**
     * Buttons by adapter position. After a swipe, only the swiped row's entry is kept.
     */
    private Map<Integer, List<UnderlayButton>> botoesBuffer = new HashMap<>();
    /**
     * Positions waiting to be closed; recover() adds each position at most once.
     */
    private LinkedList<Integer> recoverQueue = new LinkedList<>();

    private RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // With no open row, touches pass through untouched.
            if (swipedPos < 0) return false;

            RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(swipedPos);
            // Hit test on vertical bounds only; each button checks X itself. A null holder, such
            // as a row scrolled away, counts as outside.
            if (vh != null && e.getY() >= vh.itemView.getTop() && e.getY() < vh.itemView.getBottom()) {
                gestureDetector.onTouchEvent(e);
            } else if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                recover(swipedPos);
                swipedPos = -1;
                recoverSwipedItem();
            }
            return false;
        }
    };

    /**
     * @param larguraBotao largura de cada botão em dp; 0 usa a padrão.
     */
    public SwipeController(Context context, RecyclerView recyclerView, int larguraBotao) {
        // No drag directions, and swipe only to the left.
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        // Example: 0 on a screen of density 2 gives 80 * 2 = 160 px per button.
        this.larguraBotao = (larguraBotao > 0 ? larguraBotao : LARGURA_BOTAO_PADRAO) * context.getResources().getDisplayMetrics().density;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Offers the tap to the open row's buttons in order. The first one whose onClick
                // returns true ends the loop.
                List<UnderlayButton> botoes = botoesBuffer.get(swipedPos);
                if (botoes != null) {
                    for (UnderlayButton botao : botoes) {
                        if (botao.onClick(e.getX(), e.getY())) break;
                    }
                }
                return true;
            }
        });

        // As telas criam um controle novo a cada troca de aba: o anterior da lista sai.
        WeakReference<SwipeController> refAnterior = controles.put(recyclerView, new WeakReference<>(this));
        SwipeController anterior = refAnterior != null ? refAnterior.get() : null;
        if (anterior != null) {
            // The old helper and listener are removed before the new ones are attached. Without
            // this, both controllers would react to every swipe and tap.
            anterior.itemTouchHelper.attachToRecyclerView(null);
            recyclerView.removeOnItemTouchListener(anterior.onItemTouchListener);
        }
        itemTouchHelper = new ItemTouchHelper(this);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnItemTouchListener(onItemTouchListener);
    }

    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();

        // The previously open row is queued for closing; recover ignores -1. Swiping the same row
        // again does not close it.
        if (swipedPos != pos) recover(swipedPos);
        swipedPos = pos;

        // Keeps only the swiped row's buttons, so taps can't reach buttons cached for rows drawn
        // mid-swipe.
        List<UnderlayButton> botoes = botoesBuffer.get(pos);
        botoesBuffer.clear();
        if (botoes != null) botoesBuffer.put(pos, botoes);

        // Runs the queue at once, so the previous row closes as this one opens.
        recoverSwipedItem();
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        float translationX = dX;
        View itemView = viewHolder.itemView;

        // Only leftward drawing in swipe state on a laid-out view is reshaped. Otherwise dX goes
        // to super unchanged.
        if (pos >= 0 && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0 && itemView.getWidth() > 0) {
            List<UnderlayButton> botoes = botoesBuffer.get(pos);
            if (botoes == null) {
                botoes = new ArrayList<>();
                instantiateUnderlayButton(viewHolder, botoes);
                botoesBuffer.put(pos, botoes);
            }

            // O deslocamento da linha vai no máximo até a largura total dos botões.
            translationX = dX * botoes.size() * larguraBotao / itemView.getWidth();

            // O primeiro botão da lista fica na borda direita.
            if (!botoes.isEmpty()) {
                // Example: a 1080 px row with two 160 px buttons and full dX = -1080 gives a
                // translation of -1080 * 2 * 160 / 1080 = -320. The first button then spans 920 to
                // 1080 and the second 760 to 920.
                float right = itemView.getRight();
                float largura = -translationX / botoes.size();
                for (UnderlayButton botao : botoes) {
                    float left = right - largura;
                    botao.onDraw(c, new RectF(left, itemView.getTop(), right, itemView.getBottom()), pos);
                    right = left;
                }
            }
        }

        // Super receives the scaled translation. With an empty button list the translation is 0,
        // so the row does not move.
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    private void recover(int pos) {
        // Negative positions and duplicates are ignored, so each row is rebound once per drain.
        if (pos >= 0 && !recoverQueue.contains(pos)) recoverQueue.add(pos);
    }

    /**
     * Devolve à posição normal as linhas que deixaram de estar deslizadas.
     */
    public void recoverSwipedItem() {
        while (!recoverQueue.isEmpty()) {
            int pos = recoverQueue.poll();
            // Dropping the cache makes the next swipe of that position ask the subclass for fresh
            // buttons.
            botoesBuffer.remove(pos);
            // Without an adapter nothing is notified, but the queue is still emptied.
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyItemChanged(pos);
        }
    }
}
