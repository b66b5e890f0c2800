package bee.mobile.utils;

import android.text.Editable;
import android.text.TextWatcher;

import java.text.ParseException;

/**
 * Reformats the field on every edit to fit the given mask.
 */
public class MaskedWatcher implements TextWatcher {

	String mResult = "";
	private String mMask;

	public MaskedWatcher( String mask ){
		mMask = mask;
	}

	@Override
	public void afterTextChanged(Editable s) {

	      String stringMask = mMask;

	      String valor = s.toString();

	      // s.replace below fires this method again; the stored result stops endless recursion.
	      if ( valor.equals(mResult) ){

	    	  //no change
	    	  return;
	      }

	      try {

	        MaskedFormatter mask = new MaskedFormatter(stringMask);
	       mask.setValueContainsLiteralCharacters(false);//nao presumimos a existencia dos caracteres literais na string.
	       // Char 1 marks the unfilled slots so they can be cut off below.
	       mask.setPlaceholderCharacter((char) 1);
	       
	       valor  = mask.valueToString(valor);

	        /**
	         * DIVERGENCIA 2: colocaca caracteres extras.
	         * ao pegar um valor no campo somente numeros, esse metodo eh capaz
	         * de adicionar caracteres extras. por exemplo, se o usuario apaga um caracter
	         * da mascara, entao o metodo colocara um caracter para complementar
	         * e nao isso nao eh aceitavel, eh necessario eliminar esse caracter.
	         */

	        try {

	          // Keeps only the text before the first unfilled slot.
	          valor = valor.substring(0, valor.indexOf( (char) 1));
	          
	          // A trailing mask literal is dropped so that deleting a character is not undone. For
	          // example, with mask "##-##" and value "12-" it becomes "12".
	          if(valor.charAt(valor.length() -1) == stringMask.charAt(valor.length() -1))
	            valor = valor.substring(0, valor.length() -1);
	          
	        } catch (Exception e) {
	          // sem placeholder ou valor vazio: mantem o valor formatado
	        }

	       mResult = valor;
	       s.replace( 0, s.length(), valor );
	      } catch ( ParseException e ) {
	        // remove o caracter que nao se encaixa na mascara
	        String corrigido = removeCharAt(valor, e.getErrorOffset());
	        // mResult is left unchanged, so the next event formats the corrected text.
	        s.replace( 0, s.length(), corrigido );
	      }

	    }

	//removecharAt index
	public static String removeCharAt(String s, int pos) {

	    // pos must lie within the string; otherwise substring throws.
	    return new StringBuffer(s.length() - 1).append(s.substring(0, pos)).append(s.substring(pos + 1)).toString();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
