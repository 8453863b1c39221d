/*
 * Tests the updater against a local HTTP server that serves files from stubs/updates by request
 * path, with the updater pointed at it through the ixnorel.update.url system property.
 */
package com.ixnorel.lib.updater;

import static org.junit.Assert.*;

import com.ixnorel.lib.common.Version;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class UpdaterTest {

	@Test
	public void releaseFetchedFromTheUpdateServerStandIn() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress to build the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = Files.readAllBytes(Path.of("stubs/updates", exchange.getRequestURI().getPath()));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("ixnorel.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		assertArrayEquals(new String[] {"2.7", "ndw240-tool-2.7.txt"},
				Updater.getNewerRelease("POWERMASTER-NDW240-LUTZE.xml", new Version(2, 6)));
		assertNull(Updater.getNewerRelease("POWERMASTER-DC240-NB.xml", new Version(2, 7)));
		// Versions compare numerically, so 2.10 ranks above 2.9.
		assertTrue(Version.parse("2.10").compareTo(new Version(2, 9)) > 0);
		server.stop(0);
		// Runs after the server is stopped and expects false.
		assertFalse(Updater.checkForUpdate("POWERMASTER-NDW240.xml", new Version(2, 6)));
	}
}
