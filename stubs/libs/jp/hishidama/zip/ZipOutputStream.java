// Stand-in for Hishidama's zip ZipOutputStream: a password zip (ZipCrypto) written through zip4j.
package jp.hishidama.zip;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class ZipOutputStream {
	private final OutputStream out;
	private final Charset charset;
	private char[] password;
	private net.lingala.zip4j.io.outputstream.ZipOutputStream zip;

	public ZipOutputStream(OutputStream out, String encoding) {
		this.out = out;
		this.charset = Charset.forName(encoding);
	}

	public void setPassword(byte[] password) {
		this.password = new String(password, charset).toCharArray();
	}

	public void putNextEntry(ZipEntry entry) throws IOException {
		if (zip == null) {
			// finish() writes the zip's end without closing the caller's stream, as java.util.zip does
			zip = new net.lingala.zip4j.io.outputstream.ZipOutputStream(new FilterOutputStream(out) {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
				}

				@Override
				public void close() throws IOException {
					flush();
				}
			}, password, charset);
		} else {
			zip.closeEntry();
		}
		ZipParameters parameters = new ZipParameters();
		parameters.setFileNameInZip(entry.name);
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
		zip.putNextEntry(parameters);
	}

	public void write(byte[] b) throws IOException {
		zip.write(b);
	}

	public void finish() throws IOException {
		if (zip != null) {
			zip.close();
			zip = null;
		}
	}

	public void close() throws IOException {
		finish();
		out.close();
	}
}
