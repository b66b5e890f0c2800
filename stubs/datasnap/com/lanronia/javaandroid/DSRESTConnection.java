// Stand-in for the DataSnap REST client library, written from its callers (DSProxy, bee.mobile.atualiza).
package com.lanronia.javaandroid;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Conexão REST com o servidor: {protocolo}://{host}:{porta}/{contexto}rest/{Classe}/{Metodo}/...
 * Respostas {"result":[...]} ou {"error":"..."}; a saída "reader" (tipo 40) recebe o corpo como fluxo.
 */
public class DSRESTConnection {

	private static final int TIPO_BOOLEAN = 4, TIPO_DOUBLE = 7, TIPO_STRING = 26, TIPO_READER = 40, TIPO_HTTPCLIENT = 41;

	private String host = "";
	private int port;
	private String protocol = "http";
	private String context = "datasnap/";
	private int connectionTimeout;
	private CloseableHttpClient cliente;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public Boolean isAethosProxy() {
		return Boolean.FALSE;
	}

	public DSRESTCommand CreateCommand() {
		return new DSRESTCommand();
	}

	/** Fecha as conexões mantidas abertas por esta conexão. */
	public void CloseSession() {
		CloseableHttpClient c;
		synchronized (this) {
			c = cliente;
			cliente = null;
		}
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * https pelo SSLSocketFactory da plataforma: o SSLConnectionSocketFactory do HttpClient não carrega
	 * ao lado das classes org.apache.http antigas do Android.
	 */
	private static final ConnectionSocketFactory HTTPS = new PlainConnectionSocketFactory() {
		@Override
		public Socket connectSocket(int timeout, Socket sock, HttpHost host, InetSocketAddress remote, InetSocketAddress local, HttpContext context) throws IOException {
			Socket s = super.connectSocket(timeout, sock, host, remote, local, context);
			SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(s, host.getHostName(), remote.getPort(), true);
			ssl.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host.getHostName(), ssl.getSession())) {
				ssl.close();
				throw new SSLPeerUnverifiedException("Certificado não confere com " + host.getHostName());
			}
			return ssl;
		}
	};

	private CloseableHttpClient novoCliente() {
		Registry<ConnectionSocketFactory> registro = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", HTTPS).build();
		PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(registro);
		cm.setDefaultMaxPerRoute(10);
		RequestConfig config = RequestConfig.custom().setConnectTimeout(connectionTimeout).build();
		return HttpClients.custom().setConnectionManager(cm).setDefaultRequestConfig(config).build();
	}

	private synchronized CloseableHttpClient getCliente() {
		if (cliente == null)
			cliente = novoCliente();
		return cliente;
	}

	String getUrlBase() {
		return protocol + "://" + host + (port > 0 ? ":" + port : "") + "/" + context + "rest/";
	}

	private static String codifica(String s) throws IOException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
	}

	public void execute(DSRESTCommand command) throws DBXException {
		String[] nome = command.text.split("\\.");
		boolean post = command.requestType == DSHTTPRequestType.POST;
		boolean fluxo = false;
		StringBuilder url = new StringBuilder(getUrlBase()).append(nome[0]).append('/');
		url.append(post ? "%22" + nome[1] + "%22" : nome[1]).append('/');
		// entradas simples vão no caminho até a primeira entrada JSON; desta em diante, no corpo (POST)
		JsonArray corpo = new JsonArray();
		try {
			for (DSRESTParameter p : command.parameters) {
				if (!p.isEntrada()) {
					fluxo |= p.metaData.dbxType == TIPO_READER;
					continue;
				}
				Object v = p.getValue().get();
				if (post && (v instanceof TJSONValue || corpo.size() > 0))
					corpo.add(v instanceof TJSONValue ? ((TJSONValue) v).toJsonElement() : TJSONValue.de(v).toJsonElement());
				else
					url.append(codifica(v == null ? null : v.toString())).append('/');
			}
			HttpRequestBase req;
			if (post) {
				HttpPost httpPost = new HttpPost(url.toString());
				String texto;
				if (corpo.size() == 1) {
					texto = corpo.get(0).toString();
				} else {
					JsonObject params = new JsonObject();
					params.add("_parameters", corpo);
					texto = params.toString();
				}
				httpPost.setEntity(new StringEntity(texto, ContentType.create("text/plain", StandardCharsets.UTF_8)));
				req = httpPost;
			} else {
				req = new HttpGet(url.toString());
			}
			req.setHeader("Accept", "application/JSON");

			if (fluxo) {
				executaFluxo(command, req);
				return;
			}
			JsonArray result = executaJson(getCliente(), req);
			int i = 0;
			for (DSRESTParameter p : command.parameters) {
				if (!p.isEntrada())
					p.getValue().set(converte(result.size() > i ? result.get(i++) : null, p.metaData.dbxType));
			}
		} catch (IOException | RuntimeException e) {
			throw new DBXException(e);
		}
	}

	/** O corpo inteiro da resposta vai para a saída "reader"; quem chama fecha o HttpClient. */
	private void executaFluxo(DSRESTCommand command, HttpRequestBase req) throws IOException, DBXException {
		CloseableHttpClient c = novoCliente();
		try {
			CloseableHttpResponse resp = c.execute(req);
			if (resp.getStatusLine().getStatusCode() != 200)
				throw erro(resp);
			InputStreamReader reader = new InputStreamReader(resp.getEntity().getContent(), StandardCharsets.UTF_8);
			for (DSRESTParameter p : command.parameters) {
				if (p.metaData.dbxType == TIPO_READER)
					p.getValue().set(reader);
				else if (p.metaData.dbxType == TIPO_HTTPCLIENT)
					p.getValue().set(c);
			}
		} catch (IOException | DBXException | RuntimeException e) {
			c.close();
			throw e;
		}
	}

	/** Chamada simples do canal de callback (DSAdmin), sem corpo. */
	JsonArray executaAdmin(String caminho) throws IOException, DBXException {
		return executaJson(getCliente(), new HttpGet(getUrlBase() + "DSAdmin/" + caminho));
	}

	private static JsonArray executaJson(CloseableHttpClient c, HttpRequestBase req) throws IOException, DBXException {
		try (CloseableHttpResponse resp = c.execute(req)) {
			if (resp.getStatusLine().getStatusCode() != 200)
				throw erro(resp);
			JsonObject obj = JsonParser.parseString(EntityUtils.toString(resp.getEntity(), StandardCharsets.UTF_8)).getAsJsonObject();
			if (obj.has("error"))
				throw new DBXException(obj.get("error").getAsString());
			return obj.getAsJsonArray("result");
		}
	}

	private static DBXException erro(CloseableHttpResponse resp) throws IOException {
		HttpEntity entity = resp.getEntity();
		String texto = entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
		try {
			return new DBXException(JsonParser.parseString(texto).getAsJsonObject().get("error").getAsString());
		} catch (RuntimeException e) {
			return new DBXException(resp.getStatusLine().getReasonPhrase());
		}
	}

	private static Object converte(JsonElement e, int tipo) {
		if (e == null || e.isJsonNull())
			return null;
		switch (tipo) {
		case TIPO_BOOLEAN:
			return e.getAsBoolean();
		case TIPO_DOUBLE:
			return e.getAsDouble();
		case TIPO_STRING:
			return e.getAsString();
		default:
			return TJSONValue.de(e);
		}
	}
}
