/*
 * Shows a swipeable gallery of images for a product, an order, a cash-box control record or a
 * delivery document, chosen by the TIPO_IMAGEM ordinal in the fragment arguments. atualizarImagens
 * reads the arguments, sets the title and the insert flag, then starts CarregarImagensTask. That
 * task queries the matching table off the main thread, decodes each image at reduced size and
 * returns aligned arrays of bitmaps, captions and sequence numbers. onPostExecute hands these to
 * the shared TouchImageAdapter, which keeps the caption label in step with the current page.
 * Deleting a photo or renaming a caption uses the current page index and then reloads, and both
 * rely on the db field set by a previous load.
 */
package bee.mobile.form.lista;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import bee.mobile.R;
import bee.mobile.classes.ExtensaoPaginasFotos;
import bee.mobile.classes.TouchImageView;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

import java.io.File;

public class PaginaFotos extends BeeFragment {

    private ExtensaoPaginasFotos mViewPager;
    private TextView mNome;
    /**
     * Key of the owning record, read from the "CODIGO" argument on every refresh and inserted into
     * each query.
     */
    private String codigo;
    /**
     * Document flag that, together with codigo, selects delivery-document attachments.
     */
    private String fl_documento;
    private String ds_documento;
    /**
     * One adapter instance reused across reloads; setConfig swaps its arrays each time.
     */
    private TouchImageAdapter img;
    /**
     * Sequence numbers aligned by index with the adapter pages, filled in onPostExecute; the
     * placeholder page gets a null entry.
     */
    private String[] seqs;

    /**
     * Connection chosen by the loader: product images use BeeDB.getDB3_img(), every other kind
     * uses BeeDB.getDB3().
     */
    private SQLiteDatabase db = null;

    /**
     * Passed between screens as its ordinal in the "TIPO_IMAGEM" argument, so the order of
     * constants decides which kind a stored number means.
     */
    public enum TIPO_IMAGEM {
        PRODUTO,
        PEDIDO,
        CONTROLE_DE_CAIXA,
        ENTREGADOCUMENTO,
    }

    private TIPO_IMAGEM mTipoImagem = TIPO_IMAGEM.PRODUTO;

    public TIPO_IMAGEM getTipoImagem() {
        return mTipoImagem;
    }

    /**
     * True for every kind except PRODUTO, recomputed in atualizarImagens.
     */
    private boolean mPermiteInserir = false;

    public PaginaFotos() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_paginafotos, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with request code 75 are forwarded to the form fragment registered under the tag
        // matching the current kind; PRODUTO forwards nothing.
        switch (requestCode) {
            case 75:
                if (mTipoImagem == TIPO_IMAGEM.PEDIDO) {
                    getFragmentManager().findFragmentByTag("bee.mobile.form.cadastro.PedidoCadForm").onActivityResult(requestCode, resultCode, data);
                } else if (mTipoImagem == TIPO_IMAGEM.CONTROLE_DE_CAIXA) {
                    getFragmentManager().findFragmentByTag("bee.mobile.form.cadastro.ControleCaixasCadForm").onActivityResult(requestCode, resultCode, data);
                } else if (mTipoImagem == TIPO_IMAGEM.ENTREGADOCUMENTO) {
                    getFragmentManager().findFragmentByTag("bee.mobile.form.cadastro.EntregaRomaneioCadForm").onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // Sets the product title and the add button; atualizarImagens may replace the title for
        // other kinds.
        super.onActivityCreated(bundle, "Produtos", "Imagens", R.drawable.ic_toolbar_produto, MainActivity.TIPO_MENU.MENU_BACK, false, MainActivity.TIPO_FLOATING_ACTION_BUTTON.TP_FUNCAO_ADD);
        mViewPager = (ExtensaoPaginasFotos) findViewById(R.id.imgPagina);
        mNome = (TextView) findViewById(R.id.txtNomeImagem);
        img = new TouchImageAdapter();
        // Captions can be edited only for orders and delivery documents, and only while the pager
        // has a page; the dialog's buttons report to handler.
        mNome.setOnClickListener((v) -> {
            if ((mTipoImagem == TIPO_IMAGEM.PEDIDO || mTipoImagem == TIPO_IMAGEM.ENTREGADOCUMENTO) && mViewPager.getChildCount() > 0) {
                BeeUtils.inputDialog(getContext(), handler, mNome.getText().toString());
            }
        });
        atualizarImagens();
    }

    /**
     * Returns true for every key, so all keys are consumed, not just back.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragmentoVoltar();
        }
        return true;
    }

    public boolean permiteInserir() {
        return mPermiteInserir;
    }

    public void confirmaRemoverFotoSelecionada() {
        if (mTipoImagem == TIPO_IMAGEM.PEDIDO || mTipoImagem == TIPO_IMAGEM.ENTREGADOCUMENTO) {
            // E.g. on page 2 of an order, seqs[2] gives the ID_SEQ of the row deleted, after which
            // the gallery reloads.
            int pos = mViewPager.getCurrentItem();
            // The page index is used to pick the sequence of the attachment shown, and the delete
            // matches only that row.
            String seq = seqs[pos];
            if (mTipoImagem == TIPO_IMAGEM.PEDIDO) {
                db.execSQL("delete from PEDIDOANEXO where ID_PEDIDO = " + codigo + " and ID_SEQ = ?", new Object[]{seq});
            } else if (mTipoImagem == TIPO_IMAGEM.ENTREGADOCUMENTO) {
                db.execSQL("delete from ENTREGADOCUMENTO_ANEXO where ID_DOCUMENTO = " + codigo + " and FL_DOCUMENTO = ? and ID_SEQ = ?", new Object[]{fl_documento, seq});
            }
            atualizarImagens();
        }
    }

    public void removerFotoSelecionada() {
        if (mViewPager.getChildCount() > 0) {
            // Only the second listener deletes; the first closes the prompt without changes.
            // Nothing is asked when the pager is empty.
            BeeMsg.showAlertYesNo(getActivity(), "Remover foto selecionada?",
                    (DialogInterface dialogInterface, int i) -> {
                        // nothing to do
                    }, (DialogInterface dialogInterface, int i) -> {
                        this.confirmaRemoverFotoSelecionada();
                    });
        }
    }

    public void atualizarImagens() {
        // Arguments are reread on every refresh, so a reload after a delete rebuilds all state
        // from them.
        Bundle arg = getArguments();
        codigo = arg.getString("CODIGO");
        fl_documento = arg.getString("FL_DOCUMENTO");
        ds_documento = arg.getString("DS_DOCUMENTO");
        boolean origemCatalogo = arg.getBoolean("ORIGEM_CATALOGO");
        // A missing TIPO_IMAGEM falls back to PRODUTO's ordinal.
        mTipoImagem = TIPO_IMAGEM.values()[arg.getInt("TIPO_IMAGEM", TIPO_IMAGEM.PRODUTO.ordinal())];
        mPermiteInserir = mTipoImagem == TIPO_IMAGEM.PEDIDO || mTipoImagem == TIPO_IMAGEM.CONTROLE_DE_CAIXA || mTipoImagem == TIPO_IMAGEM.ENTREGADOCUMENTO;

        if (mTipoImagem == TIPO_IMAGEM.PRODUTO) {
            // A product title changes only when opened from the catalogue; otherwise the title
            // from onActivityCreated stays.
            if (origemCatalogo) {
                setActionBarTitle("Catálogo", "Imagens", R.drawable.ic_toolbar_catalogo, MainActivity.TIPO_MENU.MENU_BACK);
            }
        } else if (mTipoImagem == TIPO_IMAGEM.PEDIDO) {
            setActionBarTitle("Venda");
        } else if (mTipoImagem == TIPO_IMAGEM.ENTREGADOCUMENTO) {
            setActionBarTitle(ds_documento+": "+codigo);
        } else if (mTipoImagem == TIPO_IMAGEM.CONTROLE_DE_CAIXA) {
            setActionBarTitle("Controle de caixas");
        }

        // Loading runs on a background thread; the pager is updated later in onPostExecute.
        new CarregarImagensTask().execute();
    }

    /**
     * Returns the drawable's own bitmap when it has one; otherwise renders it into a new ARGB
     * bitmap of its intrinsic size, or 1x1 when either intrinsic size is not positive.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Handles the caption dialog buttons, reacting only to views with id 34070 and telling them
     * apart by their tag.
     */
    View.OnClickListener handler = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (v.getId() == 34070) {
                String button = (String)v.getTag();
                if (button.equalsIgnoreCase("IGNORAR")) {
                    BeeUtils.inputDialog.dismiss();
                } else if (button.equalsIgnoreCase("OK")) {
                    String newValue = BeeUtils.txtInput.getText().toString();
                    int pos = mViewPager.getCurrentItem();
                    // The old caption is kept because the update locates the row by its
                    // description, so every attachment of the record with that same caption is
                    // renamed.
                    String nomeOld = img.nomes[pos];
                    img.nomes[pos] = newValue;
                    mNome.setText(newValue);
                    if (mTipoImagem == TIPO_IMAGEM.ENTREGADOCUMENTO) {
                        db.execSQL("update ENTREGADOCUMENTO_ANEXO set ds_descricao = ? where id_documento = " + codigo + " and fl_documento = ? and ds_descricao = ?", new Object[]{newValue, fl_documento, nomeOld});
                    } else {
                        db.execSQL("update PEDIDOANEXO set ds_descricao = ? where id_pedido = " + codigo + " and ds_descricao = ?", new Object[]{newValue, nomeOld});
                    }
                    BeeUtils.inputDialog.dismiss();
                }
            }
        }
    };

    /**
     * Each page is a new TouchImageView; setConfig must have supplied the arrays before the pager
     * calls getCount.
     */
    static class TouchImageAdapter extends PagerAdapter {

        private Bitmap[] images;
        private TextView mNome;
        private ExtensaoPaginasFotos mViewPager;
        public String nomes[];

        public void setConfig(Bitmap[] images, String nomes[], TextView v, ExtensaoPaginasFotos vp) {
            this.images = images;
            this.nomes = nomes;
            this.mNome = v;
            this.mViewPager = vp;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            TouchImageView img = new TouchImageView(container.getContext());
            // The pager may build a neighbouring page here, so the label can briefly show its
            // caption until finishUpdate resets it.
            mNome.setText(nomes[position]);
            img.setImageBitmap(images[position]);
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // After each pager update the label is set from the current item, which keeps it
            // matched to the visible page.
            int pos = mViewPager.getCurrentItem();
            if (pos > -1 && mViewPager.getChildCount() > 0) {
                mNome.setText(nomes[pos]);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Carries the loader's output to the main thread; the arrays stay null when no row is found,
     * and erro marks an unavailable database or an exception.
     */
    private static class ResultadoImagens {
        Bitmap[] images;
        String nomes[];
        String seqs[];
        boolean erro;
    }

    private class CarregarImagensTask extends AsyncTask<Void, Void, ResultadoImagens> {
        @Override
        protected ResultadoImagens doInBackground(Void... params) {
            ResultadoImagens ret = new ResultadoImagens();

            Cursor c = null;
            try {
                boolean campoURL = false;
                if (mTipoImagem == TIPO_IMAGEM.PRODUTO) {
                    // Product images live in a separate database; a missing or closed one counts
                    // as an error.
                    db = BeeDB.getDB3_img();
                    if (db == null || !db.isOpen()) {
                        ret.erro = true;
                        return ret;
                    }
                    // A missing image table is not an error; the empty result leads to the
                    // placeholder page.
                    if (!BeeUtils.tabelaExiste(db, "PRODUTOS_IMG")) {
                        return ret;
                    }
                    // DS_URL is optional, so the select list and the filter include it only when
                    // the column exists.
                    campoURL = BeeUtils.campoExiste(db, "PRODUTOS_IMG", "DS_URL");
                    // Rows are ordered by NR_ORDEM, falling back to NR_SEQ where NR_ORDEM is null.
                    c = db.rawQuery("select BL_IMG, NR_SEQ"+(campoURL ? ", DS_URL" : "")+" from PRODUTOS_IMG where codigo = " + codigo + " and (BL_IMG is not null and BL_IMG <> ''"
                            + (campoURL ? " or DS_URL is not null and DS_URL <> ''" : "") + ")"
                            + " order by coalesce(NR_ORDEM, NR_SEQ)", null);
                } else if (mTipoImagem == TIPO_IMAGEM.PEDIDO) {
                    db = BeeDB.getDB3();
                    c = db.rawQuery("select BL_ANEXO_HDPATH as BL_IMG, ID_SEQ as NR_SEQ, DS_DESCRICAO from PEDIDOANEXO where id_pedido = " + codigo + " order by ID_SEQ ", null);
                } else if (mTipoImagem == TIPO_IMAGEM.ENTREGADOCUMENTO) {
                    db = BeeDB.getDB3();
                    c = db.rawQuery("select BL_ANEXO_HDPATH as BL_IMG, ID_SEQ as NR_SEQ, DS_DESCRICAO from ENTREGADOCUMENTO_ANEXO where id_documento = " + codigo + " and FL_DOCUMENTO = ? order by ID_SEQ ", new String[]{fl_documento});
                } else if (mTipoImagem == TIPO_IMAGEM.CONTROLE_DE_CAIXA) {
                    db = BeeDB.getDB3();
                    // A cash-box record holds one file path, so the row gets a fixed sequence of 1
                    // and an empty caption.
                    c = db.rawQuery("select BL_ANEXO_HDPATH as BL_IMG, 1 as NR_SEQ, '' as DS_DESCRICAO from CONTROLE_DE_CAIXA where id_controlecaixa = " + codigo, null);
                }
                if (c.getCount() > 0) {
                    // All three arrays are sized by the row count before any image is decoded.
                    Bitmap[] images = new Bitmap[c.getCount()];
                    String nomes[] = new String[c.getCount()];
                    String seqs[] = new String[c.getCount()];
                    int i = 0;
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        byte[] imgBytes;
                        if (mTipoImagem == TIPO_IMAGEM.PRODUTO) {
                            imgBytes = BeeUtils.getCursorBlob(c, "BL_IMG");
                            // A blob of one byte or fewer is treated as absent.
                            if (imgBytes != null && imgBytes.length <= 1) {
                                imgBytes = null;
                            }
                            // without a stored blob, fall back to downloading from the URL column
                            if (imgBytes == null && campoURL) {
                                String url = BeeUtils.getCursorStr(c, "DS_URL");
                                if (url != null && !url.isEmpty()) {
                                    // The download runs here on the background thread.
                                    imgBytes = BeeUtils.baixarImagemUrl(url);
                                }
                            }
                        } else {
                            // Non-product rows store a file path rather than image bytes; the file
                            // is read through fileImageReduce.
                            imgBytes = BeeUtils.fileImageReduce(new File(BeeUtils.getCursorStr(c, "BL_IMG")));
                        }
                        if (imgBytes != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inSampleSize 2 halves each side, e.g. a 2000x1500 image decodes as
                            // 1000x750, a quarter of the pixels.
                            options.inSampleSize = 2;
                            Bitmap bmp = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);
                            // Rows whose bytes do not decode are skipped; i advances only when a
                            // bitmap is stored, so stored entries stay contiguous from index 0.
                            if (bmp != null) {
                                images[i] = bmp;
                                seqs[i] = BeeUtils.getCursorStr(c, "NR_SEQ");
                                if (mTipoImagem == TIPO_IMAGEM.PRODUTO) {
                                    nomes[i] = BeeUtils.getCursorStr(c, "NR_SEQ");
                                    i++;
                                } else if (mTipoImagem == TIPO_IMAGEM.PEDIDO || mTipoImagem == TIPO_IMAGEM.ENTREGADOCUMENTO) {
                                    nomes[i] = BeeUtils.getCursorStr(c, "DS_DESCRICAO");
                                    i++;
                                } else if (mTipoImagem == TIPO_IMAGEM.CONTROLE_DE_CAIXA) {
                                    nomes[i] = "";
                                    i++;
                                }
                            }
                        }
                        c.moveToNext();
                    }
                    ret.images = images;
                    ret.nomes = nomes;
                    ret.seqs = seqs;
                }
            } catch (Exception ex) {
                // Any exception only flags the error; the finally block closes the cursor in every
                // case.
                ret.erro = true;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(ResultadoImagens retorno) {
            // The fragment may be detached by the time loading ends, so the result is dropped.
            if (PaginaFotos.this.getActivity() == null) {
                return;
            }
            // On error the pager keeps whatever adapter and pages it already had.
            if (retorno.erro) {
                BeeMsg.showShortToast(PaginaFotos.this.getActivity(), "Imagem não acessível no momento!");
                return;
            }
            Bitmap[] images = retorno.images;
            String[] nomes = retorno.nomes;
            seqs = retorno.seqs;
            // With no rows the gallery shows one placeholder page captioned "Sem imagem" with a
            // null sequence.
            if (images == null) {
                mNome.setText("");
                images = new Bitmap[]{drawableToBitmap(getContext().getResources().getDrawable(R.drawable.ic_itemlist_semimagem))};
                nomes = new String[]{"Sem imagem"};
                seqs = new String[]{null};
            }
            img.setConfig(images, nomes, mNome, mViewPager);
            // Setting the adapter again, even the same instance, makes the pager rebuild its pages
            // from the new arrays.
            mViewPager.setAdapter(img);
            // Raises the caption label above the pager so the pages do not cover it.
            mNome.bringToFront();
        }
    }
}
