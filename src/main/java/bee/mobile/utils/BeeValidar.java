/*
 * Static form-input checks for non-empty fields, CPF check digits, e-mail and time formats. On
 * failure, the view-based checks set an error message on the EditText, focus it and return false.
 */
package bee.mobile.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

public class BeeValidar {

    /**
     * Any view that is not an EditText returns false and shows no error.
     */
    public static boolean validateNotNull(View view, String msg) {
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            Editable text = editText.getText();
            // A null Editable and an empty string both count as missing; whitespace-only text
            // counts as filled.
            if (text == null || TextUtils.isEmpty(text.toString())) {
                editText.setError(msg);
                editText.setFocusable(true);
                editText.requestFocus();
            } else {
                return true;
            }

        }

        return false;

    }

    /**
     * Valida numero de CPF.
     */
    public static boolean validateCPF(String cpf) {

        cpf = beeMask.unmask(cpf);

        // A string of one repeated digit passes the check-digit arithmetic, so these are rejected
        // up front.
        if (cpf.equals("00000000000") ||
                cpf.equals("11111111111") ||
                cpf.equals("22222222222") || cpf.equals("33333333333") ||
                cpf.equals("44444444444") || cpf.equals("55555555555") ||
                cpf.equals("66666666666") || cpf.equals("77777777777") ||
                cpf.equals("88888888888") || cpf.equals("99999999999")) {
            return false;
        }

        char dig10, dig11;
        int sm, i, r, num, peso;

        // "try" - protege o codigo para eventuais erros de conversao de tipo (int)
        try {
            // Calculo do 1o. Digito Verificador
            sm = 0;
            // Example with 111.444.777-35: the first nine digits, weighted 10 down to 2, sum to
            // 162; 162 % 11 is 8, so r is 3 and the first check digit is '3'. The ten-digit pass,
            // weighted 11 down to 2, sums to 204; 204 % 11 is 6, which gives '5'.
            peso = 10;
            for (i=0; i<9; i++) {
                // converte o i-esimo caractere do CPF em um numero:
                // por exemplo, transforma o caractere '0' no inteiro 0
                // (48 eh a posicao de '0' na tabela ASCII)
                num = (int)(cpf.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso - 1;
            }

            r = 11 - (sm % 11);
            // Remainders 0 and 1 give r of 11 and 10, which are not single digits, so the check
            // digit becomes '0'.
            if ((r == 10) || (r == 11))
                dig10 = '0';
            else dig10 = (char)(r + 48); // converte no respectivo caractere numerico

            // Calculo do 2o. Digito Verificador
            sm = 0;
            peso = 11;
            // The second pass covers the first ten characters, so it uses the check digit as
            // typed, not the computed dig10.
            for(i=0; i<10; i++) {
                num = (int)(cpf.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso - 1;
            }

            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11))
                dig11 = '0';
            else dig11 = (char)(r + 48);

            // Verifica se os digitos calculados conferem com os digitos informados.
            if ((dig10 == cpf.charAt(9)) && (dig11 == cpf.charAt(10)))
                return true;
            else return false;
        } catch (Exception e) {
            // Input shorter than eleven characters throws on charAt and is reported as invalid
            // here.
            return false;
        }
    }

    /** Valida E-mail */
    public static final boolean validateEmail(String email) {
        boolean result = true;
        // TextUtils.isEmpty is also true for null, so null is invalid without reaching the
        // pattern.
        if (TextUtils.isEmpty(email)) {
            result = false;
        } else {
            result = BeePatterns.EMAIL_ADDRESS.matcher(email).matches();
        }

        return result;
    }

    public static final boolean validateHora(View view, String msg) {
        // The view must be an EditText; any other view type throws ClassCastException at this
        // cast.
        EditText editText = (EditText) view;
        String hora = editText.getText().toString();

        boolean valid = false;
        if (TextUtils.isEmpty(hora)) {
            valid = false;
        } else {
            valid = BeePatterns.TIME24HORA_PATTERN.matcher(hora).matches();
        }
        if (!valid) {
            editText.setError(msg);
            editText.setFocusable(true);
            editText.requestFocus();
        }
        return valid;
    }

    public static final boolean validateHoraMinuto(View view, String msg) {
        EditText editText = (EditText) view;
        String hora = editText.getText().toString();

        boolean valid = false;
        if (TextUtils.isEmpty(hora)) {
            valid = false;
        } else {
            // Same flow as validateHora; only the pattern differs.
            valid = BeePatterns.TIME24HORAMINUTO_PATTERN.matcher(hora).matches();
        }
        if (!valid) {
            editText.setError(msg);
            editText.setFocusable(true);
            editText.requestFocus();
        }
        return valid;
    }

}
