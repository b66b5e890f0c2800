/*
 * Keeps one shared client record in a lazily created singleton. informaCliente overwrites all its
 * fields, and getInformacoes formats them into a multi-line summary. Both reach the record through
 * getInstance, so the summary shows the last values written. Calling getInformacoes before any
 * informaCliente reads fields that are still null.
 */
package bee.mobile.classes;

import bee.mobile.utils.BeeUtils;

public class Cliente {
	/**
	 * Shared by every static method here and created on the first getInstance call.
	 */
	private static Cliente instance;

	public String id;
	public String nome;
	public String cpfCnpj;
	public String telefone1;
	public String telefone2;
	public String contato1;
	public String contato2;
	public String endereco;
	public String numero;
	public String complemento;
	public String cep;
	public String cidade;
	public String estado;
	public String bairro;

	public static String getInformacoes() {
		Cliente cliente = Cliente.getInstance();
		// Fields that verificaVazio reports as empty are skipped. fl_Comma records whether any
		// line has been written yet, so a newline goes before every line except the first and the
		// result never ends with one.
		boolean fl_Comma = false;
		String strInfo = "";
		if (!BeeUtils.verificaVazio(cliente.cpfCnpj)) {
			strInfo += "CPF/CNPJ: " + cliente.cpfCnpj;
			fl_Comma = true;
		}
		if (!BeeUtils.verificaVazio(cliente.bairro)) {
			strInfo += (fl_Comma ? "\n" : "") + ("Bairro: " + cliente.bairro);
			fl_Comma = true;
		}
		if (!BeeUtils.verificaVazio(cliente.cidade)) {
			strInfo += (fl_Comma ? "\n" : "") + ("Cidade: " + cliente.cidade);
			// Estado is appended only after a non-empty cidade. For example, cidade "Recife" with
			// estado "PE" gives "Cidade: Recife/PE", while estado alone adds nothing.
			if (!BeeUtils.verificaVazio(cliente.estado)) {
				strInfo += "/" + cliente.estado;
			}
			fl_Comma = true;
		}
		if (!BeeUtils.verificaVazio(cliente.endereco)) {
			strInfo += (fl_Comma ? "\n" : "") + ("Endereço: " + cliente.endereco);
			if (!BeeUtils.verificaVazio(cliente.numero)) {
				strInfo += ", " + cliente.numero;
			}
			if (!BeeUtils.verificaVazio(cliente.cep)) {
				strInfo += ", " + cliente.cep;
			}
			if (!BeeUtils.verificaVazio(cliente.complemento)) {
				strInfo += ", " + cliente.complemento;
			}
			fl_Comma = true;
		}
		if (!BeeUtils.verificaVazio(cliente.telefone1)) {
			strInfo += (fl_Comma ? "\n" : "") + ("Telefone: " + cliente.telefone1);
			if (!BeeUtils.verificaVazio(cliente.telefone2)) {
				strInfo += "/" + cliente.telefone2;
			}
			fl_Comma = true;
		} else if (!BeeUtils.verificaVazio(cliente.telefone2)) {
			strInfo += (fl_Comma ? "\n" : "") + ("Telefone: " + cliente.telefone2);
			fl_Comma = true;
		}
		if (!BeeUtils.verificaVazio(cliente.contato1)) {
			strInfo += (fl_Comma ? "\n" : "") + ("Contato: " + cliente.contato1);
			if (!BeeUtils.verificaVazio(cliente.contato2)) {
				strInfo += "/" + cliente.contato2;
			}
			fl_Comma = true;
		} else if (!BeeUtils.verificaVazio(cliente.contato2)) {
			// This is the last block, so fl_Comma is not updated here.
			strInfo += (fl_Comma ? "\n" : "") + ("Contato: " + cliente.contato2);
		}
		return strInfo;
	}

	public static void informaCliente(String id, String nome, String endereco, String cpfCnpj, String telefone1, String telefone2, String numero, String cep, String bairro,
			String cidade, String estado, String contato1, String contato2, String complemento) {
		Cliente cliente = Cliente.getInstance();
		cliente.id = id;
		cliente.nome = nome;
		cliente.endereco = endereco;
		cliente.cpfCnpj = cpfCnpj;
		cliente.telefone1 = telefone1;
		cliente.telefone2 = telefone2;
		cliente.numero = numero;
		cliente.cep = cep;
		cliente.bairro = bairro;
		cliente.cidade = cidade;
		cliente.estado = estado;
		cliente.contato1 = contato1;
		cliente.contato2 = contato2;
		cliente.complemento = complemento;
		// Only id and nome are trimmed, and only when not null; the other fields keep any
		// surrounding spaces.
		if (cliente.id != null) {
			cliente.id = cliente.id.trim();
		}
		if (cliente.nome != null) {
			cliente.nome = cliente.nome.trim();
		}
	}

	public static Cliente getInstance() {
		if (instance == null) {
			instance = new Cliente();
		}
		return instance;
	}
}
