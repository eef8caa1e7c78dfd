/*
 * Everything starts in onServiceConnected, which runs after the bindService call in onCreate. From
 * then on, every service message arrives on the main thread at meshHandler, which logs it and
 * starts an association for the first discovery only.
 */
package com.calterex.mesh;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

/**
 * The example of the mesh library: binds MeshService, shows each message it sends, sets a network
 * pass phrase, connects a bridge with autoConnect, turns device discovery on and associates the
 * first device it discovers.
 */
public class MeshExampleActivity extends Activity
{
    private TextView log;
    private MeshService meshService;
    /**
     * Set on the first discovery and never cleared, so at most one association is started in the
     * activity's life.
     */
    private boolean associating = false;

    private final Handler meshHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(final Message msg)
        {
            log.append("message " + msg.what + ": " + msg.getData() + "\n");

            if (msg.what == MeshService.MESSAGE_DEVICE_DISCOVERED && !associating && meshService != null)
            {
                associating = true;
                // No authorization code is given, only the device's hash from the discovery
                // message.
                meshService.associateDevice(msg.getData().getInt(MeshService.EXTRA_UUIDHASH_31), 0, false);
            }
        }
    };

    private final ServiceConnection connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder binder)
        {
            meshService = ((MeshService.LocalBinder)binder).getService();
            meshService.setHandler(meshHandler);
            meshService.setNetworkPassPhrase("example network pass phrase");
            // In the argument order of LeBearer.autoConnect: one bridge, 5000 ms scans, 1000 ms
            // between them, three attempts.
            meshService.autoConnect(1, 5000, 1000, 3);
            meshService.setDeviceDiscoveryFilterEnabled(true);
        }

        @Override
        public void onServiceDisconnected(final ComponentName name)
        {
            // The handler checks for null, so no association is started after this.
            meshService = null;
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        log = new TextView(this);
        setContentView(log);
        bindService(new Intent(this, MeshService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy()
    {
        // Releases the binding made in onCreate.
        unbindService(connection);
        super.onDestroy();
    }
}
