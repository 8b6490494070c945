import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Holds per-slot GL shader sources and ids, and turns mouse drags into zoom, pan and rotation on
 * the GraphCanvas.
 */
class GlRenderer {

    /**
     * Slot count and mode constants; every per-slot array below is sized by SLOT_COUNT.
     */
    static int SLOT_COUNT = 7, MODE_NONE = 0, MODE_FLAT = 1, MODE_PACKED = 2, MODE_TEXTURE = 3, MODE_GRADIENT = 4, MODE_LONG = 5, MODE_LAST = 6;

    static float ZOOM_SCALE = 100;

    static boolean enabled = false;
    static int activeIndex = 0;
    static boolean allowDrag = false;

    static final String FRAG_COLOR_VERTEX = "#ifdef GL_ES \n"
            + "precision mediump float; \n"
            + "precision mediump int; \n"
            + "#endif \n"
            + "varying vec4 vColor;      \n"
            + "void main(void) {         \n"
            + "   gl_FragColor = vColor; \n"
            + "}                         \n";

    static final String FRAG_UNIFORM_COLOR = "#ifdef GL_ES \n"
            + "precision mediump float; \n"
            + "precision mediump int; \n"
            + "#endif \n"
            + "uniform vec3 uColor;      \n"
            + "void main(void) {         \n"
            + "   gl_FragColor = vec4(uColor, 1.0); \n"
            + "}                         \n";

    /**
     * Splits a depth in 0..1 across the four colour channels at 1/255 steps, each channel keeping
     * the fraction the one before it loses, so depth survives an 8-bit-per-channel target.
     */
    static final String FRAG_PACK_DEPTH = "vec4 pack (float depth)   \n"
            + "{                         \n"
            + "const vec4 bias = vec4(1.0 / 255.0,\n"
            + "\t\t\t1.0 / 255.0,\n"
            + "\t\t\t1.0 / 255.0,\n"
            + "\t\t\t0.0);\n"
            + "float r = depth;\n"
            + "float g = fract(r * 255.0);\n"
            + "float b = fract(g * 255.0);\n"
            + "float a = fract(b * 255.0);\n"
            + "vec4 colour = vec4(r, g, b, a);\n"
            + "return colour - (colour.yzww * bias);\n"
            + "}\n"
            + "uniform float  zoomfactor;       \n"
            + "void main(void) {         \n"
            + "gl_FragColor = pack((gl_FragCoord.z-0.5+zoomfactor)/(2.0*zoomfactor));\n"
            + "}                         \n";

    static final String VERT_COLORED = "#ifdef GL_ES \n"
            + "precision mediump float; \n"
            + "precision mediump int; \n"
            + "#endif \n"
            + "attribute vec3 aVertexPosition;  \n"
            + "attribute vec4 aVertexColor;     \n"
            + "uniform mat4 uMVMatrix;          \n"
            + "uniform mat4 uPMatrix;           \n"
            + "varying vec4 vColor;             \n"
            + "void main(void) {                \n"
            + "gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPosition, 1.0); \n"
            + "vColor = aVertexColor;           \n"
            + "}                                \n";

    static final String VERT_PLAIN = "#ifdef GL_ES \n"
            + "precision mediump float; \n"
            + "precision mediump int; \n"
            + "#endif \n"
            + "attribute vec3 aVertexPosition;  \n"
            + "uniform mat4 uMVMatrix;          \n"
            + "uniform mat4 uPMatrix;           \n"
            + "void main(void) {                \n"
            + "gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPosition, 1.0); \n"
            + "}                                \n";

    static final String VERT_ZOOM_DEPTH = "#ifdef GL_ES \n"
            + "precision mediump float; \n"
            + "precision mediump int; \n"
            + "#endif \n"
            + "attribute vec3 aVertexPosition;  \n"
            + "uniform mat4 uMVMatrix;          \n"
            + "uniform mat4 uPMatrix;           \n"
            + "uniform float  zoomfactor;       \n"
            + "varying vec4 vColor;             \n"
            + "void main(void) {                \n"
            + "gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPosition, 1.0); \n"
            + "float x = (aVertexPosition.x + 1.0)/2.0;   \n"
            + "float y = (aVertexPosition.y + 1.0)/2.0;   \n"
            + "float z = (aVertexPosition.z + 1.0)/2.0;   \n"
            + "float w = (gl_Position.z + 1.0)/2.0;       \n"
            //	gl_Position.z is not 0..1 in vertex shader
            + "vColor = vec4(x,y,z,w);                    \n"
            + "}                                \n";

    static final String VERT_PLAIN_ALT = "#ifdef GL_ES \n"
            + "precision mediump float; \n"
            + "precision mediump int; \n"
            + "#endif \n"
            + "attribute vec3 aVertexPosition;  \n"
            + "uniform mat4 uMVMatrix;          \n"
            + "uniform mat4 uPMatrix;           \n"
            + "void main(void) {                \n"
            + "gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPosition, 1.0); \n"
            + "}                                \n";

    static final String FRAG_TEXTURE_VALUE = "varying float vValue;  \n"
            + "uniform sampler2D Texture;  \n"
            + "void main(void) {         \n"
            + "vec2 texcoord1 = vec2(vValue, 0.5);    \n"
            + "vec4 tcol1 = texture2D(Texture, texcoord1); \n"
            + "gl_FragColor = tcol1; \n"
            + "}                         \n";

    static final String VERT_VALUE = "attribute vec3 aVertexPosition;  \n"
            + "attribute float aValue;          \n"
            + "uniform mat4 uPMatrix;           \n"
            + "uniform mat4 uMVMatrix;          \n"
            + "varying float vValue;            \n"
            + "void main(void) {                \n"
            + "   gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPosition, 1.0); \n"
            + "   vValue = aValue;   \n"
            + "}                                \n";

    /**
     * Fully transparent texels are discarded, so they write neither colour nor depth.
     */
    static final String FRAG_TEXTURE_ALPHA = "varying vec4 vColor;        \n"
            + "varying vec2 vTexCoordOut;  \n"
            + "uniform sampler2D Texture;  \n"
            + "void main(void) {           \n"
            + "vec4 tcol = texture2D(Texture, vTexCoordOut); \n"
            + "if(tcol.w == 0.0){\n"
            + "discard; \n"
            + "} else {\n"
            + "gl_FragColor = tcol.w*vColor; \n" // color texture RGB from uniform
            // and texture's W
            + "}\n"
            + "}                         \n";

    static final String VERT_TEXTURED_TINT = "attribute vec3 aVertexPosition;  \n"
            + "attribute vec2 aTexCoordIn;      \n"
            + "uniform mat4 uPMatrix;           \n"
            + "uniform vec4 uTexColor;          \n"
            + "varying vec4 vColor;             \n"
            + "varying vec2 vTexCoordOut;       \n"
            + "void main(void) {                \n"
            + "   gl_Position = uPMatrix * vec4(aVertexPosition, 1.0); \n"
            + "   vColor = uTexColor;           \n"
            + "   vTexCoordOut = aTexCoordIn;   \n"
            + "}                                \n";

    static final String FRAG_TEXTURE = "varying vec2 vTexCoordOut;  \n"
            + "uniform sampler2D Texture;  \n"
            + "void main(void) {           \n"
            + "vec4 tcol = texture2D(Texture, vTexCoordOut); \n"
            + "if(tcol.w == 0.0){\n"
            + "discard; \n"
            + "} else {\n"
            + "gl_FragColor = tcol; \n"
            + "}\n"
            + "}                         \n";

    static final String VERT_TEXTURED = "attribute vec3 aVertexPosition;  \n"
            + "attribute vec2 aTexCoordIn;      \n"
            + "uniform mat4 uPMatrix;           \n"
            + "varying vec2 vTexCoordOut;       \n"
            + "void main(void) {                \n"
            + "   gl_Position = uPMatrix * vec4(aVertexPosition, 1.0); \n"
            + "   vTexCoordOut = aTexCoordIn;   \n"
            + "}                                \n";

    /**
     * Both arrays are indexed by slot, so entry i of FRAG_SOURCES pairs with entry i of
     * VERT_SOURCES; keep them in the same order and of length SLOT_COUNT.
     */
    static final String FRAG_SOURCES[] = {
            FRAG_COLOR_VERTEX, FRAG_UNIFORM_COLOR, FRAG_COLOR_VERTEX, FRAG_PACK_DEPTH,
            FRAG_TEXTURE_VALUE, FRAG_TEXTURE_ALPHA, FRAG_TEXTURE,
    };

    static final String VERT_SOURCES[] = {
            VERT_COLORED, VERT_PLAIN, VERT_ZOOM_DEPTH, VERT_PLAIN_ALT, VERT_VALUE,
            VERT_TEXTURED_TINT, VERT_TEXTURED
    };

    /**
     * A full-screen quad at z just under 1, so it sits behind nearly all other geometry without
     * being clipped at the far plane.
     */
    static float QUAD_VERTICES[] = new float[]{
            -1.0f, -1.0f, 0.9999f, 1.0f, -1.0f, 0.9999f, 1.0f, 1.0f, 0.9999f, -1.0f, 1.0f,
            0.9999f
    };

    static short[] SHORT_INDICES = new short[]{
            0, 1, 2, 3
    };

    public IntBuffer intBuffer;
    public BufferedImage image;
    public int pixels[];

    int viewportWidth, lastIndex;

    int[]
            ids = new int[SLOT_COUNT],
    textureIds = new int[SLOT_COUNT],
    bufferIds = new int[SLOT_COUNT],
    programIds = new int[SLOT_COUNT],
    attribLocations = new int[SLOT_COUNT],
    uniformLocations = new int[SLOT_COUNT],
    colorLocations = new int[SLOT_COUNT],
    depthLocations = new int[SLOT_COUNT],
    sizes = new int[SLOT_COUNT];
    int[][] slotFlags = new int[SLOT_COUNT][1];
    int state = 0;
    int phase = 0;
    FloatBuffer vertexBuffer = null, colorBuffer = null;
    GraphCanvas context;

    int pressX = -1, pressY = -1;
    long lastEventTime = -1;

    public GlRenderer(GraphCanvas graphCanvas) {
        this.context = graphCanvas;

        int i = 0;
        // -1 marks every slot as not yet created; ids alone start at 0.
        for (i = 0; i < SLOT_COUNT; i++) {
            ids[i] = 0;
            slotFlags[i][0] = programIds[i] = bufferIds[i] = textureIds[i] = attribLocations[i] = uniformLocations[i] = colorLocations[i] = depthLocations[i] = sizes[i] = -1;
        }
        lastIndex = -1;
        phase = state = 0;
    }

    public void reset() {
    }

    void init() {
    }

    void dispose() {
    }

    void onHover() {

    }

    public void release() {
    }

    void setTarget(int width, int height) {
        // Stores the size only when it changes; nothing else happens here.
        if (context.width == width && context.height == height) {
            return;
        }
        context.width = width;
        context.height = height;
    }

    void dragZoom(int mx, int my) {
        // Only the larger of the two axis moves counts, and its sign picks the direction.
        int dx = mx - context.lastPoint.x;
        int dy = my - context.lastPoint.y;
        int move = Math.abs(dx) > Math.abs(dy) ? dx : dy;
        if (move == 0) {
            return;
        }
        if (move > 0) {
            // Every step scales zoom by 5%, so it stays positive; dragging forward and back once
            // leaves 0.9975 of the old zoom rather than the exact start.
            context.zoom -= context.zoom * .05f;
        } else {
            context.zoom += context.zoom * .05f;
        }
        context.lastPoint.setLocation(mx, my);
    }

    void dragPan(int mx, int my) {
        float dx = mx - context.lastPoint.x;
        float dy = my - context.lastPoint.y;
        float dxs = 0, dys = 0;
        // Only the direction of movement sets the sign; the step size comes from the pixel
        // distance.
        if (dx > 0) {
            dxs = .0033f;
        } else if (dx < 0) {
            dxs = -.0033f;
        }
        if (dy > 0) {
            dys = -.0033f;
        } else if (dy < 0) {
            dys = .0033f;
        }
        // Scaling by zoom keeps drag speed in step with the zoom level. The vertical step has its
        // sign flipped because screen y grows downward.
        context.spin += Math.abs(dx) * dxs * context.zoom;
        context.spinSpeed += Math.abs(dy) * dys * context.zoom;
        context.lastPoint.setLocation(mx, my);
    }

    void dragRotate(int mx, int my) {
        int dx = mx - context.lastPoint.x;
        int dy = my - context.lastPoint.y;

        float[] id = ArrayUtils.identity(null);
        // dx / 2 is integer division, so single-pixel moves add no rotation.
        ArrayUtils.rotate(id, (float) Math.toRadians(dx / 2), 0, 1, 0, null);
        ArrayUtils.rotate(id, (float) Math.toRadians(dy / 2), 1, 0, 0, null);
        // The rotation is also applied to projectionMatrix, so both matrices change on every
        // rotate drag.
        ArrayUtils.multiply(id, context.projectionMatrix, context.projectionMatrix);
        // When not enabled, the rotation is wrapped between translations by -color and +color, so
        // it turns about the point held in color rather than the origin.
        if (!context.enabled) {
            float[] m = ArrayUtils.identity(null);
            m[12] = -context.color[0];
            m[13] = -context.color[1];
            m[14] = -context.color[2];
            float[] n = ArrayUtils.identity(null);
            n[12] = context.color[0];
            n[13] = context.color[1];
            n[14] = context.color[2];

            // The order n * id * m is needed: translate to the origin, rotate, then translate
            // back.
            ArrayUtils.multiply(n, id, id);
            ArrayUtils.multiply(id, m, id);
        }
        ArrayUtils.multiply(id, context.modelMatrix, context.modelMatrix);

        context.lastPoint.setLocation(mx, my);
    }

    void onIndex(int lastIndex) {

    }

    void onLeave() {
    }

    public void mousePressed(MouseEvent e) {
        handleDrag(e.getX(), e.getY());
        context.pressedButton = e.getButton();
    }

    public void handleDrag(int ex, int ey) {

    }

    public void mouseReleased(MouseEvent e) {
        // -1 marks that no drag is in progress.
        context.lastPoint.setLocation(-1, -1);
        context.pressPoint.setLocation(-1, -1);
        context.pressedButton = -1;
    }

    public void mouseExited(MouseEvent mouseEvent) {

    }

    public void mouseEntered(MouseEvent mouseEvent) {

    }

    public void mouseClicked(MouseEvent mouseEvent) {

    }

    public void mouseWheel(MouseEvent event) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseDown(MouseEvent event) {
        // Events that come less than 100 ms after the last accepted one are ignored; the first
        // event is always accepted.
        if (lastEventTime != -1 && event.getWhen() - lastEventTime < 100) {
            return;
        }
        lastEventTime = event.getWhen();
        if (context.pressedButton == -1 && (context.dirty || context.ready || allowDrag)) {
            pressX = event.getX();
            // The y value is flipped to a bottom-left origin, matching GL window coordinates.
            pressY = context.height - event.getY();
        }
    }
}
