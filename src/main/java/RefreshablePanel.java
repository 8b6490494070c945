import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLJPanel;

/**
 * The local 3D drawing panel that a Graph3d puts in place of its control: an OpenGL panel
 * whose drawing is done by the view's GlRenderer and whose mouse events go to the view.
 */
class RefreshablePanel extends GLJPanel implements GLEventListener {
	Graph3d graph;

	RefreshablePanel(Graph3d graph) {
		super(new GLCapabilities(GLProfile.get(GLProfile.GL2)));
		this.graph = graph;
		addGLEventListener(this);
		addMouseListener(graph);
		addMouseMotionListener(graph);
	}

	/** Draws the view again. */
	void refresh() {
		repaint();
	}

	@Override
	public void init(GLAutoDrawable drawable) {
		graph.renderer.init();
	}

	@Override
	public void dispose(GLAutoDrawable drawable) {
		graph.renderer.dispose();
	}

	@Override
	public void display(GLAutoDrawable drawable) {
		graph.renderer.draw();
	}

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
		graph.renderer.setTarget(width, height);
	}
}
