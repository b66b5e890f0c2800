/*
 * Renders a sales order as one bitmap: a company header, client and document data, one block per
 * product with wrapped description and notes, totals, and a signature line. Callers fill the
 * fields through the setters and then call geraRelatorio, which draws everything top to bottom
 * while advancing the inherited y cursor after each line. Before drawing, alturaProdutos estimates
 * the height of the product rows so that the scratch bitmap is tall enough. At the end the image
 * is cut to a height rounded up to a multiple of 64 and stored in the inherited bitmapRelatorio.
 */
package bee.mobile.form.relatorio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import bee.mobile.form.relatorio.heranca.HerancaRelatorio;
import bee.mobile.form.relatorio.modelo.Item;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeUtils;

import java.util.List;

/**
 * Layout relies on inherited state (context, size_text, size_legend, margen, x, y, w, h, centro)
 * and helpers; the constructor only passes the paper size on to the parent.
 */
public class Pedido extends HerancaRelatorio {

    private String empresaNome, empresaEndereco, empresaCidade, empresaDataHora;
    private String clienteNome, clienteCnpj, clienteFone, docTipo, docNro, docEspecie, docCondicao;
    private List<Item> produtos;                                    //(codigo, descricao, unidade, quantidade, valorDesconto, precoUnitario, valorTotal)
    /**
     * Totals are drawn exactly as given, with no formatting; somatorioLiquido is only drawn when
     * somatorioDesconto is not empty.
     */
    private String somatorioItens, somatorioQtde, somatorioDesconto, somatorioTotal, somatorioLiquido;

    public Pedido(Context contexto, xConfig conf, int tamanhoPapel) {
        super(contexto, conf, tamanhoPapel);
    }

    /**
     * Setters only store what they receive; geraRelatorio calls methods on empresaNome and
     * produtos directly, so both must be set before it runs.
     */
    public String getEmpresaNome() {
        return empresaNome;
    }

    public void setEmpresaNome(String empresaNome) {
        this.empresaNome = empresaNome;
    }

    public String getEmpresaEndereco() {
        return empresaEndereco;
    }

    public void setEmpresaEndereco(String empresaEndereco) {
        this.empresaEndereco = empresaEndereco;
    }

    public String getEmpresaCidade() {
        return empresaCidade;
    }

    public void setEmpresaCidade(String empresaCidade) {
        this.empresaCidade = empresaCidade;
    }

    public String getEmpresaDataHora() {
        return empresaDataHora;
    }

    public void setEmpresaDataHora(String empresaDataHora) {
        this.empresaDataHora = empresaDataHora;
    }

    public String getClienteNome() {
        return clienteNome;
    }

    public void setClienteNome(String clienteNome) {
        this.clienteNome = clienteNome;
    }

    public String getClienteCnpj() {
        return clienteCnpj;
    }

    public void setClienteCnpj(String clienteCnpj) {
        this.clienteCnpj = clienteCnpj;
    }

    public String getClienteFone() {
        return clienteFone;
    }

    public void setClienteFone(String clienteFone) {
        this.clienteFone = clienteFone;
    }

    public String getDocTipo() {
        return docTipo;
    }

    public void setDocTipo(String docTipo) {
        this.docTipo = docTipo;
    }

    public String getDocNro() {
        return docNro;
    }

    public void setDocNro(String docNro) {
        this.docNro = docNro;
    }

    public String getDocEspecie() {
        return docEspecie;
    }

    public void setDocEspecie(String docEspecie) {
        this.docEspecie = docEspecie;
    }

    public String getDocCondicao() {
        return docCondicao;
    }

    public void setDocCondicao(String docCondicao) {
        this.docCondicao = docCondicao;
    }

    public List<Item> getProdutos() {
        return produtos;
    }

    /**
     * alturaProdutos and the drawing loop each walk this list, so the height estimate covers
     * exactly the rows that get drawn.
     */
    public void setProdutos(List<Item> produtos) {
        this.produtos = produtos;
    }

    public String getSomatorioItens() {
        return somatorioItens;
    }

    public void setSomatorioItens(String somatorioItens) {
        this.somatorioItens = somatorioItens;
    }

    public String getSomatorioQtde() {
        return somatorioQtde;
    }

    public void setSomatorioQtde(String somatorioQtde) {
        this.somatorioQtde = somatorioQtde;
    }

    public String getSomatorioDesconto() {
        return somatorioDesconto;
    }

    public void setSomatorioDesconto(String somatorioDesconto) {
        this.somatorioDesconto = somatorioDesconto;
    }

    public String getSomatorioTotal() {
        return somatorioTotal;
    }

    public void setSomatorioTotal(String somatorioTotal) {
        this.somatorioTotal = somatorioTotal;
    }

    public String getSomatorioLiquido() {
        return somatorioLiquido;
    }

    public void setSomatorioLiquido(String somatorioLiquido) {
        this.somatorioLiquido = somatorioLiquido;
    }

    @Override
    public void geraRelatorio() {
        // The loading indicator stays up for the whole render and is closed after bitmapRelatorio
        // is assigned.
        BeeLoading carregando = new BeeLoading(context, "Gerando relatório...");
        carregando.handleMsg.start();

        w = getWidthPapel();
        // Provisional height of ten times the paper width plus the height taken by the product
        // rows. The real height is only known after drawing, and the unused area is cropped.
        h = w * 10 + alturaProdutos();
        // centro is the x position used with the center-aligned paints.
        centro = w / 2;

        Paint ptTitulo = new Paint(Color.BLACK);
        ptTitulo.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        ptTitulo.setTextSize((int) (size_text * 1.2));

        Paint ptNormal = new Paint(Color.BLACK);
        ptNormal.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        ptNormal.setTextSize(size_text);

        Paint ptNormal2 = new Paint(Color.BLACK);
        ptNormal2.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        ptNormal2.setTextAlign(Align.CENTER);
        ptNormal2.setTextSize(size_text);

        Paint ptDireita = new Paint(Color.BLACK);
        ptDireita.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        ptDireita.setTextAlign(Align.RIGHT);
        ptDireita.setTextSize(size_text);

        Paint ptDireitaNegrito = new Paint(Color.BLACK);
        ptDireitaNegrito.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        ptDireitaNegrito.setTextAlign(Align.RIGHT);
        ptDireitaNegrito.setTextSize(size_text);

        Paint ptNegrito = new Paint(Color.BLACK);
        ptNegrito.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        ptNegrito.setTextSize(size_text);

        Paint ptNegrito2 = new Paint(Color.BLACK);
        ptNegrito2.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        ptNegrito2.setTextAlign(Align.CENTER);
        ptNegrito2.setTextSize(size_text);

        Paint ptCentro = new Paint(Color.BLACK);
        ptCentro.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        ptCentro.setTextAlign(Align.CENTER);
        ptCentro.setTextSize(size_legend);

        Paint pBorda = new Paint(Color.RED);
        pBorda.setStyle(Paint.Style.STROKE);
        pBorda.setStrokeWidth(2);

        // All drawing goes onto this scratch bitmap of provisional height; anything drawn below h
        // is lost.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas g = new Canvas(b);
        g.drawColor(Color.WHITE);

        //Logo
        empresaLogo = getEmpresaLogo();
        if (empresaLogo != null) {
            // The logo is centered by subtracting half its width from centro; y then moves past
            // the logo plus one text line.
            g.drawBitmap(empresaLogo, (int) (centro - empresaLogo.getWidth() / 2), y, pBorda);
            y += size_text + empresaLogo.getHeight();
        }

        //Linha
        g.drawLine(margen, y, w - margen, y, pBorda);
        y += size_text + 10;

        //Empresa
        if (empresaNome.length() > 50) {
            // Names longer than 50 characters become two lines: each word gets a leading space and
            // goes on line one while that line stays within 50 characters. From the first word
            // that would overflow it, every remaining word goes on line two. Example: if the first
            // six words come to 46 characters and the seventh is 8 long, line one holds six words
            // and line two holds the rest.
            String palavras[] = empresaNome.split(" ");
            String linha1 = "";
            String linha2 = "";
            for (int i = 0; i < palavras.length; i++) {
                palavras[i] = " " + palavras[i];
                if (!linha2.isEmpty()) {
                    linha2 += palavras[i];
                    continue;
                }
                if ((linha1 + palavras[i]).length() > 50) {
                    linha2 += palavras[i];
                } else {
                    linha1 += palavras[i];
                }
            }
            g.drawText(linha1, centro, y, ptCentro);
            y += size_text;
            g.drawText(linha2, centro, y, ptCentro);
            y += size_text;
        } else {
            g.drawText(empresaNome, centro, y, ptCentro);
            y += size_text;
        }
        g.drawText(empresaEndereco, centro, y, ptNegrito2);
        y += size_text;
        g.drawText(empresaCidade, centro, y, ptNegrito2);
        y += size_text + 5;

        //Data Hora
        g.drawText("DATA/HORA: " + empresaDataHora, w - margen, y, ptDireita);
        // The step is 10 less than a text line, which pulls the following rule up close under the
        // date.
        y += size_text - 10;

        //Linha
        g.drawLine(margen, y, w - margen, y, pBorda);
        y += size_text + 5;

        //Cliente
        g.drawText("CLIENTE", centro, y, ptCentro);
        y += size_text - 10;

        //Linha
        g.drawLine(margen, y, w - margen, y, pBorda);
        y += size_text;

        //Dados do cliente e do documento
        g.drawText("NOME: " + clienteNome, x, y, ptNegrito);
        y += size_text;
        g.drawText("CNPJ: " + clienteCnpj, x, y, ptNormal);
        g.drawText("TIPO: " + docTipo, w - margen, y, ptDireita);
        y += size_text;
        g.drawText("FONE: " + clienteFone, x, y, ptNormal);
        g.drawText("Nº DOC: " + docNro, w - margen, y, ptDireita);
        // Especie and condicao each add their own right-aligned row only when non-null, so this
        // block is two to four rows tall.
        if (docCondicao != null || docEspecie != null) {

            if (docEspecie != null) {
                y += size_text;
                g.drawText("ESP.: " + docEspecie, w - margen, y, ptDireita);
            }

            if (docCondicao != null) {
                y += size_text;
                g.drawText("COND.: " + docCondicao, w - margen, y, ptDireita);
            }
        }
        y += size_text;

        //Linha
        g.drawLine(margen, y, w - margen, y, pBorda);
        y += size_text + 5;

        //Produtos
        int colDescricaoIni = margen + 100;
        int colTotal = w - margen;
        // Columns are placed leftward from colTotal, each 20% (truncated) short of the one to its
        // right. Example with w = 576 and margen = 16: colTotal 560, colPreco 448, colDesconto
        // 359, colQtde 288.
        int colPreco = colTotal - ((int) (colTotal * 0.20));
        int colDesconto = colPreco - ((int) (colPreco * 0.20));
        int colQtde = colDesconto - ((int) (colDesconto * 0.20));

        //Cabecalho
        g.drawText("PRODUTOS", centro, y, ptCentro);
        y += size_text - 10;

        //Linha
        g.drawLine(margen, y, w - margen, y, pBorda);
        y += size_text;
        g.drawText("Código", x, y, ptNormal);
        g.drawText("Descrição", colDescricaoIni, y, ptNormal);
        y += size_text;
        // The unit column is right-aligned 30% short of colQtde; with colQtde = 288 that is 288 -
        // 86 = 202.
        g.drawText("Unid.", colQtde - ((int) (colQtde * 0.30)), y, ptDireita);
        g.drawText("Desc.", colDesconto, y, ptDireita);
        g.drawText("Qtde.", colQtde, y, ptDireita);
        g.drawText("Preço", colPreco, y, ptDireita);
        g.drawText("Total", colTotal, y, ptDireita);

        //Itens
        for (Item item : produtos) {
            // Each item starts with a 7-pixel gap and a rule. Its code is then centered at half of
            // colDescricaoIni, on the same line as the first description chunk.
            y += 7;
            g.drawLine(margen, y, w - margen, y, pBorda);

            y += size_text;
            g.drawText(item.getCodigo(), colDescricaoIni / 2, y, ptNormal2);
            String descricao = item.getDescricao();
            // The description is drawn in chunks of up to 50 characters, one line each; a
            // 120-character text gives lines of 50, 50 and 20. An empty description draws nothing
            // and leaves y unchanged.
            while (!"".equals(descricao)) {
                String txt;
                if (descricao.length() > 50) {
                    txt = descricao.substring(0, 50);
                    descricao = descricao.substring(50);
                } else {
                    txt = descricao;
                    descricao = "";
                }

                g.drawText(txt, colDescricaoIni, y, ptNormal);
                y += size_text;
            }

            String observacao = item.getObs();
            if (!BeeUtils.verificaVazio(observacao)) {
                // The prefix is added before splitting on newlines, so only the first note line
                // carries it, and it counts toward that line's 50 characters.
                observacao = "OBS: " + observacao;

                for (String linha : observacao.split("\n")) {
                    while (!"".equals(linha)) {
                        String txt;
                        if (linha.length() > 50) {
                            txt = linha.substring(0, 50);
                            linha = linha.substring(50);
                        } else {
                            txt = linha;
                            linha = "";
                        }
                        g.drawText(txt, colDescricaoIni, y, ptNormal);
                        y += size_text;
                    }
                }
            }

            // The numeric fields go on the line after the last description or note line, each
            // right-aligned at its column; with an empty description and no note they share the
            // code's line.
            g.drawText(item.getUnidade(), colQtde - ((int) (colQtde * 0.30)), y, ptDireita);
            g.drawText(item.getQuantidade(), colQtde, y, ptDireita);
            g.drawText(item.getValorDesconto(), colDesconto, y, ptDireita);
            g.drawText(item.getPrecoUnitario(), colPreco, y, ptDireita);
            g.drawText(item.getValorTotal(), colTotal, y, ptDireita);
        }

        //Totais
        y += size_text - 10;
        g.drawLine(margen, y, w - margen, y, pBorda);

        y += size_text;
        g.drawText(somatorioItens, x, y, ptNegrito);
        g.drawText(somatorioQtde, colQtde, y, ptDireitaNegrito);
        // Without a discount only the gross total appears, on the quantity line. With a discount,
        // three labelled lines follow: gross, discount and net.
        if (BeeUtils.verificaVazio(somatorioDesconto)) {
            g.drawText(somatorioTotal, colTotal, y, ptDireitaNegrito);
        } else {
            g.drawText("Itens: " + somatorioTotal, colTotal, y, ptDireitaNegrito);
            y += size_text;
            g.drawText("Desc.: " + somatorioDesconto, colTotal, y, ptDireitaNegrito);
            y += size_text;
            g.drawText("Total: " + somatorioLiquido, colTotal, y, ptDireitaNegrito);
        }

        //Pessoa
        y += 150;
        g.drawLine(getPosXPercentual(30), y, getPosXPercentual(70), y, pBorda);
        y += 18;
        g.drawText("RESPONSÁVEL", centro, y, ptNormal2);
        y += size_text + 120;

        //Altura final arredondada para o proximo multiplo de 64
        h = (y / 64);
        // Integer division and then +1 always adds one block. For example, y = 1000 gives 15 and
        // then 1024, and y = 1280 gives 20 and then 1344, even though 1280 is already a multiple
        // of 64.
        h = (h + 1) * 64;
        // Copying b onto this bitmap at the origin crops b to the new height. Rows beyond b's
        // provisional height exist only in the new bitmap and were never drawn, so the estimate in
        // h must stay above the final y.
        Bitmap bFinal = Bitmap.createBitmap(b.getWidth(), h, Bitmap.Config.ARGB_8888);
        new Canvas(bFinal).drawBitmap(b, 0.0F, 0.0F, pBorda);

        //passa o bitmap gerado para o bitmap principal da classe
        bitmapRelatorio = bFinal;

        //finaliza carregamento barra
        carregando.cancel();
    }

    /**
     * This mirrors the y steps of the item loop in geraRelatorio: 7 for the gap, one line for the
     * code row, then one line per 50-character chunk of description and of each note line. (n +
     * 49) / 50 is integer ceiling division, so 120 characters give 3 lines and 0 characters give
     * 0. The header, client and totals areas are not counted here; the w * 10 term in h covers
     * them.
     */
    private int alturaProdutos() {
        int altura = 0;
        for (Item item : produtos) {
            altura += 7 + size_text + size_text * ((item.getDescricao().length() + 49) / 50);
            String observacao = item.getObs();
            if (!BeeUtils.verificaVazio(observacao)) {
                for (String linha : ("OBS: " + observacao).split("\n")) {
                    altura += size_text * ((linha.length() + 49) / 50);
                }
            }
        }
        return altura;
    }

}
