/*
 * Drives the example activity end to end under Robolectric. The real MeshService is created and
 * registered, so the activity's bind receives its binder. The activity's one LE scan callback is
 * fed a bridge advert and then a device's UUID advert, while MeshServiceTest's helpers play the
 * bridge's GATT side. Progress is read only from the activity's on-screen log, polled with
 * awaitText.
 */
package com.calterex.mesh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the mesh example: MeshExampleActivity binds MeshService, connects the bridge that
 * Robolectric's shadows play when it advertises, discovers StandInMeshDevice and associates it.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshExampleActivityTest
{
    private static void awaitText(final TextView log, final String text) throws InterruptedException
    {
        // Polls up to 500 times with 10 ms sleeps, about five seconds in all. Each round idles the
        // paused main looper so messages posted to it are delivered. The assertion after the loop
        // prints the log when the text never came.
        for (int i = 0; i < 500 && !log.getText().toString().contains(text); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(log.getText() + " lacks " + text, log.getText().toString().contains(text));
    }

    @Test
    public void exampleBindsConnectsABridgeAndAssociatesTheDeviceItDiscovers() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ServiceController<MeshService> service = Robolectric.buildService(MeshService.class).create();
        // Hands the service's binder to any bind for MeshService's component, which is how the
        // activity gets it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MeshService.class), service.get().onBind(new Intent()));

        ActivityController<MeshExampleActivity> activity = Robolectric.buildActivity(MeshExampleActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The log is taken to be the first child of the content view.
        TextView log = (TextView)((ViewGroup)activity.get().findViewById(android.R.id.content)).getChildAt(0);
        // Expects the activity to have started exactly one LE scan.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();

        BluetoothDevice bridgeDevice = adapter.getRemoteDevice("00:11:22:33:EE:01");
        scan.onLeScan(bridgeDevice, -50, MeshServiceTest.BRIDGE_ADVERT);
        BluetoothGatt gatt = MeshServiceTest.bridge(bridgeDevice, true);
        // The activity logs each message as "message", its number and a colon, so this waits for
        // LE_CONNECTED.
        awaitText(log, "message " + MeshService.MESSAGE_LE_CONNECTED + ":");

        StandInMeshDevice device = new StandInMeshDevice(UUID.randomUUID(), 0);
        // Taken before the device advert, so awaitWrite below returns only a packet written after
        // it, the one the device then answers.
        byte[] connected = shadowOf(gatt).getLatestWrittenBytes();
        scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:EE:02"), -60, device.getUuidAdvert());
        awaitText(log, "message " + MeshService.MESSAGE_DEVICE_DISCOVERED + ":");
        MeshServiceTest.notify(gatt, device.answer(MeshServiceTest.awaitWrite(gatt, connected)));
        awaitText(log, "message " + MeshService.MESSAGE_DEVICE_ASSOCIATED + ":");
        // The association log line carries the hash extra as name=value.
        assertTrue(log.getText().toString().contains(MeshService.EXTRA_UUIDHASH_31 + "=" + device.getHash()));

        activity.destroy();
        service.destroy();
    }
}
