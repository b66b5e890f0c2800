/*
 * Mutable connection settings: server host and ports, user and master passwords, and company,
 * seller and cloud-server ids, each exposed through a plain getter and setter. VerificaConexao
 * reads idServidor, endereco and porta to choose which host and port to probe.
 */
package bee.mobile.db;

public class Conexao {

	/**
	 * Hostname do servidor.
	 */
	private String endereco;

	/**
	 * Porta do servidor.
	 */
	private int porta;

	/**
	 * Porta imagem do servidor.
	 */
	private int portaImg;

	/**
	 * Nome de usuario do aplicativo.
	 */
	private String nomeUsuario;

	/**
	 * Senha de usuario do aplicativo.
	 */
	private String senhaUsuario;

	/**
	 * Senha Master.
	 */
	private String senhaMaster;

	/**
	 * Empresa.
	 */
	private int idEmpresa;

	/**
	 * Vendedor atual logado no APP.
	 */
	private int idVendedor;

	/**
	 * Id Servidor Cloud;
	 */
	private int idServidor;

	public String getNomeUsuario() {
		return nomeUsuario;
	}

	public void setNomeUsuario(String nomeUsuario) {
		this.nomeUsuario = nomeUsuario;
	}

	/**
	 * A value above zero makes VerificaConexao probe the fixed cloud host instead of endereco and
	 * porta.
	 */
	public int getIdServidor() {
		return idServidor;
	}

	public void setIdServidor(int idServidor) {
		this.idServidor = idServidor;
	}

	public String getEndereco() {
		return endereco.replaceFirst("^https?://", "");
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public int getPorta() {
		return porta;
	}

	public void setPorta(int porta) {
		this.porta = porta;
	}

	public String getSenhaUsuario() {
		return senhaUsuario;
	}

	public void setSenhaUsuario(String senhaUsuario) {
		this.senhaUsuario = senhaUsuario;
	}

	public String getSenhaMaster() {
		return senhaMaster;
	}

	public void setSenhaMaster(String senhaMaster) {
		this.senhaMaster = senhaMaster;
	}

	public int getIdVendedor() {
		return idVendedor;
	}

	public void setIdVendedor(int idVendedor) {
		this.idVendedor = idVendedor;
	}

	public int getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(int idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public int getPortaImg() {
		return portaImg;
	}

	public void setPortaImg(int portaImg) {
		this.portaImg = portaImg;
	}

}
