// Stand-in for Hishidama's zip ZipEntry: an entry's name.
package jp.hishidama.zip;

public class ZipEntry {
	final String name;

	public ZipEntry(String name) {
		this.name = name;
	}
}
