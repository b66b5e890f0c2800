// Stand-in for the ERP's DataSnap REST server, written from the app's callers (DSProxy, bee.mobile.atualiza).
package erp.servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Servidor ERP mínimo: TServerMethods.Autenticacao, ExportarDados (ERP → dispositivo, em fluxo),
 * ImportarDados (dispositivo → ERP), o canal de mensagens DSAdmin e a consulta GET /cep/{cep}.
 * Usuários, tabelas e CEPs vêm do arquivo de dados; o que o dispositivo envia fica em memória e em
 * target/erp-recebidos.json.
 */
public class ServidorErp {

	private static final String FIM_CANAL = "\u0000fim";
	private static final int MARCADOR_IMG = 999999999;

	private final Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
	private final JsonObject dados;
	private final File arquivoRecebidos = new File("target", "erp-recebidos.json");
	/** TABELA → registros recebidos, cada um {coluna: valor}. */
	private final Map<String, JsonArray> recebidos = new LinkedHashMap<>();
	private final Map<String, BlockingQueue<String>> canais = new ConcurrentHashMap<>();
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private ServidorErp(int porta, String arquivoDados) throws IOException {
		try (Reader r = Files.newBufferedReader(new File(arquivoDados).toPath(), StandardCharsets.UTF_8)) {
			dados = JsonParser.parseReader(r).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		server.createContext("/", this::atende);
		server.setExecutor(executor);
		server.start();
	}

	/** porta 0 = qualquer porta livre. */
	public static ServidorErp start(int porta, String arquivoDados) throws IOException {
		return new ServidorErp(porta, arquivoDados);
	}

	public int getPorta() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 40001;
		String arquivo = args.length > 1 ? args[1] : "stubs/erp-server/dados.json";
		ServidorErp s = start(porta, arquivo);
		System.out.println("Servidor ERP em http://127.0.0.1:" + s.getPorta() + "/datasnap/rest/ (dados: " + arquivo + ")");
	}

	private void atende(HttpExchange ex) throws IOException {
		try {
			String caminho = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
			String[] partes = caminho.replaceFirst("^.*?/rest/", "").replace("\"", "").split("/");
			if (caminho.startsWith("/cep/")) {
				responde(ex, 200, cep(caminho.substring(5)));
			} else if (!caminho.contains("/rest/") || partes.length < 2) {
				responde(ex, 404, erro("Caminho inválido: " + caminho));
			} else if ("DSAdmin".equals(partes[0])) {
				responde(ex, 200, canal(partes));
			} else if (!"TServerMethods".equals(partes[0])) {
				responde(ex, 404, erro("Classe não encontrada: " + partes[0]));
			} else if ("Autenticacao".equals(partes[1])) {
				JsonObject req = corpo(ex);
				responde(ex, 200, resultado(autenticacao(req)));
			} else if ("ImportarDados".equals(partes[1])) {
				JsonObject req = corpo(ex);
				responde(ex, 200, resultado(importarDados(req)));
			} else if ("ExportarDados".equals(partes[1])) {
				exportarDados(ex, corpo(ex));
			} else {
				responde(ex, 404, erro("Método não encontrado: " + partes[1]));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				responde(ex, 500, erro(String.valueOf(e.getMessage())));
			} catch (IOException ignorada) {
				// resposta já iniciada
			}
		} finally {
			ex.close();
		}
	}

	private JsonObject corpo(HttpExchange ex) throws IOException {
		try (Reader r = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	private void responde(HttpExchange ex, int status, JsonElement json) throws IOException {
		byte[] b = json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	private static JsonObject erro(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("error", msg);
		return o;
	}

	private static JsonObject resultado(JsonElement valor) {
		JsonArray arr = new JsonArray();
		arr.add(valor);
		JsonObject o = new JsonObject();
		o.add("result", arr);
		return o;
	}

	private static String texto(JsonObject o, String nome) {
		JsonElement e = o == null ? null : o.get(nome);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonObject parametros(JsonObject req) {
		return req.has("parametros") ? req.getAsJsonObject("parametros") : new JsonObject();
	}

	/** null quando usuário e senha conferem com um usuário do arquivo de dados; senão a mensagem. */
	private String validaUsuario(JsonObject parametros) {
		String usuario = texto(parametros, "usuario"), senha = texto(parametros, "senha");
		for (JsonElement u : dados.getAsJsonArray("usuarios")) {
			JsonObject obj = u.getAsJsonObject();
			if (texto(obj, "usuario").equalsIgnoreCase(usuario) && texto(obj, "senha").equals(senha))
				return null;
		}
		return "Usuário ou senha inválidos (" + usuario + ").";
	}

	private JsonObject autenticacao(JsonObject req) {
		String msg = validaUsuario(parametros(req));
		JsonObject r = new JsonObject();
		r.addProperty("valid", msg == null);
		r.addProperty("mensagem", msg == null ? "OK" : msg);
		System.out.println("Autenticacao " + texto(parametros(req), "usuario") + ": " + r.get("mensagem").getAsString());
		return r;
	}

	private void mensagem(JsonObject req, String texto) {
		String managerId = texto(req.getAsJsonObject("callbackmanager"), "managerid");
		if (!managerId.isEmpty())
			canais.computeIfAbsent(managerId, k -> new LinkedBlockingQueue<>()).offer(texto);
	}

	/** Grava as tabelas de DADOS_TABELAS, acrescentando os registros (tudo ou nada). */
	private JsonObject importarDados(JsonObject req) {
		JsonObject p = parametros(req);
		JsonObject r = new JsonObject();
		String msg = validaUsuario(p);
		Map<String, JsonArray> novos = new LinkedHashMap<>();
		if (msg == null) {
			JsonObject tabelas = p.has("DADOS_TABELAS") ? p.getAsJsonObject("DADOS_TABELAS") : new JsonObject();
			for (Map.Entry<String, JsonElement> t : tabelas.entrySet()) {
				JsonObject tabela = t.getValue().getAsJsonObject();
				JsonArray estrutura = tabela.getAsJsonArray("ESTRUTURA");
				JsonArray registros = new JsonArray();
				for (JsonElement linha : tabela.getAsJsonArray("DADOS")) {
					JsonArray valores = linha.getAsJsonArray();
					if (estrutura == null || valores.size() != estrutura.size()) {
						msg = "Tabela " + t.getKey() + ": registro com " + valores.size() + " valores para "
								+ (estrutura == null ? 0 : estrutura.size()) + " colunas.";
						break;
					}
					JsonObject reg = new JsonObject();
					for (int i = 0; i < valores.size(); i++)
						reg.add(estrutura.get(i).getAsString(), valores.get(i));
					registros.add(reg);
				}
				if (msg != null)
					break;
				novos.put(t.getKey(), registros);
			}
		}
		if (msg == null) {
			synchronized (recebidos) {
				for (Map.Entry<String, JsonArray> t : novos.entrySet()) {
					mensagem(req, "Gravando " + t.getKey() + " (" + t.getValue().size() + ")");
					JsonArray tabela = recebidos.computeIfAbsent(t.getKey(), k -> new JsonArray());
					if ("PRODUTOS_IMG".equals(t.getKey()))
						imagensDoDispositivo(tabela, t.getValue(), texto(p, "guid"));
					else
						tabela.addAll(t.getValue());
				}
				try {
					arquivoRecebidos.getParentFile().mkdirs();
					Files.write(arquivoRecebidos.toPath(), gson.toJson(recebidos).getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					msg = "Falha ao gravar " + arquivoRecebidos + ": " + e.getMessage();
				}
			}
		}
		r.addProperty("retorno", msg == null);
		if (msg != null)
			r.addProperty("msgretorno", msg);
		System.out.println("ImportarDados " + novos.keySet() + ": " + (msg == null ? "OK" : msg));
		return r;
	}

	/** Lista de imagens que o dispositivo já tem; a linha 999999999 recomeça a lista desse guid. */
	private static void imagensDoDispositivo(JsonArray tabela, JsonArray linhas, String guid) {
		for (JsonElement e : linhas) {
			JsonObject reg = e.getAsJsonObject();
			if (reg.get("ID_ITEM").getAsInt() == MARCADOR_IMG) {
				for (Iterator<JsonElement> it = tabela.iterator(); it.hasNext();)
					if (guid.equals(texto(it.next().getAsJsonObject(), "DS_GUID")))
						it.remove();
			} else {
				reg.addProperty("DS_GUID", guid);
				tabela.add(reg);
			}
		}
	}

	/**
	 * Envia {"autenticacao":{...},"geral":[tabelas]} na ordem que o dispositivo lê. No modo serviço
	 * (utilizarServico "S") só vão as imagens de produtos que o dispositivo ainda não tem, mais a
	 * linha final 999999999/'F'; na sincronização normal vão as demais tabelas.
	 */
	private void exportarDados(HttpExchange ex, JsonObject req) throws IOException {
		JsonObject p = parametros(req);
		String msg = validaUsuario(p);
		boolean servico = "S".equals(texto(p, "utilizarServico"));
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, 0);
		try (Writer w = new OutputStreamWriter(ex.getResponseBody(), StandardCharsets.UTF_8);
				JsonWriter jw = new JsonWriter(w)) {
			jw.beginObject();
			jw.name("autenticacao").beginObject();
			jw.name("valid").value(msg == null);
			jw.name("mensagem").value(msg == null ? "OK" : msg);
			jw.endObject();
			if (msg == null) {
				jw.name("geral").beginArray();
				for (JsonElement e : dados.getAsJsonArray("tabelas")) {
					JsonObject t = e.getAsJsonObject();
					boolean imagens = "PRODUTOS_IMG".equals(texto(t, "TABELA"));
					if (imagens != servico)
						continue;
					mensagem(req, "[EXP] " + texto(t, "TABELA_LOG"));
					escreveTabela(jw, t, imagens ? imagensFaltantes(t, texto(p, "guid")) : t.getAsJsonArray("DADOS"));
				}
				jw.endArray();
			}
			jw.endObject();
		}
		System.out.println("ExportarDados " + texto(p, "usuario") + (servico ? " (imagens)" : "") + ": " + (msg == null ? "OK" : msg));
	}

	private void escreveTabela(JsonWriter jw, JsonObject t, JsonArray linhas) throws IOException {
		jw.beginObject();
		for (String chave : new String[] { "TABELA", "TABELA_LOG", "DS_TIPO_DB", "FL_MANTERESTRUTURA", "ESTRUTURA", "INDICES" }) {
			jw.name(chave);
			gson.toJson(t.has(chave) ? t.get(chave) : new JsonArray(), jw);
		}
		jw.name("DADOS").beginArray();
		for (JsonElement linha : linhas)
			gson.toJson(linha, jw);
		jw.endArray();
		jw.endObject();
	}

	/** Imagens (CODIGO, NR_SEQ) que o guid não informou ter, seguidas da linha final 999999999/'F'. */
	private JsonArray imagensFaltantes(JsonObject t, String guid) {
		Set<String> tem = new HashSet<>();
		synchronized (recebidos) {
			for (JsonElement e : recebidos.getOrDefault("PRODUTOS_IMG", new JsonArray())) {
				JsonObject reg = e.getAsJsonObject();
				if (guid.equals(texto(reg, "DS_GUID")))
					tem.add(texto(reg, "ID_ITEM") + "/" + texto(reg, "NR_SEQ"));
			}
		}
		JsonArray estrutura = t.getAsJsonArray("ESTRUTURA");
		int codigo = -1, seq = -1, op = -1;
		for (int i = 0; i < estrutura.size(); i++) {
			String col = estrutura.get(i).getAsJsonArray().get(0).getAsString();
			codigo = "CODIGO".equals(col) ? i : codigo;
			seq = "NR_SEQ".equals(col) ? i : seq;
			op = "FL_OP".equals(col) ? i : op;
		}
		JsonArray linhas = new JsonArray();
		for (JsonElement e : t.getAsJsonArray("DADOS")) {
			JsonArray linha = e.getAsJsonArray();
			if (!tem.contains(linha.get(codigo).getAsInt() + "/" + linha.get(seq).getAsInt()))
				linhas.add(linha);
		}
		JsonArray fim = new JsonArray();
		for (int i = 0; i < estrutura.size(); i++)
			fim.add(i == codigo || i == seq ? new JsonPrimitive(MARCADOR_IMG) : i == op ? new JsonPrimitive("F") : JsonNull.INSTANCE);
		linhas.add(fim);
		return linhas;
	}

	/** DSAdmin/ConsumeClientChannel/{canal}/{managerId}/ segura até 1 s; CloseClientChannel/{managerId}/ encerra. */
	private JsonObject canal(String[] partes) throws InterruptedException {
		JsonArray msgs = new JsonArray();
		if ("ConsumeClientChannel".equals(partes[1]) && partes.length > 3) {
			BlockingQueue<String> fila = canais.computeIfAbsent(partes[3], k -> new LinkedBlockingQueue<>());
			String m = fila.poll(1, TimeUnit.SECONDS);
			while (m != null && !FIM_CANAL.equals(m)) {
				msgs.add(m);
				m = fila.poll();
			}
			if (FIM_CANAL.equals(m))
				canais.remove(partes[3]);
			return resultado(msgs);
		}
		if ("CloseClientChannel".equals(partes[1]) && partes.length > 2) {
			BlockingQueue<String> fila = canais.remove(partes[2]);
			if (fila != null)
				fila.offer(FIM_CANAL);
			return resultado(new JsonPrimitive(true));
		}
		return erro("Método não encontrado: " + partes[1]);
	}

	/** Formato de pesquisa {"response":{"docs":[{logradouro, bairro, cidade, uf}]}}; docs vazio se não há o CEP. */
	private JsonObject cep(String cep) {
		JsonArray docs = new JsonArray();
		JsonObject ceps = dados.getAsJsonObject("ceps");
		String chave = cep.replaceAll("\\D", "");
		if (ceps != null && ceps.has(chave))
			docs.add(ceps.get(chave));
		JsonObject resposta = new JsonObject();
		resposta.add("docs", docs);
		JsonObject r = new JsonObject();
		r.add("response", resposta);
		return r;
	}
}
