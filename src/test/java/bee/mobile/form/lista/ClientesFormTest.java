package bee.mobile.form.lista;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import bee.mobile.AppSincronizado;
import bee.mobile.R;

public class ClientesFormTest extends AppSincronizado {

	@Test
	public void listaOsClientesImportados() {
		ClientesForm form = abre(R.id.nav_cliente);
		assertTrue(form.getView() != null);
	}
}
