package bee.mobile.utils;

import java.text.ParseException;

/**
 * Formata um valor por uma mascara em que '#' e um digito, '@' uma letra ou digito e os demais
 * caracteres sao literais, p.ex. "(##) #####-####". Usado por MaskedWatcher.
 */
public class MaskedFormatter {

    private String mask;
    private boolean valueContainsLiteralCharacters = true;
    private char placeholderCharacter = ' ';

    public MaskedFormatter(String mask) {
        this.mask = mask;
    }

    public void setValueContainsLiteralCharacters(boolean valueContainsLiteralCharacters) {
        this.valueContainsLiteralCharacters = valueContainsLiteralCharacters;
    }

    public void setPlaceholderCharacter(char placeholderCharacter) {
        this.placeholderCharacter = placeholderCharacter;
    }

    /**
     * Preenche as posicoes da mascara com os caracteres do valor; as que sobram recebem o
     * placeholder. Lanca ParseException com a posicao (no valor) do caractere que nao cabe.
     */
    public String valueToString(Object value) throws ParseException {
        String valor = value == null ? "" : value.toString();
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        for (int i = 0; i < mask.length(); i++) {
            char m = mask.charAt(i);
            if (m != '#' && m != '@') {
                if (valueContainsLiteralCharacters && pos < valor.length()) {
                    if (valor.charAt(pos) != m)
                        throw new ParseException("Caractere invalido: " + valor.charAt(pos), pos);
                    pos++;
                }
                sb.append(m);
            } else if (pos < valor.length()) {
                char c = valor.charAt(pos);
                if (m == '#' ? !Character.isDigit(c) : !Character.isLetterOrDigit(c))
                    throw new ParseException("Caractere invalido: " + c, pos);
                sb.append(c);
                pos++;
            } else {
                sb.append(placeholderCharacter);
            }
        }
        if (pos < valor.length())
            throw new ParseException("Valor maior que a mascara", pos);
        return sb.toString();
    }
}
