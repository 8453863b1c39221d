/*
 * Checks a release file on the update site and, if it names a newer version, asks the user and
 * downloads the named file into the home directory. getNewerRelease parses the XML, compares its
 * version element with the running version and returns the version text and file name, or null.
 * The base URL comes from the ixnorel.update.url system property, and any failure during the check
 * or download makes checkForUpdate return false.
 */
package com.ixnorel.lib.updater;

import com.ixnorel.lib.common.Version;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/** Checks the update site for a newer release and downloads it if the user wants. */
public class Updater {

	/** Offer the release if it is newer, and download it on yes. */
	public static boolean checkForUpdate(String releaseFileName, Version swVersion) {
		try {
			String[] release = getNewerRelease(releaseFileName, swVersion);
			if (release == null || JOptionPane.showConfirmDialog(null, "Version " + release[0]
					+ " is available. Download it?", "Update", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return false;
			}
			Path target = Path.of(System.getProperty("user.home"), release[1]);
			try (InputStream in = open(release[1])) {
				Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
			}
			JOptionPane.showMessageDialog(null, "Version " + release[0] + " is downloaded to " + target
					+ ". Install it, then start the tool again.");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Fetch the release file. */
	static String[] getNewerRelease(String releaseFileName, Version swVersion) throws Exception {
		try (InputStream in = open(releaseFileName)) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			String version = doc.getElementsByTagName("version").item(0).getTextContent();
			// Returns version and file name as a two-element array only when strictly newer; an
			// equal or older version gives null.
			return Version.parse(version).compareTo(swVersion) > 0
					? new String[] {version, doc.getElementsByTagName("file").item(0).getTextContent().trim()} : null;
		}
	}

	private static InputStream open(String fileName) throws IOException {
		URLConnection connection = new URL(System.getProperty("ixnorel.update.url", "https://www.ixnorel.com/updates/")
				+ fileName).openConnection();
		// Three-second connect and read limits keep a check from hanging long when the site is
		// unreachable.
		connection.setConnectTimeout(3000);
		connection.setReadTimeout(3000);
		return connection.getInputStream();
	}
}
