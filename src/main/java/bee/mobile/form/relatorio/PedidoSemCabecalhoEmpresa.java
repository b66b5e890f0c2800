/*
 * Draws a sales-order style report into an Android bitmap: a date/time line, a client and document
 * block, a product table with wrapped descriptions and notes, a totals footer and a signature
 * line. Callers fill the text fields and the item list through the setters, then call
 * geraRelatorio. That method sizes a working canvas from the paper width and the items, and draws
 * top to bottom by advancing the inherited baseline y. It then crops the result to a multiple of
 * 64 rows and stores it in bitmapRelatorio.
 */
package bee.mobile.form.relatorio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import bee.mobile.form.relatorio.heranca.HerancaRelatorio;
import bee.mobile.form.relatorio.modelo.Item;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeUtils;

import java.util.List;

/**
 * Classe que cria um relatorio de pedido sem cabecalho de empresa.
 * <p/>
 * Modo de usar:<br/> - Ao instanciar a classe passe as configuracoes de
 * impressao (xConfig)<br/> - Preencha os dados do cliente, do documento, os
 * produtos (setProdutos) e os somatorios.<br/> - Use o metodo geraRelatorio()
 * para gerar o bitmap, que fica em 'bitmapRelatorio'.
 */
public class PedidoSemCabecalhoEmpresa extends HerancaRelatorio {

    /**
     * Values are printed verbatim. Most are appended to a label, so an unset field prints as the
     * text null; only docEspecie and docCondicao are skipped when null.
     */
    private String empresaDataHora, clienteNome, clienteCnpj, clienteFone,
            docTipo, docNro, docEspecie, docCondicao, somatorioItens, somatorioQtde,
            somatorioTotal, somatorioDesconto, somatorioLiquido;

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

    /**
     * Whether this value is empty decides the footer layout: one total line, or three lines for
     * gross, discount and net.
     */
    public void setSomatorioDesconto(String somatorioDesconto) {
        this.somatorioDesconto = somatorioDesconto;
    }

    public String getSomatorioDesconto() {
        return somatorioDesconto;
    }

    public String getSomatorioTotal() {
        return somatorioTotal;
    }

    public void setSomatorioTotal(String somatorioValor) {
        this.somatorioTotal = somatorioValor;
    }

    public String getSomatorioLiquido() {
        return somatorioLiquido;
    }

    public void setSomatorioLiquido(String somatorioLiquido) {
        this.somatorioLiquido = somatorioLiquido;
    }
    /**
     * Must be set before geraRelatorio, because both the height estimate and the table loop
     * iterate it.
     */
    private List<Item> produtos;

    /**
     * construtor
     */
    public PedidoSemCabecalhoEmpresa(Context context, xConfig config, int tiposPapel) {
        super(context, config, tiposPapel);
    }//construtor

    @Override
    public void geraRelatorio() {
        /**
         * inicializacao
         */
        final BeeLoading loading = new BeeLoading(context, "Gerando relatório...");
        // The loading indicator stays up for the whole render and is cancelled only after
        // bitmapRelatorio is assigned.
        loading.handleMsg.start();
        w = getWidthPapel();
        // A height guess of ten times the paper width, plus room for each item's separator, code
        // line and wrapped description and note lines.
        int linhasItens = 0;
        for (Item i : produtos) {
            // The 2 covers the separator and the values line that each item gets; the wrap width
            // of 50 must stay equal to maxDescricao and tamanhoLimiteObs below, or the estimate
            // drifts from what is drawn.
            linhasItens += 2 + contaLinhas(i.getDescricao(), 50);
            if (!BeeUtils.verificaVazio(i.getObs())) {
                for (String line : ("OBS: " + i.getObs()).split("\n")) {
                    linhasItens += contaLinhas(line, 50);
                }
            }
        }
        h = w * 10 + linhasItens * size_text;
        // Horizontal centre used by every centre-aligned label.
        centro = w / 2;

        /**
         * criacao dos paints
         */
        Paint tituloPaint = new Paint(Color.BLACK);
        tituloPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        tituloPaint.setTextSize((int) (size_text * 1.2));

        Paint textPaint = new Paint(Color.BLACK);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        textPaint.setTextSize(size_text);

        Paint centroPaint = new Paint(Color.BLACK);
        centroPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        centroPaint.setTextAlign(Paint.Align.CENTER);
        centroPaint.setTextSize(size_text);

        Paint direitaPaint = new Paint(Color.BLACK);
        direitaPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        direitaPaint.setTextAlign(Paint.Align.RIGHT);
        direitaPaint.setTextSize(size_text);

        Paint direitaBoldPaint = new Paint(Color.BLACK);
        direitaBoldPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        direitaBoldPaint.setTextAlign(Paint.Align.RIGHT);
        direitaBoldPaint.setTextSize(size_text);

        Paint boldPaint = new Paint(Color.BLACK);
        boldPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        boldPaint.setTextSize(size_text);

        Paint boldPaintCentro = new Paint(Color.BLACK);
        boldPaintCentro.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        boldPaintCentro.setTextAlign(Paint.Align.CENTER);
        boldPaintCentro.setTextSize(size_text);

        Paint boldPaintCentroLegend = new Paint(Color.BLACK);
        boldPaintCentroLegend.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        boldPaintCentroLegend.setTextAlign(Paint.Align.CENTER);
        boldPaintCentroLegend.setTextSize(size_legend);

        Paint paintLine = new Paint(Color.RED);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(2);

        // Drawing happens on this oversized working bitmap, which is painted white so the
        // uncovered areas print blank.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        //2 data
        canvas.drawText("DATA/HORA: " + empresaDataHora, w - margen, y, direitaPaint);
        // Advancing by size_text - 10 puts the separator just under the text instead of a full
        // line lower.
        y += size_text - 10;
        canvas.drawLine(margen, y, w - margen, y, paintLine);

        //3 cliente
        y += size_text + 5;
        canvas.drawText("CLIENTE", centro, y, boldPaintCentroLegend);
        y += size_text - 10;
        canvas.drawLine(margen, y, w - margen, y, paintLine);
        y += size_text;
        canvas.drawText("NOME: " + clienteNome, x, y, boldPaint);
        y += size_text;
        canvas.drawText("CNPJ: " + clienteCnpj, x, y, textPaint);
        canvas.drawText("TIPO: " + docTipo, w - margen, y, direitaPaint);
        y += size_text;
        canvas.drawText("FONE: " + clienteFone, x, y, textPaint);
        canvas.drawText("Nº DOC: " + docNro, w - margen, y, direitaPaint);
        // Each non-null field adds its own right-aligned line, so a missing species or condition
        // takes no vertical space.
        if (docCondicao != null || docEspecie != null) {
            if (docEspecie != null) {
                y += size_text;//PULA 1 LINHA
                canvas.drawText("ESP.: " + docEspecie, w - margen, y, direitaPaint);
            }//ESP
            if (docCondicao != null) {
                y += size_text;//PULA 1 LINHA
                canvas.drawText("COND.: " + docCondicao, w - margen, y, direitaPaint);
            }//COND
        }//FIM ESPECIE
        y += size_text;
        canvas.drawLine(margen, y, w - margen, y, paintLine);

        //4 itens
        y += size_text + 5;
        canvas.drawText("PRODUTOS", centro, y, boldPaintCentroLegend);
        y += size_text - 10;
        canvas.drawLine(margen, y, w - margen, y, paintLine);
        y += size_text;

        // itens: cabecalho
        {
            // Column anchors for right-aligned paints. Each anchor sits 20% left of the previous
            // position, not 20% of the width. For example, with w=576 and margen=10: total 566,
            // price 453, discount 363, qty 291, unit 204 (291 minus 30% of 291).
            int xItem = margen + 100;//x descricao
            int xTotal = w - margen;//alinhar a direita
            int xPreco = xTotal - (int) (xTotal * 0.2);//alinhar a direita
            int xDesconto = xPreco - (int) (xPreco * 0.2);//alinhar a direita
            int xQtd = xDesconto - (int) (xDesconto * 0.2);//alinhar a direita

            String lblCod = "Código";
            canvas.drawText(lblCod, x, y, textPaint);
            canvas.drawText("Descrição", xItem, y, textPaint);
            // Code and description share the first header line; the numeric column labels go on
            // the line below, matching how each item places its values.
            y += size_text;
            canvas.drawText("Unid.", xQtd - (int) (xQtd * 0.3), y, direitaPaint);
            canvas.drawText("Desc.", xDesconto, y, direitaPaint);
            canvas.drawText("Qtde.", xQtd, y, direitaPaint);
            canvas.drawText("Preço", xPreco, y, direitaPaint);
            canvas.drawText("Total", xTotal, y, direitaPaint);
            // itens: detalhes
            for (Item i : produtos) {
                // Each item starts with a separator a few pixels under the previous values line.
                y += 7;
                canvas.drawLine(margen, y, w - margen, y, paintLine);
                y += size_text;

                String codigoItem = i.getCodigo();
                // The code is centred halfway between the left edge and the description column.
                canvas.drawText(codigoItem, xItem / 2, y, centroPaint);
                int maxDescricao = 50;
                String pDescricao = i.getDescricao();

                String pDescricaoRestante = "";
                // Cuts the description into 50-character chunks, one per line. A 120-character
                // text draws characters 0–49, 50–99 and 100–119 and moves y down three lines. An
                // empty description draws nothing.
                while (!"".equals(pDescricao)) {
                    if (pDescricao.length() > maxDescricao) {
                        pDescricaoRestante = pDescricao.substring(maxDescricao);
                        pDescricao = pDescricao.substring(0, maxDescricao);
                    } else {
                        pDescricaoRestante = "";
                    }

                    canvas.drawText(pDescricao, xItem, y, textPaint);
                    y += size_text;
                    pDescricao = pDescricaoRestante;
                }

                //Imprime OBS
                String obs = i.getObs();

                if (!BeeUtils.verificaVazio(obs)) {
                    int tamanhoLimiteObs = 50;
                    obs = "OBS: " + obs;
                    // The OBS: prefix lands only on the first line. Each newline-separated line is
                    // wrapped on its own, and empty lines produce no output.
                    String[] lines = obs.split("\n");
                    for (String line : lines) {
                        String lineRestante = line;

                        while (!"".equals(lineRestante)) {
                            if (lineRestante.length() > tamanhoLimiteObs) {
                                // pDescricaoRestante is reused here as the carry for the note's
                                // remaining text.
                                pDescricaoRestante = lineRestante.substring(tamanhoLimiteObs);
                                lineRestante = lineRestante.substring(0, tamanhoLimiteObs);
                            } else {
                                pDescricaoRestante = "";
                            }

                            canvas.drawText(lineRestante, xItem, y, textPaint);
                            y += size_text;

                            lineRestante = pDescricaoRestante;
                        }
                    }
                }

                // The values are drawn at the current y, which has already moved past the last
                // description or note line, so they sit on their own line below the text.
                canvas.drawText(i.getUnidade(), xQtd - (int) (xQtd * 0.3), y, direitaPaint);
                canvas.drawText(i.getQuantidade(), xQtd, y, direitaPaint);
                canvas.drawText(i.getValorDesconto(), xDesconto, y, direitaPaint);
                canvas.drawText(i.getPrecoUnitario(), xPreco, y, direitaPaint);
                canvas.drawText(i.getValorTotal(), xTotal, y, direitaPaint);
            }//fim foreach
        }
        y += size_text - 10;
        canvas.drawLine(margen, y, w - margen, y, paintLine);
        //5 rodape
        {
            // These anchors repeat the table computation and must stay identical so that the
            // totals line up under the item columns.
            int xTotal = w - margen;//alinhar a direita
            int xPreco = xTotal - (int) (xTotal * 0.2);//alinhar a direita
            int xDesconto = xPreco - (int) (xPreco * 0.2);//alinhar a direita
            int xQtd = xDesconto - (int) (xDesconto * 0.2);//alinhar a direita
            y += size_text;
            canvas.drawText(somatorioItens, x, y, boldPaint);
            canvas.drawText(somatorioQtde, xQtd, y, direitaBoldPaint);

            // SE NÃO TIVER DESCONTO
            if (BeeUtils.verificaVazio(somatorioDesconto)) {
                canvas.drawText(somatorioTotal, xTotal, y, direitaBoldPaint);
                // SE TIVER DESCONTO
            } else {
                // With a discount present, the gross total, the discount and the net total stack
                // down the right edge, each adding a line.
                canvas.drawText("Itens: " + somatorioTotal, xTotal, y, direitaBoldPaint);
                y += size_text;
                canvas.drawText("Desc.: " + somatorioDesconto, xTotal, y, direitaBoldPaint);
                y += size_text;
                canvas.drawText("Total: " + somatorioLiquido, xTotal, y, direitaBoldPaint);
            }

        }
        //6 assinatura
        y += 150;
        // The signature rule spans getPosXPercentual(30) to getPosXPercentual(70), and the label
        // is centred under it.
        canvas.drawLine(getPosXPercentual(30), y, getPosXPercentual(70), y, paintLine);
        y += 18;
        canvas.drawText("RESPONSÁVEL", centro, y, centroPaint);
        y += size_text + 120;

        // altura final arredondada para o proximo multiplo de 64
        h = y / 64;
        // The next multiple of 64 strictly above y. For y=1000: 1000/64=15, giving 16*64=1024. For
        // y=1024 the result is 1088, so at least one spare row always remains below the last drawn
        // content.
        h = (h + 1) * 64;


        // The working bitmap is sized from the content; this copy keeps only the top h pixels, so
        // anything drawn below y is cut off. If h ever passes the working height, the extra rows
        // are transparent, not white, since only the first canvas was filled with white.
        Bitmap finalBitmap = Bitmap.createBitmap(bitmap.getWidth(), h, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(finalBitmap);
        // The working bitmap is copied at the origin, so its top rows map one to one onto the
        // final image.
        canvas2.drawBitmap(bitmap, 0, 0, paintLine);

        bitmapRelatorio = finalBitmap;

        loading.cancel();
    }//.geraRelatorio

    /**
     * Ceiling division that counts wrapped lines: 120 characters at 50 per line gives (120+49)/50
     * = 3, and an empty string gives 0, matching the draw loops.
     */
    private static int contaLinhas(String texto, int max) {
        return (texto.length() + max - 1) / max;
    }


}//class
