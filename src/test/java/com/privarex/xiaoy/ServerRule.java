package com.privarex.xiaoy;

import com.privarex.xiaoy.gameserver.GameServer;

import java.net.BindException;

import org.junit.rules.ExternalResource;

/** The game server stand-in on its port for one test; stop() takes it away mid-test. */
public class ServerRule extends ExternalResource {

    private GameServer server;

    /** Waits while another run holds the port. */
    @Override
    protected void before() throws Throwable {
        for (int i = 0;; i++) {
            try {
                server = GameServer.start(8888);
                return;
            } catch (BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
