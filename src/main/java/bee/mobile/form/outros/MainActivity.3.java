package bee.mobile.form.outros;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDex;

import bee.mobile.AtualizarNovoForm;
import bee.mobile.ConfiguracaoLocalForm;
import bee.mobile.ConfigurarForm;
import bee.mobile.R;
import bee.mobile.exception.MacAddressException;
import bee.mobile.form.cadastro.ControleCaixasCadForm;
import bee.mobile.form.cadastro.DiarioObraCadForm;
import bee.mobile.form.cadastro.EntregaRomaneioCadForm;
import bee.mobile.form.cadastro.FechamentoCargaForm;
import bee.mobile.form.cadastro.ObraCadForm;
import bee.mobile.form.cadastro.ObraCadForm_ItemOrcamento;
import bee.mobile.form.cadastro.ObraCadForm_ItemRequisicao;
import bee.mobile.form.cadastro.PedidoCadForm;
import bee.mobile.form.lista.ClientesForm;
import bee.mobile.form.lista.CompromissosLista;
import bee.mobile.form.lista.ContatosListaForm;
import bee.mobile.form.lista.ControleCaixasListaForm;
import bee.mobile.form.lista.DiarioObraListaForm;
import bee.mobile.form.lista.EntregaCanhotoListaForm;
import bee.mobile.form.lista.EntregaRomaneioListaForm;
import bee.mobile.form.lista.ManifestoColetaListaForm;
import bee.mobile.form.lista.ObraListaForm;
import bee.mobile.form.lista.OrdemCargaListaForm;
import bee.mobile.form.lista.OrdemCompraListaForm;
import bee.mobile.form.lista.PaginaFotos;
import bee.mobile.form.lista.PedidoListaForm;
import bee.mobile.form.lista.ProdutosForm;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.GPSTracker;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

/**
 * Main host activity: drives the navigation drawer, the options menu, the floating action buttons
 * and the fragment back stack for the forms it opens.
 */
@SuppressWarnings("ALL")
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Selects how the main floating button behaves: TP_EXIBIR_OPCOES toggles the two secondary
     * buttons, TP_FUNCAO_ADD hides all buttons and shows the menu items miInserir/miLeitor
     * instead, and fabClick dispatches "add" to the current fragment.
     */
    public enum TIPO_FLOATING_ACTION_BUTTON {
        TP_EXIBIR_OPCOES,
        TP_FUNCAO_ADD
    }

    public FloatingActionButton mFloatingActionButton;
    public FloatingActionButton mFloatingActionButtonNovoCliente;
    public FloatingActionButton mFloatingActionButtonNovaOperacao;

    public DrawerLayout mDrawer;

    public MenuItem miInserir;
    public MenuItem miLeitor;
    public MenuItem miPesquisar;

    private xConfig xconfig = null;
    private Context cnt = this;
    private GPSTracker gps = null;

    /**
     * Starts in option-display mode; onNavigationItemSelected resets it to this value on every
     * drawer selection.
     */
    public TIPO_FLOATING_ACTION_BUTTON mTipoFloatingActionButton = TIPO_FLOATING_ACTION_BUTTON.TP_EXIBIR_OPCOES;
    /**
     * These three flags gate which secondary buttons fabClick reveals; if all are false, the main
     * button only shows when forcar is passed.
     */
    public boolean mEnabledFloatingActionButtonCliente = true;
    public boolean mEnabledFloatingActionButtonVenda = true;
    public boolean mEnabledFloatingActionButtonCRM = true;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            mDrawer.openDrawer(Gravity.LEFT);
        } else if (id == R.id.action_desistalar) {
            // Uninstalling only starts after the user confirms; "cancel" does nothing and just
            // closes the dialog.
            DialogInterface.OnClickListener confirmar = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BeeUtils.desistalarApp(cnt);
                }
            };

            DialogInterface.OnClickListener cancelar = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { }
            };
            BeeMsg.showAlertYesNo(cnt, "Desinstalar aplicativo?", cancelar, confirmar);
        } else if (id == R.id.action_limparcache) {
            DialogInterface.OnClickListener confirmar = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BeeMsg.showToast(cnt, "O aplicativo pode ser finalizado...");
                    BeeMsg.showToast(cnt, "Reabra e reconfigure-o!");
                    // Data is only cleared when clearing the cache succeeds, because of the
                    // short-circuit &&; the toasts are shown first because the app may end during
                    // the clearing.
                    if (BeeUtils.limparCacheApp(cnt, null) && BeeUtils.limparDadosApp())
                        BeeMsg.showMessage(cnt, "Cache", "Cache/Dados limpos.");
                    else
                        BeeMsg.showMessage(cnt, "Cache", "Ocorreu um problema ao limpar cache/dados!");
                }
            };

            DialogInterface.OnClickListener cancelar = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { }
            };
            String msg = "Limpar cache/dados do aplicativo?";
            msg += "\n\nEsteja ciente que esse procedimento limpa todos os dados...";
            msg += "\n\nO aplicativo vai ser finalizado.\nApós finalizado reabra e reconfigure-o!";
            BeeMsg.showAlertYesNo(cnt, msg, cancelar, confirmar);
        } else if (id == R.id.action_mac) {
            // The success message is shown only when the whole sequence, including the clipboard
            // copy, ran without an exception; any failure shows the error text instead.
            boolean copiado = false;
            String guid = "";
            try {
                guid = BeeUtils.getGUID(cnt);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", guid);
                clipboard.setPrimaryClip(clip);
                BeeMsg.showShortToast(cnt, "GUID copiado(clipboard)!");
                copiado = true;
            } catch (MacAddressException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (copiado)
                BeeMsg.showMessage(cnt, "GUID", "Identificador do dispositivo: " + guid + "\n\nEste identificador é exclusivo da instalação deste aplicativo.\nSe reinstalar o aplicativo outro identificador será gerado.\nIsso não ocorre durante atualização do aplicativo.");
            else
                BeeMsg.showMessage(cnt, "GUID", "Ocorreu um problema a obter o identificador!");
        } else if (id == R.id.action_enviarbackup) {
            ProcurarFile(false);
        } else if (id == R.id.action_localizacao) {
            gps = new GPSTracker(this);
            // Nothing happens when no location is available. The explicit class name makes the
            // intent target the Maps app directly.
            if (gps.canGetLocation()) {
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();
                gps.getAccuracy();
                Toast.makeText(getApplicationContext(), "Sua localização - \nLat: " + latitude + "\nLong: " + longitude, Toast.LENGTH_LONG).show();
                // abre google maps com coordenada
                String url = "http://maps.google.com/maps?q="+latitude+","+longitude;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        }
        // The superclass is still called for every item, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    public void setVisibleFloatingAction(boolean visivel, boolean forcar, boolean outro) {
        setVisibleFloatingAction(visivel, mTipoFloatingActionButton, forcar, outro);
    }

    /**
     * Stores the mode before branching, so a later call to the three-argument overload reuses it.
     * Menu items may still be null before the options menu is created, hence the checks; the
     * buttons are assumed to be set.
     */
    public void setVisibleFloatingAction(boolean visivel, TIPO_FLOATING_ACTION_BUTTON tipoFloatingActionButton, boolean forcar, boolean outro) {
        mTipoFloatingActionButton = tipoFloatingActionButton;
        // sem forcar, so exibe se alguma das opcoes estiver habilitada
        boolean habilitado = forcar || mEnabledFloatingActionButtonCliente || mEnabledFloatingActionButtonVenda || mEnabledFloatingActionButtonCRM;
        if (mTipoFloatingActionButton == TIPO_FLOATING_ACTION_BUTTON.TP_EXIBIR_OPCOES) {
            if (miInserir != null)
                miInserir.setVisible(false);
            if (miLeitor != null)
                miLeitor.setVisible(false);

            // The icon is reset to "add" because fabClick swaps it to "minus" while the options
            // are open, and the secondary buttons start collapsed.
            mFloatingActionButton.setVisibility(habilitado && visivel ? View.VISIBLE : View.GONE);
            mFloatingActionButton.setImageResource(R.drawable.ic_float_add);
            mFloatingActionButtonNovaOperacao.setVisibility(View.GONE);
            mFloatingActionButtonNovoCliente.setVisibility(View.GONE);
        } else {
            if (miInserir != null)
                miInserir.setVisible(habilitado && visivel);
            if (miLeitor != null)
                miLeitor.setVisible(habilitado && visivel);

            // In add mode the action lives in the toolbar items, so every floating button is
            // hidden even when visivel is true.
            mFloatingActionButton.setVisibility(View.GONE);
            mFloatingActionButtonNovaOperacao.setVisibility(View.GONE);
            mFloatingActionButtonNovoCliente.setVisibility(View.GONE);
        }
    }

    public void setVisibleSearch(boolean visivel) {
        // Throws if the options menu has not been created yet, since miPesquisar is not
        // null-checked.
        miPesquisar.setVisible(visivel);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Bundle bundle;

        // Every drawer selection first collapses all floating buttons and returns to option mode;
        // the target form is expected to re-enable them through setVisibleFloatingAction.
        mFloatingActionButton.setVisibility(View.GONE);
        mFloatingActionButtonNovaOperacao.setVisibility(View.GONE);
        mFloatingActionButtonNovoCliente.setVisibility(View.GONE);
        mTipoFloatingActionButton = TIPO_FLOATING_ACTION_BUTTON.TP_EXIBIR_OPCOES;
        mFloatingActionButton.setImageResource(R.drawable.ic_float_add);

        switch (item.getItemId()) {
            case R.id.nav_configurar:
                // Each form receives the same xconfig under the key "CONFIG"; forms under
                // nav_venda and nav_produto also get "DIGITA" = "N".
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(ConfiguracaoLocalForm.class, bundle);
                break;
            case R.id.nav_sincronizar:
                AtualizarNovoForm.executa(MainActivity.this, xconfig, false);
                break;
            case R.id.nav_conexao:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(ConfigurarForm.class, bundle);
                break;
            case R.id.nav_cliente:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(ClientesForm.class, bundle);
                break;
            case R.id.nav_controlecaixa:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(ControleCaixasListaForm.class, bundle);
                break;
            case R.id.nav_crm:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(ContatosListaForm.class, bundle);
                break;
            case R.id.nav_entrega_romaneio:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(EntregaRomaneioListaForm.class, bundle);
                break;
            case R.id.nav_entrega_canhoto:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(EntregaCanhotoListaForm.class, bundle);
                break;
            case R.id.nav_manifestocoleta:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(ManifestoColetaListaForm.class, bundle);
                break;
            case R.id.nav_venda:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                bundle.putString("DIGITA", "N");
                BeeUtils.navegacao(PedidoListaForm.class, bundle);
                break;
            case R.id.nav_produto:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                bundle.putString("DIGITA", "N");
                BeeUtils.navegacao(ProdutosForm.class, bundle);
                break;
            case R.id.nav_compromisso:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(CompromissosLista.class, bundle);
                break;
            case R.id.nav_ordemcompra:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(OrdemCompraListaForm.class, bundle);
                break;
            case R.id.nav_ordemcarga:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(OrdemCargaListaForm.class, bundle);
                break;
            case R.id.nav_fechacarga:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(FechamentoCargaForm.class, bundle);
                break;
            case R.id.nav_obra:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(ObraListaForm.class, bundle);
                break;
            case R.id.nav_diarioobra:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(DiarioObraListaForm.class, bundle);
                break;
            case R.id.nav_relatorio:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(RelatoriosForm.class, bundle);
                break;
            case R.id.nav_dashboard:
                // Dashboard is opened without a bundle, and it is the only entry that turns the
                // main button back on right after navigating.
                BeeUtils.navegacao(DashboardForm.class);
                mFloatingActionButton.setVisibility(View.VISIBLE);
                break;
            case R.id.nav_sair:
                // Leaving only finishes this activity, and only after the user confirms; the
                // negative button just dismisses the dialog.
                new AlertDialog.Builder(this)
                    .setTitle("Sair")
                    .setMessage("Sair do aplicativo?")
                    .setCancelable(true)
                    .setNegativeButton("Não", null)
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
                break;
        }

        // The drawer is closed for every item, including ones not matched by the switch, and the
        // selection is always reported as handled.
        mDrawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Optional back-stack entry name for the next onBackPressed; when set, the pop removes that
     * entry and everything above it, and it is cleared after each pop.
     */
    public String mNomeBackStack;

    public void fragmentoVoltar() {
        onBackPressed();
    }

    /**
     * Sets the target name before delegating, so onBackPressed pops back past the named entry
     * instead of a single step.
     */
    public void fragmentoVoltar(String nome) {
        mNomeBackStack = nome;
        onBackPressed();
    }

    /**
     * Returns the fragment whose tag matches the top back-stack entry's name, or null when the
     * stack is empty or the entry has no name. Fragments must be added with tag equal to the entry
     * name, and the cast assumes every such fragment is a BeeFragment.
     */
    private BeeFragment getFragment() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            String lastTag = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
            if (lastTag != null) {
                Fragment frag = getSupportFragmentManager().findFragmentByTag(lastTag);
                if (frag != null) return (BeeFragment) frag;
            }
        }
        return null;
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    /**
     * Back handling: the top fragment may veto by throwing from execBeforeBack. Otherwise one
     * entry (or down to mNomeBackStack) is popped synchronously, and the fragment now on top
     * refreshes its title.
     */
    @Override
    public void onBackPressed() {
        boolean podeVoltar = true;
        BeeFragment fragment = getFragment();
        if (fragment != null) {
            try {
                fragment.execBeforeBack();
            } catch (Exception e) {
                e.printStackTrace();
                // An exception from execBeforeBack is how a form blocks navigation; in that case
                // nothing is popped and mNomeBackStack stays set for the next attempt.
                podeVoltar = false;
            }
        }
        if (podeVoltar) {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count > 0) {
                if (!BeeUtils.verificaVazio(mNomeBackStack)) {
                    // The immediate pop is needed so that getFragment below sees the new top of
                    // the stack, not the one being removed.
                    getSupportFragmentManager().popBackStackImmediate(mNomeBackStack, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else
                    getSupportFragmentManager().popBackStackImmediate();
                mNomeBackStack = null;

                fragment = getFragment();
                if (fragment != null)
                    fragment.updateBarTitle();
            } else {
                // With an empty back stack, the default behaviour takes over, which normally
                // finishes the activity.
                super.onBackPressed();
            }
            // After a pop, this runs for the newly exposed fragment; when nothing was popped it
            // runs for the fragment read before the back press, if any.
            if (fragment != null) {
                BeeUtils.esconderTeclado(fragment.getActivity(), fragment.getView());
                fragment.execAfterBack();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached so that classes in secondary dex
        // files load before anything else in the activity runs.
        MultiDex.install(this);
    }

    /**
     * Passes the reader action to the fragment in nav_host_fragment; fragments of other types
     * ignore it.
     */
    public void miLeitorClick() {
        Fragment fr = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (fr != null) {
            if (fr instanceof PedidoCadForm)
                ((PedidoCadForm) fr).abreLeitorCamera();
            else if (fr instanceof ProdutosForm)
                ((ProdutosForm) fr).abreLeitorCamera();
        }
    }

    public void remClick() {
        Fragment fr = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (fr != null) {
            if (fr instanceof PaginaFotos)
                ((PaginaFotos) fr).removerFotoSelecionada();
        }
    }

    /**
     * In option mode this toggles the secondary buttons, using NovaOperacao's visibility as the
     * open/closed state; in add mode it calls the add action of the current fragment.
     */
    public void fabClick() {
        switch (mTipoFloatingActionButton) {
            case TP_EXIBIR_OPCOES: {
                if (mFloatingActionButtonNovaOperacao.getVisibility() == View.VISIBLE) {
                    mFloatingActionButton.setImageResource(R.drawable.ic_float_add);
                    mFloatingActionButtonNovaOperacao.setVisibility(View.GONE);
                    mFloatingActionButtonNovoCliente.setVisibility(View.GONE);
                } else {
                    mFloatingActionButton.setImageResource(R.drawable.ic_float_menos);
                    // NovaOperacao is shown when sales or CRM are enabled, NovoCliente only when
                    // clients are enabled.
                    mFloatingActionButtonNovaOperacao.setVisibility(mEnabledFloatingActionButtonVenda || mEnabledFloatingActionButtonCRM ? View.VISIBLE : View.GONE);
                    mFloatingActionButtonNovoCliente.setVisibility(mEnabledFloatingActionButtonCliente ? View.VISIBLE : View.GONE);
                }
            } break;
            case TP_FUNCAO_ADD: {
                Fragment fr = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (fr != null) {
                    if (fr instanceof PedidoListaForm)
                        ((PedidoListaForm) fr).IncluirPedido();
                    else if (fr instanceof PedidoCadForm)
                        ((PedidoCadForm) fr).mostrarListaProdutos();
                    else if (fr instanceof ClientesForm)
                        ((ClientesForm) fr).inclui();
                    else if (fr instanceof ContatosListaForm)
                        ((ContatosListaForm) fr).novo();
                    else if (fr instanceof ObraCadForm)
                        ((ObraCadForm) fr).novoDiarioObra();
                    else if (fr instanceof ObraCadForm_ItemOrcamento)
                        ((ObraCadForm_ItemOrcamento) fr).novo();
                    else if (fr instanceof ObraCadForm_ItemRequisicao)
                        ((ObraCadForm_ItemRequisicao) fr).novo();
                    else if (fr instanceof DiarioObraListaForm)
                        ((DiarioObraListaForm) fr).novo();
                    else if (fr instanceof DiarioObraCadForm)
                        ((DiarioObraCadForm) fr).novo();
                    else if (fr instanceof PaginaFotos) {
                        // For a photo page, the attachment goes to the form that opened it, looked
                        // up by a tag equal to its class's full name; that form must still be in
                        // the manager under that tag.
                        PaginaFotos frx = (PaginaFotos)fr;
                        if (frx.getTipoImagem() == PaginaFotos.TIPO_IMAGEM.PEDIDO)
                            ((PedidoCadForm)getSupportFragmentManager().findFragmentByTag("bee.mobile.form.cadastro.PedidoCadForm")).anexo();
                        else if (frx.getTipoImagem() == PaginaFotos.TIPO_IMAGEM.CONTROLE_DE_CAIXA)
                            ((ControleCaixasCadForm)getSupportFragmentManager().findFragmentByTag("bee.mobile.form.cadastro.ControleCaixasCadForm")).anexo();
                        else if (frx.getTipoImagem() == PaginaFotos.TIPO_IMAGEM.ENTREGADOCUMENTO)
                            ((EntregaRomaneioCadForm)getSupportFragmentManager().findFragmentByTag("bee.mobile.form.cadastro.EntregaRomaneioCadForm")).anexo();
                    }
                }
            } break;
        }
    }
}
