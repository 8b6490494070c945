/*
 * Holds a named, labelled group with two growable vectors, rows and values.
 */
import java.util.Vector;

class EntryGroup {
	public String name;
	public String label;
	public Vector rows;
	public Vector values;

	public EntryGroup(String name, String label) {
		this.name = name;
		this.label = label;
		this.rows = new Vector(12, 10);
		this.values = new Vector(12, 10);
	}
}
