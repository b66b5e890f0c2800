/*
 * Checked exception that wraps another throwable as its cause.
 */
package bee.mobile.exception;

public class MacAddressException extends Exception {

	private static final long serialVersionUID = -24987388867088908L;

	public MacAddressException(Throwable throwable){
		super(throwable);
	}
}
