package bee.mobile.form.cadastro;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PdfConverter;
import android.widget.Button;
import android.widget.EditText;
import bee.mobile.classes.Cliente;
import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.form.relatorio.modelo.Item;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeFileProvider;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;

/**
 * Order entry screen; ImprimeOld builds the order printout. It writes an HTML page converted to
 * PDF for printer types 0 and 1, and passes a Bundle to BeeRelatorio for type 2.
 */
public class PedidoCadForm extends BeeFragmentVendaCad {

    String cCodigoNovo;  //Código do Pedido

    String cCodigoPedido;  //Código do Pedido
    SQLiteDatabase db_r3, db_r3Att, db_r3Img;

    double nValorTotal, nValorSubTotal;  //Variáveis de totalizadores
    double nDescVlrTotal, nDescProdutos, nValorLiquido;  //Variáveis de totalizadores
    float nQuant;
    Condicao cCondicao;

    Especie cEspecie;

    Date dataAtual;

    private int idEmpresa;

    boolean bolAnexoItemRelatorio, bolAnexoEmpresaRelatorio, bolObservacaoRelatorio, bolTotalizadorRelatorio, bolPesoRelatorio, bolCondicaoRelatorio;

    Button btnTipoDocto, btnDataEntrega;
    EditText txtObservacao;

    int nUnidadeItens;

    ArrayList<String> aItem, aItemPed;

    private xConfig xconfig;

    Integer tipoImpressora;

    private String strEmail;

    private String strFiltroOrdem;

    /**
     * Needs tipoImpressora, aItem, aItemPed, cEspecie, cCondicao, btnDataEntrega, btnTipoDocto,
     * txtObservacao and xconfig set beforehand. Any other tipoImpressora value only marks the
     * order as printed and disables the fields.
     */
    public void ImprimeOld() {
        //Se a venda não tiver itens sai do método
        if (!vendaPossuiItens()) {
            BeeMsg.showMessage(getActivity(), "Atenção", "Documento sem itens\ninformado no momento!");
            // Returning here leaves the order unmarked and its fields still editable.
            return;
        }

        int i;

        //Representa o objeto utilitário de mensagens abstraídas
        util mensagem = new util();

        // Stays the default report when empresa_rel has no row or the query fails before it is
        // read.
        BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO relatorioEspecifico = BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.rpePadrao;

        Cursor pedido;
        String empresaNome, empresaEndereco, empresaCidade, empresaCidadeUf, empresaEmail, logoBase64;
        Float peso = 0.0F;

        ArrayList<Item> produtos;
        produtos = new ArrayList<>();
        Item item;

        empresaNome = "";
        empresaEndereco = "";
        empresaCidade = "";
        empresaCidadeUf = "";
        empresaEmail = "";

        // Any exception in this block is only printed. The company fields and items gathered up to
        // that point are still used.
        try {

            pedido = db_r3Att.rawQuery("select * from empresa_cad where id_empresa = " + idEmpresa, null);
            // A fresh cursor sits before the first row, so isAfterLast is false even with zero
            // rows. The moveToFirst below can then fail on an empty result and jump to the catch.
            if (!pedido.isAfterLast()) {

                pedido.moveToFirst();
                empresaNome = pedido.getString(pedido.getColumnIndex("NM_RAZAO_SOCIAL"));

                empresaEndereco = pedido.getString(pedido.getColumnIndex("DS_ENDERECO"))
                        + " " + pedido.getString(pedido.getColumnIndex("DS_ENDERECO_NUMERO"))
                        + " " + pedido.getString(pedido.getColumnIndex("DS_BAIRRO"));

                empresaCidade = pedido.getString(pedido.getColumnIndex("ID_CEP_PESSOA"))
                        + " - " + pedido.getString(pedido.getColumnIndex("NM_CIDADE"))
                        + " - " + pedido.getString(pedido.getColumnIndex("FL_UF"));

                empresaCidadeUf = pedido.getString(pedido.getColumnIndex("NM_CIDADE")) + " - " + pedido.getString(pedido.getColumnIndex("FL_UF"));
                empresaEmail = pedido.getString(pedido.getColumnIndex("DS_EMAIL"));

            }

            pedido.close();

            pedido = db_r3Att.rawQuery("select * from empresa_rel", null);
            if (!pedido.isAfterLast()) {
                pedido.moveToFirst();
                // ID_RELATORIO counts from 1 while enum ordinals count from 0: 1 gives the first
                // constant. A value of 0 or above the number of constants throws and lands in the
                // catch.
                relatorioEspecifico = BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.values()[pedido.getInt(pedido.getColumnIndex("ID_RELATORIO")) - 1];
            }
            pedido.close();

            // These totals are rebuilt from PEDIDOITEM on every call, so printing twice does not
            // double them.
            nDescProdutos = 0.0;
            nValorSubTotal = 0.0;

            // strFiltroOrdem is appended unchanged, so it must hold valid SQL (for example an
            // order-by clause) or be empty, never null.
            pedido = db_r3.rawQuery("select * from PEDIDOITEM where pedido=" + cCodigoNovo + strFiltroOrdem, null);
            pedido.moveToFirst();
            while (!pedido.isAfterLast()) {
                Float vlrUnitario, fVlrTotal, fQuant, fDesconto, fTotal;
                String uniDoItem, codigoItem, descDoItem, obsDoItem;
                String quant, vlrunitario, desconto, total;

                // VALOR appears to be the net unit price, so adding VLRDESC back gives the gross
                // unit price. Example: VALOR 9.00 and VLRDESC 1.00 give 10.00; with QTDE 3, total
                // 30.00, discount 3.00 and line total 27.00.
                vlrUnitario = pedido.getFloat(pedido.getColumnIndex("VALOR")) + pedido.getFloat(pedido.getColumnIndex("VLRDESC"));
                fQuant = pedido.getFloat(pedido.getColumnIndex("QTDE"));
                fDesconto = pedido.getFloat(pedido.getColumnIndex("VLRDESC")) * fQuant;
                fVlrTotal = vlrUnitario * fQuant;
                fTotal = fVlrTotal - fDesconto;
                // The trailing spaces are removed again by the trim below whenever the text is not
                // empty.
                descDoItem = BeeUtils.getDescricaoItem(pedido) + "                                        ";
                obsDoItem = pedido.getString(pedido.getColumnIndex("DS_OBSERVACAO"));

                quant = BeeUtils.formataNumeroVendaQtde(fQuant.floatValue());
                codigoItem = BeeUtils.formataId(pedido.getString(pedido.getColumnIndex("CODIGO")));
                vlrunitario = BeeUtils.formataNumeroVendaValor(vlrUnitario.floatValue());
                desconto = BeeUtils.formataNumeroVendaValor(pedido.getFloat(pedido.getColumnIndex("VLRDESC")));
                total = BeeUtils.formataNumeroVendaValor(fTotal.floatValue());
                uniDoItem = pedido.getString(pedido.getColumnIndex("UNIDADE"));

                // nDescProdutos and nValorSubTotal are fields, so they stay set for the totals
                // section printed later in this method.
                nDescProdutos = nDescProdutos + fDesconto;
                nValorSubTotal = nValorSubTotal + fVlrTotal;

                //Remover os espaços
                if (!BeeUtils.verificaVazio(descDoItem))
                    descDoItem = descDoItem.trim();

                if (!BeeUtils.verificaVazio(obsDoItem))
                    obsDoItem = obsDoItem.trim();

                // Weight is quantity times the vl_peso of the item in the same unit. The query is
                // built from codigoItem after formataId.
                if (bolPesoRelatorio) {
                    peso += (fQuant * BeeUtils.getCursorFloat(db_r3Att, "select vl_peso from produtos_unidade where id_item =" + codigoItem + " and sg_unidade='" + uniDoItem + "'"));
                }

                item = new Item(codigoItem, descDoItem, obsDoItem, uniDoItem, quant, vlrunitario, desconto, total);

                produtos.add(item);
                pedido.moveToNext();
            }
            pedido.close();

        } catch (Exception e) {

            e.printStackTrace();
        }

        try {
            byte[] anexo = BeeUtils.getParamLogo("BL_IMG", db_r3Img, idEmpresa);

            if (anexo != null) {

                byte[] encodedBytes = Base64.encodeBase64(anexo);

                logoBase64 = new String(encodedBytes);

            } else {
                logoBase64 = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            logoBase64 = "";
        }

        // This runs even if the data load above failed, so the order is marked printed whatever
        // the printout holds.
        marcaVendaComoImpresso();

        desabilitaCampo();

        // Types 1 and 0 share the HTML/PDF path and differ only in which printing app is opened
        // after conversion.
        if (tipoImpressora.equals(1) || tipoImpressora.equals(0)) {
            //Seleciona o Cursor
            Cursor cur = BeeUtils.getCursor("select * from clientes where codigo = " + Cliente.getInstance().id, db_r3Att);

            String cNomeFantasia, cInscricaoEstadual, cEndereco, cNumero, cBairro, cCidade, cEstado;

            cNomeFantasia = "";
            cInscricaoEstadual = "";
            cNumero = "";
            cEndereco = "";
            cBairro = "";
            cCidade = "";
            cEstado = "";

            // The client is read first from db_r3Att. db_r3 is consulted below only for fields
            // that came back empty.
            if (BeeUtils.getCursorValido(cur)) {
                /* Atualiza a variável de e-mail do cliente  */
                strEmail = BeeUtils.getCursorStr(cur, "EMAIL");
                cInscricaoEstadual = BeeUtils.getCursorStr(cur, "IERG");

                cNomeFantasia = BeeUtils.getCursorStr(cur, "RAZAO");
                cEndereco = BeeUtils.getCursorStr(cur, "ENDERECO");
                cNumero = BeeUtils.getCursorStr(cur, "NUMERO");
                cBairro = BeeUtils.getCursorStr(cur, "BAIRRO");
                cCidade = BeeUtils.getCursorStr(cur, "NOMECIDADE");
                cEstado = BeeUtils.getCursorStr(cur, "ESTADO");
            }

            // strEmail must not be null here. If the first cursor is not valid and strEmail was
            // never set, equals throws.
            if (strEmail.equals("") || cInscricaoEstadual.equals("")) {
                cur = BeeUtils.getCursor("select * from clientes where codigo = " + Cliente.getInstance().id, db_r3);
                if (BeeUtils.getCursorValido(cur)) {
                    /* Atualiza a variável de e-mail do cliente  */
                    if (strEmail.equals("")) {
                        strEmail = BeeUtils.getCursorStr(cur, "EMAIL");
                    }

                    if (cInscricaoEstadual.equals("")) {
                        // On this fallback the IE field is filled from the RAZAO column, not from
                        // IERG.
                        cInscricaoEstadual = BeeUtils.getCursorStr(cur, "RAZAO");
                    }
                }
            }

            //Fecha o cursor
            BeeUtils.closeCursor(cur);

            // aItem is a field reused across prints, so it is cleared before the page is rebuilt.
            aItem.clear();
            // This first entry must stay the opening of the document. The second-copy loop below
            // skips index 0 so the head is not repeated.
            aItem.add("<!DOCTYPE html>" +
                    "<html>" +
                    "   <head>" +
                    "       <meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />" +
                    "       <title>PEDIDO</title>" +
                    "       <style>" +
                    "           html {" +
                    "               font-family: Tahoma !important;" +
                    "               font-size: 10pt !important;" +
                    "           }" +
                    "           table {" +
                    "               border: 0 solid #ccc;" +
                    "               margin: 0;" +
                    "               padding: 0;" +
                    "           }" +
                    "           .codigo {" +
                    "                padding: 0 5px;" +
                    "           }" +
                    "           .resp_primeiravia {" +
                    "               height: 40px;" +
                    "           }" +
                    "           .resplinha_primeiravia{" +
                    "               z-index: 999;" +
                    "               text-align:center;" +
                    "               position:absolute;" +
                    "               left: 40%;" +
                    "               border-top:1px solid #000;" +
                    "               width:250px;" +
                    "           }" +
                    "           .produto {" +
                    "               width: 750px;" +
                    "           }" +
                    "           table td {" +
                    "               border-color: #000;" +
                    "               border-image: none;" +
                    "               border-style: solid none none solid;" +
                    "               border-width: 1px 0 0 1px;" +
                    "               padding: 3px;" +
                    "           }" +
                    "           th:last-child, td:last-child {" +
                    "               border-right: 1px solid #000;" +
                    "           }" +
                    "           tr:last-child td {" +
                    "               border-bottom: 1px solid #000;" +
                    "           }" +
                    "           table th {" +
                    "               border-color: #000;" +
                    "               border-image: none;" +
                    "               border-style: solid none none solid;" +
                    "               border-width: 1px 0 0 1px;" +
                    "           }" +
                    "           .left {" +
                    "               float: left;" +
                    "           }" +
                    "           .assinatura {" +
                    "           }" +
                    "       </style>" +
                    "   </head>" +
                    "   <body>");

            //Carrega Parcelas
            ArrayList<String> aParcela = new ArrayList<String>();

            // Installment rows are built only for these two installations. For the others aParcela
            // stays empty, and the condition table further down is used instead.
            if (BeeTnc.isDuana() || BeeTnc.isScremin()) {

                Cursor parcelas = db_r3.rawQuery("select * from PARCELA where PEDIDO = " + cCodigoNovo, null);

                // After moveToLast, getPosition is the last row index. A single installment gives
                // 0 and takes the cash branch, the same as no rows.
                parcelas.moveToLast();

                if (parcelas.getPosition() > 0) {
                    parcelas.moveToFirst();
                    while (!parcelas.isAfterLast()) {
                        aParcela.add("<TR>");
                        aParcela.add("<TD ALIGN=LEFT<TT>" + BeeUtils.lpad(parcelas.getString(parcelas.getColumnIndex("PARCELA")), "0", 2) + "</TD></TT>");
                        aParcela.add("<TD ALIGN=LEFT<TT>" + parcelas.getString(parcelas.getColumnIndex("DATAVENC")) + "</TD></TT>");
                        aParcela.add("<TD ALIGN=CENTER><TT>R$ " + BeeUtils.formataNumeroVendaValor(parcelas.getFloat(parcelas.getColumnIndex("VLRPARCELA"))) + " - " + cEspecie.descricao + "</TD></TT>");
                        aParcela.add("</TR>");
                        parcelas.moveToNext();
                    }
                } else {
                    aParcela.add("<TR>");
                    // lpad to 2 leaves "A VISTA" unchanged, since it is already longer than two
                    // characters.
                    aParcela.add("<TD ALIGN=LEFT<TT>" + BeeUtils.lpad("A VISTA", "0", 2) + "</TD></TT>");
                    aParcela.add("<TD ALIGN=LEFT<TT>" + btnDataEntrega.getText().toString() + "</TD></TT>");
                    aParcela.add("<TD ALIGN=CENTER><TT>R$ " + BeeUtils.formataNumeroVendaValor(nValorLiquido) + " - " + cEspecie.descricao + "</TD></TT>");
                    aParcela.add("</TR>");
                }

                //Fecha o Cursor
                BeeUtils.closeCursor(parcelas);
            }

            // Receipt stub at the top of the page, made of the summary line, the installments and
            // the boxes for date and signature.
            if (BeeTnc.isDuana()) {

                aItem.add("    <div style='border-width: 1px 0 1px 0; border-style: solid'>" +
                        "        RECEBEMOS DE " + empresaNome + " OS PRODUTOS E/OU SERVIÇOS CONSTANTES DO PEDIDO INDICADO ABAIXO,<br>" +
                        "EMISSÃO " + BeeUtils.GetDataFormatada(dataAtual) + " " +
                        "VALOR TOTAL R$ " + BeeUtils.formataNumeroVendaValor(nValorLiquido) + " " +
                        "DESTINATÁRIO: " + cNomeFantasia + " - " + "RUA " + cEndereco + ", " + cNumero + " - " + cBairro + " - " + cCidade + "/" + cEstado + "<br>" +
                        "VENCIMENTOS: ");

                for (i = 0; i < aParcela.size(); i++) {
                    aItem.add(aParcela.get(i));
                }

                aItem.add("" +
                        "      <div style='width: 100%; display: flex;'>" +
                        "            <div style='width: 200px; height: 50px; border-width: 1px 1px 0 0; border-style: solid'>" +
                        "                DATA DE RECEBIMENTO" +
                        "            </div>" +
                        "            <div style='width: 100%; border-width: 1px 0 0 0; border-style: solid'>" +
                        "                IDENTIFICAÇÃO E ASSINATURA DO RECEBEDOR" +
                        "            </div>" +
                        "        </div>" +
                        "    </div><br><br>");

            }

            // The logo is shown only when it was loaded, and then only for these installations or
            // when company attachments are enabled. The default size is 140x70.
            if (!logoBase64.isEmpty() && (BeeTnc.isScremin() || BeeTnc.isDuana() || bolAnexoEmpresaRelatorio)) {

                int largura = 140;
                int altura = 70;

                if (BeeTnc.isScremin()) {
                    largura = 200;
                    altura = 100;
                } else if (BeeTnc.isDuana()) {
                    largura = 300;
                    altura = 150;
                }

                aItem.add("     <div class=left>" +
                        "           <img src='data:image/png;base64, " + logoBase64 + "' height='" + altura + "'" + " width='" + largura + "'>" +
                        "       </div>");
            }

            if (BeeTnc.isScremin()) {

                // The "1ª VIA" marker is matched by the copy loop below, which renames it "2ª
                // VIA". Keep the text identical in both places.
                aItem.add("     <div class=left>" +
                        "           <div align=left><tt>" + empresaNome + " </tt></div>" +
                        "           <div align=left><tt>" + empresaEndereco + "</tt></div>" +
                        "           <div align=left><tt>" + empresaCidade + "</tt></div>" +
                        "           <div align=left><tt>" + empresaEmail + "</tt></div>" +
                        "       </div>" +
                        "       <div class=right>" +
                        "           <div align=right><tt>Impressão: " + BeeUtils.GetDataFormatada() + " - " + BeeUtils.GetHoraFormatadaHM() + "</tt></div>" +
                        "           <div align=right><tt>Usuário: " + xconfig.cNomeUsuario + "</tt></div>" +
                        "           <div align=right><tt><font-size=8><strong>1ª VIA</strong></font></tt></div>" +
                        "       </div>" +

                        "       <hr>" +

                        "       <div class=left>" +
                        "           <div align=left><tt>Cliente: " + Cliente.getInstance().id + " - " + Cliente.getInstance().nome + "</tt></div>" +
                        "           <div align=left><tt>Endereço: " + Cliente.getInstance().endereco + "          " + Cliente.getInstance().cidade + " - " + Cliente.getInstance().estado + "          CEP: " + Cliente.getInstance().cep + "</tt></div>" +
                        "           <div align=left><tt>Telefone: " + Cliente.getInstance().telefone1 + "          Celular: " + Cliente.getInstance().telefone2 + "          Vendedor: " + xconfig.cNomeUsuario + "</tt></div>" +
                        "           <div align=left><tt>Complemento: " + Cliente.getInstance().complemento + "</tt></div>" +
                        "       </div>" +
                        "       <div class=right>" +
                        "           <div align=right><tt>CNPJ: " + Cliente.getInstance().cpfCnpj + "</tt></div>" +
                        "           <div align=right><tt>IE: " + cInscricaoEstadual + "</tt></div>" +
                        "           <div align=right><tt>Data: " + BeeUtils.GetDataFormatada() + "</tt></div>" +
                        "           <div align=right><tt><strong>Entrega:</strong> " + btnDataEntrega.getText().toString() + "</tt></div>" +
                        "       </div>" +
                        "       <br>" +
                        "       <table style='width: 100%' border=0 cellspacing=0>" +
                        "           <tbody>" +
                        "               <tr>" +
                        (bolAnexoItemRelatorio ? "                   <th>Img.</th>" : "") +
                        "                   <th>Cód.</th>" +
                        "                   <th>Produtos</th>" +
                        "                   <th>Un.</th>" +
                        "                   <th>Qtde. </th>" +
                        "                   <th>Vl. Unitário</th>" +
                        "                   <th>Vl. Desc.</th>" +
                        "                   <th>Vl. Total</th>" +
                        "               </tr>");
            } else if (BeeTnc.isDuana()) {

                aItem.add("     <div class=left>" +
                        "           <div align=left><tt><div style='font-size: 16px; max-width: 600px; display: inline-block; white-space: normal;'><strong>EMPRESA: " + empresaNome + " </strong></div></tt></div>" +
                        "           <div align=left><tt><strong>ENDERECO:</strong> " + empresaEndereco + "</tt></div>" +
                        "       </div>" +
                        "       <div class=right>" +
                        "           <div align=right><tt><strong>CIDADE:</strong>" + empresaCidade + "</tt></div>" +
                        "           <div align=right><tt><strong>DATA/HORA:</strong> " + BeeUtils.GetDataFormatada() + " - " + BeeUtils.GetHoraFormatadaHM() + "</tt></div>" +
                        "       </div>" +
                        "       <hr>" +
                        "       <div class=left>" +
                        "           <div align=left><tt><font-size=4><strong>CLIENTE.: " + Cliente.getInstance().id + " - " + Cliente.getInstance().nome + "</tt></strong></font></div>" +
                        "           <div align=left><tt><strong>CNPJ:</strong> " + Cliente.getInstance().cpfCnpj + "   </tt></div>" +
                        "           <div align=left><tt><strong>FONE:</strong> " + Cliente.getInstance().telefone1 + "</tt></div>" +
                        "           <div align=left><tt><strong>VENDEDOR:</strong> " + xconfig.cNomeUsuario + "</tt></div>" +
                        "       </div>" +
                        "       <br>" +
                        "       <table style='width: 100%' border=0 cellspacing=0>" +
                        "           <thead>" +
                        "             <tr>" +
                        "               <th colspan='7'>" + btnTipoDocto.getText().toString() + "</th>" +
                        "             </tr>" +
                        "           </thead>" +
                        "           <tbody>" +
                        "               <tr>" +
                        (bolAnexoItemRelatorio ? "                   <th>Img.</th>" : "") +
                        "                   <th>Cód.</th>" +
                        "                   <th>Produtos</th>" +
                        "                   <th>Un.</th>" +
                        "                   <th>Qtde. </th>" +
                        "                   <th>Vl. Unitário</th>" +
                        "                   <th>Vl. Desc.</th>" +
                        "                   <th>Vl. Total</th>" +
                        "               </tr>");

            } else {

                aItem.add("     <div class=left>" +
                        "           <div align=left><tt><div style='font-size: 16px; max-width: 600px; display: inline-block; white-space: normal;'><strong>EMPRESA: " + empresaNome + " </strong></div></tt></div>" +
                        "           <div align=left><tt><strong>ENDERECO:</strong> " + empresaEndereco + "</tt></div>" +
                        "       </div>" +

                        "       <div class=right>" +
                        "           <div align=right><tt><strong>CIDADE:</strong>" + empresaCidade + "</tt></div>" +
                        "           <div align=right><tt><strong>DATA/HORA:</strong> " + BeeUtils.GetDataFormatada() + " - " + BeeUtils.GetHoraFormatadaHM() + "</tt></div>" +
                        "       </div>" +

                        "       <hr>" +

                        "       <div class=left>" +
                        "           <div align=left><tt><font-size=4><strong>CLIENTE.: " + Cliente.getInstance().id + " - " + Cliente.getInstance().nome + "</tt></strong></font></div>" +
                        "           <div align=left><tt><strong>CNPJ:</strong> " + Cliente.getInstance().cpfCnpj + "   </tt></div>" +
                        "           <div align=left><tt><strong>FONE:</strong> " + Cliente.getInstance().telefone1 + "</tt></div>" +
                        "           <div align=left><tt><strong>VENDEDOR:</strong> " + xconfig.cNomeUsuario + "</tt></div>" +
                        "       </div>" +

                        "       <div class=right>" +
                        "           <div align=right><tt><strong>TIPO: " + btnTipoDocto.getText().toString() + "</strong></tt></div>" +
                        "           <div align=right><tt><strong>Nº DOC: " + cCodigoNovo + " </strong></tt></div>" +
                        "       </div>" +

                        "       <br>" +

                        "       <table style='width: 100%' border=0 cellspacing=0>" +
                        "           <tbody>" +
                        "               <tr>" +
                        (bolAnexoItemRelatorio ? "                   <th>Img.</th>" : "") +
                        "                   <th>Cód.</th>" +
                        "                   <th>Produtos</th>" +
                        "                   <th>Un.</th>" +
                        "                   <th>Qtde. </th>" +
                        "                   <th>Vl. Unitário</th>" +
                        "                   <th>Vl. Desc.</th>" +
                        "                   <th>Vl. Total</th>" +
                        "               </tr>");
            }

            String linhaPedido;

            // aItemPed holds item rows already rendered elsewhere. They are copied as they are,
            // between the header and the totals.
            for (i = 0; i < aItemPed.size(); i++) {
                linhaPedido = aItemPed.get(i);
                aItem.add(linhaPedido);
            }

            if (BeeTnc.isDuana()) {
                aItem.add("               <tr>" +
                        (bolAnexoItemRelatorio ? "                   <td></td>" : "") +
                        "                   <td></td>" +
                        "                   <td><strong><span style=float:right>Desconto doc.</span></strong></td>" +
                        "                   <td></td>" +
                        "                   <td></td>" +
                        "                   <td></td>" +
                        "                   <td></td>" +
                        "                   <td align=right><strong>" + BeeUtils.formataNumeroVendaValor(nDescVlrTotal) + "</strong></td>" +
                        "               </tr>");
            }

            // nUnidadeItens, nQuant and nValorLiquido are fields computed outside this method.
            // Only nDescProdutos and nValorSubTotal are refreshed here.
            aItem.add("               <tr>" +
                    (bolAnexoItemRelatorio ? "                   <td></td>" : "") +
                    "                   <td></td>" +
                    "                   <td><strong>" + nUnidadeItens + " Itens <span style=float:right>Total</span></strong></td>" +
                    "                   <td></td>" +
                    "                   <td align=right><strong>" + BeeUtils.formataNumeroVendaQtde(nQuant) + "</strong></td>" +
                    "                   <td></td>" +
                    "                   <td></td>" +
                    "                   <td align=right><strong>" + BeeUtils.formataNumeroVendaValor(nValorLiquido) + "</strong></td>" +
                    "               </tr>" +
                    "           </tbody>" +
                    "       </table>");

            //Carrega Observação
            String observacao = txtObservacao.getText().toString();

            // The observation is printed here only when enabled. The Scremin branch below adds it
            // again regardless of this flag.
            if (!observacao.isEmpty() && bolObservacaoRelatorio)
                aItem.add("<br><div><strong>Observação: </strong>" + observacao + "</div>");

            if (BeeTnc.isScremin()) {

                aItem.add("" +
                        "       <br><table style='width: 100%' border=0 cellspacing=0>" +
                        "           <tbody>" +
                        "               <tr>" +
                        "                   <th>Nº.</th>" +
                        "                   <th>VECTO.</th>" +
                        "                   <th>VALOR</th>" +
                        "               </tr>");

                //Imprime Parcelas
                for (i = 0; i < aParcela.size(); i++) {
                    aItem.add(aParcela.get(i));
                }

                // <fim></fim> is a marker. The first copy keeps it empty, and the second copy
                // swaps it for the debt statement.
                aItem.add("           </tbody>" +
                        "           </table>" +
                        "<fim></fim>" +
                        (observacao.isEmpty() ? "" : "<br>Obs: " + observacao) +
                        "     <div class='resp_primeiravia'></div>" +
                        "     <div>" +
                        "       <div class='resplinha_primeiravia'>" +
                        "         <div>Ass:</div>" +
                        "       </div>" +
                        "     </div>");

                // The second copy is taken from every line added so far, so it must come after the
                // first copy is finished and before the separator is added.
                ArrayList<String> aDuplicataVia2 = new ArrayList<String>();

                //Copia tudo menos o cabeçalho HTML para a segunda via
                for (i = 0; i < aItem.size(); i++) {
                    if (i != 0) {
                        if (aItem.get(i).contains("1ª VIA")) {
                            aDuplicataVia2.add(aItem.get(i).replace("1ª VIA", "2ª VIA"));
                        } else {
                            if (aItem.get(i).contains("<fim></fim>")) {
                                aDuplicataVia2.add(aItem.get(i).replace("<fim></fim>", "<br>Confesso dever e pagarei as parcelas acima no seus respectivos vencimentos. Local de pagamento: " + empresaCidadeUf));
                            } else {
                                aDuplicataVia2.add(aItem.get(i));
                            }
                        }
                    }
                }

                // The separator is added after the copy loop, so it does not appear inside the
                // second copy.
                aItem.add("<br><br><hr><br><br>");

                //Imprime Segunda Via
                for (i = 0; i < aDuplicataVia2.size(); i++) {
                    aItem.add(aDuplicataVia2.get(i));
                }

                aDuplicataVia2.clear();

            } else {

                if (bolCondicaoRelatorio) {
                    aItem.add("       <br><table style='width: 100%' border=0 cellspacing=0>" +
                            "           <tbody>" +
                            "               <tr>" +
                            "                   <th>FORMA PAGAMENTO</th>" +
                            "                   <th>Nº DIAS</th>" +
                            "                   <th>VENCTO.</th>" +
                            "                   <th>VALOR</th>" +
                            "               </tr>");

                    ArrayList<String> aParcRel = new ArrayList<String>();

                    //Imprime Condição
                    if (cCondicao.codigo.equals("999")) {
                        Cursor parcelas = db_r3.rawQuery("select * from PARCELA where PEDIDO = " + cCodigoNovo, null);

                        String valor;
                        parcelas.moveToLast();

                        if (parcelas.getPosition() > 0) {
                            parcelas.moveToFirst();
                            while (!parcelas.isAfterLast()) {
                                aParcRel.add("<TR>");
                                aParcRel.add("<TD ALIGN=LEFT<TT>" + cEspecie.descricao + "</TD></TT>");
                                aParcRel.add("<TD ALIGN=LEFT<TT>" + BeeUtils.lpad(parcelas.getString(parcelas.getColumnIndex("NRDIAS")), "0", 2) + "</TD></TT>");
                                aParcRel.add("<TD ALIGN=LEFT<TT>" + parcelas.getString(parcelas.getColumnIndex("DATAVENC")) + "</TD></TT>");
                                aParcRel.add("<TD ALIGN=CENTER><TT>R$ " + BeeUtils.formataNumeroVendaValor(parcelas.getFloat(parcelas.getColumnIndex("VLRPARCELA"))) + "</TD></TT>");
                                aParcRel.add("</TR>");
                                parcelas.moveToNext();
                            }
                        } else {
                            valor = BeeUtils.formataNumeroVendaValor(nValorLiquido);
                            aParcRel.add("<TR>");
                            aParcRel.add("<TD ALIGN=LEFT<TT>" + cEspecie.descricao + "</TD></TT>");
                            aParcRel.add("<TD ALIGN=LEFT<TT>" + "A VISTA" + "</TD></TT>");
                            aParcRel.add("<TD ALIGN=LEFT<TT>" + btnDataEntrega.getText().toString() + "</TD></TT>");
                            aParcRel.add("<TD ALIGN=CENTER><TT>R$ " + valor + "</TD></TT>");
                            aParcRel.add("</TR>");
                        }

                        //Fecha o Cursor
                        BeeUtils.closeCursor(parcelas);

                    } else {
                        //Imprime Condição
                        if (cCondicao.codigo.equals("9999")) {
                            //Em caso se A PRÓPRIO -> 9999
                            String descricaoCondicao = "PRÓPRIO";

                            aParcRel.add("<TR>");
                            aParcRel.add("<TD ALIGN=LEFT<TT>" + cEspecie.descricao + "</TD></TT>");
                            aParcRel.add("<TD ALIGN=LEFT<TT>" + descricaoCondicao + "</TD></TT>");
                            aParcRel.add("<TD ALIGN=LEFT<TT>" + descricaoCondicao + "</TD></TT>");
                            aParcRel.add("<TD ALIGN=CENTER><TT>R$ " + BeeUtils.formataNumeroVendaValor(nValorLiquido) + "</TD></TT>");
                            aParcRel.add("</TR>");

                        } else {

                            // dias is read as a comma-separated list of day offsets. A blank or
                            // non-numeric entry throws NumberFormatException in the loop.
                            String[] vP = cCondicao.dias.split("\\,");

                            int tamVet;
                            int nX = vP.length;
                            tamVet = nX;

                            Date dataV;
                            int diasv;

                            for (i = 0; i < tamVet; i++) {

                                //Soma os dias para gerar a data de vencimento
                                diasv = Integer.valueOf(vP[i]);
                                // Due dates count from today, not from the order date. Example:
                                // "30,60" gives today+30 and today+60.
                                dataV = BeeUtils.somaData(new Date(), diasv);

                                aParcRel.add("<TR>");
                                aParcRel.add("<TD ALIGN=LEFT<TT>" + cEspecie.descricao + "</TD></TT>");
                                aParcRel.add("<TD ALIGN=LEFT<TT>" + BeeUtils.lpad(vP[i], "0", 2) + "</TD></TT>");
                                aParcRel.add("<TD ALIGN=LEFT<TT>" + BeeUtils.GetDataFormatada(dataV) + "</TD></TT>");
                                // The net value is split evenly with no rounding adjustment.
                                // Example: 100.00 over 3 shows 33.33 three times, and the printed
                                // total comes to 99.99.
                                aParcRel.add("<TD ALIGN=CENTER><TT>R$ " + BeeUtils.formataNumeroVendaValor(nValorLiquido / tamVet) + "</TD></TT>");
                                aParcRel.add("</TR>");

                            }
                        }
                    }

                    //Imprime Parcelas
                    for (i = 0; i < aParcRel.size(); i++) {
                        aItem.add(aParcRel.get(i));
                    }

                    aItem.add("           </tbody>" +
                            "           </table>");
                }

                aItem.add(
                        "     <div class='resp_primeiravia'></div>" +
                        "     <div>" +
                        "       <div class='resplinha_primeiravia'>" +
                        "         <div>RESPONSÁVEL</div>" +
                        "       </div>");

                // The wrapper div is opened only when at least one of the blocks inside it will be
                // printed.
                if ((bolPesoRelatorio || bolTotalizadorRelatorio)) {

                    aItem.add("<div style='float: right'>\n");

                    if (bolPesoRelatorio) {
                        aItem.add("               <div><span style=\"font-weight: bold\">Peso:</span>\n" +
                                "                    <div style='float: right; margin-left: 10px'>" + BeeUtils.formataNumeroVendaValor(peso.floatValue()) + "</div>\n" +
                                "               </div>\n");
                    }

                    if (bolTotalizadorRelatorio) {
                        // Subtotal is gross before item discounts; Total is nValorLiquido, a field
                        // computed outside this method.
                        aItem.add("               <div><span style=\"font-weight: bold\">Subtotal:</span>\n" +
                                "                    <div style='float: right; margin-left: 10px'>" + BeeUtils.formataNumeroVendaValor(nValorSubTotal) + "</div>\n" +
                                "               </div>\n" +
                                "               <div><span style=\"font-weight: bold\">Desconto itens:</span>\n" +
                                "                    <div style='float: right; margin-left: 10px'>" + BeeUtils.formataNumeroVendaValor(nDescProdutos) + "</div>\n" +
                                "               </div>\n" +
                                "               <div><span style=\"font-weight: bold\">Desconto doc:</span>\n" +
                                "                    <div style='float: right; margin-left: 10px'>" + BeeUtils.formataNumeroVendaValor(nDescVlrTotal) + "</div>\n" +
                                "               </div>\n" +
                                "               <div><span style=\"font-weight: bold\">Total:</span>\n" +
                                "                    <div style='float: right; margin-left: 10px'>" + BeeUtils.formataNumeroVendaValor(nValorLiquido) + "</div>\n" +
                                "               </div>\n");
                    }

                    aItem.add("          </div>");
                }

                aItem.add("     </div>");
            }

            aItem.add("   </body></html>");

            aParcela.clear();

            //Início passagem para PDF
            // Preparar o conversor para a conversão
            try {

                PdfConverter converter = PdfConverter.getInstance();

                //Define a Pasta
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File(sdCard.getPath() + "/beeMobile/");

                //Define o Arquivo
                File file = new File(dir, "pedido.pdf");

                // The lines are joined with CRLF. The leading break before the first line has no
                // effect on the HTML.
                String cHTML = "";

                //Ler o conteúdo do relatório (texto) para a instância cHTML
                for (i = 0; i < aItem.size(); i++) {
                    cHTML = cHTML + "\r\n" + aItem.get(i);
                }

                //Conversão

                converter.convert(getContext(), cHTML, file, () -> {
                    try {
                        if (tipoImpressora.equals(1)) {
                            Uri uri = BeeFileProvider.getUri(getActivity(), "pedido.pdf");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setPackage("com.dynamixsoftware.printershare");
                            intent.setDataAndType(uri, "application/pdf");
                            // Without the read grant, the other app cannot open the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);

                        }
                        else if (tipoImpressora.equals(0)) {
                            Uri uri = BeeFileProvider.getUri(getActivity(), "pedido.pdf");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setPackage("com.dynamixsoftware.printhand.premium");
                            intent.setDataAndType(uri, "application/pdf");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        }

                    } catch (Exception ex) {

                        ex.printStackTrace();

                        BeeMsg.showAlertYesNo(getActivity(), "Escolha uma opção:", "Visualizar", (dialog, which) -> {
                            Uri uri = BeeFileProvider.getUri(getActivity(), "pedido.pdf");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent intentChoser = Intent.createChooser(intent, "Abrir arquivo");

                            try {
                                startActivity(intentChoser);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, "Compartilhar", (dialog, which) -> {

                            Uri uri = BeeFileProvider.getUri(getActivity(), "pedido.pdf");
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("application/pdf");
                            // strEmail comes from the client lookup in this method and goes in as
                            // the suggested recipient.
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{strEmail});
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Doc. Número: " + cCodigoNovo);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(intent, "Enviar relatório"));
                        });
                    }
                });

            } catch (IllegalArgumentException e) {
                mensagem.showmessage(getActivity(), "ERR", e.getMessage());
            }//Fim PDF

        } else if (tipoImpressora.equals(2)) {
            // The report screen receives serialized data instead of HTML. The keys it receives
            // depend on relatorioEspecifico.
            Bundle objBundle = new Bundle();

            objBundle.putSerializable("CONFIG", xconfig);
            objBundle.putSerializable("relatorioEspecifico", relatorioEspecifico);
            objBundle.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtPedido);

            if (relatorioEspecifico == BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.rpeRussiaNoivas) {

                // This layout receives only the order code. It uses cCodigoPedido rather than
                // cCodigoNovo.
                objBundle.putInt("pedidoCodigo", BeeUtils.verificaSeInteiroERetorna(cCodigoPedido));

            } else if (relatorioEspecifico == BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.rpeSemCabecalhoEmpresa) {

                objBundle.putString("empresaDataHora", BeeUtils.GetDataFormatada() + " - " + BeeUtils.GetHoraFormatadaHM());
                objBundle.putString("clienteNome", Cliente.getInstance().id + " - " + Cliente.getInstance().nome);
                objBundle.putString("clienteCnpj", Cliente.getInstance().cpfCnpj);
                objBundle.putString("clienteFone", Cliente.getInstance().telefone1);
                objBundle.putString("docTipo", btnTipoDocto.getText().toString());
                objBundle.putString("docNro", cCodigoNovo);
                objBundle.putString("docCondicao", cCondicao.descricao);
                objBundle.putString("docEspecie", cEspecie.descricao);
                objBundle.putSerializable("produtos", produtos);

                if (nUnidadeItens == 1) {
                    objBundle.putString("somatorioItens", nUnidadeItens + " Item");
                } else {
                    objBundle.putString("somatorioItens", nUnidadeItens + " Itens");
                }

                objBundle.putString("somatorioQtde", BeeUtils.formataNumeroVendaQtde(nQuant));
                // Here the gross total is nValorTotal, a field, and not the nValorSubTotal rebuilt
                // above.
                objBundle.putString("somatorioTotal", BeeUtils.formataNumeroVendaValor(nValorTotal));
                objBundle.putString("somatorioDesconto", BeeUtils.formataNumeroVendaValor(nDescVlrTotal));
                objBundle.putString("somatorioLiquido", BeeUtils.formataNumeroVendaValor(nValorLiquido));

            } else if (relatorioEspecifico == BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.rpePadrao) {

                objBundle.putString("empresaNome", empresaNome);
                objBundle.putString("empresaEndereco", empresaEndereco);
                objBundle.putString("empresaCidade", empresaCidade);
                objBundle.putString("empresaDataHora", BeeUtils.GetDataFormatada() + " - " + BeeUtils.GetHoraFormatadaHM());
                objBundle.putString("clienteNome", Cliente.getInstance().id + " - " + Cliente.getInstance().nome);
                objBundle.putString("clienteCnpj", Cliente.getInstance().cpfCnpj);
                objBundle.putString("clienteFone", Cliente.getInstance().telefone1);
                objBundle.putString("docTipo", btnTipoDocto.getText().toString());
                objBundle.putString("docNro", cCodigoNovo);
                objBundle.putString("docCondicao", cCondicao.descricao);
                objBundle.putString("docEspecie", cEspecie.descricao);
                objBundle.putSerializable("produtos", produtos);

                if (nUnidadeItens == 1) {
                    objBundle.putString("somatorioItens", nUnidadeItens + " Item");
                } else {
                    objBundle.putString("somatorioItens", nUnidadeItens + " Itens");
                }

                objBundle.putString("somatorioQtde", BeeUtils.formataNumeroVendaQtde(nQuant));
                objBundle.putString("somatorioTotal", BeeUtils.formataNumeroVendaValor(nValorTotal));
                objBundle.putString("somatorioDesconto", BeeUtils.formataNumeroVendaValor(nDescVlrTotal));
                objBundle.putString("somatorioLiquido", BeeUtils.formataNumeroVendaValor(nValorLiquido));
            }

            // Other report layouts receive only the config and the two report types.
            BeeUtils.navegacao(BeeRelatorio.class, objBundle, true, this, 4);
        }
    }
}
