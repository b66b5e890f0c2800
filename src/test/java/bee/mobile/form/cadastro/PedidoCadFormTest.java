package bee.mobile.form.cadastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.form.lista.ClientesForm;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

public class PedidoCadFormTest extends Venda {

	static void dump(String sql) {
		android.database.Cursor c = BeeDB.getDB3().rawQuery(sql, null);
		while (c.moveToNext()) {
			StringBuilder b = new StringBuilder("ROW ");
			for (int i = 0; i < c.getColumnCount(); i++) if (c.getType(i) != 0 && c.getType(i) != 4) b.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
			System.out.println(b);
		}
		c.close();
	}

	protected void dialogo() {
		android.app.AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		if (dlg != null) System.out.println("DIALOGO " + shadowOf(dlg).getTitle() + " / " + shadowOf(dlg).getMessage());
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		System.out.println("DIALOG " + d + " atual " + atual());
	}

	/** C2: tipo de documento, um item (2 x 24,90), 1% de desconto nos totais; gravado com ENVIAR='S' e enviado ao ERP. */
	@Test
	public void fazPedidoEEnviaAoErp() throws Exception {
		PedidoCadForm form = iniciaVenda(102);
		form.btnTipoDocto.performClick();
		escolhe(0);
		activity.findViewById(R.id.fab_add).performClick();
		espera();
		toca(R.id.lvProdutos, 1);
		View item = atual().getView();
		item.findViewById(102).performClick();
		item.findViewById(7).performClick();
		espera();
		activity.onBackPressed();
		espera();
		dialogo();
		menu(R.id.action_venda_cadastro_totais);
		dialogo();
		form.btnMaisDesc.performClick();
		form.dialogTotais.findViewById(botao("gravar")).performClick();
		espera();
		dump("select * from PEDIDO");
		dump("select * from PEDIDOITEM");
		String recebido = sincronizaAgora();
		System.out.println("RECEBIDO " + recebido);
	}
}
