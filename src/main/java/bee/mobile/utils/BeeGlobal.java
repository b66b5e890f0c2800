/*
 * Keeps one shared object, created on first request, that carries the FragmentManager passed to
 * setFragmentManager.
 */
package bee.mobile.utils;

import androidx.fragment.app.FragmentManager;

/**
 * Dados globais da aplicacao: o FragmentManager da MainActivity, usado por BeeUtils.navegacao.
 */
public class BeeGlobal {

    private static BeeGlobal instance;

    private FragmentManager fragmentManager;

    public static synchronized BeeGlobal getInstance() {
        // synchronized keeps two threads from each creating their own instance.
        if (instance == null)
            instance = new BeeGlobal();
        return instance;
    }

    public FragmentManager getFragmentManager() {
        // Null until setFragmentManager has been called.
        return fragmentManager;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
