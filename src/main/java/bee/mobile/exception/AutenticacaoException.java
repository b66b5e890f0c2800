package bee.mobile.exception;

/**
 * Falha na autenticacao do usuario com o servidor do aplicativo.
 */
public class AutenticacaoException extends Exception {

	private static final long serialVersionUID = 2150367783094421530L;
	private String mensagem;

	/**
	 * The message is kept in its own field so getMensagem can return an empty string instead of
	 * null.
	 */
	public AutenticacaoException(String mensagem){
		super(mensagem);
		this.mensagem = mensagem;
	}

	public String getMensagem() {
		return mensagem != null ? mensagem : "";
	}
}
