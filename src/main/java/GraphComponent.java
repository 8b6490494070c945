import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The component that shows a 2D graph: it takes the place of the graph's control and paints
 * through Graph2d.paintGraph, which keeps the drawing in its offscreen image.
 */
class GraphComponent extends JComponent {
	Graph2d graph;

	GraphComponent(Graph2d graph) {
		this.graph = graph;
	}

	@Override
	protected void paintComponent(Graphics g) {
		graph.paintGraph(g);
	}
}
