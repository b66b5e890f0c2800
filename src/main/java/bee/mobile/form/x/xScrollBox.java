package bee.mobile.form.x;

/**
 * Caixa de rolagem do layout absoluto legado; as telas so a declaram.
 */
public class xScrollBox {
}
