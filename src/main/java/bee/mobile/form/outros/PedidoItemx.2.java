package bee.mobile.form.outros;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import bee.mobile.form.x.util;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeUtils;

public class PedidoItemx extends BeeFragment {

    private int cIdPedidoItem;
    private String cItemCodigo, cItemDescricao;
    private Dialog dialogTecNum;
    private Bundle extras;
    private double nDescPerc, nDescVlr;
    private float nQtdeItem;
    private int nTecFlag;
    private double nValorFrete, nValorItem, nValorNormal, nValorTotal;
    private Intent IntentGrava = null;
    private boolean mOperacao = false, flAlteraValorSemDesconto = false, flSimulacao = false;
    private String cPedPedido = "", cPedNome = "";
    private double nComissaoMax = -1, nComissaoAtual = -1;
    private boolean bolInformouDetalhes = false;
    private TextView lblNumero = null;
    private Button btnDescAtual = null, btnValorDescAtual = null, btnMenosQuantidade = null;
    private Button btnQuantidadeAtual = null, btnMaisQuantidade = null, btnValorAtual = null;
    private Button btnComissaoAtual = null, btnFreteAtual = null, btnValorTotalAtual = null;
    private final double valorClick = 0.01;
    /** evento de clique Listener dos botoes */
    View.OnClickListener handler;
    private Handler handlerOperacao, handlerExcluir;

    public PedidoItemx() {
        super();
        handler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new util();
                if (v.getId() == 7) {
                    gravarItem(false);
                }
                if (v.getId() == 8) {
                    ignorarItem();
                }
                if (v.getId() == 9) {
                    excluir();
                }
                // The quantity never goes below 1: the minus step runs only while the result stays
                // above zero.
                if (v.getId() == 101 && verificaQuantidade() && (nQtdeItem - 1F) > 0F) {
                    nQtdeItem--;
                    btnQuantidadeAtual.setText(BeeUtils.formataNumeroVendaQtde(nQtdeItem));
                    // A quantity change first tries a price tier; only when atualizaValorFaixa
                    // reports no change is the discount tier applied.
                    if (!atualizaValorFaixa())
                        atualizaDescontoFaixa();
                    atualizaValoresBotoes();
                }
                if (v.getId() == 102 && verificaQuantidade()) {
                    nQtdeItem++;
                    btnQuantidadeAtual.setText(BeeUtils.formataNumeroVendaQtde(nQtdeItem));
                    if (!atualizaValorFaixa())
                        atualizaDescontoFaixa();
                    atualizaValoresBotoes();
                }
                if (v.getId() == 110 && verificaQuantidade()) {
                    nTecFlag = 1;
                    ShowTecNum("Digite a quantidade.", btnQuantidadeAtual.getText().toString());
                }
                if (v.getId() == 103) {
                    if ((nValorItem - valorClick) > 0) {
                        // The discount value is recomputed from the gross price before the step
                        // (net price plus current discount) times the current percentage; e.g.
                        // price 9.90, discount 0.10 at 1% gives (9.89 + 0.10) * 0.01 = 0.0999
                        // before rounding.
                        nDescVlr = (nValorItem - valorClick + nDescVlr)
                                * (nDescPerc / 100);
                        arredondaDesconto();
                        nValorItem = nValorItem - valorClick;
                        double vlrNormalTmp = BeeUtils
                                .getTruncValor(nValorNormal, 4);
                        if (!flAlteraValorSemDesconto) {
                            // Without flAlteraValorSemDesconto any price below the list price is
                            // recorded as a discount; at or above it the discount is cleared.
                            if (nValorItem < vlrNormalTmp) {
                                nDescVlr = vlrNormalTmp - nValorItem;
                                arredondaDesconto();
                                nDescPerc = (nDescVlr / nValorNormal) * 100;
                            } else {
                                nDescVlr = 0;
                                nDescPerc = 0;
                            }
                            if (!flSimulacao) {
                                if (!verificaDesconto(nDescPerc) && nValorItem < vlrNormalTmp) {
                                    // Raising the price back by one step undoes the decrement when
                                    // the resulting discount percentage is refused, so the price
                                    // never drops below what verificaDesconto allows unless in
                                    // simulation.
                                    nValorItem = nValorItem + valorClick;
                                    nDescVlr = vlrNormalTmp
                                            - nValorItem;
                                    arredondaDesconto();
                                    nDescPerc = (nDescVlr / nValorNormal) * 100;
                                }
                            }
                        } else {
                            if (flSimulacao || verificaDesconto(nDescPerc)) {
                                if (nValorItem < vlrNormalTmp) {
                                    nDescVlr = vlrNormalTmp
                                            - nValorItem;
                                    arredondaDesconto();
                                    nDescPerc = (nDescVlr / nValorNormal) * 100;
                                } else {
                                    nDescVlr = 0;
                                    nDescPerc = 0;
                                }
                                // With flAlteraValorSemDesconto the discount is always cleared
                                // after the step; a refused percentage also puts the price back up
                                // by one step.
                                if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                                    nDescVlr = 0;
                                    nDescPerc = 0;
                                    nValorItem = nValorItem + valorClick;
                                } else {
                                    nDescVlr = 0;
                                    nDescPerc = 0;
                                }
                            }
                        }
                    }
                    atualizaValoresBotoes();
                }
                if (v.getId() == 104) {
                    if (!flSimulacao) {
                        // Outside simulation a price increase must pass verificaAcrescimoUnitario
                        // first; if refused, nothing changes and the buttons are not refreshed.
                        if (!verificaAcrescimoUnitario(nValorItem + valorClick, true)) {
                            return;
                        }
                    }

                    nDescVlr = (nValorItem + valorClick + nDescVlr)
                            * (nDescPerc / 100);
                    arredondaDesconto();
                    nValorItem = nValorItem + valorClick;

                    if (!flAlteraValorSemDesconto) {
                        // Above the list price the item carries no discount; at or below it the
                        // gap to the list price becomes the discount, e.g. list 10.00 and price
                        // 9.50 gives 0.50 and 5%.
                        if (nValorItem > nValorNormal) {
                            nDescPerc = 0;
                            nDescVlr = 0;
                        } else {
                            nDescVlr = nValorNormal - nValorItem;
                            arredondaDesconto();
                            nDescPerc = (nDescVlr / nValorNormal) * 100;
                        }
                    }
                    atualizaValoresBotoes();
                }
                if (v.getId() == 111) {
                    nTecFlag = 2;
                    ShowTecNum("Digite o valor.", btnValorAtual.getText().toString());
                }
                if (v.getId() == 140) {
                    nTecFlag = 7;
                    ShowTecNum("Digite o percentual de comiss\u00e3o.", btnComissaoAtual.getText().toString());
                }
                // Commission steps are kept above zero and never past nComissaoMax; each change
                // reprices the item through atualizaVlAtualDeAcordoComissaoAtual.
                if (v.getId() == 141 && (nComissaoAtual - valorClick) > 0) {
                    nComissaoAtual = nComissaoAtual - valorClick;
                    atualizaVlAtualDeAcordoComissaoAtual();
                    atualizaValoresBotoes();
                }
                if (v.getId() == 142 && (nComissaoAtual + valorClick) <= nComissaoMax) {
                    nComissaoAtual = nComissaoAtual + valorClick;
                    atualizaVlAtualDeAcordoComissaoAtual();
                    atualizaValoresBotoes();
                }
                // Freight stays above zero on the minus step, while the plus step has no upper
                // bound.
                if (v.getId() == 105 && (nValorFrete - valorClick) > 0) {
                    nValorFrete = nValorFrete - valorClick;
                    atualizaValoresBotoes();
                }
                if (v.getId() == 106) {
                    nValorFrete = nValorFrete + valorClick;
                    atualizaValoresBotoes();
                }
                if (v.getId() == 112) {
                    nTecFlag = 6;
                    ShowTecNum("Digite o valor.", btnFreteAtual.getText().toString());
                }
                if (v.getId() == 120) {
                    double descV = nDescVlr;
                    // Whole-percent step down; a discount between 0 and 1 percent falls to the
                    // else branch and is cleared completely instead of going negative.
                    if ((nDescPerc - 1) >= 0) {
                        double descP = nDescPerc;
                        nDescPerc = nDescPerc - 1;
                        nDescVlr = (nValorItem + descV) * (nDescPerc / 100);
                        arredondaDesconto();
                        if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                            nDescVlr = descV;
                            arredondaDesconto();
                            nDescPerc = descP;
                        } else {
                            // The new net price is the gross price (net plus old discount) minus
                            // the new discount and minus the commission difference, so the
                            // commission adjustment is kept in the price.
                            nValorItem = nValorItem + descV - nDescVlr
                                    - getDiferencaComissao();
                            // The effective discount against the list price is checked again after
                            // the commission adjustment, since it can differ from nDescPerc; e.g.
                            // list 10.00, price 9.40 gives 6.00%.
                            double porc = BeeUtils.round((nValorNormal - nValorItem)
                                    / nValorNormal * 100, 2);
                            if (!flSimulacao && !verificaDesconto(porc)) {
                                nDescVlr = descV;
                                arredondaDesconto();
                                nDescPerc = descP;
                            } else {
                                atualizaValoresBotoes();
                            }
                        }
                    } else if ((nDescPerc > 0) && (nDescPerc < 1)) {
                        nDescVlr = 0;
                        nDescPerc = 0;
                        nValorItem = nValorItem + descV - nDescVlr
                                - getDiferencaComissao();
                        atualizaValoresBotoes();
                    }
                }
                if (v.getId() == 122) {
                    double descV = nDescVlr;
                    double descP = nDescPerc;
                    nDescPerc = nDescPerc + 1;
                    nDescVlr = (nValorItem + descV) * (nDescPerc / 100);
                    arredondaDesconto();
                    if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                        nDescVlr = descV;
                        arredondaDesconto();
                        nDescPerc = descP;
                    } else {
                        double tmp2 = nValorItem;
                        nValorItem = nValorItem + descV - nDescVlr
                                - getDiferencaComissao();
                        double porc = BeeUtils.round((nValorNormal - nValorItem)
                                / nValorNormal * 100, 2);
                        // When rounding pushes the effective discount above the requested
                        // percentage, one cent is taken back off the discount and the price
                        // recomputed from the saved price.
                        if (porc > nDescPerc) {
                            nDescVlr = nDescVlr - valorClick;
                            nValorItem = tmp2 + descV - nDescVlr
                                    - getDiferencaComissao();
                            porc = BeeUtils.round((nValorNormal - nValorItem)
                                    / nValorNormal * 100, 2);
                        }
                        if (!flSimulacao && !verificaDesconto(porc)) {
                            nDescVlr = descV;
                            arredondaDesconto();
                            nDescPerc = descP;
                        } else {
                            atualizaValoresBotoes();
                        }
                    }
                }
                if (v.getId() == 121) {
                    nTecFlag = 3;
                    ShowTecNum("Digite o percentual de desconto.", btnDescAtual.getText().toString());
                }
                // The discount-value minus step runs only while a discount exists; Math.abs keeps
                // the value from turning negative after the one-cent step.
                if (v.getId() == 123 && Math.abs(nDescVlr) > 0) {
                    double descV = nDescVlr;
                    double descP = nDescPerc;
                    nDescVlr = nDescVlr - valorClick;
                    nDescVlr = Math.abs(nDescVlr);
                    arredondaDesconto();
                    // The percentage is measured against the gross price before the change, not
                    // the list price.
                    nDescPerc = (nDescVlr / (nValorItem + descV)) * 100;
                    if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                        nDescVlr = descV;
                        arredondaDesconto();
                        nDescPerc = descP;
                    } else {
                        nValorItem = nValorItem + descV - nDescVlr
                                - getDiferencaComissao();
                        double porc = BeeUtils.round((nValorNormal - nValorItem)
                                / nValorNormal * 100, 2);
                        if (!flSimulacao && !verificaDesconto(porc)) {
                            nDescVlr = descV;
                            arredondaDesconto();
                            nDescPerc = descP;
                        } else {
                            atualizaValoresBotoes();
                        }
                    }
                }
                if (v.getId() == 125) {
                    double descV = nDescVlr;
                    double descP = nDescPerc;
                    nDescVlr = nDescVlr + valorClick;
                    nDescVlr = Math.abs(nDescVlr);
                    arredondaDesconto();
                    nDescPerc = (nDescVlr / (nValorItem + descV)) * 100;
                    if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                        nDescVlr = descV;
                        arredondaDesconto();
                        nDescPerc = descP;
                    } else {
                        nValorItem = nValorItem + descV - nDescVlr
                                - getDiferencaComissao();
                        double porc = BeeUtils.round((nValorNormal - nValorItem)
                                / nValorNormal * 100, 2);
                        if (!flSimulacao && !verificaDesconto(porc)) {
                            nDescVlr = descV;
                            arredondaDesconto();
                            nDescPerc = descP;
                        } else {
                            atualizaValoresBotoes();
                        }
                    }
                }
                if (v.getId() == 124) {
                    nTecFlag = 4;
                    ShowTecNum("Digite o valor de desconto.", btnValorDescAtual.getText().toString());
                }
                if (v.getId() == 138) {
                    resetar();
                }
                if (v.getId() == 127) {
                    nTecFlag = 5;
                    ShowTecNum("Digite o valor total.", btnValorTotalAtual.getText().toString());
                }
                if (v.getId() == 130) {
                    bolInformouDetalhes = true;
                    // An item not yet saved has id 0, so it is saved first to give the details
                    // screen a valid PEDIDOITEM.
                    if (cIdPedidoItem == 0) {
                        gravarItem(bolInformouDetalhes);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("ITEMCODIGO", cItemCodigo);
                    bundle.putString("ITEMDESCRICAO", cItemDescricao);
                    bundle.putString("PEDIDODESCRICAO", cPedNome);
                    bundle.putString("PEDIDOCODIGO", cPedPedido);
                    bundle.putInt("PEDIDOITEM", cIdPedidoItem);
                    bundle.putInt("ID_EMPRESA", BeeUtils.getExtrasInt(extras, "ID_EMPRESA"));
                    BeeUtils.navegacao(EstufaDetalhes.class, bundle, true, PedidoItemx.this, 1);
                }
                // teclado numerico: a tag do botao indica a acao ou o digito
                if (v.getId() == 1011) {
                    // The keypad buttons share one id; the tag text decides between close,
                    // confirm, clear or appending a digit.
                    String tmp = (String) v.getTag();
                    if (tmp.toUpperCase().equals("FECHAR")) {
                        dialogTecNum.dismiss();
                    }
                    if (tmp.toUpperCase().equals("OK")) {
                        if (lblNumero.getText().toString().trim().length() > 0) {
                            if (nTecFlag == 1) {
                                btnQuantidadeAtual.setText(lblNumero.getText().toString());
                                nQtdeItem = BeeUtils.stringToFloat(lblNumero.getText().toString());
                                if (!atualizaValorFaixa())
                                    atualizaDescontoFaixa();
                                atualizaValoresBotoes();
                            } else if (nTecFlag == 2) {
                                double vlrAnt = nValorItem;
                                double descP = nDescPerc;
                                double descV = nDescVlr;
                                double vlrNovo = Float.parseFloat(BeeUtils.formataValorDecimalPonto(lblNumero.getText()
                                        .toString()));
                                // A typed price higher than the current one needs
                                // verificaAcrescimoUnitario outside simulation; a refusal returns
                                // before the dialog is dismissed.
                                if (!flSimulacao && vlrNovo > vlrAnt
                                        && !verificaAcrescimoUnitario(vlrNovo, true)) {
                                    return;
                                }
                                nValorItem = vlrNovo;
                                // A zero or negative typed price is ignored and the previous price
                                // kept.
                                if (nValorItem <= 0) {
                                    nValorItem = vlrAnt;
                                }
                                nDescVlr = nValorItem * nDescPerc / 100;
                                arredondaDesconto();
                                if (!flAlteraValorSemDesconto) {
                                    if (nValorItem > nValorNormal) {
                                        nDescPerc = 0;
                                        nDescVlr = 0;
                                    } else {
                                        nDescVlr = nValorNormal - nValorItem;
                                        arredondaDesconto();
                                        nDescPerc = (nDescVlr / nValorNormal) * 100;
                                    }
                                } else if (nValorItem < nValorNormal) {
                                    nDescVlr = nValorNormal - nValorItem;
                                    arredondaDesconto();
                                    nDescPerc = (nDescVlr / nValorNormal) * 100;
                                } else {
                                    nDescVlr = 0;
                                    nDescPerc = 0;
                                }
                                if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                                    // A refused discount is tolerated when the price is at or
                                    // above the list price, since then there is no discount;
                                    // otherwise everything is restored.
                                    if (nValorItem >= nValorNormal) {
                                        atualizaValoresBotoes();
                                    } else {
                                        nDescVlr = descV;
                                        arredondaDesconto();
                                        nDescPerc = descP;
                                        nValorItem = vlrAnt;
                                    }
                                } else {
                                    if (flAlteraValorSemDesconto) {
                                        nDescVlr = 0;
                                        nDescPerc = 0;
                                    }
                                    atualizaValoresBotoes();
                                }
                            } else if (nTecFlag == 3) {
                                double descP = nDescPerc;
                                double descV = nDescVlr;
                                nDescPerc = Float.parseFloat(BeeUtils.formataValorDecimalPonto(lblNumero.getText()
                                        .toString()));
                                if (!flAlteraValorSemDesconto) {
                                    // Without flAlteraValorSemDesconto the percentage applies to
                                    // the list price; with it, to the current gross price.
                                    nDescVlr = (nDescPerc * nValorNormal) / 100;
                                    arredondaDesconto();
                                } else {
                                    nDescVlr = (nDescPerc * (nValorItem + descV)) / 100;
                                    arredondaDesconto();
                                }
                                if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                                    nDescVlr = descV;
                                    arredondaDesconto();
                                    nDescPerc = descP;
                                } else {
                                    nValorItem = nValorItem + (descV - nDescVlr) - getDiferencaComissao();
                                    atualizaValoresBotoes();
                                }
                            } else if (nTecFlag == 4) {
                                double descV = nDescVlr;
                                double descP = nDescPerc;
                                nDescVlr = Float.parseFloat(BeeUtils.formataValorDecimalPonto(lblNumero.getText()
                                        .toString()));
                                arredondaDesconto();
                                if (!flAlteraValorSemDesconto) {
                                    nDescPerc = (nDescVlr / nValorNormal) * 100;
                                } else {
                                    nDescPerc = (nDescVlr / (nValorItem + descV)) * 100;
                                }
                                if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                                    nDescVlr = descV;
                                    arredondaDesconto();
                                    nDescPerc = descP;
                                } else {
                                    nValorItem = nValorItem + (descV - nDescVlr) - getDiferencaComissao();
                                    atualizaValoresBotoes();
                                }
                            } else if (nTecFlag == 5) {
                                double totalAnt = nValorTotal;
                                double vlrAnt = nValorItem;
                                double descV = nDescVlr;
                                double descP = nDescPerc;
                                double totalNovo = Float.parseFloat(BeeUtils.formataValorDecimalPonto(lblNumero.getText()
                                        .toString()));
                                if (!flSimulacao && totalNovo > totalAnt
                                        && !verificaAcrescimo(totalNovo, true)) {
                                    return;
                                }
                                nValorTotal = totalNovo;
                                if (!flAlteraValorSemDesconto) {
                                    // The unit discount comes from the typed total divided by
                                    // quantity; e.g. list 10.00, quantity 4, total 36.00 gives
                                    // 1.00 and 10%. Negative results are clamped to zero after the
                                    // price is set.
                                    nDescVlr = nValorNormal - nValorTotal / nQtdeItem;
                                    arredondaDesconto();
                                    nDescPerc = (nDescVlr / nValorNormal) * 100;
                                    nValorItem = nValorNormal - nDescVlr
                                            - getDiferencaComissao();
                                    if (nDescVlr < 0) {
                                        nDescVlr = 0;
                                    }
                                    if (nDescPerc < 0) {
                                        nDescPerc = 0;
                                    }
                                } else {
                                    nDescVlr = nValorTotal / nQtdeItem * (nDescPerc / 100);
                                    arredondaDesconto();
                                    nValorItem = nValorTotal / nQtdeItem;
                                    if (nValorItem < nValorNormal) {
                                        nDescPerc = (nValorNormal - nValorItem) / nValorNormal * 100;
                                    }
                                }
                                // A refused discount restores total, price and discount together
                                // so the four values stay consistent.
                                if (!flSimulacao && !verificaDesconto(nDescPerc)) {
                                    nValorTotal = totalAnt;
                                    nValorItem = vlrAnt;
                                    nDescVlr = descV;
                                    arredondaDesconto();
                                    nDescPerc = descP;
                                } else {
                                    if (flAlteraValorSemDesconto) {
                                        nDescVlr = 0;
                                        nDescPerc = 0;
                                    }
                                    atualizaValoresBotoes();
                                }
                            } else if (nTecFlag == 6) {
                                nValorFrete = Float.parseFloat(BeeUtils.formataValorDecimalPonto(lblNumero.getText()
                                        .toString()));
                                atualizaValoresBotoes();
                            } else if (nTecFlag == 7) {
                                double comissaoAnt = nComissaoAtual;
                                nComissaoAtual = Float.parseFloat(BeeUtils.formataValorDecimalPonto(lblNumero.getText()
                                        .toString()));
                                // A typed commission above nComissaoMax is discarded and the
                                // previous one kept.
                                if (nComissaoAtual > nComissaoMax) {
                                    nComissaoAtual = comissaoAnt;
                                }
                                atualizaVlAtualDeAcordoComissaoAtual();
                                atualizaValoresBotoes();
                            }
                        }
                        dialogTecNum.dismiss();
                    }
                    // The OK and FECHAR tags also fall through here and are appended to the label
                    // after the dialog closes.
                    if (tmp.toUpperCase().equals("LIMPAR")) {
                        lblNumero.setText("");
                    } else {
                        lblNumero.setText(lblNumero.getText().toString() + tmp);
                    }
                }
            }
        };
        handlerOperacao = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Extras OPE_MENOS or OPE_MAIS make the screen act on its own: it presses the
                // matching quantity button, sets the result and saves; minus takes precedence when
                // both are set.
                boolean opeMenos = BeeUtils.getExtrasBol(extras, "OPE_MENOS");
                boolean opeMais = BeeUtils.getExtrasBol(extras, "OPE_MAIS");
                if (opeMenos || opeMais) {
                    if (opeMenos) {
                        PedidoItemx.this.handler.onClick(btnMenosQuantidade);
                    } else if (opeMais) {
                        PedidoItemx.this.handler.onClick(btnMaisQuantidade);
                    }
                    // Result code 100 signals a performed operation, otherwise -1, returned with
                    // IntentGrava.
                    setResult(mOperacao ? 100 : -1, IntentGrava);
                    gravarItem(false);
                }
                super.handleMessage(message);
            }
        };
        handlerExcluir = new Handler() {
            @Override
            public void handleMessage(Message message) {
                excluir();
                super.handleMessage(message);
            }
        };
    }
}
