package bee.mobile.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import bee.mobile.form.outros.MainActivity;

/**
 * Base das telas abertas por BeeUtils.navegacao dentro da MainActivity: guarda titulo, menu e botao
 * flutuante da tela (reaplicados em updateBarTitle quando ela volta ao topo) e o resultado que
 * execBeforeBack entrega ao fragmento alvo (setTargetFragment) ao voltar.
 */
public class BeeFragment extends Fragment {

    private String mTitulo;
    private String mSubTitulo;
    private int mIcone;
    private MainActivity.TIPO_MENU mTipoMenu;
    private boolean mExibirFab;
    private MainActivity.TIPO_FLOATING_ACTION_BUTTON mTipoFab;
    private boolean mForcarFab;

    /**
     * Leaving without setResult reports RESULT_CANCELED to the target.
     */
    private int mResultCode = Activity.RESULT_CANCELED;
    private Intent mResultData;

    public BeeFragment() {
    }

    private MainActivity getMain() {
        // Null when hosted by another Activity or detached; every call that goes through it is
        // then skipped.
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }

    public void onActivityCreated(Bundle savedInstanceState, String titulo) {
        // Empty subtitle, icon 0, current menu kept, no floating button.
        onActivityCreated(savedInstanceState, titulo, "", 0);
    }

    public void onActivityCreated(Bundle savedInstanceState, String titulo, String subTitulo) {
        onActivityCreated(savedInstanceState, titulo, subTitulo, 0);
    }

    public void onActivityCreated(Bundle savedInstanceState, String titulo, String subTitulo, int idIcone) {
        onActivityCreated(savedInstanceState, titulo, subTitulo, idIcone, null);
    }

    public void onActivityCreated(Bundle savedInstanceState, String titulo, String subTitulo, int idIcone, MainActivity.TIPO_MENU tipoMenu) {
        onActivityCreated(savedInstanceState, titulo, subTitulo, idIcone, tipoMenu, false, null);
    }

    public void onActivityCreated(Bundle savedInstanceState, String titulo, String subTitulo, int idIcone, MainActivity.TIPO_MENU tipoMenu,
                                  boolean exibirFab, MainActivity.TIPO_FLOATING_ACTION_BUTTON tipoFab) {
        onActivityCreated(savedInstanceState, titulo, subTitulo, idIcone, tipoMenu, exibirFab, tipoFab, false);
    }

    /**
     * Sem tipo de menu o menu atual fica; sem tipo de botao flutuante (null) o botao fica oculto.
     */
    public void onActivityCreated(Bundle savedInstanceState, String titulo, String subTitulo, int idIcone, MainActivity.TIPO_MENU tipoMenu,
                                  boolean exibirFab, MainActivity.TIPO_FLOATING_ACTION_BUTTON tipoFab, boolean forcarFab) {
        // Makes the lifecycle super call itself, so screens call this in place of
        // super.onActivityCreated.
        super.onActivityCreated(savedInstanceState);
        mTitulo = titulo;
        mSubTitulo = subTitulo;
        mIcone = idIcone;
        mTipoMenu = tipoMenu;
        // Shown only with a type; a null type hides the button even when exibirFab is true.
        mExibirFab = exibirFab && tipoFab != null;
        mTipoFab = tipoFab;
        mForcarFab = forcarFab;
        updateBarTitle();
    }

    /**
     * Reaplica na MainActivity o titulo, o menu e o botao flutuante desta tela.
     */
    public void updateBarTitle() {
        MainActivity main = getMain();
        if (main == null)
            return;
        // A null title leaves the bar as it is.
        if (mTitulo != null)
            main.setActionBarTitle(mTitulo, mSubTitulo, mIcone);
        if (mTipoMenu != null)
            main.setMenu(mTipoMenu);
        // Always applied, so a screen without a floating button hides the one left by the previous
        // screen.
        setVisibleFloatingAction(mExibirFab);
    }

    public void setActionBarTitle(String titulo) {
        mTitulo = titulo;
        // A plain title clears the subtitle and icon, so updateBarTitle won't bring back old ones.
        mSubTitulo = null;
        mIcone = 0;
        if (getMain() != null)
            getMain().setActionBarTitle(titulo);
    }

    public void setActionBarTitle(MainActivity.TIPO_MENU tipoMenu) {
        mTipoMenu = tipoMenu;
        if (getMain() != null && tipoMenu != null) {
            getMain().setMenu(tipoMenu);
            // setMenu(MENU_LATERAL) volta o botao flutuante ao modo de opcoes: reaplica o desta tela
            if (mTipoFab != null)
                setVisibleFloatingAction(mExibirFab);
        }
    }

    public void setActionBarTitle(String titulo, String subTitulo, int idIcone, MainActivity.TIPO_MENU tipoMenu) {
        mTitulo = titulo;
        mSubTitulo = subTitulo;
        mIcone = idIcone;
        mTipoMenu = tipoMenu;
        MainActivity main = getMain();
        if (main == null)
            return;
        // Unlike updateBarTitle, this does not reapply the floating button.
        main.setActionBarTitle(titulo, subTitulo, idIcone);
        if (tipoMenu != null)
            main.setMenu(tipoMenu);
    }

    public void setActionBarSubTitle(String subTitulo) {
        mSubTitulo = subTitulo;
        if (getMain() != null)
            getMain().setActionBarTitle(mTitulo, subTitulo, mIcone);
    }

    public void setVisibleSearch(boolean visivel) {
        MainActivity main = getMain();
        // Only once the search menu item exists.
        if (main != null && main.miPesquisar != null)
            main.setVisibleSearch(visivel);
    }

    public void setVisibleFloatingAction() {
        setVisibleFloatingAction(true);
    }

    /**
     * Mostra ou oculta o botao flutuante no modo desta tela; sem modo, o da MainActivity.
     */
    public void setVisibleFloatingAction(boolean visivel) {
        MainActivity main = getMain();
        if (main == null)
            return;
        if (mTipoFab != null)
            main.setVisibleFloatingAction(visivel, mTipoFab, mForcarFab, false);
        else
            main.setVisibleFloatingAction(visivel, mForcarFab, false);
    }

    public void setInvisibleFloatingAction() {
        setVisibleFloatingAction(false);
    }

    public void fragmentoVoltar() {
        if (getMain() != null)
            getMain().fragmentoVoltar();
    }

    public void fragmentoVoltar(String nomeBackStack) {
        if (getMain() != null)
            getMain().fragmentoVoltar(nomeBackStack);
    }

    public void fragmentoVoltarComResultado(int resultCode, Intent data) {
        // Stored before going back, because execBeforeBack, run by MainActivity during the back,
        // delivers it.
        setResult(resultCode, data);
        fragmentoVoltar();
    }

    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    /**
     * Guarda o resultado; ele e entregue ao fragmento alvo ao voltar (execBeforeBack).
     */
    public void setResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    /**
     * Chamado pela MainActivity antes de voltar; a tela impede a volta lancando uma excecao.
     * Entrega o resultado (mesmo sem setResult) ao fragmento que abriu esta tela.
     */
    public void execBeforeBack() {
        Fragment alvo = getTargetFragment();
        // Without a target fragment the result is dropped. Otherwise it is delivered on every
        // back, RESULT_CANCELED with null data by default.
        if (alvo != null)
            alvo.onActivityResult(getTargetRequestCode(), mResultCode, mResultData);
    }

    /**
     * Chamado pela MainActivity na tela que ficou no topo depois de voltar.
     */
    public void execAfterBack() {
    }

    // Metodos de Activity usados pelas telas
    public <T extends View> T findViewById(int id) {
        // This screen's view is searched first, so ids repeated in other fragments don't clash.
        // Before the view exists, the whole Activity is searched.
        if (getView() != null)
            return getView().findViewById(id);
        return getActivity() != null ? getActivity().<T>findViewById(id) : null;
    }

    /**
     * Intent novo com os argumentos da tela como extras (nao altera o Intent da Activity).
     */
    public Intent getIntent() {
        Intent intent = new Intent();
        // putExtras copies the entries, so changing this Intent doesn't change getArguments().
        if (getArguments() != null)
            intent.putExtras(getArguments());
        return intent;
    }

    public void overridePendingTransition(int enterAnim, int exitAnim) {
        if (getActivity() != null)
            getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    public void setRequestedOrientation(int orientacao) {
        if (getActivity() != null)
            getActivity().setRequestedOrientation(orientacao);
    }

    public Object getSystemService(String nome) {
        // requireActivity throws IllegalStateException when not attached, unlike the null-checked
        // helpers above.
        return requireActivity().getSystemService(nome);
    }

    public PackageManager getPackageManager() {
        return requireActivity().getPackageManager();
    }
}
