package bee.mobile.exception;

/**
 * Falha ao enviar os dados ao servidor: mensagem para o usuario e a mensagem tecnica (do servidor ou da excecao).
 */
public class ExportacaoException extends Exception {

	private static final long serialVersionUID = -6377415232459184211L;
	private String mensagem;
	/**
	 * Text from the server or from the caught exception. It may be null, so read it through its
	 * getter.
	 */
	private String mensagemTecnica;

	public ExportacaoException(String mensagem, String mensagemTecnica){
		super(mensagem);
		this.mensagem = mensagem;
		this.mensagemTecnica = mensagemTecnica;
	}

	public String getMensagem() {
		return mensagem != null ? mensagem : "";
	}

	public String getMensagemTecnica() {
		return mensagemTecnica != null ? mensagemTecnica : "";
	}

	/** Mensagem seguida da mensagem tecnica. */
	public String getMensagemAll() {
		// Never null. Mensagem "A" with no technical text gives "A\n".
		return getMensagem() + "\n" + getMensagemTecnica();
	}
}
