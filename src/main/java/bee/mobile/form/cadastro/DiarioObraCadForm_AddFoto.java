/*
 * Fragment form that adds or edits one photo row in OBRA_DO_FOTO for a site diary.
 * onActivityCreated reads the ids from its arguments and opens the database handles, then
 * carregaView wires the views and carregaDadosFoto fills them when the photo id matches a stored
 * row. The picture comes from the camera (request 75, file from BeePermissao) or the gallery
 * (request 76, copied to a temp file), and either way ends up in the static imageAnexo. The
 * division is picked in ObraOrcamentoListaForm and returned under RESULT_OBRA_OCAMENTO, and
 * salvarFoto validates everything before inserting or updating the row.
 */
package bee.mobile.form.cadastro;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.form.lista.ObraOrcamentoListaForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeePermissao;
import bee.mobile.utils.BeeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DiarioObraCadForm_AddFoto extends BeeFragment {
    /**
     * db_r3 is the handle that every query, insert and update in this form goes through.
     */
    private SQLiteDatabase db_r3, db_r3Att;
    /**
     * mCodigoFoto decides the mode: zero or negative means a new photo is inserted, and a positive
     * value edits the row with that ID_DIARIO_OBRA_ITEM_FOTO.
     */
    private int mCodigoObra, mCodigoDiarioObra, mCodigoFoto;
    /**
     * Set to true only when carregaDadosFoto finds a stored BL_ARQUIVO blob; in edit mode
     * salvarFoto refuses to save without it.
     */
    private boolean mImagemCarregada = false;
    /**
     * One-letter type taken from the tag of the chosen type button (P, L, S, T or O); the value
     * "O" also makes a tap on the image offer the gallery as well as the camera.
     */
    private String mTipoImagem;
    /**
     * Request code for the division picker; it must differ from 75 and 76, which onActivityResult
     * uses for the camera and the gallery.
     */
    private static final int RESULT_OBRA_OCAMENTO = 30;
    /**
     * Static, so the chosen file is shared by every instance of this form. It is cleared when a
     * new instance of the form is created, so a later insert needs a file of its own.
     */
    private static File imageAnexo;
    private static final int MY_PERMISSIONS_CAMERA = 1;
    private xConfig config;
    private EditText edtAssunto;
    private TextView txtCodigo, txtDivisao;
    /**
     * Stays 0 until a division is picked or loaded, and salvarFoto rejects any value of 0 or less.
     */
    private int mCodigoObraOrcamento;
    /**
     * Raw semicolon-separated division path, saved as DS_DIVISAO exactly as received and shown as
     * nested lines only on screen.
     */
    private String mDivisaoObraOrcamento;
    private ImageView ivImagem, ivTrocaDivisao;
    private Button btnProdutividade, btnLaboratorio, btnSeguranca, btnTopografia, btnOutros;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh creation rather than a recreation after a configuration
        // change, so a file picked before a rotation survives the rotation.
        if (savedInstanceState == null) { DiarioObraCadForm_AddFoto.imageAnexo = null; }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_diarioobracadform_foto_add, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState, "Diário de Obra", "Foto", R.drawable.ic_toolbar_diarioobra, MainActivity.TIPO_MENU.MENU_BACK);

        // The arguments must be present; a missing ID_DIARIO_OBRA_ITEM_FOTO reads as 0 through
        // Bundle.getInt, which puts the form in insert mode.
        final Bundle params = this.getArguments();
        this.config         = (xConfig) params.getSerializable("CONFIG");
        this.mCodigoObra        = params.getInt("ID_OBRA");
        this.mCodigoDiarioObra  = params.getInt("ID_DIARIO_OBRA");
        this.mCodigoFoto        = params.getInt("ID_DIARIO_OBRA_ITEM_FOTO");
        this.db_r3Att       = BeeDB.getDB3_user();
        this.db_r3          = BeeDB.getDB3();

        final Button btnSalvar = (Button) this.findViewById(R.id.btnSalvar);
        btnSalvar.setOnClickListener ( new View.OnClickListener() {
            public void onClick(final View v) { salvarFoto(); }
        });

        ((Button)this.findViewById(R.id.btnVoltar)).setOnClickListener ( new View.OnClickListener() {
            public void onClick(final View v) { fragmentoVoltar(); }
        });

        // carregaView must run first, because carregaDadosFoto writes into the views and recolours
        // the buttons that carregaView looks up and resets to black.
        carregaView();
        carregaDadosFoto();
    }

    /**
     * Back returns through fragmentoVoltar, and the method returns true for every key code, not
     * only Back.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { this.fragmentoVoltar(); }
        return true;
    }

    // region FOTOS
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 75: camera capture, 76: gallery pick
        if (requestCode == 75) {
            try {
                // The file is taken from BeePermissao when the camera is opened, so it is already
                // set before the capture returns. A cancelled capture leaves that empty file in
                // imageAnexo, which salvarFoto treats as no photo.
                if (resultCode == Activity.RESULT_OK && DiarioObraCadForm_AddFoto.imageAnexo != null) {
                    // Shrinks the file and decodes a 150x150 sample only for the preview;
                    // salvarFoto reduces the file again when it saves.
                    final byte[] byteimage = BeeUtils.fileImageReduce(DiarioObraCadForm_AddFoto.imageAnexo);

                    if (byteimage != null) {
                        final Bitmap image = BeeUtils.decodeSampledBitmapFromResource(byteimage, 150, 150);
                        this.ivImagem.setImageBitmap(image);
                    }
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
                BeeMsg.showMessageEEmail(this.getActivity(), "Erro", "Não foi possível capturar a foto.", ex);
            }
        } else if (requestCode == RESULT_OBRA_OCAMENTO) {
            if (resultCode == Activity.RESULT_OK) {
                // data is read without a null check, so a RESULT_OK from the picker is expected to
                // carry extras with both keys.
                final Bundle bundle       = data.getExtras();
                this.mCodigoObraOrcamento = bundle.getInt("ID_OBRA_ORCAMENTO");
                this.mDivisaoObraOrcamento = bundle.getString("DS_ASSUNTO");

                String divisao = "";

                // Each level of the path gets one more ">" than the one before, so
                // "Estrutura;Laje" is shown as "> Estrutura" on one line and ">> Laje" on the
                // next.
                String simb = ">";
                for (final String item : bundle.getString("DS_ASSUNTO").split(";")) {
                    divisao += simb + " " + item +  "\n";
                    simb += ">";
                }

                this.txtCodigo.setText(String.valueOf(this.mCodigoObraOrcamento));
                this.txtDivisao.setText(divisao);
            }
        } else if (requestCode == 76 && resultCode == Activity.RESULT_OK && data != null) {
            try{
                // The timestamp is only a prefix, and createTempFile adds a unique part to it, so
                // two picks within the same second still get separate files.
                final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                final String imageFileName  = "JPEG_" + timeStamp;
                final File storageDir       = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BeeAnexo");
                // The result of mkdirs is ignored; if the folder cannot be made, createTempFile
                // throws an IOException, which the catch at the end handles.
                storageDir.mkdirs();

                final File tempFile     = File.createTempFile(imageFileName, ".jpg", storageDir);
                final Uri selectedImage = data.getData();
                InputStream inputStream = null;

                try {
                    // If opening fails, inputStream stays null and a FileNotFoundException is
                    // thrown below, which the IOException catch that follows handles.
                    inputStream = this.getActivity().getContentResolver().openInputStream(selectedImage);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (inputStream == null) { throw new FileNotFoundException(String.valueOf(selectedImage)); }

                // Copies the image in 4096-byte chunks until read returns -1. try-with-resources
                // closes the output stream, and finally closes the input even when a write fails.
                try (final OutputStream outputStream = new FileOutputStream(tempFile)) {
                    final byte[] buffer = new byte[4096];
                    int bytesRead = 0;
                    while((bytesRead = inputStream.read(buffer)) != -1) { outputStream.write(buffer, 0, bytesRead); }
                    outputStream.flush();
                } finally {
                    inputStream.close();
                }

                // The gallery copy replaces any file reference left by an earlier camera capture,
                // so the most recent pick is the one that gets saved.
                DiarioObraCadForm_AddFoto.imageAnexo     = new File(tempFile.getPath());

                if (DiarioObraCadForm_AddFoto.imageAnexo != null) {
                    final byte[] byteimage = BeeUtils.fileImageReduce(DiarioObraCadForm_AddFoto.imageAnexo);
                    if (byteimage != null) {
                        final Bitmap image = BeeUtils.decodeSampledBitmapFromResource(byteimage, 150, 150);
                        this.ivImagem.setImageBitmap(image);
                    }
                }
            } catch (final IOException ex) {
                ex.printStackTrace();
                BeeMsg.showMessageEEmail(this.getActivity(), "Erro", "Não foi possível carregar imagem da galeria.", ex);
            }
        }
    }

    public void salvarFoto() {
        try {
            // giro and seq are used only on insert, and each is a maximum plus 1; for example,
            // existing id_seq values 1, 2 and 3 in this diary give seq 4.
            int giro = 1, seq = 1;
            boolean incluir = this.mCodigoFoto <= 0;

            if (BeeUtils.verificaVazio(this.edtAssunto.getText().toString())) {
                BeeMsg.showMessage(this.getActivity(), "Atenção", "O Assunto da imagem deve ser informado!");
                return;
            } else if (this.mCodigoObraOrcamento <= 0) {
                BeeMsg.showMessage(this.getActivity(), "Atenção", "A Divisão/Sub-divisão deve ser informado!");
                return;
            } else if (incluir && (DiarioObraCadForm_AddFoto.imageAnexo == null || "".equals(DiarioObraCadForm_AddFoto.imageAnexo.getPath())
                   || DiarioObraCadForm_AddFoto.imageAnexo.length() <= 0) ||
                   !incluir && !this.mImagemCarregada) {
                BeeMsg.showMessage(this.getActivity(), "Atenção", "Uma Foto deve ser informada!");
                return;
            } else if (incluir) {
               // seq counts only within this diary, while the second query takes the maximum over
               // the whole table, so giro is unique across all diaries.
               Cursor cursor = BeeUtils.getCursor("select max(id_seq) as id_seq from OBRA_DO_FOTO where ID_DIARIO_OBRA = " + this.mCodigoDiarioObra, this.db_r3);
                if (cursor != null) { seq = BeeUtils.getCursorInt(cursor, "id_seq") + 1; }
                BeeUtils.closeCursor(cursor);

                cursor = BeeUtils.getCursor("select max(ID_DIARIO_OBRA_ITEM_FOTO) as id from OBRA_DO_FOTO", this.db_r3);
                if (cursor != null) { giro = BeeUtils.getCursorInt(cursor, "id") + 1; }
                BeeUtils.closeCursor(cursor);
            }

            // byteimage is null when there is no file or the file is empty; in edit mode this
            // leaves BL_ARQUIVO and BL_FOTO_HDPATH out of the update, so the stored image is kept.
            final byte[] byteimage = DiarioObraCadForm_AddFoto.imageAnexo != null && DiarioObraCadForm_AddFoto.imageAnexo.length() > 0 ?
                                     BeeUtils.fileImageReduce(DiarioObraCadForm_AddFoto.imageAnexo) :
                                     null;

			if (incluir) {
                final ContentValues values = new ContentValues();
                values.put("ID_DIARIO_OBRA_ITEM_FOTO", giro);
                values.put("ID_DIARIO_OBRA", this.mCodigoDiarioObra);
                values.put("ID_SEQ", seq);
                values.put("DS_ASSUNTO", this.edtAssunto.getText().toString());
                values.put("ID_OBRA_ORCAMENTO", this.mCodigoObraOrcamento);
                values.put("DS_DIVISAO", this.mDivisaoObraOrcamento);
                values.put("BL_ARQUIVO", byteimage);
                // The file path is stored next to the reduced blob, so the row keeps the bytes and
                // also the location of the full-size file.
                values.put("BL_FOTO_HDPATH", DiarioObraCadForm_AddFoto.imageAnexo.getPath());
                values.put("FL_TIPO", this.mTipoImagem);
                // "I" marks the row as inserted locally; the edit branch keeps that mark instead
                // of switching it to "U".
                values.put("FL_OPERACAO", "I");

				if (this.db_r3.insert("OBRA_DO_FOTO", null, values) > 0) {
					BeeUtils.esconderTeclado(this.getActivity(), this.getView());
					BeeMsg.showToast(this.getActivity(), "Imagem inserida com sucesso!");
					this.fragmentoVoltarComResultado(Activity.RESULT_OK, null);
				} else {
					BeeUtils.esconderTeclado(this.getActivity(), this.getView());
					BeeMsg.showShortToast(this.getActivity(), "Problema ao anexar imagem!");
				}
            } else {
                final ContentValues values = new ContentValues();
                values.put("DS_ASSUNTO", this.edtAssunto.getText().toString());
                values.put("ID_OBRA_ORCAMENTO", this.mCodigoObraOrcamento);
                values.put("DS_DIVISAO", this.mDivisaoObraOrcamento);
                values.put("FL_TIPO", this.mTipoImagem);

                if (byteimage != null) {
                    values.put("BL_ARQUIVO", byteimage);
                    values.put("BL_FOTO_HDPATH", DiarioObraCadForm_AddFoto.imageAnexo.getPath());
                }

                // Reads the current FL_OPERACAO of the row; a row that is still marked "I" stays
                // an insert, and any other value is changed to "U".
                final String operacao = BeeUtils.getCursorStr(BeeUtils.getCursor("select * from OBRA_DO_FOTO where ID_DIARIO_OBRA_ITEM_FOTO =" + this.mCodigoFoto, this.db_r3), "FL_OPERACAO");
                if (!"I".equals(operacao)) { values.put("FL_OPERACAO", "U"); }

				// update returns the number of rows it matched, so 0 (for example, an id that no
				// longer exists) goes to the failure toast.
				if (this.db_r3.update("OBRA_DO_FOTO", values, "ID_DIARIO_OBRA_ITEM_FOTO = " + this.mCodigoFoto, null) > 0) {
					BeeUtils.esconderTeclado(this.getActivity(), this.getView());
					BeeMsg.showToast(this.getActivity(), "Imagem atualizada com sucesso!");
					this.fragmentoVoltarComResultado(Activity.RESULT_OK, null);
				} else {
					BeeUtils.esconderTeclado(this.getActivity(), this.getView());
					BeeMsg.showShortToast(this.getActivity(), "Problema ao anexar imagem!");
				}
            }
		} catch (final Exception ex) {
			// Any exception from validation, the queries, the image reduction or the writes ends
			// here with one generic alert, and nothing is rethrown or logged.
			BeeMsg.showAlert(this.getActivity(), "Ocorreu um erro ao salvar imagem.");
		}
	}

    public void carregaView() {
        this.btnProdutividade = (Button) findViewById(R.id.btnProdutividade);
        this.btnLaboratorio = (Button) findViewById(R.id.btnLaboratorio);
        this.btnSeguranca = (Button) findViewById(R.id.btnSeguranca);
        this.btnTopografia = (Button) findViewById(R.id.btnTopografia);
        this.btnOutros = (Button) findViewById(R.id.btnOutros);

        this.edtAssunto     = (EditText) findViewById(R.id.assunto);
        this.txtCodigo      = (TextView) findViewById(R.id.codigo);
        this.txtDivisao     = (TextView) findViewById(R.id.divisao);

        this.ivTrocaDivisao = (ImageView) findViewById(R.id.troca_divisao);
        this.ivImagem       = (ImageView) findViewById(R.id.imagem_foto);

        // Opens the division list for this site, passing config and the site id; the choice comes
        // back in onActivityResult under RESULT_OBRA_OCAMENTO.
        this.ivTrocaDivisao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                BeeUtils.esconderTeclado(getActivity(), getView());

                final Bundle params = new Bundle();
                params.putSerializable("CONFIG", config);
                params.putInt("ID_OBRA", mCodigoObra);

                BeeUtils.navegacao(ObraOrcamentoListaForm.class, params, true, DiarioObraCadForm_AddFoto.this, RESULT_OBRA_OCAMENTO);
            }
        });

        this.ivImagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the type "O" offers a choice between camera and gallery; every other type,
                // including an unset one, goes straight to the camera.
                if ("O".equals(mTipoImagem)) {
                    selectCameraOrGallery();
                } else {
                    selectedCamera();
                }
            }
        });

        // One listener serves all five buttons: it sets mTipoImagem from the tag, turns every
        // button black and then highlights the one tapped, so only one button is highlighted at a
        // time.
        final View.OnClickListener tipoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mTipoImagem = String.valueOf(view.getTag());
                btnProdutividade.setTextColor(getResources().getColor(R.color.black));
                btnLaboratorio.setTextColor(getResources().getColor(R.color.black));
                btnSeguranca.setTextColor(getResources().getColor(R.color.black));
                btnTopografia.setTextColor(getResources().getColor(R.color.black));
                btnOutros.setTextColor(getResources().getColor(R.color.black));
                ((Button) view).setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
            }
        };

        this.btnProdutividade.setOnClickListener(tipoClickListener);
        this.btnProdutividade.setTag("P");

        this.btnLaboratorio.setOnClickListener(tipoClickListener);
        this.btnLaboratorio.setTag("L");

        this.btnSeguranca.setOnClickListener(tipoClickListener);
        this.btnSeguranca.setTag("S");

        this.btnTopografia.setOnClickListener(tipoClickListener);
        this.btnTopografia.setTag("T");

        this.btnOutros.setOnClickListener(tipoClickListener);
        this.btnOutros.setTag("O");

        // Every button starts black; carregaDadosFoto then highlights exactly one of them, either
        // the stored type or Outros.
        this.btnProdutividade.setTextColor(getResources().getColor(R.color.black));
        this.btnLaboratorio.setTextColor(getResources().getColor(R.color.black));
        this.btnSeguranca.setTextColor(getResources().getColor(R.color.black));
        this.btnTopografia.setTextColor(getResources().getColor(R.color.black));
        this.btnOutros.setTextColor(getResources().getColor(R.color.black));
    }

    private void selectCameraOrGallery() {
        // Two-button dialog: the first button opens the camera and the second opens the gallery.
        BeeMsg.showAlertYesNo(this.getActivity(), "Selecione a origem:", "Câmera", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) { selectedCamera(); }
        }, "Galeria", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) { selectedGalley(); }
        });
    }

    private void selectedCamera() {
        // imageAnexo is read right after the preview call, before any capture result arrives, so
        // the request-75 branch of onActivityResult works on the file reference taken here.
        BeePermissao.showCameraPreview(this.getActivity(), this.getView());
        DiarioObraCadForm_AddFoto.imageAnexo = BeePermissao.getImageAnexo();
    }

    private void selectedGalley() {
        final Intent gallery = new Intent(Intent.ACTION_PICK);
        gallery.setType("image/*");
        // 76 is the request code that the gallery branch of onActivityResult listens for.
        startActivityForResult(gallery, 76);
    }

    public void carregaDadosFoto() {
        try  {
            // In insert mode mCodigoFoto is usually 0, which matches no row, so the else branch
            // below runs and sets the default type.
            final Cursor c = BeeUtils.getCursor("select * from OBRA_DO_FOTO where ID_DIARIO_OBRA_ITEM_FOTO =" + this.mCodigoFoto, this.db_r3);
            if (c.getCount() > 0) {
                this.mCodigoObraOrcamento = BeeUtils.getCursorInt(c, "ID_OBRA_ORCAMENTO");
                this.mDivisaoObraOrcamento = BeeUtils.getCursorStr(c, "DS_DIVISAO");
                this.edtAssunto.setText(BeeUtils.getCursorStr(c, "DS_ASSUNTO"));

                this.txtCodigo.setText(String.valueOf(this.mCodigoObraOrcamento));

                this.mTipoImagem = BeeUtils.getCursorStr(c,"FL_TIPO");
                // An unknown stored code falls into default, which highlights Outros and
                // normalises mTipoImagem to "O" so that the next save writes a known value.
                switch (this.mTipoImagem) {
                    case "P":
                        this.btnProdutividade.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                        break;
                    case "L":
                        this.btnLaboratorio.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                        break;
                    case "S":
                        this.btnSeguranca.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                        break;
                    case "T":
                        this.btnTopografia.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                        break;
                    case "O":
                        this.btnOutros.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                        break;
                    default:
                        this.btnOutros.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                        this.mTipoImagem = "O";
                        break;
                }

                String divisao = "";

                String simb = ">";
                // Same nesting as in onActivityResult: one ">" for the first segment of
                // DS_DIVISAO, and one more for each segment after it.
                for (final String item : this.mDivisaoObraOrcamento.split(";")) {
                    divisao += simb + " " + item +  "\n";
                    simb += ">";
                }

                this.txtDivisao.setText(divisao);

                // mImagemCarregada is set only when the blob exists, and it is what lets an edit
                // be saved without choosing a new file.
                final byte[] byteFoto = BeeUtils.getCursorBlob(c, "BL_ARQUIVO");
                if (byteFoto != null) {
                    this.mImagemCarregada = true;
                    this.ivImagem.setImageBitmap(BeeUtils.decodeSampledBitmapFromResource(byteFoto, 150, 150, true));
                }
            } else {
                // With no matching row, the type defaults to "O", so tapping the image offers both
                // camera and gallery.
                this.btnOutros.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                this.mTipoImagem = "O";
            }

             c.close();
        } catch (final Exception ex) {
            ex.printStackTrace();
            // Errors while loading, such as a row whose stored values cannot be read or shown, are
            // reported on screen and leave the form partly filled.
            BeeMsg.showMessageEEmail(this.getActivity(), "Erro", "Não foi possível carregar dados da foto.", ex);
        }
    }
    // endregion
}
