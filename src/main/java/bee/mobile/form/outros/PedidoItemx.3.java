package bee.mobile.form.outros;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;

import java.text.NumberFormat;
import java.text.ParseException;

public class PedidoItemx extends BeeFragment {
    private String cPedPedido = "";
    private Context cnt;
    private double nValorItem, nValorNormal, nDescPerc, nDescVlr, nValorTotal, nDescVlrFIXO, nDescVlrAnterior;
    private float nItemQERef;
    private int cIdItemGrade;
    private int cPerfilDesconto = 0;
    private String cItemCodigo;
    private float nQtdeItem;
    private SQLiteDatabase db_r3;
    private SQLiteDatabase db_r3Att;
    // Usado pra função de limitar o desconto por Comissão
    private double nComissaoMax = -1;
    private double nComissaoAtual = -1;
    // Usado pra função de limitar o desconto por Faixa de Desconto
    private double mLimitePercentualDescontoFaixaTabPreco = -1;
    private double mLimitePercentualDescontoFaixaItem = -1;
    private double mLimitePercentualDescontoFaixaPessoa = -1;
    private double mLimitePercentualDescontoFaixaVendedor = -1;
    private double mLimitePercentualDescontoTabPreco = 0;
    private double mLimitePercentualDescontoItem = 0;
    private double mLimitePercentualDescontoPessoa = 0;
    private double mLimitePercentualDescontoVendedor = 0;
    private int mIdDescontoItem = 0;
    private int mIdDescontoPessoa = 0;
    private int mIdDescontoVendedor = 0;
    private String mDsPrioridade;
    private String cUsouFaixaDesconto = "N";
	private String cItemUnidade="";
    boolean bolAtualizaItemGrade = false;
    private Button btnDescAtual = null;
    private Button btnQuantidadeAtual = null;

    private boolean outrasGradesNoMesmoPedido() {
        // Returns true when this order already holds the same item under a different grade.
        return !db_r3.rawQuery("select 1 from PEDIDOITEM where pedido = " + cPedPedido + " and codigo = " + cItemCodigo + " and id_itemgrade <> " + cIdItemGrade, null).isAfterLast();
    }

    private void beforeFinalizaGravacaoPedido(final Boolean naoVoltar) {
        // New orders and items without a grade skip the prompt, because there are no other stored
        // grades to update.
        if (!cPedPedido.equals("Novo") && cIdItemGrade > 0) {
            // The prompt appears only when the discount value changed since it was loaded and
            // other grades of this item exist in the order.
            if (nDescVlr != nDescVlrAnterior && outrasGradesNoMesmoPedido()) {
                AlertDialog.Builder msg = new AlertDialog.Builder(cnt);
                msg.setMessage("Foi alterado o valor de desconto, deseja aplicar esse desconto às outras grades lançadas nessa venda desse item?");
                msg.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // resposta --> não, não altera os valores restantes
                    }
                });
                msg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // resposta --> sim, altera os valores restantes
                        StringBuilder sql = new StringBuilder();

                        sql.append("UPDATE PEDIDOITEM SET ");
                        sql.append("   VLRDESC = '" + nDescVlr + "',");
                        sql.append("   PERCDESC = '" + nDescPerc + "',");
                        sql.append("   VALOR = '" + nValorItem + "'");
                        sql.append(" where PEDIDO=" + cPedPedido);
                        sql.append(" and CODIGO = " + cItemCodigo);
                        sql.append(" and ID_ITEMGRADE <> " + cIdItemGrade);
                        db_r3.execSQL(sql.toString());
                        sql.delete(0, sql.length());

                        sql.append("update PEDIDO set ");
                        // Order totals are recomputed from every line after the other grades were
                        // repriced. VLRLIQUIDO keeps the order-level discount and surcharge.
                        sql.append("VLRITENS = (select sum(VALOR * QTDE) from PEDIDOITEM where PEDIDO = " + cPedPedido + "), ");
                        sql.append("VLRLIQUIDO = ((select sum(VALOR * QTDE) from PEDIDOITEM where PEDIDO = " + cPedPedido + ") ");
                        sql.append("- VLRDESC + VLRACRE) where PEDIDO = " + cPedPedido);
                        db_r3.execSQL(sql.toString());
                        // Saving happens only after the answer. "Não" closes the dialog without
                        // calling finalizaGravacaoPedido.
                        finalizaGravacaoPedido(naoVoltar);
                    }
                });
                msg.show();
            } else
                finalizaGravacaoPedido(naoVoltar);
        } else
            finalizaGravacaoPedido(naoVoltar);
    }

    private void resetar() {
        AlertDialog.Builder msg = new AlertDialog.Builder(cnt);
        msg.setMessage("Limpar valores?");
        msg.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // resposta --> não, mantém os valores
            }
        });
        msg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Values are cleared only while the discount button is enabled. The buttons are
                // redrawn either way.
                if (btnDescAtual.isEnabled()) {
                    nDescPerc = 0;
                    nDescVlr = 0;
                    nValorItem = nValorNormal;
                    nQtdeItem = 1;
                    nValorTotal = nValorItem;
                }
                btnQuantidadeAtual.setText(BeeUtils.formataNumeroVendaQtde(nQtdeItem));
                atualizaValoresBotoes();
            }
        });
        msg.show();
    }

    private boolean atualizaValorFaixa() {
        boolean bolRetorno = false;

        if (BeeUtils.tabelaExiste(db_r3Att, "PRODUTOS_FAIXA_PRECOS") == false)
            return bolRetorno;

        Cursor cursor = null;
        try {
            String[] args = new String[]{cItemCodigo, String.valueOf(nQtdeItem), String.valueOf(nQtdeItem)};
            // The lower bound is inclusive and the upper bound exclusive, so a quantity exactly on
            // QT_FAIXA_FIM falls in the next band.
            cursor = db_r3Att.rawQuery("select VL_VENDAITEM from PRODUTOS_FAIXA_PRECOS where ID_ITEM = ? and ? >= QT_FAIXA_INI and ? < QT_FAIXA_FIM", args);
            // With no price band for this quantity, the item price is the normal price minus the
            // discount and the commission difference. The method still returns false.
            if (cursor.isAfterLast()) {
                nValorItem = nValorNormal - nDescVlr - getDiferencaComissao();
            } else {
                cursor.moveToFirst();
                if (cursor.isAfterLast())
                    return bolRetorno;
                // The band price replaces nValorNormal as the base. The discount value and
                // commission difference are then taken from it.
                nValorItem = BeeUtils.getCursorFloat(cursor, "VL_VENDAITEM") - nDescVlr;
                nValorItem = nValorItem - getDiferencaComissao();
                bolRetorno = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bolRetorno;
    }

    private boolean atualizaDescontoFaixa() {
        boolean bolRetorno = false;
        String cFonteDesconto = "";
        String cPrioridade;

        if (BeeUtils.tabelaExiste(db_r3Att, "PERFILDESC_FAIXA") == false)
            return bolRetorno;

        Cursor cursor = null;
        try {
            int nLoop = -1;
            int j;
            int nPerfilDescontoNovo = 0;
            do {
                nLoop += 1;
                loadPerfilDescontoPrioridade();
                j = nLoop * 3;
                // Each priority takes three characters of mDsPrioridade, so pass nLoop reads the
                // code at offsets nLoop*3 to nLoop*3+3. For example, pass 2 reads characters 6 to
                // 8. The string must hold at least four codes, or substring throws and the outer
                // catch ends the method with no discount applied.
                cPrioridade = mDsPrioridade.substring(j, j + 3);
                switch (cPrioridade) {
                    case "TPC":
                        j = 1;
                        break;
                    case "CLI":
                        j = 2;
                        break;
                    case "ITE":
                        j = 3;
                        break;
                    case "VND":
                        j = 0;
                        break;
                    default:
                        j = -1;
                }
                switch (j) {
                    case 0: //Vendedor
                        if (mIdDescontoVendedor <= 0)
                            continue;
                        nPerfilDescontoNovo = mIdDescontoVendedor;
                        break;
                    case 1: //Tabela
                        if (cPerfilDesconto <= 0)
                            continue;
                        nPerfilDescontoNovo = cPerfilDesconto;
                        break;
                    case 2: //Pessoa
                        if (mIdDescontoPessoa <= 0)
                            continue;
                        nPerfilDescontoNovo = mIdDescontoPessoa;
                        break;
                    case 3: //Item
                        if (mIdDescontoItem <= 0)
                            continue;
                        nPerfilDescontoNovo = mIdDescontoItem;
                        break;
                    default:
                        continue;
                }
                cFonteDesconto = cPrioridade;
                // Setting nLoop to 4 ends the do-while once a source with a positive profile id is
                // found. A "continue" in a do-while still checks nLoop < 4, so a source with no id
                // moves on to the next code, and at most four codes are tried.
                nLoop = 4;
            } while (nLoop < 4);
            float nQtdeLote = 0;
            Cursor cursor2 = null;
            try {
                cursor2 = BeeUtils.getCursor("select sum(pi.QTDE*QEC) as QTDE from pedidoitem pi  where pi.pedido = 0" + cPedPedido + " and pi.codigo = 0" + cItemCodigo + " and pi.unidade = '" + cItemUnidade + "'  and pi.id_itemgrade > 0 and pi.id_itemgrade <> " + cIdItemGrade, db_r3);
                // The batch quantity counts units already ordered under the other grades of the
                // same item and unit, each scaled by QEC. This lets the discount band reflect the
                // whole order for the item.
                nQtdeLote = (cursor2 == null) ? 0 : nQtdeLote + BeeUtils.getCursorFloat(cursor2, "QTDE");
            } finally {
                BeeUtils.closeCursor(cursor2);
            }
            cUsouFaixaDesconto = "N";
            // The quantity on this screen is scaled by nItemQERef so it uses the same unit basis
            // as QTDE*QEC in the sum above. For example, 2 already ordered with QEC 12, plus 3
            // here with nItemQERef 12, gives a batch of 60.
            nQtdeLote += (nItemQERef * nQtdeItem);// soma a quantidade deste item à já lançada nas outras grades
            String[] args = new String[]{String.valueOf(nPerfilDescontoNovo), String.valueOf(nQtdeLote), String.valueOf(nQtdeLote)};
            // A band with QT_FAIXA_FIM = 0 has no upper limit and matches any batch at or above
            // QT_FAIXA_INI.
            cursor = db_r3Att.rawQuery("select PE_DESCONTO from PERFILDESC_FAIXA where ID_PERFILDESCONTO = ? and (? BETWEEN QT_FAIXA_INI and QT_FAIXA_FIM or (QT_FAIXA_FIM = 0 and ? >= QT_FAIXA_INI))", args);
            if (cursor.isAfterLast() == false) {
                cursor.moveToFirst();
                if (cursor.isAfterLast() == false) {
                    //Uma das prioridades foi utilizada ENTÃO SETA A LIMITAÇÃO
                    if ("ITE".equals(cFonteDesconto))
                        mLimitePercentualDescontoFaixaItem = BeeUtils.getCursorFloat(cursor, "PE_DESCONTO");
                    else if ("CLI".equals(cFonteDesconto))
                        mLimitePercentualDescontoFaixaPessoa = BeeUtils.getCursorFloat(cursor, "PE_DESCONTO");
                    else if ("TPC".equals(cFonteDesconto))
                        mLimitePercentualDescontoFaixaTabPreco = BeeUtils.getCursorFloat(cursor, "PE_DESCONTO");
                    else if ("VND".equals(cFonteDesconto))
                        mLimitePercentualDescontoFaixaVendedor = BeeUtils.getCursorFloat(cursor, "PE_DESCONTO");

                    if (BeeTnc.isIcaraBrindes()) {
                        mLimitePercentualDescontoFaixaItem = 100;
                        mLimitePercentualDescontoFaixaPessoa = 100;
                        mLimitePercentualDescontoFaixaTabPreco = 100;
                        mLimitePercentualDescontoFaixaVendedor = 100;
                    }
                    nDescPerc = BeeUtils.getCursorFloat(cursor, "PE_DESCONTO");
                    nDescVlr = (nValorNormal * (nDescPerc / 100));
                    arredondaDesconto();
                    nValorItem = (nValorNormal - nDescVlr) - getDiferencaComissao();
                    atualizaValoresBotoes();
                    // The discount goes down one cent at a time until verificaDesconto accepts it.
                    // The percentage is recomputed each pass so the next check sees the reduced
                    // value.
                    while (!verificaDesconto(nDescPerc, false, true)) {
                        nDescVlr = nDescVlr - 0.01;
                        arredondaDesconto();
                        nValorItem = (nValorNormal - nDescVlr) - getDiferencaComissao();
                        // This divides by nValorNormal, so a zero normal price gives a non-finite
                        // percentage.
                        nDescPerc = (nDescVlr * 100) / nValorNormal;

                        atualizaValoresBotoes();
                    }

                    cUsouFaixaDesconto = "S";
                    bolAtualizaItemGrade = true;

                    bolRetorno = true;
                }
            } else {
                //Nenhuma faixa de desconto encontrada
                if (BeeTnc.isIcaraBrindes()) {
                    mLimitePercentualDescontoItem = 100;
                    mLimitePercentualDescontoPessoa = 100;
                    mLimitePercentualDescontoTabPreco = 100;
                    mLimitePercentualDescontoVendedor = 100;
                }

                // An item with no current discount falls back to the fixed discount value,
                // nDescVlrFIXO.
                if (nDescVlr <= 0)
                    nDescVlr = nDescVlrFIXO;

                arredondaDesconto();
                nValorItem = (nValorNormal - nDescVlr) - getDiferencaComissao();
                nDescPerc = (nDescVlr * 100) / nValorNormal;

                atualizaValoresBotoes();
                while (!verificaDesconto(nDescPerc, false)) {
                    nDescVlr = nDescVlr - 0.01;
                    arredondaDesconto();
                    nValorItem = (nValorNormal - nDescVlr) - getDiferencaComissao();
                    nDescPerc = (nDescVlr * 100) / nValorNormal;

                    atualizaValoresBotoes();
                }

                // With no discount left, the grade is refreshed only if its stored line was saved
                // with FL_FAIXA_DESCONTO = 'S'. This clears a band discount that no longer
                // applies.
                if (nDescPerc <= 0) {
                    Cursor cursor3 = null;
                    try {
                        cursor3 = BeeUtils.getCursor("select pi.fl_faixa_desconto from pedidoitem pi  where pi.pedido = 0" + cPedPedido + " and pi.codigo = 0" + cItemCodigo + " and pi.id_itemgrade > 0 and pi.id_itemgrade = " + cIdItemGrade, db_r3);
                        if (BeeUtils.getCursorValido(cursor3)) {
                            bolAtualizaItemGrade = "S".equals(BeeUtils.getCursorStr(cursor3, "FL_FAIXA_DESCONTO"));
                        }
                    } finally {
                        BeeUtils.closeCursor(cursor3);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bolRetorno;
    }

    private void arredondaDesconto() {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setRoundingMode(BeeUtils.getRoundingMode());
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(2);
        try {
            // Formatting and parsing back rounds the discount to at most two decimals, using the
            // currency format and the rounding mode from BeeUtils. On a parse failure nDescVlr
            // keeps its unrounded value.
            nDescVlr = format.parse(format.format(nDescVlr)).doubleValue();
        } catch (ParseException e) {
            return;
        }
        return;
    }

    private void atualizaVlAtualDeAcordoComissaoAtual() {
        //COMISSAO
        if (nComissaoAtual == nComissaoMax)
            nValorItem = (nValorNormal - nDescVlr);
        else
            nValorItem = (nValorNormal - nDescVlr) - getDiferencaComissao();
    }

    private double getDiferencaComissao() {
        double vlrDescontoComissao = 0;
        if (BeeUtils.comissaoEspecifica())
            vlrDescontoComissao = ((nComissaoMax * nValorNormal) / 100) - ((nComissaoAtual * nValorNormal) / 100);
        return vlrDescontoComissao;
    }
}
