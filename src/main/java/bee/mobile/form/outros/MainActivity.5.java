package bee.mobile.form.outros;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import bee.mobile.R;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.services.VerificaImportacao;
import com.google.android.material.navigation.NavigationView;
import java.util.Timer;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    private xConfig xconfig = null;
    private Timer timerAtualiza = null;
    /**
     * This value is what copyDataBase compares with and stores in VERSAO.REVISAO.
     */
    private String cVersaoSistema = "1.03";
    public NavigationView mNavigationView;
    private TextView mImagensSincronizadasStatus, mImagensSincronizadasTotal;
    private Intent intentAtualizacao;
    public boolean mEnabledFloatingActionButtonCliente = true;
    public boolean mEnabledFloatingActionButtonVenda = true;
    public boolean mEnabledFloatingActionButtonCRM = true;

    /**
     * Can be called from any thread; the text is posted to the UI thread.
     */
    public void setImagemStatusTexto( final String mTexto ) {
        runOnUiThread( new Runnable() {
            @SuppressWarnings( "ConstantConditions" )
            public void run() {
                mImagensSincronizadasStatus.setText( mTexto );
            }
        } );
    }

    /**
     * Picks the status background tint from the status text, on the UI thread.
     */
    public void setImagemStatusColor( final String mTexto ) {
        runOnUiThread( new Runnable() {
            @SuppressWarnings( "ConstantConditions" )
            public void run() {
                // The status text must equal one of these literals exactly, accents included; any
                // other text changes no colour and keeps the previous tint.
                if ( "Concluído!".equals( mTexto ) ) {
                    // From Lollipop on, an AppCompatTextView gets the framework tint. Otherwise
                    // the view is cast to AppCompatTextView for the support tint, so this path
                    // needs the view to be that type.
                    if ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) && ( mImagensSincronizadasStatus instanceof AppCompatTextView ) ) {
                        mImagensSincronizadasStatus.setBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Completado ) );
                    } else {
                        ( ( AppCompatTextView ) mImagensSincronizadasStatus ).setSupportBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Completado ) );
                    }
                } else if ( "Comunicação!".equals( mTexto ) ) {
                    if ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) && ( mImagensSincronizadasStatus instanceof AppCompatTextView ) ) {
                        mImagensSincronizadasStatus.setBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Comunicacao ) );
                    } else {
                        ( ( AppCompatTextView ) mImagensSincronizadasStatus ).setSupportBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Comunicacao ) );
                    }
                } else if ( "Verificando...".equals( mTexto ) ) {
                    if ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) && ( mImagensSincronizadasStatus instanceof AppCompatTextView ) ) {
                        mImagensSincronizadasStatus.setBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Verificando ) );
                    } else {
                        ( ( AppCompatTextView ) mImagensSincronizadasStatus ).setSupportBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Verificando ) );
                    }
                } else if ( "Download...".equals( mTexto ) || "Exportando...".equals( mTexto ) || "Inserindo...".equals( mTexto ) ) {
                    if ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) && ( mImagensSincronizadasStatus instanceof AppCompatTextView ) ) {
                        mImagensSincronizadasStatus.setBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Sincronizando ) );
                    } else {
                        ( ( AppCompatTextView ) mImagensSincronizadasStatus ).setSupportBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Sincronizando ) );
                    }
                } else if ( "Desabilitado!".equals( mTexto ) || "Parado!".equals( mTexto ) ) {
                    if ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) && ( mImagensSincronizadasStatus instanceof AppCompatTextView ) ) {
                        mImagensSincronizadasStatus.setBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Desabilitado ) );
                    } else {
                        ( ( AppCompatTextView ) mImagensSincronizadasStatus ).setSupportBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Desabilitado ) );
                    }
                }
            }
        } );
    }

    /**
     * The count is shown with the prefix, e.g. 12 becomes "Imagens sinc.: 12".
     */
    public void setImagemStatusTotal( final int mTotal ) {
        runOnUiThread( new Runnable() {
            @SuppressLint( "SetTextI18n" )
            public void run() {
                mImagensSincronizadasTotal.setText( "Imagens sinc.: " + mTotal );
            }
        } );
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Stops the update service and the timer when the screen leaves the foreground. A
        // cancelled Timer cannot schedule again, so a new one is needed to restart updates.
        if ( intentAtualizacao != null ) {
            stopService( intentAtualizacao );
        }
        if ( timerAtualiza != null ) {
            timerAtualiza.cancel();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The application context is passed so the stop call is not tied to this activity
        // instance.
        VerificaImportacao.stopService( getApplicationContext() );
        super.onDestroy();
    }

    private void importaServico() {
        // The activity is registered before the service starts so the service can report back to
        // this screen.
        VerificaImportacao.setActivity( this );
        VerificaImportacao.startService( getApplicationContext(), false, false );
    }

    /**
     * Builds and shows a yes/no dialog. Yes opens the store details page for the package named in
     * the URI; No only closes the dialog.
     */
    public static AlertDialog showDialog( final Activity act, String title, String message, String buttonYesString, String buttonNoString ) {
        AlertDialog.Builder builder = new AlertDialog.Builder( act );
        builder.setTitle( title );
        builder.setMessage( message );
        builder.setPositiveButton( buttonYesString, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) {
                Uri uri = Uri.parse( "market://details?id=com.google.zxing.client.android" );
                Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                try {
                    // Without an app that handles market: links the exception is swallowed and the
                    // dialog closes with no effect.
                    act.startActivity( intent );
                } catch ( ActivityNotFoundException anfe ) {
                }
            }
        } );
        builder.setNegativeButton( buttonNoString, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) {
            }
        } );
        // show() builds and displays the dialog; the returned instance lets the caller dismiss it.
        return builder.show();
    }

    /**
     * Sets each drawer item's enabled state and visibility from load-mode flags, per-client checks
     * and local table contents. It also refreshes the floating-button flags for client, sale and
     * CRM.
     */
    private void controlaBotoes() {
        // The local flag counts as on when the parameter is "1"; the company flag when it is "S"
        // for this company. Either one turns on load mode below.
        boolean lModoCargaLocal = BeeUtils.getParamLocalBol( "habilitamodocarga", "1", BeeDB.getDB3() );
        boolean lModoCargaEmpresa = BeeUtils.getParamEmpresaBol( "FL_HABILITA_MODO_CARGA", "S", BeeDB.getDB3_user(), xconfig.idEmpresa );
        Cursor curAux;
        // With an empty menu nothing changes, and the floating-button flags keep their previous
        // values.
        if ( mNavigationView.getMenu().size() > 0 ) {
            for ( int x = 0; x < mNavigationView.getMenu().size(); x++ ) {
                final MenuItem mMenuItem = mNavigationView.getMenu().getItem( x );
                switch ( mMenuItem.getItemId() ) {
                    case R.id.nav_cliente:
                        // Enabling depends only on whether the app is configured and is set apart
                        // from visibility, so a visible item can still be disabled.
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        // Hidden first, then shown only when load mode is off, the user database
                        // exists and CLIENTES has at least one row.
                        mMenuItem.setVisible( false );
                        if ( !lModoCargaLocal && !lModoCargaEmpresa && ( BeeDB.getDB3_user() != null ) && BeeUtils.tabelaExiste( BeeDB.getDB3_user(), "CLIENTES" ) ) {
                            curAux = BeeUtils.getCursor( "select * from CLIENTES", BeeDB.getDB3_user() );
                            if ( BeeUtils.getCursorValido( curAux ) ) {
                                if ( curAux.getCount() > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        // The client button follows the item's final visibility, so it is off
                        // whenever the item is hidden.
                        mEnabledFloatingActionButtonCliente = mMenuItem.isVisible();
                        break;
                    case R.id.nav_compromisso:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( false );
                        if ( !lModoCargaLocal && !lModoCargaEmpresa && ( BeeDB.getDB3_user() != null ) && BeeUtils.tabelaExiste( BeeDB.getDB3_user(), "COMPROMISSOS" ) ) {
                            curAux = BeeUtils.getCursor( "select * from compromissos", BeeDB.getDB3_user() );
                            if ( BeeUtils.getCursorValido( curAux ) ) {
                                if ( curAux.getCount() > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        break;
                    case R.id.nav_controlecaixa:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( BeeTnc.isKafDistribuidora() );
                        break;
                    case R.id.nav_crm:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        // CRM, product and sale are only ever hidden here, never shown. They keep
                        // the visibility they had before when no hide rule applies.
                        if ( lModoCargaLocal || lModoCargaEmpresa ) {
                            mMenuItem.setVisible( false );
                        }
                        if ( BeeTnc.isColixResiduos() || BeeTnc.isJRTransportes() ) {
                            mMenuItem.setVisible( false );
                        }
                        // Read after both hide rules so the CRM button matches the final state.
                        mEnabledFloatingActionButtonCRM = mMenuItem.isVisible();
                        break;
                    case R.id.nav_diarioobra:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( false );
                        if ( !lModoCargaLocal && !lModoCargaEmpresa && ( BeeDB.getDB3_user() != null ) && BeeUtils.tabelaExiste( BeeDB.getDB3_user(), "DIARIO_OBRA" ) ) {
                            curAux = BeeUtils.getCursor( "select * from DIARIO_OBRA", BeeDB.getDB3_user() );
                            if ( BeeUtils.getCursorValido( curAux ) ) {
                                if ( curAux.getCount() > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        break;
                    case R.id.nav_entrega_romaneio:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( false );
                        // Unlike most items, delivery does not check load mode. It only needs the
                        // ENTREGA table to have rows.
                        if ( ( BeeDB.getDB3_user() != null ) && BeeUtils.tabelaExiste( BeeDB.getDB3_user(), "ENTREGA" ) ) {
                            curAux = BeeUtils.getCursor( "select * from ENTREGA", BeeDB.getDB3_user() );
                            if ( BeeUtils.getCursorValido( curAux ) ) {
                                if ( curAux.getCount() > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        break;
                    case R.id.nav_entrega_canhoto:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        // Only the company-level load flag counts here, not the local one.
                        mMenuItem.setVisible( lModoCargaEmpresa );
                        break;
                    case R.id.nav_fechacarga:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( false );
                        // Closing a load needs load mode off, the company parameter set to "S" and
                        // a current load id above zero.
                        if ( !lModoCargaLocal && !lModoCargaEmpresa ) {
                            if ( ( BeeDB.getDB3_user() != null ) && BeeUtils.getParamEmpresaBol( "FL_CONTROLECAIXA_FECHACARGA", "S", BeeDB.getDB3_user() ) ) {
                                if ( BeeUtils.getParamEmpresaInt( "ID_CARGA_ATUAL", BeeDB.getDB3_user() ) > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        break;
                    case R.id.nav_manifestocoleta:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( false );
                        if ( !lModoCargaLocal && !lModoCargaEmpresa && ( BeeDB.getDB3_user() != null ) && BeeUtils.tabelaExiste( BeeDB.getDB3_user(), "MANIFESTOCOLETA" ) ) {
                            curAux = BeeUtils.getCursor( "select * from MANIFESTOCOLETA", BeeDB.getDB3_user() );
                            if ( BeeUtils.getCursorValido( curAux ) ) {
                                if ( curAux.getCount() > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        break;
                    case R.id.nav_obra:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( false );
                        if ( !lModoCargaLocal && !lModoCargaEmpresa && ( BeeDB.getDB3_user() != null ) && BeeUtils.tabelaExiste( BeeDB.getDB3_user(), "OBRA" ) ) {
                            curAux = BeeUtils.getCursor( "select * from OBRA", BeeDB.getDB3_user() );
                            if ( BeeUtils.getCursorValido( curAux ) ) {
                                if ( curAux.getCount() > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        break;
                    case R.id.nav_ordemcarga:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( false );
                        // Load order also ignores load mode and depends only on ORDEMCARGA having
                        // rows.
                        if ( ( BeeDB.getDB3_user() != null ) && BeeUtils.tabelaExiste( BeeDB.getDB3_user(), "ORDEMCARGA" ) ) {
                            curAux = BeeUtils.getCursor( "select * from ORDEMCARGA", BeeDB.getDB3_user() );
                            if ( BeeUtils.getCursorValido( curAux ) ) {
                                if ( curAux.getCount() > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        break;
                    case R.id.nav_ordemcompra:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( false );
                        if ( !lModoCargaLocal && !lModoCargaEmpresa && ( BeeDB.getDB3_user() != null ) && BeeUtils.tabelaExiste( BeeDB.getDB3_user(), "ORDEMCOMPRA" ) ) {
                            curAux = BeeUtils.getCursor( "select * from ORDEMCOMPRA", BeeDB.getDB3_user() );
                            if ( BeeUtils.getCursorValido( curAux ) ) {
                                if ( curAux.getCount() > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        break;
                    case R.id.nav_produto:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        if ( lModoCargaLocal || lModoCargaEmpresa ) {
                            mMenuItem.setVisible( false );
                        }
                        if ( BeeTnc.isColixResiduos() || BeeTnc.isJRTransportes() ) {
                            mMenuItem.setVisible( false );
                        }
                        break;
                    case R.id.nav_relatorio:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        // The report item is shown exactly when neither load-mode flag is on.
                        mMenuItem.setVisible( !( lModoCargaLocal || lModoCargaEmpresa ) );
                        break;
                    case R.id.nav_venda:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        if ( lModoCargaLocal || lModoCargaEmpresa ) {
                            mMenuItem.setVisible( false );
                        }
                        if ( BeeTnc.isColixResiduos() || BeeTnc.isJRTransportes() ) {
                            mMenuItem.setVisible( false );
                        }
                        // Read after both hide rules so the sale button matches the final state.
                        mEnabledFloatingActionButtonVenda = mMenuItem.isVisible();
                        break;
                }
            }
        }
    }

    /**
     * Writes cVersaoSistema into VERSAO the first time a new version runs. If the VERSAO table
     * does not exist, nothing is read or written.
     */
    private void copyDataBase() {
        String cRevisao = "";
        boolean lInsert = true;
        Cursor cursor;
        SQLiteDatabase dbSql = BeeDB.getDB3();
        if ( BeeUtils.tabelaExiste( dbSql, "VERSAO" ) ) {
            cursor = dbSql.rawQuery( "select * from VERSAO", null );
            cursor.moveToFirst();
            // On an empty table lInsert stays true and cRevisao stays empty, so the compare below
            // fails and a row is inserted. With a row, only the first row's REVISAO is read and
            // the row is updated.
            if ( !cursor.isAfterLast() ) {
                cursor.moveToFirst();
                cRevisao = BeeUtils.getCursorStr( cursor, "REVISAO" );
                lInsert = false;
            }
            cursor.close();
            // Stops when the stored revision already equals this version, e.g. "1.03" stored and
            // "1.03" here.
            if ( cRevisao.equals( cVersaoSistema ) ) {
                return;
            }
            // Write errors are ignored. The stored revision then still differs, so the next call
            // tries again.
            try {
                if ( lInsert ) {
                    dbSql.execSQL( "INSERT INTO VERSAO(REVISAO) VALUES('" + cVersaoSistema + "')" );
                } else {
                    // No WHERE clause, so every row in VERSAO gets the new revision.
                    dbSql.execSQL( "UPDATE VERSAO SET REVISAO='" + cVersaoSistema + "'" );
                }
            } catch ( Exception ignored ) {
            }
        }
    }
}
