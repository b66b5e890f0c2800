/*
 * Covers purchase orders: the imported order 701 is opened from the list, checked and authorized,
 * and the toolbar filters are switched. Authorization writes ORDEMCOMPRA_MOBILE in DB3;
 * sincronizaAgora sends it and the row is then gone. Both tests idle the looper for 200 ms after
 * opening a screen because its lists load late.
 */
package bee.mobile.form.lista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.time.Duration;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.form.cadastro.OrdemCompraCadForm;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

public class OrdemCompraTest extends AppSincronizado {

	// Abre a ordem importada, confere fornecedor e itens, autoriza; a autorização vai na próxima sincronização.
	@Test
	public void autorizaOrdemEEnviaNaSincronizacao() throws Exception {
		OrdemCompraListaForm lista = abre(R.id.nav_ordemcompra);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		((RecyclerView) lista.getView().findViewById(R.id.lvOrdemCompra)).getChildAt(0).performClick();
		espera();

		OrdemCompraCadForm ordem = atual();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("CEREALISTA SUL", ((TextView) ordem.getView().findViewById(R.id.nome)).getText().toString());
		assertEquals(1, ((RecyclerView) ordem.getView().findViewById(R.id.OrdemCompraCad)).getAdapter().getItemCount());
		// The expression is false only when the screen is shown and lblAutorizacao is not, that
		// is, while the order is still unauthorized.
		assertEquals(false, ordem.getView().findViewById(R.id.lblAutorizacao).isShown() || !ordem.getView().isShown());
		ordem.getView().findViewById(0).performClick(); // Autorizar
		espera();
		// A non-null DT_DATA_AUTORIZACAO on order 701 is what marks the authorization.
		assertEquals(1, BeeUtils.getCount("select * from ORDEMCOMPRA_MOBILE where ID_ORDEMCOMPRA = 701 and DT_DATA_AUTORIZACAO is not null", BeeDB.getDB3()));

		JsonObject enviada = JsonParser.parseString(sincronizaAgora()).getAsJsonObject().getAsJsonArray("ORDEMCOMPRA_MOBILE").get(0).getAsJsonObject();
		assertEquals(701, enviada.get("ID_ORDEMCOMPRA").getAsInt());
		// The date is sent as a non-empty string.
		assertFalse(enviada.get("DT_DATA_AUTORIZACAO").getAsString().isEmpty());
		assertEquals("enviada e apagada do r3", 0, BeeUtils.getCount("select * from ORDEMCOMPRA_MOBILE", BeeDB.getDB3()));
	}

	// Filtro "Autorizados": esconde a ordem ainda não autorizada; "Pesquisa geral" a traz de volta.
	@Test
	public void filtroAutorizadosEscondeOrdemNaoAutorizada() {
		OrdemCompraListaForm lista = abre(R.id.nav_ordemcompra);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		RecyclerView rv = lista.getView().findViewById(R.id.lvOrdemCompra);
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		// The count is read straight after each action with no idle: 0 with the authorized filter,
		// and 1 again with the general search.
		menu.performIdentifierAction(R.id.action_ordemcompra_lista_autorizado, 0);
		assertEquals(0, rv.getAdapter().getItemCount());
		menu.performIdentifierAction(R.id.action_ordemcompra_lista_geral, 0);
		assertEquals(1, rv.getAdapter().getItemCount());
	}
}
