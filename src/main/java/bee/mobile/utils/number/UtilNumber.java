/*
 * Formats a double with a fixed count of decimal places using a DecimalFormat mask, then forces a
 * dot separator, so 3.14159 with 2 places gives "3.14".
 */
package bee.mobile.utils.number;

import java.text.DecimalFormat;

public class UtilNumber {
		
	public static String doubleToString(double num, int qtdCasasDecimais)
	{
		StringBuilder mascara = new StringBuilder();
		mascara.append("0.");
		for(int i = 0; i< qtdCasasDecimais; i++)
		{
			mascara.append("0");
		}
		
		DecimalFormat novoFormata = new DecimalFormat(mascara.toString());
		String numero = novoFormata.format(num);
		numero = numero.replace(",", ".");
		return numero;
	}
}
