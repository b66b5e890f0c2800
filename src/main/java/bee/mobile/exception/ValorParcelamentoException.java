/*
 * Checked exception whose only constructor takes a message string.
 */
package bee.mobile.exception;

public class ValorParcelamentoException extends Exception {

	public ValorParcelamentoException(String throwable){
		super(throwable);
	}
}
