/*
 * Lists the phone's paired Bluetooth devices and hands the tapped one back to the screen that
 * opened the list. onCreateView supplies a bare ListView. onActivityCreated fills it, keeping the
 * devices in dispositivos and their labels in a separate list at the same positions. The click
 * handler reads the device at the tapped position and passes the result Intent to
 * fragmentoVoltarComResultado.
 */
package bee.mobile.form.outros;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.comunicacao.Bluetooth;

/**
 * Paired Bluetooth devices. A tap returns, with result code 10, "is_connected" (YES while the
 * device is still paired, else NO), "MAC" and "NAME" to the screen that opened the list, which
 * then connects to it.
 */
public class ListaDispositivosBluetooth extends BeeFragment {

    private final Bluetooth mBth = new Bluetooth();
    /**
     * Runs parallel to the adapter's label list: entry i here is row i on screen, which the click
     * handler depends on.
     */
    private final ArrayList<BluetoothDevice> dispositivos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(inflater.getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState, "Dispositivos Bluetooth", "Dispositivos pareados", 0, MainActivity.TIPO_MENU.MENU_BACK);

        ArrayList<String> nomes = new ArrayList<>();
        // When Enable() returns false no device is read, so the list stays empty and the toast
        // below is shown.
        if (mBth.Enable()) {
            for (BluetoothDevice d : mBth.GetBondedDevices()) {
                dispositivos.add(d);
                nomes.add(d.getName() + "\n" + d.getAddress());
            }
        }
        if (dispositivos.isEmpty()) {
            BeeMsg.showToast(getActivity(), "Nenhum dispositivo pareado!");
        }

        // getView() returns the ListView created in onCreateView, so the cast holds.
        ListView lista = (ListView) getView();
        lista.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, nomes));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes dispositivos directly because the labels were added in the
                // same order as the devices.
                BluetoothDevice d = dispositivos.get(position);
                Intent resultado = new Intent();
                resultado.putExtra("is_connected", d.getBondState() == BluetoothDevice.BOND_BONDED ? "YES" : "NO");
                resultado.putExtra("MAC", d.getAddress());
                resultado.putExtra("NAME", d.getName());
                fragmentoVoltarComResultado(10, resultado);
            }
        });
    }
}
