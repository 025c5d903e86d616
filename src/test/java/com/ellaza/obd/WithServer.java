/*
 * Base for tests that run the SDK against a local ObdServer. Before each test it copies the
 * server-data.json resource into the app cache, starts the server on that copy, initialises the
 * SDK and points Manager at the server's host. After each test it cleans up Manager and then
 * closes the server.
 */
package com.ellaza.obd;

import com.ellaza.standin.ObdServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;

/** Runs the SDK against the OBD server stand-in, started with the test data file. */
public abstract class WithServer extends SdkTest {
	protected ObdServer server;

	@Before
	public void startServer() throws Exception {
		File data = new File(app.getCacheDir(), "server-data.json");
		InputStream in = getClass().getResourceAsStream("/server-data.json");
		// REPLACE_EXISTING overwrites a copy left in the cache by an earlier test; without it
		// Files.copy throws FileAlreadyExistsException.
		Files.copy(in, data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		server = new ObdServer(data, 0);
		initSdk();
		Manager.getInstance().setObdServerHost(server.host());
	}

	@After
	public void stopServer() {
		Manager.getInstance().cleanup();
		server.close();
	}

	protected void login(String account) throws InterruptedException {
		UserCenter.getInstance().login(account, "secret");
		await(Manager.Event.loginSucc);
	}

	protected UserCar[] queryCars() throws InterruptedException {
		Manager.getInstance().queryRemoteUserCar();
		return (UserCar[]) await(Manager.Event.queryCarSucc);
	}
}
