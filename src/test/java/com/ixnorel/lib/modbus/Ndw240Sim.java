/*
 * Runs the script with /dev/ttyACM<number> and the load as arguments; close() destroys the process
 * and waits for it to end.
 */
package com.ixnorel.lib.modbus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Runs the device stand-in, stubs/ndw240_sim.py, on a port that jSSC lists. */
public class Ndw240Sim implements AutoCloseable {

	public final String mPort;
	private final Process mProcess;

	public Ndw240Sim(int number, double load) throws IOException {
		mPort = "/dev/ttyACM" + number;
		mProcess = new ProcessBuilder("python3", "stubs/ndw240_sim.py", mPort, "" + load).start();
		// Blocks until the script prints its first line or closes its output.
		new BufferedReader(new InputStreamReader(mProcess.getInputStream())).readLine();
	}

	@Override
	public void close() throws InterruptedException {
		mProcess.destroy();
		mProcess.waitFor();
	}
}
