package bee.mobile.form.relatorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

import bee.mobile.R;
import bee.mobile.form.lista.VendaImportada;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImpressaoPedidoTest extends VendaImportada {

	/** A imagem ZPL que chegou à Zebra tem algum ponto preto (uma em branco só tem zeros). */
	static boolean impressoTemPontos(File pasta) throws Exception {
		String impresso = new String(Files.readAllBytes(new File(pasta, "zebra-001122334455.prn").toPath()));
		return Pattern.compile("\\^GFA,\\d+,\\d+,\\d+,0*[1-9A-F]").matcher(impresso).find();
	}

	/** As últimas 400 linhas do relatório têm desenho: nada se perdeu além da folha de trabalho. */
	private static boolean desenhadoAteOFim(Bitmap b) {
		return RelatorioTest.escuros(Bitmap.createBitmap(b, 0, b.getHeight() - 400, b.getWidth(), 400)) > 0;
	}

	/** Impressora Bluetooth do aplicativo (tipo 2), Zebra pareada e padrão. */
	private void impressoraBluetooth() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice zebra = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(zebra).setName("ZEBRA");
		shadowOf(zebra).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(zebra));
		BeeDB.getDB3().execSQL("update configlocal set impressora = 2, impressorapadrao = 'ZEBRA;00:11:22:33:44:55', impressoratipo = 1, impressorapapel = 7, impressoravias = 0");
	}

	// "Imprimir" na venda -> confirma -> relatório do pedido -> "Imprimir" na Zebra; a venda
	// fica marcada como impressa.
	@Test
	public void imprimeVendaNaImpressoraBluetooth() throws Exception {
		impressoraBluetooth();
		abreVenda();
		assertTrue(menu(R.id.action_venda_cadastro_imprimir));
		sim();
		BeeRelatorio relatorio = atual();
		relatorio.getView().findViewById(R.id.btnImprimir).performClick();
		espera();

		assertTrue(impressoTemPontos(activity.getFilesDir()));
		assertEquals(1, conta("select impresso from pedido"));
	}

	// Venda do tipo NF-e com contingência habilitada -> "Gerar NF-e em Contingência?" Sim ->
	// NFE_CONT com número da série da empresa, DANFE simplificado impresso, venda marcada.
	@Test
	public void emiteEImprimeNfeEmContingencia() throws Exception {
		impressoraBluetooth();
		BeeDB.getDB3_user().execSQL("update empresa_cad set fl_habilita_nfe_contingencia = 'S'");
		BeeDB.getDB3().execSQL("update pedido set tipoped = 'NF-E VENDA'");
		abreVenda();
		menu(R.id.action_venda_cadastro_imprimir);
		sim();
		assertEquals(1000, conta("select nr_doc from nfe_cont"));
		assertEquals(1, conta("select count(*) from nfe_cont_item"));
		BeeRelatorio relatorio = atual();
		relatorio.getView().findViewById(R.id.btnImprimir).performClick();
		espera();

		assertTrue(impressoTemPontos(activity.getFilesDir()));
		assertEquals(1, conta("select impressonfe from pedido"));

		// com muitos itens o DANFE passa de dez larguras do papel e sai inteiro
		for (int i = 0; i < 200; i++)
			BeeDB.getDB3().execSQL("insert into nfe_cont_item select * from nfe_cont_item limit 1");
		NfeSimplificadaContigencia nfe = new NfeSimplificadaContigencia(activity, BeeUtils.getObj().xconfig, 7);
		nfe.setDoc(conta("select id_doc from nfe_cont"));
		nfe.geraRelatorio();
		assertTrue(nfe.getBitmapRelatorio().getHeight() > 5760);
		assertTrue(desenhadoAteOFim(nfe.getBitmapRelatorio()));
	}

	// A NF-e simplificada e a prestação de contas com muitas linhas passam de dez larguras do papel e saem inteiras
	@Test
	public void relatoriosLongosSaemInteiros() {
		for (int i = 0; i < 400; i++) {
			BeeDB.getDB3_user().execSQL("insert into nfe_dados_item select * from nfe_dados_item limit 1");
			BeeDB.getDB3_user().execSQL("insert into carga_fechamento_item select * from carga_fechamento_item limit 1");
		}
		NfeSimplificada nfe = new NfeSimplificada(activity, BeeUtils.getObj().xconfig, 7);
		nfe.setDoceDocto(new ArrayList<>(Collections.singletonList("1001")));
		nfe.geraRelatorio();
		assertTrue(desenhadoAteOFim(nfe.getBitmapRelatorio()));

		PrestacaoContas prestacao = new PrestacaoContas(activity, BeeUtils.getObj().xconfig, 7);
		prestacao.setCarga(501);
		prestacao.geraRelatorio();
		assertTrue(desenhadoAteOFim(prestacao.getBitmapRelatorio()));
	}
}
