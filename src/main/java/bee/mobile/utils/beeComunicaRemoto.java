/*
 * Fetches JSON text from a URL over HTTP or HTTPS with optional Basic authentication, then turns
 * that text into lists of jsonDados records that hold field name and value pairs. getJSONFromAPI
 * returns the response body and stores the HTTP status in codigoResposta, so getCodigoResposta is
 * only meaningful after a fetch. parseJson reads a Solr-style object whose "response" holds a
 * "docs" array. parseJsonRepublicaVirtual treats the whole top-level object as one record. Fetch
 * failures yield an empty string, and parse failures yield null.
 */
package bee.mobile.utils;

import android.os.Build;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class beeComunicaRemoto {

	//Definindo a variável.
	private int codigoResposta;	

	/* Pegando os dados do arquivo JSON remoto.*/
	public String getJSONFromAPI(String pURLAPI, String pUsuario, String pSenha) {

		URL url;
		// Only one of these two connections is ever opened; the other stays null, and every later
		// step branches on whether httpsURLConnection is non-null.
		HttpURLConnection urlConnection = null;
		HttpsURLConnection  httpsURLConnection = null;

		// Stays empty when the URL is malformed or any IO error occurs, and codigoResposta then
		// keeps its previous value, because it is only assigned after a status is received.
		String res = "";

		try {
			url = new URL(pURLAPI);

			// On API level 19 and below this replaces the process-wide default factory for
			// HttpsURLConnection, so it must run before openConnection to affect this request; if
			// TLSv1 setup fails, the stack trace is printed and the existing default remains.
			if (Build.VERSION.SDK_INT <= 19) {
				// Forca utilizacao do TLSv1
				try {
					SSLContext sSLContext = SSLContext.getInstance("TLSv1");
					// Null arguments make the context use the default key managers, trust managers
					// and random source.
					sSLContext.init(null, null, null);
					HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3SocketFactory(sSLContext.getSocketFactory()));
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (KeyManagementException e) {
					e.printStackTrace();
				}
			}

			if (pURLAPI.contains("https://")) {
				httpsURLConnection = (HttpsURLConnection) url.openConnection();
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}

			if (pUsuario != null && pSenha != null) {
				// The header is added only when both credentials are non-empty; for example user
				// "ana" and password "x" give "ana:x", which encodes to "YW5hOng=".
				if (!pUsuario.equals("") && !pSenha.equals("")) {
					String user = pUsuario + ":" + pSenha;
					// NO_WRAP keeps the encoded text on one line, since a line break inside the
					// header value would corrupt the request.
					String basicAuth = Base64.encodeToString(user.getBytes(), Base64.NO_WRAP);
					if (httpsURLConnection != null) {
						httpsURLConnection.setRequestProperty("Authorization", "Basic " + basicAuth);
					} else {
						urlConnection.setRequestProperty("Authorization", "Basic " + basicAuth);
					}
				}
			}

			if (httpsURLConnection != null) {
				httpsURLConnection.setRequestMethod("GET");
				// Both limits are in milliseconds, so each of reading and connecting may take up
				// to 15 seconds.
				httpsURLConnection.setReadTimeout(15000);
				httpsURLConnection.setConnectTimeout(15000);
				httpsURLConnection.setUseCaches(false);
				httpsURLConnection.connect();
			} else {
				urlConnection.setRequestMethod("GET");
				urlConnection.setReadTimeout(15000);
				urlConnection.setConnectTimeout(15000);
				urlConnection.setUseCaches(false);
				urlConnection.connect();
			}

			int responseCode = httpsURLConnection != null ? httpsURLConnection.getResponseCode() : urlConnection.getResponseCode();
			codigoResposta = responseCode;

			InputStream inputStream;
			// A status of 400 or more reads the error stream, so the text of an error response,
			// such as a 404 body, is returned like a normal result.
			if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
				inputStream = httpsURLConnection != null ? httpsURLConnection.getInputStream() : urlConnection.getInputStream();
			} else {
				inputStream = httpsURLConnection != null ? httpsURLConnection.getErrorStream() : urlConnection.getErrorStream();
			}

			// The error stream can be null when the server sends no body, and res then stays
			// empty.
			if (inputStream != null) {
				res = converterInputStreamToString(inputStream);

				inputStream.close();
			}

			if (httpsURLConnection != null) {
				httpsURLConnection.disconnect();
			} else {
				urlConnection.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return res;
	}

	/* Função para pegar o código de resposta do servidor. */
	public int getCodigoResposta() {
		return codigoResposta;
	}

	/* Função usada para converter o conteúdo do arquivo JSON para uma string. */
	public String converterInputStreamToString(InputStream pInputStream) {

		// Buffer usado para gerar a string.
		StringBuffer buffer = new StringBuffer();

		// Lines are joined with no separator, so line breaks are dropped; on an IOException the
		// text read so far is returned.
		try {

			//Despejando o conteudo do arquivo para a memória.
			BufferedReader input = new BufferedReader(new InputStreamReader(pInputStream));

			String linha;

			//Looping para gerar a string.
			while((linha = input.readLine()) != null) {
				buffer.append(linha);
			}

			//Finalizando a leitura do arquivo
			input.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return buffer.toString();

	}


	/* Fazendo o parser dos dados do Json para pesquisa Solr. */
	public List<jsonDados> parseJson(String pJSON, String pNomeTabela) {

		JSONObject jsonResult;
		JSONArray jsonArrayDocs;

		jsonDados objJsonDados;
		JSONArray jsonArrayNames;
		JSONObject jsonObjectDados;
		String stNomeCampo;
		String stValorCampo;

		List<jsonDados> lListaJson;

		lListaJson = new ArrayList<jsonDados>();

		// A missing "response" or "docs" key, or any bad value, throws JSONException and discards
		// every record, not just the bad one.
		try {
			//Criando um objeto Json a partir do conteúdo do arquivo
			jsonResult = new JSONObject(pJSON);
			
			// Pegando a primeira seção.
			jsonResult = jsonResult.getJSONObject("response");

			// Pegando o array.
			jsonArrayDocs = jsonResult.getJSONArray("docs");

			// Pegando os dados array.
			for (int i = 0; i < jsonArrayDocs.length(); i++) {

				// Objeto
				objJsonDados = new jsonDados();

				//Identificação
				objJsonDados.idCodigo = i;

				//Nome da tabela
				objJsonDados.dsNome = pNomeTabela;

				//Pegando os nomes dos atributos do Json.
				jsonArrayNames = jsonArrayDocs.getJSONObject(i).names();

				//Apontando para o objeto correto.
				jsonObjectDados = jsonArrayDocs.getJSONObject(i);

				//Populando o objeto Json receptor
				for (int iDados = 0; iDados < jsonArrayNames.length(); iDados++) {

					stNomeCampo = jsonArrayNames.getString(iDados);

					//Pegando os dados
					stValorCampo = jsonObjectDados.getString(stNomeCampo);

					// Adicionando ao objeto
					jsonItens objJsonItens = new jsonItens();

					objJsonItens.dsNome = stNomeCampo;
					objJsonItens.dsValor = stValorCampo;

					objJsonDados.listaJsonItens.add(objJsonItens);

				}

				// Adicionando o objeto modelo
				lListaJson.add(objJsonDados);

			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Null marks a parse failure, while a valid empty "docs" array returns an empty list.
			lListaJson = null;
		}

		return lListaJson;

	}

	/* Fazendo o parser dos dados do Json para o site RepublicaVirtual. */
	public List<jsonDados> parseJsonRepublicaVirtual(String pJSON, String pNomeTabela) {

		JSONObject jsonResult;

		jsonDados objJsonDados;
		JSONArray jsonArrayNames;
		String stNomeCampo;
		String stValorCampo;

		List<jsonDados> lListaJson;

		lListaJson = new ArrayList<jsonDados>();

		// The result always holds at most one record, with idCodigo 0, because the top-level
		// object is read as a single document.
		try {
			//Criando um objeto Json a partir do conteúdo do arquivo
			jsonResult = new JSONObject(pJSON);

			// Objeto
			objJsonDados = new jsonDados();

			//Identificação
			objJsonDados.idCodigo = 0;

			//Nome da tabela
			objJsonDados.dsNome = pNomeTabela;

			//Pegando os nomes dos atributos do Json.
			jsonArrayNames = jsonResult.names();

			//Populando o objeto Json receptor
			for (int iDados = 0; iDados < jsonArrayNames.length(); iDados++) {

				stNomeCampo = jsonArrayNames.getString(iDados);

				//Pegando os dados
				stValorCampo = jsonResult.getString(stNomeCampo);

				// Adicionando ao objeto
				jsonItens objJsonItens = new jsonItens();

				objJsonItens.dsNome = stNomeCampo;
				objJsonItens.dsValor = stValorCampo;

				objJsonDados.listaJsonItens.add(objJsonItens);

			}

			// Adicionando o objeto modelo
			lListaJson.add(objJsonDados);

		} catch (JSONException e) {
			e.printStackTrace();
			// As in parseJson, null signals that the text could not be parsed.
			lListaJson = null;
		}

		return lListaJson;

	}	
	
	/* Classe usada para controle dos elementos do Json. */
	public class jsonDados {
		/**
		 * Holds the record's position in the "docs" array, or 0 for the single-object parser;
		 * these inner classes are non-static, so each instance needs an enclosing
		 * beeComunicaRemoto.
		 */
		public int idCodigo;
		public String dsNome;

		/**
		 * The list is created here so that the parsers can append items straight away.
		 */
		public List<jsonItens> listaJsonItens = new ArrayList<jsonItens>();
	}

	/* Classe usada para controle dos itens do Json. */ 
	public class jsonItens {
		/**
		 * Holds one field name together with its value as text.
		 */
		public String dsNome;
		public String dsValor;
	}

}
