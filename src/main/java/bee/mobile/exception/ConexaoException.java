/*
 * Checked exception that keeps its own message text instead of passing it to Exception;
 * getMensagem puts a fixed prefix in front of it.
 */
package bee.mobile.exception;

public class ConexaoException extends Exception {

	private static final long serialVersionUID = -4894699765982658757L;
	private String mensagem;
	
	public ConexaoException(String mensagem){
		this.mensagem = mensagem;
	}

	public String getMensagem() {
		return "[*FC*][*C*]"+mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
}
