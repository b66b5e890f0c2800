/*
 * Each protected method replays one user step on the activity that AppSincronizado sets up. Each
 * ends with espera or a looper idle so the next step sees the new screen. Tests chain them in
 * order: iniciaVenda opens the sale for a client, then botao and escolhe drive the document type
 * and dialogs. After that, lancaItem or gravaItem add items, menu runs bar actions, and registro
 * finds what the ERP received. gravaItem and registro are static so tests outside this hierarchy
 * can call them with their own activity or JSON.
 */
package bee.mobile.form.cadastro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.form.lista.ClientesForm;
import bee.mobile.form.outros.MainActivity;

/** Base dos testes de venda: os passos do usuário comuns às tarefas C. */
public abstract class Venda extends AppSincronizado {

	/** Espera as cargas adiadas das listas e toca a linha cujo id é o código do registro. */
	protected void toca(int lista, int id) {
		// 200 ms of idle lets delayed list loads post their rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		RecyclerView rv = activity.findViewById(lista);
		// Measuring and laying out at 1080 x 4000 makes the RecyclerView bind enough rows; without
		// it the rows are not attached, findViewById returns null and the click fails.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 4000);
		// Finds the row by view id, which the list sets to the record's code, so only a code among
		// the bound rows is found.
		rv.findViewById(id).performClick();
		espera();
	}

	/** Toca o item do menu da barra. */
	protected void menu(int item) {
		Toolbar barra = activity.findViewById(R.id.toolbar);
		// performIdentifierAction runs the item's action without opening the menu; flag 0 passes
		// no options.
		barra.getMenu().performIdentifierAction(item, 0);
		espera();
	}

	/** Escolhe o item da lista do último diálogo. */
	protected void escolhe(int item) {
		// Uses the latest alert dialog only, so the call must come right after the step that
		// opened the dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		espera();
	}

	/** Id que PedidoCadForm dá ao botão da ação (enum HANDLE). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected static int botao(String acao) throws Exception {
		// Loads PedidoCadForm$HANDLE by name and returns the ordinal of the named constant;
		// reordering the enum changes every id, and an unknown name throws
		// IllegalArgumentException.
		return Enum.valueOf((Class<Enum>) Class.forName(PedidoCadForm.class.getName() + "$HANDLE"), acao).ordinal();
	}

	/** "+" na venda, toca o produto 1, "+" na quantidade (1 + mais) x 24,90 e grava o item. */
	protected void lancaItem(int mais) {
		activity.findViewById(R.id.fab_add).performClick();
		espera();
		// Product code 1 is priced at 24.90 per the javadoc, so lancaItem(2) yields 3 x 24.90 =
		// 74.70.
		toca(R.id.lvProdutos, 1);
		gravaItem(activity, mais);
	}

	/** No item aberto: "+" na quantidade mais vezes; a empresa pede os detalhes da estufa: "Informar
	 * detalhes", volta sem detalhes, grava o item e volta à lista anterior. */
	public static void gravaItem(MainActivity activity, int mais) {
		// Takes the current fragment from nav_host_fragment directly, since a static method cannot
		// use atual().
		View item = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getView();
		for (int i = 0; i < mais; i++)
			item.findViewById(102).performClick();
		item.findViewById(130).performClick();
		// Idles 500 ms after the details request so the details screen is up before back leaves
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment is looked up again because back replaced the screen; view 7 there is the
		// item's save button named in the javadoc.
		activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getView().findViewById(7).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void lancaItem() {
		// Defaults to one extra "+", so one item of quantity 2, worth 49.80.
		lancaItem(1);
	}

	/** O registro que o ERP recebeu na tabela com a coluna igual ao valor. */
	public static JsonObject registro(JsonObject erp, String tabela, String coluna, String valor) {
		// Scans the table's array and returns the first row whose column, read as a string, equals
		// the value, so "102" matches the number 102.
		for (JsonElement r : erp.getAsJsonArray(tabela))
			if (valor.equals(r.getAsJsonObject().get(coluna).getAsString())) return r.getAsJsonObject();
		// With no match, the test fails with the table and key in the message instead of getting
		// null.
		throw new AssertionError(tabela + " sem " + coluna + " = " + valor);
	}

	/** Vendas, "+", lista todos os clientes e toca o cliente. */
	protected PedidoCadForm iniciaVenda(int cliente) {
		abre(R.id.nav_venda);
		activity.findViewById(R.id.fab_add).performClick();
		espera();
		assertTrue(atual() instanceof ClientesForm);
		menu(R.id.action_cliente_lista_todos);
		toca(R.id.lvClientes, cliente);
		return atual();
	}
}
