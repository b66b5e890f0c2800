package bee.mobile.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.form.x.xConfig;

/**
 * Boletos of an order: one BOLETO row (local db) per installment, with the FEBRABAN bar code
 * (44 digits) and its typed line. The bank data come from PAR_MOBILE_BOLETO (ID_BANCO,
 * NR_AGENCIA, NR_CONTACORRENTE, NR_CARTEIRA, DS_CEDENTE, DS_LOCAL_PAGAMENTO, DS_INSTRUCAO01-05).
 * Free field: agency(4) + wallet(2) + nosso número(11) + account(7) + 0.
 */
public class BeeBoletoUtil {

    /**
     * An unknown bank code comes back as the number itself, so 999 gives "999".
     */
    public static String getBancoString(int idBanco) {
        switch (idBanco) {
            case 1: return "Banco do Brasil";
            case 33: return "Santander";
            case 41: return "Banrisul";
            case 104: return "Caixa Econômica Federal";
            case 237: return "Bradesco";
            case 341: return "Itaú";
            case 748: return "Sicredi";
            case 756: return "Sicoob";
            default: return String.valueOf(idBanco);
        }
    }

    /**
     * Generates again the boletos of the order; false when there are no boleto parameters or no order.
     */
    public static boolean geraBoleto(int idPedido) {
        SQLiteDatabase db3 = BeeDB.getDB3();
        SQLiteDatabase dbUser = BeeDB.getDB3_user();
        if (!BeeUtils.tabelaExiste(dbUser, "par_mobile_boleto")) {
            return false;
        }
        // The leading "0" makes an empty ID_BANCO parse as 0, so with no bank set this returns
        // false. A non-numeric value throws.
        int banco = Integer.parseInt("0" + param("ID_BANCO").trim());
        if (banco == 0) {
            return false;
        }
        // Non-digits are stripped and each field is zero-padded to its free-field width, so agency
        // "12-3" becomes "0123".
        String agencia = BeeUtils.lpad(param("NR_AGENCIA").replaceAll("\\D", ""), "0", 4);
        String conta = BeeUtils.lpad(param("NR_CONTACORRENTE").replaceAll("\\D", ""), "0", 7);
        String carteira = BeeUtils.lpad(param("NR_CARTEIRA").replaceAll("\\D", ""), "0", 2);

        Cursor ped = db3.rawQuery("select * from pedido where pedido = ?", new String[]{String.valueOf(idPedido)});
        if (!ped.moveToFirst()) {
            ped.close();
            return false;
        }
        String dataDoc = BeeUtils.getCursorStr(ped, "DATA");
        float liquido = BeeUtils.getCursorFloat(ped, "VLRLIQUIDO");
        float descontoBoleto = BeeUtils.getCursorFloat(ped, "VL_DESCONTO_BOLETO");
        String[] sacado = getSacado(db3, dbUser, BeeUtils.getCursorStr(ped, "CLIENTE"));
        String condicao = BeeUtils.getCursorStr(ped, "CONDICAO");
        ped.close();

        // Parcelas: (numero, vencimento, valor), como na impressão do pedido: a condição 999 tem as
        // suas em PARCELA; as outras, os dias de CONDICAO.DS_DIAS ("30,60"), com vencimento em hoje
        // + dias e o líquido dividido por igual. Sem parcelas, um boleto do total com vencimento hoje.
        ArrayList<Object[]> parcelas = new ArrayList<>();
        if (condicao.equals("999")) {
            Cursor par = db3.rawQuery("select parcela, datavenc, vlrparcela from parcela where pedido = ? order by parcela", new String[]{String.valueOf(idPedido)});
            while (par.moveToNext()) {
                parcelas.add(new Object[]{par.getInt(0), BeeUtils.StrToDateBR(par.getString(1)), par.getFloat(2)});
            }
            par.close();
        } else {
            Cursor cond = dbUser.rawQuery("select ds_dias from condicao where codigo = ?", new String[]{condicao});
            // An empty or missing DS_DIAS gives no installments, and the single-boleto fallback
            // below applies.
            String[] dias = cond.moveToFirst() && !BeeUtils.verificaVazio(cond.getString(0)) ? cond.getString(0).split(",") : new String[0];
            cond.close();
            for (int i = 0; i < dias.length; i++) {
                // With DS_DIAS "30,60" and a net value of 200, this gives two installments of 100,
                // due today + 30 and today + 60. A non-numeric day throws.
                parcelas.add(new Object[]{i + 1, BeeUtils.somaData(new Date(), Integer.valueOf(dias[i].trim())), liquido / dias.length});
            }
        }
        if (parcelas.isEmpty()) {
            parcelas.add(new Object[]{1, new Date(), liquido});
        }

        // Old rows go first, so regenerating replaces the order's boletos instead of duplicating
        // them.
        db3.delete("BOLETO", "id_pedido = ?", new String[]{String.valueOf(idPedido)});
        // The boleto discount is split equally, so 10 over 4 installments takes 2.50 from each.
        float descontoParcela = descontoBoleto / parcelas.size();
        for (Object[] p : parcelas) {
            int parcela = (Integer) p[0];
            // If PARCELA gives no due date, the due date falls back to today.
            Date vencimento = p[1] != null ? (Date) p[1] : new Date();
            float documento = (Float) p[2];
            float valor = documento - descontoParcela;
            // Order 1234, installment 2 gives 123402, padded to "00000123402". ID_BOLETO uses the
            // same number.
            String nossoNumero = BeeUtils.lpad(String.valueOf(idPedido * 100L + parcela), "0", 11);
            String cb = codigoBarras(banco, vencimento, valor, agencia + carteira + nossoNumero + conta + "0");

            ContentValues v = new ContentValues();
            v.put("ID_BOLETO", idPedido * 100 + parcela);
            v.put("ID_PEDIDO", idPedido);
            v.put("ID_PARCELA", parcela);
            v.put("ID_BANCO", banco);
            // The bank check digit weights the digits 2, 3, 4 from the right. "001" sums to 2 and
            // 11 - 2 = 9, giving "001-9".
            v.put("DS_CDBANCO_DV", cb.substring(0, 3) + "-" + dvBanco(cb.substring(0, 3)));
            v.put("DS_BARR", linhaDigitavel(cb));
            v.put("CD_BARRA", cb);
            v.put("DS_LOCAL_PAGAMENTO", BeeUtils.verificaVazio(param("DS_LOCAL_PAGAMENTO")) ? "Pagável em qualquer banco até o vencimento" : param("DS_LOCAL_PAGAMENTO"));
            v.put("DT_DATAVENC", BeeUtils.GetDataHoraFormatada(vencimento, "dd/MM/yyyy"));
            v.put("DS_CEDENTE", param("DS_CEDENTE"));
            v.put("NR_AGNCIA_CODB", agencia + "/" + conta);
            v.put("DT_DATADOC", dataDoc);
            v.put("NR_DOCUMENTO", idPedido + "/" + parcela);
            v.put("DT_DATAPROC", BeeUtils.GetDataHoraFormatada(new Date(), "dd/MM/yyyy"));
            v.put("NR_NOSSONR_CB", carteira + "/" + nossoNumero);
            v.put("NR_CARTEIRA", carteira);
            v.put("DS_ESPECIE", "R$");
            v.put("VL_DOCUMENTO", documento);
            v.put("VL_DESCONTO", descontoParcela);
            v.put("VL_ACRESCIMO", 0);
            v.put("VL_LIQUIDO", valor);
            for (int i = 1; i <= 5; i++) {
                v.put("DS_INSTRUCAO0" + i, param("DS_INSTRUCAO0" + i));
            }
            for (int i = 0; i < 4; i++) {
                v.put("DS_SACADO0" + (i + 1), sacado[i]);
            }
            db3.insert("BOLETO", null, v);
        }
        return true;
    }

    /**
     * Generates the boletos unless they exist, then prints them through BeeRelatorio.
     */
    public static void preparaGeraBoleto(Integer idPedido, Boolean jaGerado, Context context, Fragment target, xConfig config) {
        // When jaGerado is set, the existing rows are printed as they are.
        if (!jaGerado && !geraBoleto(idPedido)) {
            BeeMsg.showAlert(context, "Não foi possível gerar o boleto da venda " + idPedido + ".\nVerifique os parâmetros de boleto.");
            return;
        }
        Bundle params = new Bundle();
        params.putSerializable("CONFIG", config);
        params.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtBoleto);
        params.putBoolean("imprimirAutomatico", true);
        params.putBoolean("naoMostrarPerguntaSalvarImpressora", true);
        ArrayList<Integer> pedidos = new ArrayList<Integer>();
        pedidos.add(idPedido);
        params.putIntegerArrayList("pedidos", pedidos);
        BeeUtils.navegacao(BeeRelatorio.class, params, true, target, 10);
    }

    /**
     * The 44 digits: bank, currency 9, check digit, due factor, value in cents, free field (25).
     */
    public static String codigoBarras(int banco, Date vencimento, float valor, String campoLivre) {
        // semDv has 43 digits: bank 3 + currency 1 + factor 4 + cents 10 + free field 25. The
        // check digit goes in at index 4 to make 44. A value of 123.45 becomes "0000012345".
        String semDv = BeeUtils.lpad(String.valueOf(banco), "0", 3) + "9"
                + BeeUtils.lpad(String.valueOf(fatorVencimento(vencimento)), "0", 4)
                + BeeUtils.lpad(String.valueOf(Math.round(valor * 100.0)), "0", 10) + campoLivre;
        // Results 0, 10 and 11 become 1, so this check digit is never 0.
        int dv = 11 - somaModulo11(semDv) % 11;
        if (dv == 0 || dv == 10 || dv == 11) {
            dv = 1;
        }
        return semDv.substring(0, 4) + dv + semDv.substring(4);
    }

    /**
     * The typed line "AAAAA.AAAAA BBBBB.BBBBBB CCCCC.CCCCCC D EEEEEEEEEEEEEE" of a 44-digit code.
     */
    public static String linhaDigitavel(String cb) {
        // Field 1 holds bank and currency plus the first 5 free-field digits, and fields 2 and 3
        // hold the next 10 each. Each field gets its own modulo 10 digit. The last group is the
        // factor and value, cb 5 to 18.
        String c1 = cb.substring(0, 4) + cb.substring(19, 24);
        String c2 = cb.substring(24, 34);
        String c3 = cb.substring(34, 44);
        c1 += modulo10(c1);
        c2 += modulo10(c2);
        c3 += modulo10(c3);
        return c1.substring(0, 5) + "." + c1.substring(5) + " "
                + c2.substring(0, 5) + "." + c2.substring(5) + " "
                + c3.substring(0, 5) + "." + c3.substring(5) + " "
                + cb.charAt(4) + " " + cb.substring(5, 19);
    }

    /**
     * Days since 07/10/1997; from 22/02/2025 the factor starts again at 1000.
     */
    private static int fatorVencimento(Date vencimento) {
        Calendar venc = Calendar.getInstance();
        venc.setTime(vencimento);
        // The base and the due day are both set at UTC midnight, so the difference is whole days
        // with no daylight-saving hour. The due day's year, month and day are read in the device
        // zone.
        Calendar base = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.ROOT);
        base.clear();
        base.set(1997, Calendar.OCTOBER, 7);
        Calendar dia = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.ROOT);
        dia.clear();
        dia.set(venc.get(Calendar.YEAR), venc.get(Calendar.MONTH), venc.get(Calendar.DAY_OF_MONTH));
        int fator = (int) ((dia.getTimeInMillis() - base.getTimeInMillis()) / 86400000L);
        // Past 9999 the factor wraps to 1000: 10000 gives 1000, 10001 gives 1001, and 9999 stays.
        return fator > 9999 ? (fator - 1000) % 9000 + 1000 : fator;
    }

    private static int modulo10(String num) {
        int soma = 0, peso = 2;
        for (int i = num.length() - 1; i >= 0; i--) {
            int p = (num.charAt(i) - '0') * peso;
            // Two-digit products count digit by digit, so 7 x 2 = 14 counts as 1 + 4 = 5. The
            // return turns a sum of 30 into 0.
            soma += p / 10 + p % 10;
            peso = peso == 2 ? 1 : 2;
        }
        return (10 - soma % 10) % 10;
    }

    private static int somaModulo11(String num) {
        int soma = 0, peso = 2;
        for (int i = num.length() - 1; i >= 0; i--) {
            soma += (num.charAt(i) - '0') * peso;
            // Weights run 2 to 9 from the rightmost digit and then start again at 2.
            peso = peso == 9 ? 2 : peso + 1;
        }
        // Returns the raw sum, and callers apply % 11.
        return soma;
    }

    private static String dvBanco(String banco) {
        int dv = 11 - somaModulo11(banco) % 11;
        return dv == 10 ? "X" : String.valueOf(dv % 11);
    }

    private static String param(String nome) {
        String valor = BeeUtils.getParamBoletoStr(nome, BeeDB.getDB3_user());
        // A missing parameter reads as "", so callers never get null.
        return valor == null ? "" : valor;
    }

    /**
     * Name and document, address, city and state of the client, from the user db or, for a new
     * client, from the local one.
     */
    private static String[] getSacado(SQLiteDatabase db3, SQLiteDatabase dbUser, String cliente) {
        // A client found in neither db leaves all four lines empty.
        String[] sacado = {"", "", "", ""};
        // The user db is searched first, so the local one only supplies clients missing from it.
        // The first match wins.
        for (SQLiteDatabase db : new SQLiteDatabase[]{dbUser, db3}) {
            if (!BeeUtils.tabelaExiste(db, "clientes")) {
                continue;
            }
            Cursor c = db.rawQuery("select * from clientes where codigo = ?", new String[]{String.valueOf(cliente)});
            if (c.moveToFirst()) {
                sacado[0] = BeeUtils.getCursorStr(c, "NOME") + " - " + BeeUtils.getCursorStr(c, "CNPJ");
                sacado[1] = BeeUtils.getCursorStr(c, "ENDERECO") + ", " + BeeUtils.getCursorStr(c, "NUMERO") + " - " + BeeUtils.getCursorStr(c, "BAIRRO");
                // The city column is NOMECIDADE in the user db and CIDADE in the local one.
                sacado[2] = BeeUtils.getCursorStr(c, "CEP") + " " + BeeUtils.getCursorStr(c, db == dbUser ? "NOMECIDADE" : "CIDADE") + " - " + BeeUtils.getCursorStr(c, "ESTADO");
                c.close();
                break;
            }
            c.close();
        }
        return sacado;
    }
}
