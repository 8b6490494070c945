import java.awt.Point;

import javax.swing.JPanel;

class PrintSettings extends JPanel
{
	public GraphCanvas mRef;
	float dashPhase = 0.0f;
	float[] dashPattern =
	{5.0f, 5.0f};
	private Point point;

	public PrintSettings(GraphCanvas ref, int n)
	{
		point = new Point();
		mRef = ref;

		setOpaque(false);


		// Save the existing state of the added field into the stack:
		// a copy with -1 as its second argument is inserted before the original
		FieldLayout e = (FieldLayout) mRef.editor.form.fields.elementAt(n);

		// The copy has -1 as its second argument and is inserted at n, so the original moves to n
		// + 1.
		FieldLayout tempStateEntry = new FieldLayout(e.kind, -1, e.left, e.top, e.width, e.height, e.text, e.localVar1, e.extra, e.localVar2);
		mRef.editor.form.fields.insertElementAt(tempStateEntry, n);
	}
}
