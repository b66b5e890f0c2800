/*
 * Tests the obra screens reached from the obra list: viewing the imported obra and its tabs, and
 * requesting material from a budget item within its balance. The helpers idle the looper, lay out
 * lists, click by id and count DB3 rows. abreObra and abreNovaRequisicao chain the helpers into
 * the navigation each test repeats. A requisition is written to OBRAREQITEM_MOBILE, sent by
 * sincronizaAgora and then removed from the local table.
 */
package bee.mobile.form.lista;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.form.cadastro.ObraCadForm;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

public class ObraTest extends AppSincronizado {

	/** Espera a carga atrasada da tela e devolve a lista dada, com lugar para várias linhas. */
	private RecyclerView lista(Fragment tela, int id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		RecyclerView rv = tela.getView().findViewById(id);
		// Measuring and laying out at 1000 x 2000 attaches rows, so getChildAt(1) can reach the
		// item below the division.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1000, 2000);
		return rv;
	}

	/** Abre a obra importada pela lista de obras. */
	private ObraCadForm abreObra() {
		lista(abre(R.id.nav_obra), R.id.lvObra).getChildAt(0).performClick();
		espera();
		return atual();
	}

	private int conta(String sql) {
		return BeeUtils.getCount(sql, BeeDB.getDB3());
	}

	private void toca(Fragment tela, int id) {
		tela.getView().findViewById(id).performClick();
		espera();
	}

	// A obra mostra seus dados, o orçamento, as requisições e os diários importados.
	@Test
	public void consultaObraEAbas() {
		ObraCadForm obra = abreObra();
		assertEquals("CENTRO DE DISTRIBUICAO", ((TextView) obra.getView().findViewById(R.id.descricao)).getText().toString());
		// Tab ids 1, 2 and 3 switch to the budget, requisition and diary lists; each list is read
		// through its own lista call.
		toca(obra, 1);
		// The two budget rows are the division and the item below it, which abreNovaRequisicao
		// relies on.
		assertEquals(2, lista(obra, R.id.lvObraOrcamento).getAdapter().getItemCount());
		toca(obra, 2);
		assertEquals(1, lista(obra, R.id.lvObraRequisicao).getAdapter().getItemCount());
		toca(obra, 3);
		assertEquals(1, lista(obra, R.id.lvObraDiario).getAdapter().getItemCount());
	}

	/** Do item do orçamento ao "+" da requisição. */
	private Fragment abreNovaRequisicao() {
		ObraCadForm obra = abreObra();
		toca(obra, 1);
		lista(obra, R.id.lvObraOrcamento).getChildAt(1).performClick(); // o item, abaixo da divisão
		espera();
		// The "+" reached from the budget item opens the requisition for that item,
		// ID_OBRAORCAMENTO 1.
		activity.findViewById(R.id.fab_add).performClick();
		espera();
		return atual();
	}

	// Requisita material do item do orçamento; a requisição vai na próxima sincronização.
	@Test
	public void requisitaItemDoOrcamento() throws Exception {
		Fragment req = abreNovaRequisicao();
		((EditText) req.getView().findViewById(R.id.requisicao)).setText("30");
		// Both delivery dates are set by opening each picker and confirming its default.
		for (int data : new int[]{R.id.entregainicial, R.id.entregafinal}) {
			toca(req, data);
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			espera();
		}
		toca(req, R.id.btnRequisitar);
		assertEquals(1, conta("select * from OBRAREQITEM_MOBILE where ID_OBRA = 801 and ID_OBRAORCAMENTO = 1 and QT_REQUISITADA = 30"));

		JsonObject item = JsonParser.parseString(sincronizaAgora()).getAsJsonObject().getAsJsonArray("OBRAREQITEM_MOBILE").get(0).getAsJsonObject();
		// Joins three fields into one string, e.g. 801, 1 and 30 give "801|1|30".
		assertEquals("801|1|30", item.get("ID_OBRA").getAsInt() + "|" + item.get("ID_OBRAORCAMENTO").getAsInt() + "|" + item.get("QT_REQUISITADA").getAsInt());
		assertEquals("enviada e apagada do r3", 0, conta("select * from OBRAREQITEM_MOBILE"));
	}

	// A quantidade requisitada não passa do saldo do item (200 orçados - 80 realizados).
	@Test
	public void recusaRequisicaoAcimaDoSaldo() {
		Fragment req = abreNovaRequisicao();
		((EditText) req.getView().findViewById(R.id.requisicao)).setText("121");
		// The balance is 200 - 80 = 120, so 121 is the smallest amount refused; the alert blocks
		// the save and no row is written.
		toca(req, R.id.btnRequisitar);
		assertEquals("A quantidade requisitada não pode ultrapassar o saldo!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, conta("select * from OBRAREQITEM_MOBILE"));
	}
}
