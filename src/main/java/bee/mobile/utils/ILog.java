/*
 * Declares two callbacks, each taking a message string to report.
 */
package bee.mobile.utils;

public interface ILog {
	
	void MensBar(String mens);
	void Mens(String mens);

}
