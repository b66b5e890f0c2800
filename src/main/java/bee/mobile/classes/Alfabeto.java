/*
 * Wraps each string in BeeConstantes.letra in its own Alfabeto and returns them as an array in the
 * same order and length.
 */
package bee.mobile.classes;

import bee.mobile.utils.BeeConstantes;

public class Alfabeto {
	public String strABC;

	public Alfabeto(String strABC) {
		this.strABC = strABC;
	}

	public static Alfabeto[] getDados() {
		Alfabeto[] alfabeto = new Alfabeto[BeeConstantes.letra.length];
		for (int i = 0; i < BeeConstantes.letra.length; i++) {
			alfabeto[i] = new Alfabeto(BeeConstantes.letra[i]);
		}
		return alfabeto;
	}
}
