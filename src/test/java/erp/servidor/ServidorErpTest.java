package erp.servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.DSRESTConnection;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Modo serviço de imagens: o servidor manda só as fotos que o dispositivo (guid) ainda não tem. */
public class ServidorErpTest {

	private ServidorErp servidor;
	private DSProxy.TServerMethods tsm;

	@Before
	public void setUp() throws Exception {
		servidor = ServidorErp.start(0, "stubs/erp-server/dados.json");
		DSRESTConnection conn = new DSRESTConnection();
		conn.setHost("127.0.0.1");
		conn.setPort(servidor.getPorta());
		tsm = new DSProxy.TServerMethods(conn);
	}

	@After
	public void tearDown() {
		servidor.stop();
	}

	private static TJSONObject requisicao(TJSONObject dadosTabelas) {
		TJSONObject p = new TJSONObject().addPairs("usuario", "VENDEDOR").addPairs("senha", "1234")
				.addPairs("guid", "aparelho-1").addPairs("utilizarServico", "S");
		if (dadosTabelas != null)
			p.addPairs("DADOS_TABELAS", dadosTabelas);
		return new TJSONObject().addPairs("parametros", p);
	}

	/** Códigos das linhas de PRODUTOS_IMG exportadas; a última deve ser a marca de fim. */
	private List<Integer> imagensExportadas() throws Exception {
		Object[] ret = tsm.ExportarDados(requisicao(null));
		JsonObject resp;
		try (Reader r = (Reader) ret[0]) {
			resp = JsonParser.parseReader(r).getAsJsonObject();
		} finally {
			((HttpClient) ret[1]).getConnectionManager().shutdown();
		}
		JsonArray geral = resp.getAsJsonArray("geral");
		assertEquals(1, geral.size());
		JsonObject t = geral.get(0).getAsJsonObject();
		assertEquals("PRODUTOS_IMG", t.get("TABELA").getAsString());
		assertEquals("IMG", t.get("DS_TIPO_DB").getAsString());
		assertEquals("S", t.get("FL_MANTERESTRUTURA").getAsString());
		List<Integer> codigos = new ArrayList<>();
		for (JsonElement linha : t.getAsJsonArray("DADOS"))
			codigos.add(linha.getAsJsonArray().get(1).getAsInt()); // BL_IMG, CODIGO, ...
		assertEquals(Integer.valueOf(999999999), codigos.remove(codigos.size() - 1));
		return codigos;
	}

	private void informaImagens(int... itens) throws Exception {
		TJSONArray dados = new TJSONArray();
		for (int item : itens)
			dados.add(new TJSONArray().add((Object) item).add("aparelho-1").add((Object) (item == 999999999 ? 999999999 : 1)));
		TJSONObject tabela = new TJSONObject().addPairs("TABELA", "PRODUTOS_IMG")
				.addPairs("ESTRUTURA", new TJSONArray().add("ID_ITEM").add("DS_GUID").add("NR_SEQ")).addPairs("DADOS", dados);
		assertTrue(tsm.ImportarDados(requisicao(new TJSONObject().addPairs("PRODUTOS_IMG", tabela))).getBoolean("retorno"));
	}

	@Test
	public void mandaSoAsImagensQueOAparelhoNaoTem() throws Exception {
		assertEquals(List.of(1, 2, 3, 4), imagensExportadas());

		informaImagens(1, 2);
		assertEquals(List.of(3, 4), imagensExportadas());

		// imagens apagadas no aparelho: a linha 999999999 recomeça a lista
		informaImagens(999999999);
		assertEquals(List.of(1, 2, 3, 4), imagensExportadas());
	}
}
