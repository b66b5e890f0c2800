/*
 * Checked exception with no message or cause; its type alone carries the meaning.
 */
package bee.mobile.exception;

public class SemDadosExportacaoException extends Exception {

	private static final long serialVersionUID = 1388307465560142085L;

}
