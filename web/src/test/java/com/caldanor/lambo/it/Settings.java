package com.caldanor.lambo.it;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Edits a properties file that the app reads on each call (plantform.properties and the like); close() puts it back.
 */
public class Settings implements Closeable {
	private final Path file;
	/**
	 * Bytes as first read, so close() restores the file exactly even after several set() calls.
	 */
	private final byte[] original;

	private Settings(Path file) throws IOException {
		this.file = file;
		this.original = Files.readAllBytes(file);
	}

	/** a file of the class path of this JVM (the in-process Spring context) */
	public static Settings inProcess(String name) throws Exception {
		return new Settings(Paths.get(Settings.class.getResource("/" + name).toURI()));
	}

	/** a file of the war running in Jetty */
	public static Settings jetty(String name) throws IOException {
		// lambo.webapp must name the unpacked war that Jetty serves.
		return new Settings(Paths.get(System.getProperty("lambo.webapp"), "WEB-INF/classes", name));
	}

	public Settings set(String key, Object value) throws IOException {
		// ISO-8859-1 maps each byte to one char, so bytes this method does not touch are written
		// back unchanged.
		String text = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
		String line = key + "=" + value;
		// Dots are escaped so the key matches literally. An existing line is replaced; otherwise
		// the line is appended. Example: set("sso.switch", 1) turns sso.switch=0 into
		// sso.switch=1.
		text = text.matches("(?s)(.*\n)?" + key.replace(".", "\\.") + "=.*") ? text.replaceAll("(?m)^" + key.replace(".", "\\.") + "=.*$", line) : text + "\n" + line + "\n";
		Files.write(file, text.getBytes(StandardCharsets.ISO_8859_1));
		return this;
	}

	public void close() throws IOException {
		Files.write(file, original);
	}
}
