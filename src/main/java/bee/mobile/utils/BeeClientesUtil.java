package bee.mobile.utils;

import java.util.ArrayList;
import java.util.List;

import bee.mobile.db.Conexao;

/**
 * CEP lookup for the client form. The company's own CEP service on the configured server is asked
 * first (GET http://<endereco>:<porta>/cep/<cep>, answer in the Solr form read by parseJson:
 * {"response":{"docs":[{"logradouro","bairro","cidade","uf"}]}}); when it can't be reached,
 * the public Republica Virtual service.
 */
public class BeeClientesUtil {

	private static final String URL_REPUBLICA_VIRTUAL = "http://cep.republicavirtual.com.br/web_cep.php?formato=json&cep=";

	/**
	 * Returns null when no service answered, an empty list when the CEP was not found, otherwise
	 * the first entry's name/value pairs.
	 */
	public List<beeComunicaRemoto.jsonDados> buscaCep(String cep) {
		beeComunicaRemoto cr = new beeComunicaRemoto();
		List<beeComunicaRemoto.jsonDados> lista = null;

		// Any failure of the company service (connection settings, network, unreadable answer)
		// leaves lista null, and the public service is asked next.
		try {
			boolean internet = "INTERNET".equals(BeeUtils.getParamLocalStr("CONEXAO", BeeDB.getDB3()));
			Conexao c = BeeConexao.getConexao(BeeUtils.getObj().xconfig, BeeUtils.getObj().cnt, internet);
			String json = cr.getJSONFromAPI("http://" + c.getEndereco() + ":" + c.getPorta() + "/cep/" + cep, null, null);
			// An empty answer from the company service also leaves lista null.
			if (!json.isEmpty())
				lista = cr.parseJson(json, "CEP");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only a null list goes to the public service; a list from the company service, even
		// empty, is returned as it is.
		if (lista == null) {
			String json = cr.getJSONFromAPI(URL_REPUBLICA_VIRTUAL + cep, null, null);
			// Neither service answered: null, which differs from the empty "not found" list.
			if (json.isEmpty())
				return null;
			lista = cr.parseJsonRepublicaVirtual(json, "CEP");
			// resultado 0 = CEP not found
			if (lista != null && lista.size() > 0) {
				for (beeComunicaRemoto.jsonItens item : lista.get(0).listaJsonItens) {
					if (item.dsNome.equals("resultado") && item.dsValor.equals("0"))
						return new ArrayList<beeComunicaRemoto.jsonDados>();
				}
			}
		}
		return lista;
	}
}
