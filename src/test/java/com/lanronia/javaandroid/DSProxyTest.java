package com.lanronia.javaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import erp.servidor.ServidorErp;

/** DSProxy.TServerMethods contra o servidor ERP substituto, como a sincronização o chama. */
public class DSProxyTest {

	private ServidorErp servidor;
	private DSRESTConnection conn;

	@Before
	public void setUp() throws Exception {
		servidor = ServidorErp.start(0, "stubs/erp-server/dados.json");
		conn = new DSRESTConnection();
		conn.setHost("127.0.0.1");
		conn.setPort(servidor.getPorta());
		conn.setProtocol("http");
		conn.setConnectionTimeout(10000);
	}

	@After
	public void tearDown() {
		conn.CloseSession();
		servidor.stop();
	}

	/** Como Atualizacao.getParametros e getComunicacaoServidor montam. */
	static TJSONObject parametros(String senha, String servico) {
		TJSONObject parametros = new TJSONObject();
		parametros.addPairs(new TJSONPair("usuario", "vendedor"));
		parametros.addPairs(new TJSONPair("senha", senha));
		parametros.addPairs(new TJSONPair("guid", "guid-teste"));
		parametros.addPairs(new TJSONPair("utilizarServico", servico));
		return parametros;
	}

	static TJSONObject requisicao(TJSONObject parametros, String managerId) {
		TJSONObject req = new TJSONObject();
		req.addPairs(new TJSONPair("parametros", parametros));
		TJSONObject cb = new TJSONObject();
		cb.addPairs("managerid", managerId);
		req.addPairs(new TJSONPair("callbackmanager", cb));
		return req;
	}

	@Test
	public void autenticacaoAceitaSoUsuarioESenhaDoServidor() throws Exception {
		DSProxy.TServerMethods tsm = new DSProxy.TServerMethods(conn);
		assertTrue(tsm.Autenticacao(requisicao(parametros("1234", "N"), "")).getBoolean("valid"));

		TJSONObject recusa = tsm.Autenticacao(requisicao(parametros("errada", "N"), ""));
		assertFalse(recusa.getBoolean("valid"));
		assertTrue(recusa.getString("mensagem").contains("inválidos"));
	}

	@Test
	public void importarDadosGravaATabelaEAvisaPeloCanal() throws Exception {
		List<String> mensagens = new ArrayList<>();
		CountDownLatch chegou = new CountDownLatch(1);
		DSCallbackChannelManager manager = new DSCallbackChannelManager(conn, "canal", DSCallbackChannelManager.getNewManagerID());
		manager.registerCallback("cb", new DBXCallback() {
			@Override
			public TJSONValue execute(TJSONValue value, int jsonType) {
				mensagens.add(value.toString());
				chegou.countDown();
				return null;
			}
		});

		// DADOS_TABELAS vai dentro de "parametros", como ExportaDados.getParametros monta
		TJSONObject tabela = new TJSONObject();
		tabela.addPairs("TABELA", "PEDIDO");
		tabela.addPairs("ESTRUTURA", new TJSONArray().add("PEDIDO").add("OBSV1").add("VLRLIQUIDO"));
		tabela.addPairs("DADOS", new TJSONArray().add(new TJSONArray().add((Object) 987654).add("pedido enviado pelo teste").add((Object) 99.5)));
		TJSONObject parametros = parametros("1234", "N");
		parametros.addPairs("DADOS_TABELAS", new TJSONObject().addPairs("PEDIDO", tabela));
		TJSONObject req = requisicao(parametros, manager.getManagerID());

		TJSONObject r = new DSProxy.TServerMethods(conn).ImportarDados(req);
		assertTrue(r.getBoolean("retorno"));
		String gravado = new String(Files.readAllBytes(Paths.get("target", "erp-recebidos.json")), StandardCharsets.UTF_8);
		assertTrue(gravado.contains("pedido enviado pelo teste"));
		assertTrue(chegou.await(5, TimeUnit.SECONDS));
		assertTrue(mensagens.get(0).startsWith("Gravando PEDIDO"));
		manager.unregisterCallback("cb");
		manager.stop();

		// registro com menos valores que colunas: nada é gravado e o motivo volta em msgretorno
		tabela.addPairs("DADOS", new TJSONArray().add(new TJSONArray().add((Object) 1)));
		r = new DSProxy.TServerMethods(conn).ImportarDados(req);
		assertFalse(r.getBoolean("retorno"));
		assertTrue(r.getString("msgretorno").contains("PEDIDO"));
	}

	@Test
	public void exportarDadosEntregaAsTabelasNaOrdemDaImportacao() throws Exception {
		Object[] ret = new DSProxy.TServerMethods(conn).ExportarDados(requisicao(parametros("1234", "N"), ""));
		HttpClient cliente = (HttpClient) ret[1];
		try (JsonReader reader = new JsonReader((Reader) ret[0])) {
			reader.beginObject();
			assertEquals("autenticacao", reader.nextName());
			reader.beginObject();
			assertEquals("valid", reader.nextName());
			assertTrue(reader.nextBoolean());
			assertEquals("mensagem", reader.nextName());
			reader.nextString();
			reader.endObject();
			assertEquals("geral", reader.nextName());
			reader.beginArray();
			List<String> tabelas = new ArrayList<>();
			while (reader.hasNext()) {
				reader.beginObject();
				List<String> chaves = new ArrayList<>();
				while (reader.hasNext()) {
					String nome = reader.nextName();
					chaves.add(nome);
					if ("TABELA".equals(nome))
						tabelas.add(reader.nextString());
					else
						reader.skipValue();
				}
				reader.endObject();
				assertEquals(List.of("TABELA", "TABELA_LOG", "DS_TIPO_DB", "FL_MANTERESTRUTURA", "ESTRUTURA", "INDICES", "DADOS"), chaves);
			}
			reader.endArray();
			reader.endObject();
			assertTrue(tabelas.contains("EMPRESA_CAD"));
			assertFalse(tabelas.contains("PRODUTOS_IMG")); // imagens só no modo serviço
		} finally {
			cliente.getConnectionManager().shutdown();
		}
	}

	@Test
	public void servidorForaDoArLancaDBXException() {
		servidor.stop();
		try {
			new DSProxy.TServerMethods(conn).Autenticacao(requisicao(parametros("1234", "N"), ""));
			fail();
		} catch (DBXException e) {
			assertTrue(e.getMessage() != null);
		}
	}
}
