package bee.mobile.form.cadastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;

import java.lang.reflect.Field;

import bee.mobile.R;
import bee.mobile.form.lista.VendaImportada;
import bee.mobile.utils.BeeDB;

public class EquipamentosCadFormTest extends VendaImportada {

	// C8: na ordem de serviço, "+Equipamento" -> descrição, série e item do bem -> "Gravar" grava
	// EQUIPAMENTOS do cliente (e a cópia nos dados do usuário) e volta à ordem com o bem escolhido.
	@Test
	public void cadastraEquipamentoEVinculaAOrdemDeServico() throws Exception {
		BeeDB.getDB3().execSQL("update pedido set fl_doc = 'OSE', tipoped = 'ORDEM DE SERVICO'");
		PedidoCadForm os = abreVenda();
		toca(os, "btnEquipamentoCad");

		EquipamentosCadForm bem = atual();
		((EditText) bem.getView().findViewById(R.id.txtDescricaoBem)).setText("ESTUFA PADARIA");
		((EditText) bem.getView().findViewById(R.id.txtSerialBem)).setText("SN-9");
		toca(bem, "btnItem");
		lista(atual(), R.id.lvProdutos).getChildAt(0).performClick();
		espera();
		toca(bem, "btnGravar");
		aguarda();

		Cursor c = BeeDB.getDB3().rawQuery("select id_bem, ds_bem, ds_numero_serial, id_item, id_pessoa from equipamentos", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(2, c.getInt(0)); // depois do bem 1 do ERP
		assertEquals("ESTUFA PADARIA", c.getString(1));
		assertEquals("SN-9", c.getString(2));
		assertEquals(1, c.getInt(3));
		assertEquals(102, c.getInt(4));
		c.close();
		assertEquals(1, BeeDB.getDB3_user().rawQuery("select * from equipamentos where id_bem = 2 and fl_mobile = 'S'", null).getCount());
		// de volta à ordem, o bem novo é o equipamento dela
		Field f = PedidoCadForm.class.getDeclaredField("btnEquipamento");
		f.setAccessible(true);
		assertTrue(((Button) f.get(os)).getText().toString().contains("ESTUFA PADARIA"));
	}
}
